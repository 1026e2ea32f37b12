/*
 * A JDK HttpServer on a free loopback port serves byte arrays from the files map by path for the
 * download tests. The optional gate lets a test hold a full download halfway. waitFor polls a
 * condition while idling Robolectric's main looper, so callbacks posted by download threads run.
 */
package org.garranix.garranix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Serves files on 127.0.0.1 for the download tests: 404 for an unknown path, Range from "bytes=N-". */
class TestServer {
    /**
     * Tests may add files after the server starts, for a retry, so the map is shared across the
     * server's threads.
     */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** When set, a response from the first byte stops after half the file until it counts down. */
    volatile CountDownLatch gate;
    private final HttpServer server;

    TestServer() throws IOException {
        // Port 0 lets the system pick a free port, and url reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath());
        if (body == null) {
            // A length of -1 sends no body with the 404.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Every non-digit is stripped, so "bytes=100000-" gives 100000. This only fits open-ended
        // ranges like the one DownloadRequest sends.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // The declared length is what remains from the offset, for example 200,000 − 100,000 =
        // 100,000 for a resume at the halfway point.
        exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // Only full requests are held, so a resume with a Range header is served at once.
            if (range == null && gate != null) {
                out.write(body, 0, body.length / 2);
                out.flush();
                from = body.length / 2;
                // The wait ends after ten seconds even if the gate never counts down, and the rest
                // of the file is still sent.
                gate.await(10, TimeUnit.SECONDS);
            }
            out.write(body, from, body.length - from);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Runs the main looper's tasks until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs the listener callbacks that download threads have posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once ten seconds have passed without the condition
            // holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
