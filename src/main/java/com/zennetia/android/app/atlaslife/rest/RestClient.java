/*
 * Sends the app's REST requests (activation, OTP and proposal checks, status updates, face
 * enrollment and verification, offline-data submission, success-list and version lookups, device
 * info) through a Retrofit service built from the base URL, each on its own AsyncTask. Each public
 * method builds the call's arguments, runs the call synchronously in doInBackground, and then, in
 * onPostExecute on the main thread, checks for HTTP 200 before passing the body on. For the image
 * uploads, the arguments are multipart RequestBody parts. Which object receives the result depends
 * on the method: activate reports to mainActivity, verifyProposalNumber to proposalActivity, and
 * most of the rest to restResultHandler. Because of that, the client must be built with the
 * constructor that supplies the target the chosen method uses. The only state shared between calls
 * is the service proxy and these callback references, all set at construction.
 */
package com.zennetia.android.app.atlaslife.rest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zennetia.android.app.atlaslife.activity.AgentLoginActivity;
import com.zennetia.android.app.atlaslife.activity.KycEntryActivity;
import com.zennetia.android.app.atlaslife.activity.MainActivity;
import com.zennetia.android.app.atlaslife.activity.OTPActivity;
import com.zennetia.android.app.atlaslife.activity.ProposalActivity;
import com.zennetia.android.app.atlaslife.callbacks.RestResultHandler;
import com.zennetia.android.app.atlaslife.fragment.DatalistCallback;
import com.zennetia.android.app.atlaslife.fragment.OfflineDataFragment;
import com.zennetia.android.app.atlaslife.model.SuccListResponse;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Each constructor sets only the callback target it takes and leaves the other target fields null,
 * so each request method must be paired with a constructor that supplies the target that method
 * reports to.
 */
public class RestClient {

    private static final String TAG = RestClient.class.getSimpleName();

    /**
     * Retrofit proxy for RetrofitAPInterface, created in init. Every request method takes its Call
     * from it, so init must have run before any request is made.
     */
    private RetrofitAPInterface retrofitAPIService;
    /**
     * Base URL handed to RetrofitAPI in init. Assigning a new value later does not change the
     * already built service unless init is called again.
     */
    private String URL;
    /**
     * Receives the results of verifyOTP, the face uploads, submitData, fetchSuccessList and
     * getPlaystoreAppVersion. Only the RestResultHandler constructor sets it.
     */
    private RestResultHandler restResultHandler;
    private OTPActivity otpActivity;
    /**
     * Callback target of activate, both for its results and its errors. Only the MainActivity
     * constructor sets it.
     */
    private MainActivity mainActivity;
    private KycEntryActivity kycEntryActivity;
    /**
     * Callback target of verifyProposalNumber. Only the ProposalActivity constructor sets it.
     */
    private ProposalActivity proposalActivity;
    private OfflineDataFragment offlineDataFragment;
    private AgentLoginActivity agentLoginActivity;


    /**
     * Builds a client with no callback target. Of the request methods, only updateStatus and
     * sendDeviceInfo report to none of the target fields.
     */
    public RestClient(String URL) {
        this.URL = URL;
        init();
    }

    public RestClient(String URL, RestResultHandler restResultHandler) {
        this.URL = URL;
        this.restResultHandler = restResultHandler;
        init();
    }

    public RestClient(String URL, MainActivity mainActivity) {
        this.URL = URL;
        this.mainActivity = mainActivity;
        init();
    }

    public RestClient(String URL, ProposalActivity proposalActivity) {
        this.URL = URL;
        this.proposalActivity = proposalActivity;
        init();
    }

    /**
     * Creates the Retrofit client for URL and derives the service proxy from it. Every constructor
     * assigns URL first and calls this last, because RetrofitAPI reads the URL when it is
     * constructed here.
     */
    public void init() {
        RetrofitAPI retrofitAPI = new RetrofitAPI(URL);
        Retrofit retrofit = retrofitAPI.createRetrofitClient();
        retrofitAPIService = retrofit.create(RetrofitAPInterface.class);
    }

