package ru.fenretia.oneget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import jobservice.JobsService;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives the app as a user would, against the jobs service replacement: the host's part of
 * starting activities, running the main looper and waiting for the background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRobot {

    /**
     * One service runs for each test class and is started before its first test.
     */
    static JobsService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = JobsService.start();
    }

    /** Runs the main looper, and lets background requests go on, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of the up to 200 rounds runs the looper 50 ms ahead and then sleeps 50 ms in real
        // time, so background AsyncTasks can go on. That is about 10 s before the timeout.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Creates and shows the activity that the app started last. */
    static Activity next(final Activity from) throws Exception {
        // Activities are started only after their background requests finish, so this waits for
        // them.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity is built from the intent's class name, and setup() runs it through create,
        // start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher activity and follows it past the splash. */
    static Activity startApp() throws Exception {
        // MainActivity is the splash, so what it starts is returned.
        return next(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static JobListActivity signIn(String login, String password) throws Exception {
        LoginActivity screen = (LoginActivity) startApp();
        screen.login.setText(login);
        screen.password.setText(password);
        screen.login_button.performClick();
        return (JobListActivity) next(screen);
    }

    /** Opens the form with the list's add button, fills it in and saves it. */
    static JobAddActivity addJob(JobListActivity list, String link, String name) throws Exception {
        list.add_job_button.performClick();
        JobAddActivity form = (JobAddActivity) next(list);
        form.job_link.setText(link);
        form.job_name.setText(name);
        form.save_job_button.performClick();
        return form;
    }

    /** Opens the form of the named job with a long tap. */
    static JobAddActivity edit(JobListActivity list, String name) throws Exception {
        int position = row(list, name);
        // The listener gets no view, and the position doubles as the id.
        list.joblist.getOnItemLongClickListener().onItemLongClick(list.joblist, null, position, position);
        return (JobAddActivity) next(list);
    }

    /** Pulls the list down and waits for it to load again. */
    static void reload(final JobListActivity list) throws Exception {
        waitFor(() -> list.joblist.getAdapter() != null);
        final ListAdapter shown = list.joblist.getAdapter();
        // A drag from y 10 to 400 triggers a refresh. The wait needs a new adapter instance, so
        // each load must set a new adapter.
        drag(list.mSwipeRefreshLayout, 100, 10, 400);
        waitFor(() -> list.joblist.getAdapter() != shown);
    }

    /** The position of the row that shows this job name, or -1. */
    static int row(JobListActivity list, String name) {
        ListAdapter adapter = list.joblist.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes each row a fresh view.
            if (name.equals(text(adapter.getView(i, null, list.joblist), android.R.id.text1))) {
                return i;
            }
        }
        return -1;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the toolbar's navigation button and then the drawer item at this position. */
    static void drawerItem(Activity screen, int position) {
        ViewGroup toolbar = (ViewGroup) screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton in the toolbar is tapped, which includes the navigation button.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ListView drawer = (ListView) screen.findViewById(R.id.navigation_view);
        // The drawer must show once the navigation button is tapped.
        assertEquals(View.VISIBLE, drawer.getVisibility());
        drawer.performItemClick(null, position, position);
    }

    /** A finger pressed at (x, fromY), moved to toY and lifted. */
    static void drag(View view, float x, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // When both y values are equal there is no move, so the gesture is a tap.
        if (toY != fromY) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
