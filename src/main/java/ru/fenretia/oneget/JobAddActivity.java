/*
 * Form screen that creates a new watched job or edits and deletes an existing one on the server.
 * onCreate reads an optional job_id extra: with it the screen is in edit mode, shows the delete
 * button and starts LoadAsyncTask to fill the form; without it the form starts blank. Save and
 * delete run SaveAsyncTask and DeleteAsyncTask, which post a form through a new OkHttp client that
 * uses the persisted cookies. Each then finishes the activity when the JSON reply has success
 * true, or shows a toast otherwise. Network work happens in doInBackground, and all view access
 * happens in onPostExecute on the UI thread.
 */
package ru.fenretia.oneget;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class JobAddActivity extends AppCompatActivity {

    public Button save_job_button = null;
    public Button delete_job_button = null;
    /**
     * Null means add mode; it is set once in onCreate and passed to every task as params[0].
     */
    public String job_id = null;
    public EditText job_link = null;
    public EditText job_name = null;
    public CheckBox checkBox_email_notify = null;
    public CheckBox checkBox_active_job = null;
    public CheckBox checkBox_push_job = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without extras, getExtras returns null and extras.getString throws NullPointerException;
        // the catch then leaves job_id null, so the screen opens in add mode.
        Bundle extras = getIntent().getExtras(); // возьмем присланный нам Intent
        try {
            job_id = extras.getString("job_id");
        } catch (Exception e) {
            job_id = null;
        }

        // Views are looked up only after setContentView, and the tasks and listeners below depend
        // on these fields being set.
        setContentView(R.layout.activity_add_job);

        job_link = (EditText) findViewById(R.id.job_link);
        job_name = (EditText) findViewById(R.id.job_name);
        checkBox_email_notify = (CheckBox) findViewById(R.id.checkBox_email_notify);
        checkBox_active_job = (CheckBox) findViewById(R.id.checkBox_active_job);
        checkBox_push_job = (CheckBox) findViewById(R.id.checkBox_push_job);
        save_job_button = (Button) findViewById(R.id.save_job_button);
        delete_job_button = (Button) findViewById(R.id.delete_job_button);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        if(job_id != null) {
            delete_job_button.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(R.string.edit_job_title);
            // Loading starts after the views are bound because onPostExecute writes into them;
            // until it completes, the form shows empty fields.
            new LoadAsyncTask().execute(job_id);
        } else {
            // INVISIBLE hides the button but keeps its space in the layout.
            delete_job_button.setVisibility(View.INVISIBLE);
            getSupportActionBar().setTitle(R.string.add_job_title);
        }


        save_job_button.setOnClickListener(new View.OnClickListener() {
            // Reset to true at the start of each click, so an earlier failed check does not block
            // a later save.
            public Boolean validated = true;

            @Override
            public void onClick(View v) {
                validated = true;
                // Only empty strings fail; a field holding just spaces passes and is sent as it
                // is.
                if (job_link.getText().toString().length() == 0 || job_name.getText().toString().length() == 0) {
                    validated = false;
                    Toast toast = Toast.makeText(JobAddActivity.this, "Пожалуйста, заполните поля формы.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                if (validated) {
                    // Flags go to the server as the strings "1" or "0"; notify_sms has no checkbox
                    // and always stays "0".
                    String notify_email = "0";
                    String notify_sms = "0";
                    String notify_push = "0";
                    String notify_active_job = "0";

                    if (checkBox_active_job.isChecked()) {
                        notify_active_job = "1";
                    }

                    if (checkBox_email_notify.isChecked()) {
                        notify_email = "1";
                    }

                    if (checkBox_push_job.isChecked()) {
                        notify_push = "1";
                    }

                    // Positions matter: SaveAsyncTask reads id, link, name, period, active, sms,
                    // email, push at indexes 0 to 7. The period is always "15"; a null id makes
                    // the server create a new job.
                    new SaveAsyncTask().execute(job_id, job_link.getText().toString(), job_name.getText().toString(), "15", notify_active_job, notify_sms, notify_email, notify_push);
                }
            }
        });

        delete_job_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current job_id; the task leaves the field out when it is null.
                new DeleteAsyncTask().execute(job_id);
            }
        });


    }

    /**
     * Fetches one job by id and copies its link, name and three flags into the form.
     */
    private class LoadAsyncTask extends AsyncTask<String, Integer, JSONObject> {
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                OkHttpClient client = new OkHttpClient();

                // The persistent cookie store carries the login session into the request.
                client.setCookieHandler(new CookieManager(new PersistentCookieStore(JobAddActivity.this.getApplicationContext()), CookiePolicy.ACCEPT_ALL));

                FormEncodingBuilder formBuilder = new FormEncodingBuilder();

                // job_id is added only when it is non-null, so a null id posts an empty form.
                if (params[0] != null) {
                    formBuilder.add("job_id", params[0]);
                }

                RequestBody formBody = formBuilder.build();
                Request request = new Request.Builder()
                        .url("https://jobwatch.example/api/getJob")
                        .post(formBody)
                        .build();

                // execute blocks, which is allowed here because doInBackground runs off the UI
                // thread; any failure from the call, the body read or JSON parsing lands in the
                // catch and leaves object null.
                Response response = client.newCall(request).execute();
                String result = response.body().string();

                Log.v("Ответ сервера", result);// это для отладки
                object =  new JSONObject(result);
            } catch (Exception e) {
                Log.v("1get", "network error", e);// пишем ошибку в лог
            }
            return object;
        }

        /**
         * A null result makes getBoolean throw NullPointerException, which the catch logs, so a
         * failed load leaves the form blank; a reply with success false also changes nothing.
         */
        protected void onPostExecute(JSONObject result) {
            try {
                if(result.getBoolean("success")) {
                    JSONObject job = result.getJSONObject("job");
                    job_link.setText(job.getString("job_link"));
                    job_name.setText(job.getString("job_name"));

                    // Each flag is compared as a string: only "1" checks the box and any other
                    // value clears it; a missing key throws JSONException, and the remaining
                    // fields are skipped.
                    if(job.getString("job_email").equals("1")) {
                        checkBox_email_notify.setChecked(true);
                    } else {
                        checkBox_email_notify.setChecked(false);
                    }

                    if(job.getString("job_push").equals("1")) {
                        checkBox_push_job.setChecked(true);
                    } else {
                        checkBox_push_job.setChecked(false);
                    }

                    if(job.getString("job_active").equals("1")) {
                        checkBox_active_job.setChecked(true);
                    } else {
                        checkBox_active_job.setChecked(false);
                    }
                }
            } catch (Exception e) {
                Log.v("1get", "json error", e);// пишем ошибку в лог
            }
        }
    }

    /**
     * Asks the server to remove the job whose id is in params[0], and closes the screen when that
     * succeeds.
     */
    private class DeleteAsyncTask extends AsyncTask<String, Integer, JSONObject> {
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                OkHttpClient client = new OkHttpClient();

                client.setCookieHandler(new CookieManager(new PersistentCookieStore(JobAddActivity.this.getApplicationContext()), CookiePolicy.ACCEPT_ALL));

                FormEncodingBuilder formBuilder = new FormEncodingBuilder();

                if (params[0] != null) {
                    formBuilder.add("job_id", params[0]);
                }

                RequestBody formBody = formBuilder.build();
                Request request = new Request.Builder()
                        .url("https://jobwatch.example/api/removeJob")
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                String result = response.body().string();

                Log.v("Ответ сервера", result);// это для отладки
                object =  new JSONObject(result);
            } catch (Exception e) {
                Log.v("1get", "network error", e);// пишем ошибку в лог
            }
            return object;
        }

        protected void onPostExecute(JSONObject result) {
            try {
                // On success, finishing closes this screen.
                if(result.getBoolean("success")) {
                    finish();
                } else {
                    // Shows the server's errorMessage; if that key is missing, getString throws
                    // and the catch shows the generic failure toast instead.
                    Toast toast = Toast.makeText(JobAddActivity.this, result.getString("errorMessage"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
                // Reached on a null result after a network failure or on malformed JSON; the user
                // gets a fixed message saying the deletion failed.
                Log.v("1get", "json error", e);// пишем ошибку в лог
                Toast toast = Toast.makeText(JobAddActivity.this, "Не удалось удалить задание.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Sends all form values in one POST and, like the delete task, finishes on success or shows
     * the server's errorMessage.
     */
    private class SaveAsyncTask extends AsyncTask<String, Integer, JSONObject> {
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                OkHttpClient client = new OkHttpClient();

                client.setCookieHandler(new CookieManager(new PersistentCookieStore(JobAddActivity.this.getApplicationContext()), CookiePolicy.ACCEPT_ALL));

                FormEncodingBuilder formBuilder = new FormEncodingBuilder();
                // Each params index maps to a fixed form field name; for example, params[4], the
                // active flag, goes out as job_active. Reordering the execute arguments would
                // silently send values under the wrong names.
                formBuilder.add("job_link", params[1])
                        .add("job_name", params[2])
                        .add("job_period", params[3])
                        .add("job_active", params[4])
                        .add("job_sms", params[5])
                        .add("job_email", params[6])
                        .add("job_push", params[7]);

                // job_id is appended only when editing, so the request for a new job carries no id
                // field at all.
                if (params[0] != null) {
                    formBuilder.add("job_id", params[0]);
                }



                RequestBody formBody = formBuilder.build();
                Request request = new Request.Builder()
                        .url("https://jobwatch.example/api/saveJob")
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                String result = response.body().string();

                Log.v("Ответ сервера", result);// это для отладки
                object =  new JSONObject(result);
            } catch (Exception e) {
                Log.v("1get", "network error", e);// пишем ошибку в лог
            }
            return object;
        }

        /**
         * Handles the result the same way as DeleteAsyncTask: null or malformed replies fall to
         * the catch and show a fixed message saying the save failed.
         */
        protected void onPostExecute(JSONObject result) {
            try {
                if(result.getBoolean("success")) {
                    finish();
                } else {
                    Toast toast = Toast.makeText(JobAddActivity.this, result.getString("errorMessage"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
                Log.v("1get", "json error", e);// пишем ошибку в лог
                Toast toast = Toast.makeText(JobAddActivity.this, "Не удалось сохранить задание.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
