/*
 * Adds each cookie through a fresh store over the same preferences, which shows the entries
 * outlive the object. It checks that a request to another path gets both cookies, and that after
 * 1.1 s the max-age 1 cookie has been swept, leaving only the session cookie and its one URI.
 */
package ru.fenretia.oneget;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.net.HttpCookie;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieStoreTest {

    @Test
    public void cookiesOutliveTheStoreGoWithEveryCallAndExpire() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        URI login = URI.create("https://jobwatch.example/api/login");
        // Default max age is -1, so this is stored with expiry -1 and is never swept.
        HttpCookie session = new HttpCookie("session", "s1");
        HttpCookie brief = new HttpCookie("brief", "b1");
        brief.setMaxAge(1);
        new PersistentCookieStore(context).add(login, session);
        new PersistentCookieStore(context).add(login, brief);
        PersistentCookieStore store = new PersistentCookieStore(context);
        assertEquals(2, store.get(URI.create("https://jobwatch.example/api/getJob")).size());
        // 1,100 ms passes brief's 1,000 ms expiry, so the next getCookies deletes it.
        Thread.sleep(1100);
        // HttpCookie equality compares name, domain and path, so the rebuilt cookie equals the
        // original.
        assertEquals(Collections.singletonList(session), store.getCookies());
        assertEquals(Arrays.asList(login), store.getURIs());
    }
}
