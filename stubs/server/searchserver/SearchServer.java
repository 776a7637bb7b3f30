/*
 * Replacement for the services search server, which can't be had here. It answers the app's
 * search, GET <base>?lat=..&long=..&distance=..[&services=a,b], from a JSON data file of
 * providers, each with its "serviceType": one group per asked service, in the order asked and also
 * when empty (every service of the data when "services" is absent), holding the providers of that
 * service within "distance" miles of lat/long. A missing or malformed parameter answers 400.
 *
 * Alone: java -cp <android-all jar, for org.json> stubs/server/searchserver/SearchServer.java
 *            stubs/server/providers.json 8080
 */
package searchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchServer implements HttpHandler {
    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final HttpServer mServer;
    private final JSONArray mProviders;

    private SearchServer(JSONArray providers, int port) throws IOException {
        mProviders = providers;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/data", this);
        mServer.start();
    }

    /** Serves the providers of the data file on 127.0.0.1; port 0 takes a free one. */
    public static SearchServer start(String dataFile, int port) throws IOException, JSONException {
        String data = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        return new SearchServer(new JSONArray(data), port);
    }

    /** The search URL, for the app's locator.search.url setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/data";
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = search(parseQuery(exchange.getRequestURI().getRawQuery())).toString();
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            body = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static double number(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing parameter " + name);
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("malformed parameter " + name + "=" + value);
        }
    }

    private JSONObject search(Map<String, String> params) throws JSONException {
        double lat = number(params, "lat");
        double lng = number(params, "long");
        double distance = number(params, "distance");
        List<String> services = new ArrayList<String>();
        if (params.containsKey("services")) {
            for (String service : params.get("services").split(",")) {
                if (service.isEmpty()) {
                    throw new IllegalArgumentException("malformed parameter services");
                }
                services.add(service);
            }
        } else {
            for (int i = 0; i < mProviders.length(); i++) {
                String service = mProviders.getJSONObject(i).getString("serviceType");
                if (!services.contains(service)) {
                    services.add(service);
                }
            }
        }
        JSONArray groups = new JSONArray();
        for (String service : services) {
            JSONArray found = new JSONArray();
            for (int i = 0; i < mProviders.length(); i++) {
                JSONObject provider = mProviders.getJSONObject(i);
                JSONObject point = provider.getJSONObject("point");
                if (service.equals(provider.getString("serviceType"))
                        && miles(lat, lng, point.getDouble("lat"), point.getDouble("long")) <= distance) {
                    found.put(provider);
                }
            }
            groups.put(new JSONObject().put("serviceType", service).put("providers", found));
        }
        return new JSONObject().put("services", groups);
    }

    /** Great-circle distance in miles (haversine). */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }

    public static void main(String[] args) throws Exception {
        SearchServer server = start(args[0], Integer.parseInt(args[1]));
        System.out.println("search server at " + server.getUrl());
    }
}
