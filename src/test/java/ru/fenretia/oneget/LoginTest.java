/*
 * Walks the login screen through three attempts. With the password empty it shows the fill-in
 * toast. A wrong password shows the server's message and starts no screen. The right password
 * opens the job list and finishes the login screen.
 */
package ru.fenretia.oneget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppRobot {

    @Test
    public void logIn() throws Exception {
        LoginActivity screen = (LoginActivity) startApp();
        screen.login.setText("demo");
        screen.login_button.performClick();
        // A condition that is already true returns after one 50 ms run of the main looper, letting
        // queued work settle before the toast is checked.
        waitFor(() -> true);
        assertEquals("Пожалуйста, заполните поля формы.", ShadowToast.getTextOfLatestToast());

        screen.password.setText("wrong");
        screen.login_button.performClick();
        waitFor(() -> "Неверный логин или пароль".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.password.setText("demo123");
        screen.login_button.performClick();
        assertTrue(next(screen) instanceof JobListActivity);
        assertTrue(screen.isFinishing());
    }
}