    /**
     * Sends the activation code and reports to mainActivity. Because it starts with execute(), the
     * task goes onto AsyncTask's default serial executor and runs only after any earlier
     * execute()-started task in the app has finished.
     */
    @SuppressLint("StaticFieldLeak")
    public void activate(final String activationCode) {

        new AsyncTask<String, String, Response<ActivationResult>>() {

            @Override
            protected Response<ActivationResult> doInBackground(String... strings) {

                Call<ActivationResult> resultCall = retrofitAPIService.activate(activationCode);
                Response<ActivationResult> response = null;
                try {
                    response = resultCall.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    // This runs on the worker thread. After it, null is returned, so onPostExecute
                    // skips its body and networkError is called only once for a thrown call.
                    mainActivity.networkError();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response<ActivationResult> response) {

                if (response != null) {
                    try {
                        Log.d(TAG, "Response Code: " + response.code());

                        // Only a 200 reaches otpCompleted; other codes are reported as a network
                        // error. An exception while reading the body is printed below.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "Response: " + response.body().getResponseCode());
                            Log.d(TAG, "Status: " + response.body().getStatus());
                            Log.d(TAG, "Error Code: " + response.body().getErrorCode());
                            Log.d(TAG, "Status Message: " + response.body().getMessage());
                            Log.d(TAG, "Client ID: " + response.body().getClientId());
                            mainActivity.otpCompleted(response.body());
                        } else {
                            mainActivity.networkError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("error", "2");
                    }


                }
            }
        }.execute();
    }

    /**
     * Sends the mobile number and OTP and reports to restResultHandler. A thrown call and a
     * non-200 reply both end in handleErrors("timeout"), so the handler receives the same text for
     * either case.
     */
    @SuppressLint("StaticFieldLeak")
    public void verifyOTP(final String mobile, final String otp) {

        new AsyncTask<String, String, Response<ActivationResult>>() {
            @Override
            protected Response<ActivationResult> doInBackground(String... strings) {
                Call<ActivationResult> resultCall = retrofitAPIService.verifyActivationOTP(mobile, otp);
                Response<ActivationResult> response = null;
                try {
                    response = resultCall.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Called from the worker thread, not the main thread. The null returned
                    // afterwards makes onPostExecute do nothing.
                    restResultHandler.handleErrors("timeout");
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response<ActivationResult> response) {

                if (response != null) {
                    try {
                        Log.d(TAG, "Response Code: " + response.code());

                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "Response: " + response.body().getResponseCode());
                            Log.d(TAG, "Status: " + response.body().getStatus());
                            Log.d(TAG, "Error Code: " + response.body().getErrorCode());
                            Log.d(TAG, "Status Message: " + response.body().getMessage());
                            Log.d(TAG, "Client ID: " + response.body().getClientId());
                            // Only a 200 reply passes the parsed body to handleActivationResult.
                            // The log lines above read the same body first, so an exception from
                            // any of them skips this call and is only printed.
                            restResultHandler.handleActivationResult(response.body());
                        } else {
                            restResultHandler.handleErrors("timeout");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }.execute();
    }

    /**
     * Checks a proposal number for a client and reports to proposalActivity. A non-200 reply
     * produces no callback at all; only a thrown call reaches networkError, and that happens from
     * the worker thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void verifyProposalNumber(final String clientId, final String proposalNumber) {

        new AsyncTask<String, String, Response<ActivationResult>>() {
            @Override
            protected Response<ActivationResult> doInBackground(String... strings) {

                Call<ActivationResult> resultCall = retrofitAPIService.verifyProposalNumber(clientId, proposalNumber);
                Response<ActivationResult> response = null;
                try {
                    response = resultCall.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The task then returns null, so onPostExecute skips everything and
                    // proposalNumberVerificationComplete is never called for this attempt.
                    proposalActivity.networkError();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response<ActivationResult> response) {

                if (response != null) {
                    try {
                        Log.d(TAG, "Response Code_proposal: " + response.code());

                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "Response: " + response.body().getResponseCode());
                            Log.d(TAG, "Status: " + response.body().getStatus());
                            Log.d(TAG, "Error Code: " + response.body().getErrorCode());
                            Log.d(TAG, "Status Message: " + response.body().getMessage());
                            Log.d(TAG, "Client ID: " + response.body().getClientId());
                            proposalActivity.proposalNumberVerificationComplete(response.body());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }.execute();
    }

    /**
     * Posts six status fields for a client and user. The reply is only logged; no callback runs on
     * success, on a non-200 reply or on a thrown call, so the caller gets no signal of the
     * outcome.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateStatus(final String clientId, final String clientUserId, final String verificationClientType,
                             final String verificationType, final String status, final String statusMessage) {

        new AsyncTask<String, String, Response<ActivationResult>>() {
            @Override
            protected Response<ActivationResult> doInBackground(String... strings) {
                Call<ActivationResult> resultCall = retrofitAPIService.updateStatus(clientId, clientUserId,
                        verificationClientType, verificationType, status, statusMessage);
                Response<ActivationResult> response = null;
                try {
                    response = resultCall.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response<ActivationResult> response) {

                if (response != null) {
                    try {
                        Log.d(TAG, "Response Code: " + response.code());

                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "Response: " + response.body().getResponseCode());
                            Log.d(TAG, "Status: " + response.body().getStatus());
                            Log.d(TAG, "Error Code: " + response.body().getErrorCode());
                            Log.d(TAG, "Status Message: " + response.body().getMessage());
                            Log.d(TAG, "Client ID: " + response.body().getClientId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }.execute();
    }

    /**
     * Uploads one face image for enrollment and reports to restResultHandler. It uses the thread
     * pool, so several uploads can overlap and their results may arrive in any order.
     */
    @SuppressLint("StaticFieldLeak")
    public void enrollFace(final byte[] imgBytes, final String clientId, final String faceImagePath,
                           final String unstableFace) {

        // The upload runs on the thread pool and this method returns at once, so the calling
        // (main) thread is not held; handleEnrollmentResult runs later from onPostExecute.
        // Request failures are caught inside doInBackground.
        new AsyncTask<String, String, Response<EnrollmentResult>>() {

            @Override
            protected Response<EnrollmentResult> doInBackground(String... strings) {

                RequestBody clientIdBody = RequestBody.create(MediaType.parse("text/plain"), clientId);
                RequestBody unstableFaceBody = RequestBody.create(MediaType.parse("text/plain"), unstableFace);
                RequestBody faceTrackerImage = RequestBody.create(MediaType.parse("image/*"), imgBytes);
                Call<EnrollmentResult> resultCall = retrofitAPIService.enrollFace(faceTrackerImage, clientIdBody, unstableFaceBody);
                Response<EnrollmentResult> response = null;
                try {
                    response = resultCall.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Runs on the worker thread. Afterwards the null response makes onPostExecute
                    // skip handleEnrollmentResult.
                    restResultHandler.handleErrors("timeout");
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response<EnrollmentResult> response) {

                if (response != null) {
                    try {
                        Log.d(TAG, "Response Code Enrol: " + response.code());

                        // A non-200 reply here is only logged; no handleErrors call follows, so
                        // the handler hears nothing for it.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "Retrofit Status: " + response.body().getStatus());
                            Log.d(TAG, "Retrofit Result: " + response.body().getResult());
                            restResultHandler.handleEnrollmentResult(response.body());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uploads one face image with client id, transaction id, anti-spoof flag and unstable-face
     * value, and reports to restResultHandler. Like enrollFace, it runs on the thread pool.
     */
    @SuppressLint("StaticFieldLeak")
    public void verifyFace(final byte[] imgBytes, final String clientId, final String transactionId,
                           final String antispoof, final String faceImagePath, final String unstableFace) {

        // The start and end lines bracket only the queuing of the task. The end line is logged
        // right after executeOnExecutor returns, before the upload has finished; the upload's own
        // timing shows in the doInBackground and onPostExecute lines.
        Log.d(TAG, "enrollFace class start | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));

        // As in enrollFace the caller is not held; the result arrives through onPostExecute on
        // the main thread.
        new AsyncTask<String, String, Response<VerificationResult>>() {

            @Override
            protected Response<VerificationResult> doInBackground(String... strings) {
                Log.d(TAG, "Verify Face  | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));
                final RequestBody clientIdBody = RequestBody.create(MediaType.parse("text/plain"), clientId);
                final RequestBody transactionIdBody = RequestBody.create(MediaType.parse("text/plain"), transactionId);
                final RequestBody antispoofBody = RequestBody.create(MediaType.parse("text/plain"), antispoof);
                final RequestBody unstableFaceBody = RequestBody.create(MediaType.parse("text/plain"), unstableFace);
                final RequestBody faceTrackerImage = RequestBody.create(MediaType.parse("image/*"), imgBytes);
                Call<VerificationResult> resultCall = retrofitAPIService.verifyFace(faceTrackerImage, clientIdBody,
                        transactionIdBody, antispoofBody, unstableFaceBody);
                Response<VerificationResult> response = null;
                try {
                    response = resultCall.execute();
                    // Returning inside the try means only a completed call leaves through here.
                    // Every catch below falls through to the final return of null.
                    return response;
                } catch (ConnectException e) {
                    Log.d("error", "agent face verify unable to connect to server");
                    restResultHandler.handleErrors("timeout");
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    Log.d("error", "agent face verify server read timeout");
                    restResultHandler.handleErrors("timeout");
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.d("error", "agent face verify unknown exception");
                    restResultHandler.handleErrors("timeout");
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPostExecute(Response<VerificationResult> response) {

                Log.d(TAG, "Upload Response  | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));

                if (response != null) {
                    try {
                        Log.d(TAG, "Response Code: " + response.code());
                        // Any HTTP status other than 200 goes to the else branch. Redirects and
                        // other 2xx codes count as failures here.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "Retrofit Response: " + response.body().getStatus());
                            Log.d(TAG, "Verification Status: " + response.body().getVerification());
                            Log.d(TAG, "Verification Score: " + response.body().getScore());
                            Log.d(TAG, "Antispoof Status: " + response.body().getAntispoof());
                            Log.d(TAG, "Verification ID: " + response.body().getFaceVerificationId());
                            restResultHandler.handleVerificationResult(response.body());
                        } else {
                            // The numeric status is passed as text; for example, a 503 reply calls
                            // handleErrors("503").
                            restResultHandler.handleErrors(String.valueOf(response.code()));
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        Log.d(TAG, "enrollFace class end | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));
    }

    /**
     * Uploads the customer's face image with the document id, anti-spoof flag, an earlier
     * face-verification id and the unstable-face value, and reports to restResultHandler.
     * Afterwards it deletes two image files from disk.
     */
    @SuppressLint("StaticFieldLeak")
    public void dynamicEnrollFace(final byte[] imgBytes, final String clientId, final String docID,
                                  final String antispoof, final String faceImagePath, final String faceVerificationId,
                                  final String customerUnstableFace, final String agentFaceImagePath) {
        new AsyncTask<String, String, Response<EnrollmentResult>>() {

            @Override
            protected Response<EnrollmentResult> doInBackground(String... strings) {
                Log.d(TAG, "DocID: " + docID);
                final RequestBody clientIdBody = RequestBody.create(MediaType.parse("text/plain"), clientId);
                final RequestBody faceVerificationIDBody = RequestBody.create(MediaType.parse("text/plain"), faceVerificationId);
                final RequestBody faceTrackerImage = RequestBody.create(MediaType.parse("image/*"), imgBytes);
                final RequestBody docIDBody = RequestBody.create(MediaType.parse("text/plain"), docID);
                final RequestBody unstableFaceBody = RequestBody.create(MediaType.parse("text/plain"), customerUnstableFace);
                final RequestBody antispoofBody = RequestBody.create(MediaType.parse("text/plain"), antispoof);
                Call<EnrollmentResult> resultCall = retrofitAPIService.enrollDynamicFace(faceTrackerImage, clientIdBody,
                        docIDBody, antispoofBody,
                        faceVerificationIDBody, unstableFaceBody);
                Response<EnrollmentResult> response = null;
                try {
                    response = resultCall.execute();
                } catch (Exception e) {
                    // Called on the worker thread. onPostExecute then gets null, skips the result
                    // handling, but still reaches the file deletions below.
                    restResultHandler.handleErrors("timeout");
                    e.printStackTrace();
                }


                return response;
            }

            @Override
            protected void onPostExecute(Response<EnrollmentResult> response) {

                try {
                    if (response != null) {

                        Log.d(TAG, "Response Code: " + response.code());
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "Retrofit Status: " + response.body().getStatus());
                            Log.d(TAG, "Retrofit  Result: " + response.body().getResult());
                            restResultHandler.handleEnrollmentResult(response.body());
                        } else {
                            // For example, a 404 reply calls handleErrors("404").
                            restResultHandler.handleErrors(String.valueOf(response.code()));
                        }
                    }

                    // The captured face images are removed once the upload is done
                    File file = new File(faceImagePath);
                    // These deletions sit outside the null check, so they run after a thrown call
                    // or a non-200 reply as well as after success. A null path makes new File
                    // throw NullPointerException, which the catch absorbs, and any deletion after
                    // it is skipped.
                    Log.d("file1", "" + file.exists());
                    if (file.exists()) {
                        file.delete();
                    }
                    File file02 = new File(agentFaceImagePath);
                    Log.d("file2", "" + file02.exists());
                    if (file02.exists()) {
                        file02.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Sends the customer's face image with the document id, anti-spoof flag and unstable-face
     * value, and reports to restResultHandler. As in dynamicEnrollFace, both image files are
     * removed afterwards whatever the outcome.
     */
    @SuppressLint("StaticFieldLeak")
    public void verifyDynamicFace(final byte[] imgBytes, final String clientId, final String uniqDocId,
                                  final String antispoof, String faceImagePath, final String customerUnstableFace, String agentFaceImagePath) {

        Log.d(TAG, "enrollFace class start | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));

        new AsyncTask<String, String, Response<VerificationResult>>() {


            @Override
            protected Response<VerificationResult> doInBackground(String... strings) {
                Log.d(TAG, "Verify Face  | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));
                Response<VerificationResult> verificationResultResponse = null;
                try {
                    // The parts are built inside the try, so an exception while creating them is
                    // reported to handleErrors("timeout") in the same way as a failed call.
                    final RequestBody clientIdBody = RequestBody.create(MediaType.parse("text/plain"), clientId);
                    final RequestBody docIdBody = RequestBody.create(MediaType.parse("text/plain"), uniqDocId);
                    final RequestBody antispoofBody = RequestBody.create(MediaType.parse("text/plain"), antispoof);
                    final RequestBody unstableFaceBody = RequestBody.create(MediaType.parse("text/plain"), customerUnstableFace);
                    final RequestBody faceTrackerImage = RequestBody.create(MediaType.parse("image/*"), imgBytes);
                    Call<VerificationResult> resultCall = retrofitAPIService.verifyDynamicFace(faceTrackerImage, clientIdBody,
                            docIdBody, antispoofBody, unstableFaceBody);
                    verificationResultResponse = resultCall.execute();
                } catch (Exception e) {
                    restResultHandler.handleErrors("timeout");
                    e.printStackTrace();
                }


                return verificationResultResponse;
            }


            @Override
            protected void onPostExecute(Response<VerificationResult> response) {

                Log.d(TAG, "Upload Response  | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));

                try {
                    if (response != null) {
                        Log.d(TAG, "Response Code: " + response.code());
                        // Only a 200 reply reaches handleVerificationResult. Unlike verifyFace, a
                        // non-200 reply calls nothing, so the handler is not told.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "Retrofit Response: " + response.body().getStatus());
                            Log.d(TAG, "Verification Status: " + response.body().getVerification());
                            Log.d(TAG, "Verification Score: " + response.body().getScore());
                            Log.d(TAG, "AntiSpoof Status: " + response.body().getAntispoof());
                            restResultHandler.handleVerificationResult(response.body());

                        }
                    }

                    // Reached for a null response and for every status code. The order is fixed:
                    // the customer file is deleted first, then the agent file, and an exception on
                    // the first skips the second.
                    File file = new File(faceImagePath);
                    Log.d("file1", "" + file.exists());
                    if (file.exists()) {
                        file.delete();
                    }

                    File file1 = new File(agentFaceImagePath);
                    Log.d("file2", "" + file1.exists());
                    if (file1.exists()) {
                        file1.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        Log.d(TAG, "enrollFace class end | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));
    }


    /**
     * Submits one stored offline record: two images plus ids, timestamp, anti-spoof flag and both
     * unstable-face values. It reports to both the per-call DatalistCallback and
     * restResultHandler.
     */
    @SuppressLint("StaticFieldLeak")
    public void submitData(final String clientId, final String faceVerificationId, final String uniqDocId,
                           final String antispoof, final byte[] agentImage, final byte[] customerImage,
                           final String sendTimestamp,String agentUnstableFace, String customerUnstableFace, int position, DatalistCallback datalistCallback) {

        Log.d(TAG, "enrollFace class start | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));

        // As with the face uploads, the method returns at once, and several submissions can run
        // in parallel on the thread pool. position is handed
        // back unchanged so the caller can match each result to its list item.
        new AsyncTask<String, String, Response<ActivationResult>>() {


            @Override
            protected Response<ActivationResult> doInBackground(String... strings) {
                Log.d(TAG, "Verify Face  | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));
                Response<ActivationResult> response = null;

                try {

                    final RequestBody clientIdBody = RequestBody.create(MediaType.parse("text/plain"), clientId);
                    final RequestBody timeStampBody = RequestBody.create(MediaType.parse("text/plain"), sendTimestamp);
                    final RequestBody uniqueDocIdBody = RequestBody.create(MediaType.parse("text/plain"), uniqDocId);
                    final RequestBody faceVerificationIdBody = RequestBody.create(MediaType.parse("text/plain"), faceVerificationId);
                    final RequestBody antispoofBody = RequestBody.create(MediaType.parse("text/plain"), antispoof);
                    final RequestBody agentUnstableFaceBody = RequestBody.create(MediaType.parse("text/plain"), agentUnstableFace);
                    final RequestBody customerUnstableFaceBody = RequestBody.create(MediaType.parse("text/plain"), customerUnstableFace);

                    final RequestBody agentImageBody = RequestBody.create(MediaType.parse("image/*"), agentImage);
                    final RequestBody customerImageBody = RequestBody.create(MediaType.parse("image/*"), customerImage);

                    Call<ActivationResult> resultCall = retrofitAPIService.submitOfflineData(clientIdBody,
                            faceVerificationIdBody, uniqueDocIdBody, antispoofBody,
                            agentImageBody, customerImageBody,
                            timeStampBody, agentUnstableFaceBody, customerUnstableFaceBody);
                    response = resultCall.execute();
                } catch (Exception e) {
                    // This failure path runs on the worker thread: onFailure and handleErrors are
                    // called from doInBackground, and onPostExecute then receives null and does
                    // nothing. A non-200 reply calls both from onPostExecute.
                    datalistCallback.onFailure(position);
                    restResultHandler.handleErrors("timeout");
                    e.printStackTrace();
                }
                return response;
            }


            @Override
            protected void onPostExecute(Response<ActivationResult> response) {

                Log.d(TAG, "Upload Response  | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));

                if (response != null) {
                    try {
                        Log.d(TAG, "Response Code: " + response.code());
                        // Exactly one of onSuccess or onFailure runs per non-null response. For
                        // example, with position 3, a 200 reply gives onSuccess(3) and a 500 reply
                        // gives onFailure(3) followed by handleErrors("500").
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "Retrofit Response: " + response.body().getStatus());
                            Log.d(TAG, "Verification Status: " + response.body().getStatus());
                            Log.d(TAG, "Verification Message: " + response.body().getMessage());

                            // onSuccess runs before handleActivationResult, so the list item is
                            // marked done before the handler sees the body. An exception thrown by
                            // onSuccess skips the handler call.
                            datalistCallback.onSuccess(position);
                            Log.e(TAG, "onPostExecute: SUCCESS=" + position);

                            restResultHandler.handleActivationResult(response.body());
                        } else {
                            datalistCallback.onFailure(position);
                            restResultHandler.handleErrors(String.valueOf(response.code()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.d(TAG, "enrollFace class end | " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));
    }


    /**
     * Asks for the list of completed records for a client, with count passed through as text, and
     * reports to restResultHandler.
     */
    @SuppressLint("StaticFieldLeak")
    public void fetchSuccessList(final String clientId, final String count) {

        new AsyncTask<String, String, Response<SuccListResponse>>() {
            @Override
            protected Response<SuccListResponse> doInBackground(String... strings) {
                Call<SuccListResponse> resultCall = retrofitAPIService.fetchSuccessDataDetails(clientId, count);
                try {
                    // Returning from inside the try leaves null as the result only when one of the
                    // catches ran. Each catch sends handleErrors("timeout") from the worker
                    // thread.
                    return resultCall.execute();
                } catch (ConnectException e) {
                    Log.d("error", "agent face verify unable to connect to server");
                    restResultHandler.handleErrors("timeout");
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    Log.d("error", "agent face verify server read timeout");
                    restResultHandler.handleErrors("timeout");
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.d("error", "agent face verify unknown exception");
                    restResultHandler.handleErrors("timeout");
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Response<SuccListResponse> response) {
                if (response != null) {
                    try {
                        Log.d(TAG, "Response Code: " + response.code());

                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            // The handler receives the body even when getData() is null or empty.
                            // The check below guards only the log lines that read element 0.
                            restResultHandler.handleEnrolledCustomer(response.body());


                            // The null and size checks come before get(0); this order avoids an
                            // exception on an empty list.
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                Log.d("succList", response.body().getStatus());
                                Log.d(TAG, "Client ID02: " + response.body().getData().get(0).getClientId());
                                Log.d(TAG, "DocId02" + response.body().getData().get(0).getUniqDocId());

                            }
                        }
                    } catch (Exception e) {
                        // Any exception here, including one thrown from handleEnrolledCustomer or
                        // from the body reads, ends in handleErrors with this message text instead
                        // of "timeout".
                        e.printStackTrace();
                        Log.d("error", "2");
                        restResultHandler.handleErrors("No network connection. Check and try again.");
                    }
                }
            }
        }.execute();
    }

    /**
     * Asks the server for the current app version and reports to restResultHandler. It runs on the
     * serial executor through execute().
     */
    @SuppressLint("StaticFieldLeak")
    public void getPlaystoreAppVersion() {

        new AsyncTask<String, String, Response<EnrollmentResult>>() {
            @Override
            protected Response<EnrollmentResult> doInBackground(String... strings) {
                Response<EnrollmentResult> versionResultResponse = null;
                Call<EnrollmentResult> versionResultCall = retrofitAPIService.getVersion();
                try {
                    versionResultResponse = versionResultCall.execute();
                } catch (Exception e) {
                    // A thrown call is only printed. The null response that follows means the
                    // handler is not called at all.
                    e.printStackTrace();
                }
                return versionResultResponse;
            }

            @Override
            protected void onPostExecute(Response<EnrollmentResult> response) {

                if (response != null) {
                    try {
                        Log.d(TAG, "Response Code_appVersion: " + response.code());

                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "Status: " + response.body().getStatus());
                            Log.d(TAG, "Version: " + response.body().getVersion());
                            // Version replies go through handleEnrollmentResult, the same method
                            // the enrollment uploads use, so the handler receives both kinds of
                            // EnrollmentResult there.
                            restResultHandler.handleEnrollmentResult(response.body());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("error", "2");
                    }


                }
            }
        }.execute();
    }


    /**
     * Sends the client id, app version and device model, OS version and manufacturer. On a 200
     * reply it records a flag in the default SharedPreferences of context.
     */
    @SuppressLint("StaticFieldLeak")
    public void sendDeviceInfo(final String clientId, final String appVersion, final String deviceModel,
                               final String deviceOsVersion, final String deviceManufacturer, final Context context) {
        try {
            new AsyncTask<String, String, Response<SendDeviceInfoResponse>>() {

                @Override
                protected Response<SendDeviceInfoResponse> doInBackground(String... strings) {

                    Response<SendDeviceInfoResponse> response = null;
                    try {
                        // The Call is created inside the try, so an exception while building it is
                        // printed like a failed request and yields a null response.
                        final Call<SendDeviceInfoResponse> resultCall = retrofitAPIService.sendDeviceInfo(
                                clientId, appVersion, deviceModel, deviceOsVersion, deviceManufacturer);
                        response = resultCall.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(Response<SendDeviceInfoResponse> sendDeviceInfoResponse) {

                    try {

                        if (sendDeviceInfoResponse != null) {
                            if (sendDeviceInfoResponse.code() == HttpURLConnection.HTTP_OK) {
                                Log.d(TAG, "Response Code: " + sendDeviceInfoResponse.body().getMessage());
                                Log.d(TAG, "Retrofit Status: " + sendDeviceInfoResponse.body().getStatus());
                                // The flag is written only on a 200 reply. Any other outcome
                                // leaves it as it was, so code reading
                                // SHARED_PREF_FLAG_DEVICE_DATA_SENT can send again later. apply()
                                // writes to disk asynchronously.
                                SharedPreferences sharedPreferences =
                                        PreferenceManager.getDefaultSharedPreferences(context);
                                sharedPreferences
                                        .edit()
                                        .putBoolean("SHARED_PREF_FLAG_DEVICE_DATA_SENT", true)
                                        .apply();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (final ExecutionException e) {
            e.printStackTrace();
        }
    }
}
