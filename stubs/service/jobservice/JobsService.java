/*
 * Replacement for the jobs web service that the app calls as https://jobwatch.example/api/...
 * It listens on 127.0.0.1:443; the hosts file beside this folder points the name here. Accounts come
 * from accounts.properties; it does not crawl the web: listings.json holds the listing pages it
 * can "find" (page link -> its listings), and it serves the listings' photos from photos/.
 */
package jobservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobsService implements HttpHandler {

    static final File DIR = new File("stubs/service/jobservice");

    private static JobsService running;

    private final Properties accounts = new Properties();
    private final JSONObject listings;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JSONObject> jobs = new HashMap<>();
    private final Map<String, String> deviceIds = new HashMap<>();
    private int lastJobId;
    private HttpsServer https;

    private JobsService() throws Exception {
        try (InputStream in = new FileInputStream(new File(DIR, "accounts.properties"))) {
            accounts.load(in);
        }
        listings = new JSONObject(new String(Files.readAllBytes(new File(DIR, "listings.json").toPath()), "UTF-8"));
    }

    /** Starts the replacement once in this JVM; the key store is named by -Djobwatch.keystore. */
    public static synchronized JobsService start() throws Exception {
        if (running != null) {
            return running;
        }
        JobsService service = new JobsService();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("jobwatch.keystore"))) {
            keyStore.load(in, password);
        }
        // A JDK HTTPS server dies at its first handshake while Conscrypt leads the providers.
        Provider[] providers = Security.getProviders();
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine().getSupportedCipherSuites();
        if (conscrypt != null) {
            Security.insertProviderAt(conscrypt, java.util.Arrays.asList(providers).indexOf(conscrypt) + 1);
        }
        HttpsServer https = service.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", service);
        https.start();
        running = service;
        return service;
    }

    /** Stops the replacement, as a service that cannot be reached; start() brings up a new one. */
    public static synchronized void stop() {
        running.https.stop(0);
        running = null;
    }

    /** The push registration id that the app sent for this user, or null. */
    public synchronized String deviceId(String login) {
        return deviceIds.get(login);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/photos/")) {
                body = Files.readAllBytes(new File(DIR, "photos/" + new File(path).getName()).toPath());
                type = "image/png";
            } else {
                body = answer(exchange, path.replaceFirst("^/api/", ""), form(exchange)).toString().getBytes("UTF-8");
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
        } catch (Exception e) {
            body = String.valueOf(e).getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(HttpExchange exchange, String call, Map<String, String> form) throws Exception {
        String session = cookie(exchange, "session");
        String user = sessions.get(session);
        switch (call) {
            case "login":
                String password = accounts.getProperty(String.valueOf(form.get("login")));
                if (password == null || !password.equals(form.get("password"))) {
                    return failure("Неверный логин или пароль");
                }
                session = UUID.randomUUID().toString();
                sessions.put(session, form.get("login"));
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                return new JSONObject().put("success", true);
            case "checkAuth":
                return new JSONObject().put("authorized", user != null);
        }
        if (user == null) {
            return failure("Требуется вход");
        }
        JSONObject job = jobs.get(form.get("job_id"));
        if (form.containsKey("job_id") && (job == null || !user.equals(job.getString("user")))) {
            return failure("Задание не найдено");
        }
        switch (call) {
            case "logout":
                sessions.remove(session);
                return new JSONObject().put("success", true);
            case "getJobList":
                JSONArray list = new JSONArray();
                for (JSONObject each : jobs.values()) {
                    if (user.equals(each.getString("user"))) {
                        list.put(new JSONObject().put("job_id", each.getString("job_id"))
                                .put("job_name", each.getString("job_name"))
                                .put("job_founded", String.valueOf(found(each).length())));
                    }
                }
                return new JSONObject().put("success", true).put("jobs", list);
            case "getJob":
                return new JSONObject().put("success", true).put("job", job);
            case "saveJob":
                if (!form.getOrDefault("job_link", "").matches("https?://\\S+")) {
                    return failure("Ссылка должна быть адресом http или https");
                }
                if (job == null) {
                    job = new JSONObject().put("user", user).put("job_id", String.valueOf(++lastJobId));
                    jobs.put(job.getString("job_id"), job);
                }
                for (String field : new String[]{"job_link", "job_name", "job_period", "job_active", "job_sms", "job_email", "job_push"}) {
                    job.put(field, form.get(field));
                }
                return new JSONObject().put("success", true).put("job_id", job.getString("job_id"));
            case "removeJob":
                jobs.remove(job.getString("job_id"));
                return new JSONObject().put("success", true);
            case "getParsedList":
                return new JSONObject().put("success", true).put("jobs", found(job));
            case "saveDeviceId":
                deviceIds.put(user, form.get("device_id"));
                return new JSONObject().put("success", true);
        }
        throw new IOException("no such call: " + call);
    }

    private JSONArray found(JSONObject job) throws Exception {
        JSONArray found = job == null ? null : listings.optJSONArray(job.getString("job_link"));
        return found == null ? new JSONArray() : found;
    }

    private static JSONObject failure(String message) throws Exception {
        return new JSONObject().put("success", false).put("errorMessage", message);
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
            for (String pair : header.split(";\\s*")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
