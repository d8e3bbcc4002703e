/*
 * Checks that both fields are filled, then posts them as a form to the login endpoint on a
 * background thread. The OkHttp client's cookie handler is a CookieManager over
 * PersistentCookieStore, so cookies the response sets are saved to shared preferences and later
 * clients can send them. The JSON reply decides the outcome. A true success flag opens
 * JobListActivity and finishes this screen; otherwise the server's errorMessage is shown in a
 * toast. Any network or parse failure leaves the result null, and onPostExecute turns that into
 * the generic failure toast.
 */
package ru.fenretia.oneget;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.CookieManager;
import java.net.CookiePolicy;

import org.json.JSONObject;

/**
 * Sends the login and password to the service; the session cookie it sets goes to the persistent
 * cookie store, and the job list opens.
 */
public class LoginActivity extends Activity {

    /**
     * Public so the test robot can type into the fields and click the button directly.
     */
    public EditText login = null;
    public EditText password = null;
    public Button login_button = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        login = (EditText) findViewById(R.id.login);
        password = (EditText) findViewById(R.id.password);
        login_button = (Button) findViewById(R.id.login_button);

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so a field holding just spaces passes. For example,
                // login "demo" with an empty password shows the fill-in toast and sends no
                // request.
                if (login.getText().toString().length() == 0 || password.getText().toString().length() == 0) {
                    showToast("Пожалуйста, заполните поля формы.");
                } else {
                    new MyAsyncTask().execute(login.getText().toString(), password.getText().toString());
                }
            }
        });
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // A new client is built for each attempt, but the session still carries over
                // because the store writes to shared preferences. ACCEPT_ALL hands every cookie in
                // the response to the store, whatever its domain.
                client.setCookieHandler(new CookieManager(new PersistentCookieStore(LoginActivity.this.getApplicationContext()), CookiePolicy.ACCEPT_ALL));

                RequestBody formBody = new FormEncodingBuilder()
                        .add("login", params[0])
                        .add("password", params[1])
                        .build();

                Request request = new Request.Builder()
                        .url("https://jobwatch.example/api/login")
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                // The body is parsed as JSON whatever the HTTP status. A body that is not JSON
                // throws, and the method returns null.
                object = new JSONObject(response.body().string());
            } catch (Exception e) {
                Log.v("1get", "network error", e);
            }
            return object;
        }

        protected void onPostExecute(JSONObject result) {
            try {
                // A null result, or a reply without a success key, throws here and falls through
                // to the generic toast below.
                if (result.getBoolean("success")) {
                    Intent i = new Intent(LoginActivity.this.getApplicationContext(), JobListActivity.class);
                    startActivity(i);
                    // finish takes the login screen off the back stack, so Back from the job list
                    // does not return here.
                    finish();
                } else {
                    showToast(result.getString("errorMessage"));
                }
            } catch (Exception e) {
                Log.v("1get", "json error", e);
                showToast("Не удалось войти.");
            }
        }
    }
}
