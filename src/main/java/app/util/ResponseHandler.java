package app.util;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a payload to the analytics address named by the "report_url" setting in Preferences.
 */
public final class ResponseHandler {
    private final Context context;
    public AppState appState;

    public ResponseHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns 1 to keep the payload for a retry (no address set, no answer, server error),
     * 2 when the server accepted it (2xx), 3 when it refused it (4xx).
     */
    public int send(byte[] payload) {
        String address = Preferences.Store.get(context).getString("report_url", null);
        if (address == null) {
            return 1;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(payload);
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code / 100 == 2 ? 2 : (code / 100 == 4 ? 3 : 1);
        } catch (IOException e) {
            return 1;
        }
    }
}
