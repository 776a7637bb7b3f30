package gov.mellatro.locator.android.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON object over HTTP. One request at a time may be open; abort() disconnects it from
 * another thread, which makes the reading thread fail with an IOException.
 */
public class JSONParser {
    private volatile HttpURLConnection mConnection;

    /**
     * An HTTP error status, an I/O error or a body that is not a JSON object throws.
     */
    public JSONObject getJSONObjectFromUrl(String url, String method) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        mConnection = connection;
        try {
            connection.setRequestMethod(method);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            return new JSONObject(body.toString());
        } finally {
            mConnection = null;
            connection.disconnect();
        }
    }

    public boolean isRunning() {
        return mConnection != null;
    }

    public void abort() {
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
