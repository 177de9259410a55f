/*
 * start always stops the running server first, then builds a new one from the data file and points
 * every client at it. The port chosen on the first start is reused, so clients that another
 * sandbox pointed at the server still reach it. stop takes the stored Runnable out of the system
 * properties before running it, so a second stop does nothing.
 */
package com.jalvatec.easysport;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import standin.StandInServer;

/**
 * Runs the stand-in server (stubs/host/standin) for tests on one free port per JVM and points the
 * app's clients at it: AndroidAsync's proxies (the business tasks; HTTPS through the server's
 * tunnel, its certificate trusted), the JVM's HTTP proxy (HttpURLConnection: Volley, Universal
 * Image Loader, Glide) and the feedback server setting.
 * Robolectric loads test classes once per sandbox, so what must outlive one sandbox (the port,
 * the running server's stop) is kept in the JVM's system properties.
 */
public final class TestServer {
    private static final String PORT = "standin.port";
    private static final String STOP = "standin.stop";

    private TestServer() {
    }

    /** Starts the server, or starts it again with its state fresh from the data file. */
    public static synchronized void start() {
        stop();
        StandInServer server = new StandInServer(new File("stubs/host/standin/data.json"));
        try {
            // The first start asks for port 0, so the server picks a free port. That port is then
            // recorded and requested again on every later start.
            int port = server.start(Integer.getInteger(PORT, 0));
            System.setProperty(PORT, String.valueOf(port));
            pointAppAt(server, port);
        } catch (Exception e) {
            // Wraps checked failures, so start needs no throws clause in the tests' setUp.
            throw new IllegalStateException(e);
        }
        // put rather than setProperty, since Properties takes any Object and the Runnable must
        // outlive this sandbox's classes.
        System.getProperties().put(STOP, (Runnable) server::stop);
    }

    /**
     * The settings that send the app's requests to a local stand-in server on the port, and trust
     * its certificate as a device trusts its servers' CA.
     */
    public static void pointAppAt(StandInServer server, int port) throws IOException, GeneralSecurityException {
        // Plain requests from AndroidAsync go through the server's HTTP port, and HTTPS goes
        // through its separate tunnel port.
        AsyncHttpClient.getDefaultInstance().getSocketMiddleware().enableProxy("127.0.0.1", port);
        AsyncSSLSocketMiddleware https = AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware();
        https.enableProxy("127.0.0.1", server.tunnelPort());
        TrustManager[] trust = server.trust().getTrustManagers();
        SSLContext context = SSLContext.getInstance("TLS");
        // The context is built only from the server's trust managers, and they are also set on the
        // middleware, so the server's certificate is accepted on both paths.
        context.init(null, trust, null);
        https.setSSLContext(context);
        https.setTrustManagers(trust);
        // JVM-wide, so every HttpURLConnection created afterwards goes through the server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("feedback.server", "http://127.0.0.1:" + port);
    }

    /** Stops the server; start() brings it back on the same port. */
    public static synchronized void stop() {
        // remove returns the Runnable and deletes it in one step, so it runs at most once.
        // instanceof also covers the case where nothing was stored.
        Object stop = System.getProperties().remove(STOP);
        if (stop instanceof Runnable) {
            ((Runnable) stop).run();
        }
    }

    public static String url(String path) {
        // Before any start the port property is unset, and the URL then holds the text null in
        // place of a port.
        return "http://127.0.0.1:" + System.getProperty(PORT) + path;
    }
}
