package ru.fenretia.oneget;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

    static JobsService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = JobsService.start();
    }

    /** Runs the main looper, and lets background requests go on, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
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
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher activity and follows it past the splash. */
    static Activity startApp() throws Exception {
        return next(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static JobListActivity signIn(String login, String password) throws Exception {
        LoginActivity screen = (LoginActivity) startApp();
        screen.login.setText(login);
        screen.password.setText(password);
        screen.login_button.performClick();
        return (JobListActivity) next(screen);
    }

    /** A finger pressed at (x, fromY), moved to toY and lifted. */
    static void drag(View view, float x, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        if (toY != fromY) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
