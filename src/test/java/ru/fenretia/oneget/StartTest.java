/*
 * Start routes by session: login without a session cookie, the job list after signIn. When the
 * service cannot be reached, start still falls back to login.
 */
package ru.fenretia.oneget;

import static org.junit.Assert.assertTrue;

import jobservice.JobsService;

import org.junit.Test;

public class StartTest extends AppRobot {

    @Test
    public void startOpensLoginWithoutSessionAndJobListWithOne() throws Exception {
        assertTrue(startApp() instanceof LoginActivity);
        signIn("demo", "demo123");
        assertTrue(startApp() instanceof JobListActivity);
    }

    @Test
    public void startOpensLoginWhenServiceCannotBeReached() throws Exception {
        JobsService.stop();
        try {
            assertTrue(startApp() instanceof LoginActivity);
        } finally {
            // Restarting in finally restores the shared static service for the tests that follow,
            // even when the assertion fails.
            service = JobsService.start();
        }
    }
}
