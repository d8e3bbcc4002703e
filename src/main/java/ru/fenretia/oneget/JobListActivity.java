/*
 * Shows a job list fetched from the server as JSON. The list loads in a background task on create
 * and again on each swipe-down refresh, and each job becomes a two-line row. Tapping a row opens
 * JobDetailActivity with the row's job_id, long-pressing opens JobAddActivity with it, and the
 * floating button opens JobAddActivity with no id. The drawer can reload this screen or log out,
 * and on create the push client registers and the resulting id is posted to the server. A list
 * reply whose success flag is false, and every logout, opens LoginActivity and finishes this
 * screen.
 */
package ru.fenretia.oneget;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared by the list task and the logout task: each turns the spinner on in onPreExecute and
     * off in onPostExecute, so it must be assigned in onCreate before any task is started.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;
    private NavigationView navigationView;
    /**
     * Its adapter is replaced wholesale after every load, and the click listeners set below read
     * job_id from whichever adapter is current at the time of the click.
     */
    public ListView joblist = null;
    public FloatingActionButton add_job_button = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);
        // Инициализируем ToolBar
        Toolbar mToolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Инициализируем drawer
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Ties the drawer to the toolbar's home button; syncState below runs after the listener is
        // attached so the icon matches the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,mToolbar,R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show the up arrow
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.syncState();

        // Инициализируем menu drawer-a
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                switch (menuItem.getItemId()){
                    case R.id.drawer_joblist:
                        // Starts a fresh copy of this screen and finishes the current one, which
                        // reloads the list from scratch.
                        Intent i = new Intent(JobListActivity.this.getApplicationContext(),JobListActivity.class);
                        startActivity(i);
                        finish();
                        break;
                    case R.id.drawer_exit:
                        // Logout runs in the background; this screen is left only when that task's
                        // onPostExecute starts LoginActivity.
                        new MyAsyncLogout().execute();
                        break;
                }
                // Returning true for every item, including ids matched by no case, marks the
                // selection as handled.
                return true;
            }
        });

        //На странице есть прокручиваемый список и свайп вниз для обновления
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        //получаем список заданий с сервака
        joblist = (ListView) findViewById(R.id.listView);
        joblist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {

                // Rows are the maps built in MyAsyncTask.onPostExecute, whose values are all
                // strings, so the cast holds; job_id is kept in each map even though it is never
                // displayed.
                HashMap<String, String> item = (HashMap<String, String>) parent.getAdapter().getItem(position);
                String job_id = item.get("job_id");
                Log.v("1get", "itemClick: job_id = " + job_id);

                Intent i = new Intent(JobListActivity.this.getApplicationContext(),JobDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("job_id", job_id);
                i.putExtras(b);
                startActivity(i);
            }
        });

        joblist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                HashMap<String, String> item = (HashMap<String, String>) parent.getAdapter().getItem(position);
                String job_id = item.get("job_id");
                Log.v("1get", "LongItemClick: job_id = " + job_id);

                // Long press opens JobAddActivity with the row's job_id in the extras, unlike the
                // add button, which starts it with no extras.
                Intent i = new Intent(JobListActivity.this.getApplicationContext(), JobAddActivity.class);
                Bundle b = new Bundle();
                b.putString("job_id", job_id);
                i.putExtras(b);
                startActivity(i);
                // Returning true consumes the long press so the ordinary item click does not fire
                // as well.
                return true;
            }
        });

        // Кнопка добавления
        add_job_button = (FloatingActionButton) findViewById(R.id.add_job_button);
        add_job_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(JobListActivity.this.getApplicationContext(),JobAddActivity.class);
                startActivity(i);
            }
        });


        /* Run */
        new MyAsyncTask().execute();

        // Push
        GCMClientManager pushClientManager = new GCMClientManager(this, getString(R.string.gcm_defaultSenderId));
        // On success the callback receives the registration id, which is then handed to
        // MyAsyncSaveDevice to be posted to the server.
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                Log.v("Сработал метод", "он сакцес");

                Log.v("Сработал метод", registrationId);


                try {
                    // The id arrives as params[0] in MyAsyncSaveDevice.doInBackground.
                    new MyAsyncSaveDevice().execute(registrationId);
                } catch (Exception e) {

                }
            }
            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
            }
        });

    }
    @Override
    public void onRefresh() {
        // Each swipe starts a new load; that task's onPreExecute and onPostExecute drive the
        // spinner.
        new MyAsyncTask().execute();
    }

    /**
     * Fetches the job list and rebuilds the list view from it; doInBackground returns null on any
     * network or parse failure, and onPostExecute has to cope with that.
     */
    private class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject myObject = null;

            try {
                OkHttpClient client = new OkHttpClient();
                // A new client is built per request, with a CookieManager over a
                // PersistentCookieStore made from the application context that accepts all
                // cookies, so the request's cookies are read from and written to that store.
                client.setCookieHandler(new CookieManager(new PersistentCookieStore(JobListActivity.this.getApplicationContext()),CookiePolicy.ACCEPT_ALL));

                Request request = new Request.Builder()
                        .url("https://jobwatch.example/api/getJobList")
                        .build();

                Response response = client.newCall(request).execute();

                // A body that is not a JSON object makes the constructor throw, which the catch
                // logs, leaving myObject null.
                String result = response.body().string();
                myObject = new JSONObject(result);

            } catch (Exception e) {
                Log.v("1get", "network error", e);
            }

            return myObject;
        }

        @Override
        protected void onPreExecute() {
            mSwipeRefreshLayout.setRefreshing(true);
            return;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            //удаляем спиннер по окончании загрузки переданных данных
            mSwipeRefreshLayout.setRefreshing(false);

            Log.v("1get",String.valueOf(result));

            final ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            // SimpleAdapter binds from[i] to to[i] only for the indexes present in to, so job_name
            // goes to text1 and job_founded to text2, while job_id is stored in the row but not
            // shown.
            final String[] columns = { "job_name", "job_founded", "job_id" };
            final int[] to = { android.R.id.text1, android.R.id.text2 };

            try {
                // A null result from a failed request, or a reply without a success key, makes
                // getBoolean throw. The catch then leaves items empty, so an empty list is shown
                // and no redirect happens.
                boolean authorized = result.getBoolean("success");
                if(authorized) {
                    JSONArray jArray = result.getJSONArray("jobs");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);

                        Map<String, Object> m = new HashMap<String, Object>();
                        // The server's name is HTML-escaped first so that only the added <b> tags
                        // are read as markup by the view binder; a name such as A<B is shown in
                        // bold as A<B.
                        m.put("job_name", "<b>" + TextUtils.htmlEncode(json_data.getString("job_name")) + "</b>");
                        m.put("job_founded", json_data.getString("job_founded"));
                        m.put("job_id", json_data.getString("job_id"));

                        items.add(m);
                    }
                }else{
                    Log.v("1get", "not authorized");
                    // A false success flag is treated as a lost session: the login screen opens
                    // and this one finishes, while the adapter below is still set with an empty
                    // list.
                    Intent i = new Intent(JobListActivity.this.getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            } catch (Exception e) {
                Log.v("1get", "json error", e);
            }

            // Reached after success, error or redirect alike, so the list is always replaced,
            // possibly with an empty one.
            SimpleAdapter adapter = new SimpleAdapter(JobListActivity.this, items, android.R.layout.simple_list_item_2, columns, to);

            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String value) {
                    // Each bound value is parsed as HTML, which renders job_name in bold;
                    // returning true tells SimpleAdapter that the view has already been filled.
                    if (view instanceof TextView) {
                        ((TextView) view).setText(Html.fromHtml(value));
                        return true;
                    }
                    return false;
                }
            });

            // Применяем адаптер для отображения списка
            joblist.setAdapter(adapter);
        }
    }

    /**
     * Posts the push registration id as the form field device_id; with no onPostExecute, the
     * parsed reply is returned and then dropped.
     */
    private class MyAsyncSaveDevice extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String...params) {
            JSONObject myObject = null;
            try {
                OkHttpClient client = new OkHttpClient();
                client.setCookieHandler(new CookieManager(new PersistentCookieStore(JobListActivity.this.getApplicationContext()),CookiePolicy.ACCEPT_ALL));

                // params[0] must hold the registration id; running with no arguments throws inside
                // the try and is only logged.
                RequestBody formBody = new FormEncodingBuilder()
                        .add("device_id", params[0])
                        .build();

                Request request = new Request.Builder()
                        .url("https://jobwatch.example/api/saveDeviceId")
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                String result = response.body().string();
                myObject = new JSONObject(result);

            } catch (Exception e) {
                Log.v("1get", "network error", e);
            }

            return myObject;
        }
    }

    /**
     * Calls the logout endpoint, then sends the user to the login screen whatever the outcome.
     */
    private class MyAsyncLogout extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String...params) {
            JSONObject myObject = null;
            try {
                OkHttpClient client = new OkHttpClient();
                client.setCookieHandler(new CookieManager(new PersistentCookieStore(JobListActivity.this.getApplicationContext()),CookiePolicy.ACCEPT_ALL));

                Request request = new Request.Builder()
                        .url("https://jobwatch.example/api/logout")
                        .build();

                Response response = client.newCall(request).execute();
                String result = response.body().string();
                myObject = new JSONObject(result);

            } catch (Exception e) {
                Log.v("1get", "network error", e);
            }

            return myObject;
        }

        @Override
        protected void onPreExecute() {
            mSwipeRefreshLayout.setRefreshing(true);
            return;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The result is only logged, so even a null result from a failed request still leads
            // to LoginActivity below.
            mSwipeRefreshLayout.setRefreshing(false);

            Log.v("1get",String.valueOf(result));
            Intent i = new Intent(JobListActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }
}
