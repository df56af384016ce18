/*
 * Runs an HTTP server on a free local port that records every request body, and points the app's
 * report_url setting at it, so the analytics code posts there. payload unpacks a recorded post and
 * checks its app key. policy writes a report policy and applies it through AnalyticsAgent.
 */
package app.util;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local analytics server on this machine; the "report_url" setting points at it. */
final class AnalyticsEndpoint {
    /**
     * A thread-safe list, because the server adds bodies from its own threads while the test reads
     * them.
     */
    final List<byte[]> bodies = new CopyOnWriteArrayList<byte[]>();
    private final HttpServer server;

    AnalyticsEndpoint(Context context) throws Exception {
        // Port 0 lets the system pick a free port; the URL written below uses the one it picked.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(exchange.getRequestBody().readAllBytes());
            // Status 200 with length -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Preferences.Store.get(context).edit()
                .putString("report_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/report").commit();
    }

    void stop() {
        server.stop(0);
    }

    /** The Container of the i-th post; the envelope must carry the manifest's app key. */
    Container payload(int i) throws Exception {
        // Envelope layout: the app key as a UTF string, a four-byte body length, then that many
        // bytes for the Deserializer.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bodies.get(i)));
        if (!"taskmaster-local".equals(in.readUTF())) {
            throw new AssertionError("app key");
        }
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        Container container = new Container();
        new Deserializer().deserialize(container, body);
        return container;
    }

    /** Sets the report policy as the online configuration does. */
    static void policy(Context context, int policy, long parameter) {
        // Both values are stored as strings; updateOnlineConfig must follow for the change to take
        // effect.
        context.getSharedPreferences("analytics_online_config", Context.MODE_PRIVATE).edit()
                .putString("report_policy", String.valueOf(policy))
                .putString("report_interval", String.valueOf(parameter)).commit();
        AnalyticsAgent.updateOnlineConfig(context);
    }
}
