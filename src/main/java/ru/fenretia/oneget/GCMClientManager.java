/*
 * Hands a push registration id to a RegistrationCompletedHandler in one of two ways. If the
 * class-named private preferences already hold a non-empty id, onSuccess runs at once on the
 * caller's thread with isNewRegistration false. Otherwise a RegisterAsyncTask registers senderId
 * with GoogleCloudMessaging off the main thread and stores the id. Its onPostExecute then reports
 * the id with true, or passes the exception message to onFailure.
 */
package ru.fenretia.oneget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Gets this install's push registration id: the one kept in SharedPreferences, or else a new one
 * from Google Cloud Messaging, registered in the background and kept.
 */
public class GCMClientManager {

    private static final String PROPERTY_REG_ID = "registration_id";

    private final Activity activity;
    private final String senderId;

    public GCMClientManager(Activity activity, String senderId) {
        this.activity = activity;
        this.senderId = senderId;
    }

    public void registerIfNeeded(RegistrationCompletedHandler handler) {
        // An empty default means that a missing entry and a stored empty id both lead to a fresh
        // registration.
        String registrationId = getPreferences().getString(PROPERTY_REG_ID, "");
        if (registrationId.length() > 0) {
            handler.onSuccess(registrationId, false);
        } else {
            new RegisterAsyncTask(handler).execute();
        }
    }

    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences(GCMClientManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private class RegisterAsyncTask extends AsyncTask<Void, Integer, String> {
        private final RegistrationCompletedHandler handler;
        private String error;

        RegisterAsyncTask(RegistrationCompletedHandler handler) {
            this.handler = handler;
        }

        protected String doInBackground(Void... params) {
            try {
                String registrationId = GoogleCloudMessaging.getInstance(activity).register(senderId);
                // commit writes synchronously on the worker thread, so the id is stored before
                // onPostExecute reports it, and a later registerIfNeeded takes the cached path.
                getPreferences().edit().putString(PROPERTY_REG_ID, registrationId).commit();
                return registrationId;
            } catch (Exception e) {
                // error is written here and read in onPostExecute; the null return is what routes
                // the result to onFailure.
                error = e.getMessage();
                return null;
            }
        }

        protected void onPostExecute(String registrationId) {
            if (registrationId != null) {
                handler.onSuccess(registrationId, true);
            } else {
                handler.onFailure(error);
            }
        }
    }

    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        /**
         * The default only logs, so a handler that overrides onSuccess alone still gets failures
         * logged under the 1get tag.
         */
        public void onFailure(String ex) {
            Log.e("1get", "push registration failed: " + ex);
        }
    }
}
