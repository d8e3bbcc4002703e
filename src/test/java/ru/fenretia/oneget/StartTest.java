package ru.fenretia.oneget;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppRobot {

    @Test
    public void startOpensLoginWithoutSessionAndJobListWithOne() throws Exception {
        assertTrue(startApp() instanceof LoginActivity);
        signIn("demo", "demo123");
        assertTrue(startApp() instanceof JobListActivity);
    }
}
