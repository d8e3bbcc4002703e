/*
 * Implements java.net.CookieStore on the private preferences file named cookies. Each cookie is a
 * JSON string keyed by its name alone, holding its uri, value, domain, path, secure flag and an
 * absolute expiry in milliseconds, where -1 marks a session cookie. Reading rebuilds HttpCookie
 * objects, deletes entries whose expiry has passed and recomputes max age from the time left.
 * Because the key is the name, a same-named cookie from another domain overwrites the earlier one.
 */
package ru.fenretia.oneget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A cookie store kept in SharedPreferences, one entry a cookie name, so that the session outlives
 * each client and a restart of the app. Every live cookie goes with every request.
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // Removing first means an already expired cookie, such as a max-age 0 deletion from the
        // server, just clears the entry. A live cookie replaces it within the same commit.
        SharedPreferences.Editor editor = prefs.edit().remove(cookie.getName());
        if (!cookie.hasExpired()) {
            try {
                // Worked example: max age 1 at 1,000,000 ms stores an expiry of 1,001,000. A
                // negative max age stores -1, so session cookies are kept across restarts.
                JSONObject json = new JSONObject()
                        .put("uri", String.valueOf(uri))
                        .put("value", cookie.getValue())
                        .put("domain", cookie.getDomain())
                        .put("path", cookie.getPath())
                        .put("secure", cookie.getSecure())
                        .put("expires", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
                editor.putString(cookie.getName(), json.toString());
            } catch (Exception e) {
                Log.v("1get", "cookie error", e);
            }
        }
        editor.commit();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return getCookies();
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        for (String name : prefs.getAll().keySet()) {
            try {
                JSONObject json = new JSONObject(prefs.getString(name, null));
                long expires = json.getLong("expires");
                // An entry read at or after its expiry is deleted and skipped; an expiry of -1 is
                // never swept.
                if (expires >= 0 && expires <= System.currentTimeMillis()) {
                    prefs.edit().remove(name).commit();
                    continue;
                }
                HttpCookie cookie = new HttpCookie(name, json.getString("value"));
                // Version 0 makes the cookie format as a plain name=value header rather than the
                // quoted form HttpCookie uses by default.
                cookie.setVersion(0);
                // org.json drops a key put with a null value, so a cookie stored without a domain
                // or path reads back as null here.
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.getBoolean("secure"));
                // Remaining seconds use integer division: 2,500 ms left gives a max age of 2.
                cookie.setMaxAge(expires < 0 ? -1 : (expires - System.currentTimeMillis()) / 1000);
                cookies.add(cookie);
            } catch (Exception e) {
                // A malformed entry is skipped but stays stored.
                Log.v("1get", "cookie error", e);
            }
        }
        return cookies;
    }

    @Override
    public List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>();
        for (String name : prefs.getAll().keySet()) {
            try {
                // Yields one URI per stored entry, so the list can repeat a URI and can include
                // expired entries that getCookies has not yet swept.
                uris.add(URI.create(new JSONObject(prefs.getString(name, null)).getString("uri")));
            } catch (Exception e) {
                Log.v("1get", "cookie error", e);
            }
        }
        return uris;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // Matching is by name only; the uri argument is ignored.
        boolean stored = prefs.contains(cookie.getName());
        prefs.edit().remove(cookie.getName()).commit();
        return stored;
    }

    @Override
    public boolean removeAll() {
        boolean stored = !prefs.getAll().isEmpty();
        prefs.edit().clear().commit();
        return stored;
    }
}
