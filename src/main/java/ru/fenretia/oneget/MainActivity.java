/*
 * Splash screen that starts the GCMMessageHandler service, waits two seconds, then asks the server
 * whether the stored session is authorized. Depending on the answer it opens either the job list
 * or the login screen. The check runs in a background task that starts the next activity and
 * finishes this one from doInBackground, and any failure falls through to the login screen.
 */
package ru.fenretia.oneget;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.CookieManager;
import java.net.CookiePolicy;

import org.json.JSONObject;

public class MainActivity extends Activity {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        Intent i = new Intent(this.getApplicationContext(),GCMMessageHandler.class);
        startService(i);

        //Делаем задержку для перехода на другую activity
        Handler handler = new Handler();
        // The Runnable runs on the main thread after at least 2000 ms, so the splash layout stays
        // visible for that long before the check starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new MyAsyncTask().execute();
            }
        }, 2000);

	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Double>{

		@Override
		protected Double doInBackground(String... params) {
			try {
                OkHttpClient client = new OkHttpClient();
                // Builds the cookie handler the same way as JobListActivity's tasks, over a
                // PersistentCookieStore created from the application context.
                client.setCookieHandler(new CookieManager(new PersistentCookieStore(MainActivity.this.getApplicationContext()),CookiePolicy.ACCEPT_ALL));

                Request request = new Request.Builder()
                        .url("https://jobwatch.example/api/checkAuth")
                        .build();

                Response response = client.newCall(request).execute();

                String result = response.body().string();
                JSONObject myObject = new JSONObject(result);

                Log.v("1get", myObject.toString());

                // A missing authorized key throws a JSONException, which the catch handles like a
                // network error by opening the login screen.
                if(myObject.getBoolean("authorized")){
                    Log.v("1get", "authorized");
                    Intent i = new Intent(MainActivity.this.getApplicationContext(),JobListActivity.class);
                    startActivity(i);
                    finish();
                }else {
                    Log.v("1get", "not authorized");
                    Intent i = new Intent(MainActivity.this.getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    finish();
                }

                finish();
            } catch (Exception e) {
                // Any failure, such as no connection or a body that is not JSON, ends on the login
                // screen, so a failed check still leaves the splash.
                Log.v("1get", "network error", e);
                Intent i = new Intent(MainActivity.this.getApplicationContext(), LoginActivity.class);
                startActivity(i);
                finish();
            }
			return null;
		}
	}
}
