/*
 * Keeps two process-wide static lists of KYC records and persists each to its own private file
 * with Java serialization, plus two network checks. retrieveKYC replaces mDataList from the
 * current file, and when that file does not exist it falls back to freshOrMigration, which
 * converts records from an older file and writes them out in the new format. Each save rewrites
 * its whole file from the in-memory list, so a retrieve is expected before records are added and
 * saved; otherwise the stored records are replaced by whatever the list holds.
 */
package com.zennetia.android.app.atlaslife.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.zennetia.android.app.atlaslife.model.KycResultList;
import com.zennetia.android.app.atlaslife.model.OfflineKyc;
import com.zennetia.android.app.atlaslife.model.OfflineKycNew;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Utility {


    public static final String INTENT_EXTRA_KEY_USERNAME = "INTENT_EXTRA_KEY_USERNAME";
    public static final String INTENT_EXTRA_KEY_RESULT_ENROLLMENT = "INTENT_EXTRA_KEY_RESULT_ENROLLMENT";


    public static final String ERROR_NETWORK ="ERROR_NETWORK";
    public static final String INTENT_CUSTOMER_UNSTABLE_FACE = "customerUnstableFace";
    public static final String INTENT_AGENT_UNSTABLE_FACE = "agentUnstableFace";

    public static final int DIALOG_FRAG2_PROPOSAL_CHECK = 100;
    public static final int DIALOG_FRAG3_FACE_NOT_DETECTED = 200;



    Context context;
    /**
     * Older file name, read only by freshOrMigration; nothing here writes it.
     */
    public static final String OFFLINE_KYC_FILE_V21 = "exideKYC.obj";
    public static final String ONLINE_KYC_FILE = "exideKYCOnline.obj";
    public static final String OFFLINE_KYC_FILE = "exideKYC31.obj";
    /**
     * Shared static state: every caller in the process sees and mutates the same list instance
     * until a retrieve replaces it.
     */
    public static ArrayList<OfflineKycNew> mDataList = new ArrayList<>();
    public static ArrayList<KycResultList> mSuccessKYCList = new ArrayList<>();


    /*
     this is the save function to store customer offline face data
    * */
    public static void saveKYC(Context context) {


        // MODE_PRIVATE truncates the file, so afterwards it holds exactly the current list.
        try (FileOutputStream fileOutputStream = context.openFileOutput(OFFLINE_KYC_FILE, Context.MODE_PRIVATE);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(mDataList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void retrieveKYC(Context context) {

        try (FileInputStream fileInputStream = context.openFileInput(OFFLINE_KYC_FILE);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            // Replaces the list reference, so a reference taken to the old list before this call
            // no longer reflects the stored data.
            mDataList = (ArrayList<OfflineKycNew>) objectInputStream.readObject();

        } catch (FileNotFoundException e) {
            // Reached only when the new-format file is missing; other read errors just log and
            // leave the list unchanged.
            freshOrMigration(context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Converts data saved in the old file format to the new model, if such a file exists.
    private static void freshOrMigration(Context context) {

        try (FileInputStream fileInputStream = context.openFileInput(OFFLINE_KYC_FILE_V21);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            ArrayList<OfflineKyc> dataListOfVersion21 = (ArrayList<OfflineKyc>) objectInputStream.readObject();
            for(OfflineKyc oldModel : dataListOfVersion21){

                // Each old record maps field by field to the new model, with the two extra fields
                // set to the string "false".
                mDataList.add(new OfflineKycNew(oldModel.getCustomerFacePath(),
                        oldModel.getAgentFacePath(), oldModel.getClientId(),
                        oldModel.getDocId(), oldModel.getTimeStamp(),
                        oldModel.getFaceId(), String.valueOf(false),
                        String.valueOf(false) ) );
            }

            // Writing the converted list at once means the next retrieveKYC finds the new file and
            // does not migrate again.
            saveKYC(context);

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }


    public static void saveOnlineKYC(Context context){
        try (FileOutputStream fileOutputStream = context.openFileOutput(ONLINE_KYC_FILE, Context.MODE_PRIVATE);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(mSuccessKYCList);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public static void retrieveOnlineKYC(Context context){

        try {
            FileInputStream fileInputStream = context.openFileInput(ONLINE_KYC_FILE);
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // On any failure the previous list is kept, so an absent file leaves mSuccessKYCList
            // with its earlier contents.
            mSuccessKYCList = (ArrayList<KycResultList>) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Makes a blocking HTTP request with 5-second connect and read timeouts, so it can take around
     * ten seconds and must run off the main thread, where Android rejects network calls.
     */
    public static boolean hasActiveInternetConnection(Context context) {

        if (isNetworkAvailable(context)) {
            Log.d("urlc","here1");
            try {

                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://clients3.google.com/generate_204").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(5000);
                urlc.setReadTimeout(5000);
                urlc.connect();
                Log.d("urlc","here");
                Log.d("urlc",""+urlc.getResponseCode());

                // A network that answers with a page or redirect instead of an empty 204 response
                // gives false.
                return (urlc.getResponseCode() == 204 &&
                        urlc.getContentLength() == 0);
            } catch (IOException e) {
                Log.d("internet", "Error checking internet connection", e);
            }
        } else {
            Log.d("internet", "No network available!");
        }
        return false;
    }

    /**
     * Same test as LifeConfigs.isNetworkAvailable: only a connected active network counts.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }
}
