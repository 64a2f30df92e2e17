/*
 * Replacement for the app's backend and for the track-search API, neither of which can be reached
 * from here: a small HTTP server on loopback that computes every answer from a JSON data file
 * (apps, playlists, tracks), filtering and paging for real. Unknown ids and routes answer 404.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {
    private final JsonObject data;
    private final HttpServer server;

    public BackendServer(String dataFile, int port) throws IOException {
        try (Reader reader = new FileReader(dataFile)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Returns the port it listens on.
     */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonElement body;
        try {
            body = route(exchange.getRequestURI().getPath().split("/"), query(exchange.getRequestURI().getRawQuery()));
        } catch (NumberFormatException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * /api/app/{id}, /api/app/{id}/config, /api/app/{id}/best, /api/playlist/{id} and /tracks.
     */
    private JsonElement route(String[] path, Map<String, String> query) {
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        if (path.length == 2 && path[1].equals("tracks")) {
            String q = query.getOrDefault("q", "").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement track : data.getAsJsonArray("tracks")) {
                if (track.getAsJsonObject().get("title").getAsString().toLowerCase().contains(q)) found.add(track);
            }
            return page(found, limit, offset);
        }
        if (path.length < 4 || !path[1].equals("api")) return null;
        int id = Integer.parseInt(path[3]);
        if (path[2].equals("playlist") && path.length == 4) {
            JsonObject playlist = find("playlists", id);
            if (playlist == null) return null;
            JsonObject answer = withoutTracks(playlist);
            answer.add("tracks", page(tracks(playlist.getAsJsonArray("tracks")), limit, offset));
            return answer;
        }
        JsonObject app = path[2].equals("app") ? find("apps", id) : null;
        if (app == null) return null;
        if (path.length == 4) {
            JsonArray playlists = new JsonArray();
            for (JsonElement playlistId : app.getAsJsonArray("playlists")) {
                playlists.add(withoutTracks(find("playlists", playlistId.getAsInt())));
            }
            JsonObject answer = new JsonObject();
            answer.add("playlists", playlists);
            return answer;
        }
        if (path.length == 5 && path[4].equals("config")) {
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"is_on_maintain", "ads_rate_v2", "is_ads", "access_token"}) {
                answer.add(key, app.get(key));
            }
            return answer;
        }
        if (path.length == 5 && path[4].equals("best")) {
            JsonObject answer = new JsonObject();
            answer.add("tracks", page(tracks(app.getAsJsonArray("best")), limit, offset));
            return answer;
        }
        return null;
    }

    private JsonObject find(String table, int id) {
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (row.getAsJsonObject().get("id").getAsInt() == id) return row.getAsJsonObject();
        }
        return null;
    }

    private JsonArray tracks(JsonArray ids) {
        JsonArray tracks = new JsonArray();
        for (JsonElement id : ids) {
            tracks.add(find("tracks", id.getAsInt()));
        }
        return tracks;
    }

    private static JsonObject withoutTracks(JsonObject playlist) {
        JsonObject copy = playlist.deepCopy();
        copy.remove("tracks");
        return copy;
    }

    private static JsonArray page(JsonArray rows, int limit, int offset) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            try {
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }
}
