/*
 * Hosts a WebView that loads a remote eKYC page, passing the client id and face verification id
 * from shared preferences and the proposal number from the intent as query parameters. After each
 * page load, the URL decides whether the activity closes on a timer, and injected JavaScript sends
 * the full page markup back through the bridge registered as ajaxHandler. The bridge's showHTML
 * parses an enrollment id out of that markup on a background task and stores it as the activity
 * result, which the caller receives once the timer finishes the activity.
 */
package com.zennetia.android.app.atlaslife.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennetia.android.app.atlaslife.R;
import com.zennetia.android.app.atlaslife.util.LifeConfigs;

import java.util.Timer;
import java.util.TimerTask;

public class EkycActivity extends AppCompatActivity {
    private static final String TAG = "EkycActivity";

    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ekyc_life);

        //get proposal number from intent
        String proposalNo = getIntent().getStringExtra("INTENT_EXTRA_KEY_PROPOSAL_NUMBER");

        //get agent face id from shared preferences
        LifeConfigs.getPreferences("agentFaceId", getApplicationContext());

        //get customer id from shared preferences
        String customerId = LifeConfigs.getPreferences("SHARED_PREF_KEY_CLIENT_ID", getApplicationContext());

        //get face verification id from shared preference
        String faceVerificationId = LifeConfigs.getPreferences("face_verification_id", getApplicationContext());
        Log.d("faceVerId", faceVerificationId);

        Log.d(TAG, "proposal number: "+proposalNo);
        System.out.println("proposal number: "+proposalNo);

        webView = (WebView)findViewById(R.id.webView);
        // Page script reaches showHTML, ajaxBegin and ajaxDone through this name; only methods
        // marked @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "ajaxHandler");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("Calling new rest URL 123: "+url);
                System.out.println("Calling new rest 123 URL: "+url);

                // Matching is on any substring of the URL, so a page whose address contains
                // Success waits ten seconds and then finishes without setting a result itself,
                // leaving whatever showHTML set.
                if(url.contains("Success")){
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };
                    Timer t = new Timer();
                    // TimerTask runs on the Timer's own thread rather than the UI thread; the
                    // delay gives the markup injected below time to reach showHTML and set the
                    // result before finish.
                    t.schedule(timerTask, 10000);
                }
                else if(url.contains("Failure")){
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Here the result is set to RESULT_OK with no data just before
                            // finishing.
                            setResult(RESULT_OK);
                            finish();
                        }
                    };
                    Timer t = new Timer();
                    t.schedule(timerTask, 5000);
                }
                // Runs after every page load, whatever the URL, wrapping the document's inner HTML
                // in html tags and passing it to showHTML.
                view.loadUrl("javascript:ajaxHandler.showHTML('<html>'+"+"document.getElementsByTagName('html')[0].innerHTML"+"+'</html>');");
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is enabled before this load so the injected call in onPageFinished can run.
        webView.loadUrl("https://203.0.113.10:8080/atlas/ekyc.jsp?clientId="+customerId+"&docId="+proposalNo+"&faceVerificationId="+faceVerificationId);
    }

    /**
     * Bridge object exposed to the page's script; its annotated methods are called on a WebView
     * background thread, not the UI thread.
     */
    class MyJavaScriptInterface
    {

        private Context ctx;

        MyJavaScriptInterface(Context ctx)
        {
            this.ctx = ctx;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        @SuppressLint("StaticFieldLeak")
        public void showHTML(final String html)
        {
            System.out.println(html);
            Log.d("eKYC", "Page Length: "+html.length());
            new AsyncTask<String, String, String>()
            {

                @Override
                protected String doInBackground(String... pages)
                {
                    try
                    {

                        if(pages[0].contains("EnrollmentId:"))
                        {
                            String response = pages[0];
                            // Adding 14, the length of "EnrollmentId: ", moves past the label: in
                            // "EnrollmentId: ab12<br>" firstIndex lands on a and lastIndex on the
                            // next <, giving ab12.
                            int firstIndex = response.indexOf("EnrollmentId: ")+14;
                            int lastIndex = response.indexOf("<",firstIndex);
                            Log.d("eKYC",firstIndex+" : "+lastIndex);

                            // Backslashes are stripped from the id; if no < follows the label,
                            // lastIndex is -1, substring throws and the catch leaves the result
                            // unset.
                            String enrollmentId = response.substring(firstIndex, lastIndex).replace("\\", "");
                            Log.d("eKYC Enrollment ID", enrollmentId);

                            Intent intent = new Intent();
                            intent.putExtra("INTENT_EXTRA_KEY_RESULT_ENROLLMENT", enrollmentId);
                            // The id reaches the starting activity under
                            // INTENT_EXTRA_KEY_RESULT_ENROLLMENT once this activity finishes.
                            setResult(RESULT_OK, intent);
                        }
                        else{
                            // Pages without the label still report RESULT_OK, but with no data.
                            setResult(RESULT_OK);
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return null;
                }
            }
                    .execute(html);
        }

        @JavascriptInterface
        public void ajaxBegin()
        {
            Log.w("One Time Selfie", "AJAX Begin");
        }


        @SuppressWarnings("unused")
        @JavascriptInterface
        @SuppressLint("StaticFieldLeak")
        public void ajaxDone(final String html)
        {
            Log.d("eKYC", "AJAX Done");
            Log.d("eKYC", "Ajax Length: "+html.length());
            Log.d("eKYC", html);

            new AsyncTask<String, String, String>()
            {

                @Override
                protected String doInBackground(String... pages)
                {
                    try
                    {

                        if(pages[0].contains("Enrollment"))
                        {
                            String response = pages[0];
                            // Skips the 10-character word Enrollment and reads up to the next >:
                            // for Enrollment='x1'> it yields ='x1' before backslashes are removed;
                            // the value is only logged.
                            int firstIndex = response.indexOf("Enrollment")+10;
                            int lastIndex = response.indexOf(">",firstIndex);
                            Log.d("eKYC",firstIndex+" : "+lastIndex);
                            String enrollment = response.substring(firstIndex, lastIndex).replace("\\", "");
                            Log.d("eKYC", enrollment);
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return null;
                }
            }
                    .execute(html);
        }

    }
}
