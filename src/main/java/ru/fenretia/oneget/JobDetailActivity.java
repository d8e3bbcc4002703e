/*
 * Screen listing the parsed listings found for one job, with a navigation drawer and
 * pull-to-refresh. onCreate reads the required job_id extra, sets up the drawer and a
 * RecyclerView, then starts MyAsyncTask, and each swipe runs that task again. The task posts
 * job_id with the stored cookies. On the UI thread it turns the jobs array into JobItem objects,
 * wraps them in a new RVAdapter and sets that on the list. Tapping a row opens that item's link
 * with an ACTION_VIEW intent, and the drawer's exit entry runs MyAsyncLogout before going to
 * LoginActivity.
 */
package ru.fenretia.oneget;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobDetailActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView rv = null;
    public String job_id = null;
    /**
     * Rebuilt from scratch on every load and never appended to across refreshes.
     */
    private List<JobItem> jobitems;
    /**
     * Replaced on each load; the row click handler reads positions from whichever adapter is
     * current.
     */
    private RVAdapter adapter;

    private NavigationView navigationView;
    public SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_job_detail);

        // Initializing Toolbar and setting it as the actionbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Calling syncState after the listener is set makes the toolbar show the drawer indicator
        // that matches the drawer's current state.
        mDrawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch(menuItem.getItemId()) {
                    // Opens the job list and finishes this screen so it is not left on the back
                    // stack.
                    case R.id.drawer_joblist:
                        Intent i = new Intent(getApplicationContext(), JobListActivity.class);
                        startActivity(i); // вызываем другую activity
                        JobDetailActivity.this.finish();
                        break;
                    case R.id.drawer_exit:
                        // Logout runs in the background; the screen switch happens in the task's
                        // onPostExecute.
                        new MyAsyncLogout().execute();
                        break;
                }

                return true; // возвращаем true т.к. событие обработано, и нет необходимости реагировать на выбор больше нигде
            }
        });

        // SETUP REFRESH LISTENER
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // job_id is required: with no extras, getExtras returns null and this line throws, ending
        // onCreate.
        job_id = getIntent().getExtras().getString("job_id");


        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);

        // position is an index into the current adapter's list, so it matches the row shown when
        // the user taps.
        rv.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                JobItem item = adapter.getList().get(position);
                // The link string goes straight to Uri.parse and ACTION_VIEW, and the system picks
                // an app to open it.
                String parsed_url = item.link;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(parsed_url));
                startActivity(i);
            }
        }));

        new MyAsyncTask().execute();
    }

    /**
     * Called by the swipe gesture; each call starts a separate task, and whichever task finishes
     * last sets the adapter.
     */
    public void onRefresh() {
        new MyAsyncTask().execute();
    }

    private class MyAsyncLogout extends AsyncTask<String, Integer, JSONObject> {
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                OkHttpClient client = new OkHttpClient();

                client.setCookieHandler(new CookieManager(new PersistentCookieStore(JobDetailActivity.this.getApplicationContext()), CookiePolicy.ACCEPT_ALL));

                // No body or method is set, so OkHttp sends a GET; the stored cookies identify the
                // session being closed.
                Request request = new Request.Builder()
                        .url("https://jobwatch.example/api/logout")
                        .build();



                Response response = client.newCall(request).execute();
                String result = response.body().string();



                object =  new JSONObject(result);
            } catch (Exception e) {
                Log.v("1get", "network error", e);// пишем ошибку в лог
            }
            return object;
        }

        protected void onPreExecute() {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        /**
         * Goes to LoginActivity whatever the result, including null after a network error, so the
         * user always ends up on the login screen.
         */
        protected void onPostExecute(JSONObject result) {
            mSwipeRefreshLayout.setRefreshing(false);
            Log.v("1get", String.valueOf(result));
            Intent i = new Intent(JobDetailActivity.this, LoginActivity.class);
            startActivity(i); // вызываем другую activity
            JobDetailActivity.this.finish();
        }
    }

    private class MyAsyncTask extends AsyncTask<String, Integer, JSONObject> {
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                OkHttpClient client = new OkHttpClient();

                client.setCookieHandler(new CookieManager(new PersistentCookieStore(JobDetailActivity.this.getApplicationContext()), CookiePolicy.ACCEPT_ALL));

                RequestBody formBody = new FormEncodingBuilder()
                        .add("job_id", job_id)
                        .build();

                Request request = new Request.Builder()
                        .url("https://jobwatch.example/api/getParsedList")
                        .post(formBody)
                        .build();



                Response response = client.newCall(request).execute();
                String result = response.body().string();



                object =  new JSONObject(result);
            } catch (Exception e) {
                Log.v("1get", "network error", e);// пишем ошибку в лог
            }
            return object;
        }

        /**
         * Shows the spinner on the UI thread before the request starts; onPostExecute clears it.
         */
        protected void onPreExecute() {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        protected void onPostExecute(JSONObject result) {
            mSwipeRefreshLayout.setRefreshing(false);
            Log.v("1get", String.valueOf(result));
            // The list is emptied before parsing, so a failed load clears the screen: a null
            // result throws at getJSONArray, the catch logs it, and an empty adapter is set.
            jobitems = new ArrayList<JobItem>();




            try {

                JSONArray jobs = result.getJSONArray("jobs"); // получим массив найденных объявлений
                // Entries are added one at a time, so a bad entry keeps the earlier ones: if the
                // third lacks parsed_price, getString throws and only the first two are shown.
                for (int i = 0; i < jobs.length(); i++) { // организуем цикл по всем объявлениям
                    JSONObject json_data = jobs.getJSONObject(i);
                    // The argument order must match the JobItem constructor; insdt is stored with
                    // a bold HTML label in front of the server's parsed_insdt value.
                    jobitems.add(new JobItem(json_data.getString("parsed_title"), json_data.getString("parsed_url"), json_data.getString("parsed_price"), "<b>Добавлено (МСК): </b>" + json_data.getString("parsed_insdt"), json_data.getString("parsed_photo")));
                }
            } catch (Exception e) {
                Log.v("1get", "json error", e);// пишем ошибку в лог
            }

            adapter = new RVAdapter(jobitems);
            rv.setAdapter(adapter);
        }
    }

}
