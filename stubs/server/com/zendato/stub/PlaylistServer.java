/*
 * Stand-in for the YouTube Data API v3 playlistItems endpoint, a server out of reach here. It
 * listens on loopback only and answers GET /playlistItems (part, playlistId, maxResults,
 * pageToken, key) from the data file named playlistId + ".tsv" on the class path (stubs/data):
 * one video a line, as videoId, publishedAt, title, description and the medium thumbnail URL
 * (empty for none); lines starting with # are comments. Pages are real: maxResults videos (5
 * when not given) from the token's offset, with no nextPageToken on the last page. An unknown
 * playlist or token gets 404 and an error body. While drop is set, a request gets no answer: the
 * connection is closed, as a dropped connection does.
 */
package com.zendato.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistServer {
    /**
     * The raw query of every request, in the order they came.
     */
    public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean drop;
    private final HttpServer server;

    public PlaylistServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/playlistItems", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                queries.add(query);
                if (drop) {
                    exchange.close();
                    return;
                }
                // The part and key parameters are ignored, and every item carries a snippet. The
                // real API shapes items by part and rejects requests without a valid key.
                JsonObject page = page(parse(query));
                byte[] body = page.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(page.has("error") ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    private JsonObject page(Map<String, String> params) throws IOException {
        String playlistId = params.get("playlistId");
        List<String[]> videos = load(playlistId);
        String token = params.containsKey("pageToken") ? params.get("pageToken") : "";
        // Tokens are "T" plus a row offset, unlike the opaque tokens that the real API issues.
        int start = token.isEmpty() ? 0 : token.matches("T[1-9][0-9]{0,5}") ? Integer.parseInt(token.substring(1)) : -1;
        if (videos == null || start < 0 || start > 0 && start >= videos.size()) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 404);
            error.addProperty("message", videos == null ? "The playlist " + playlistId + " cannot be found."
                    : "The page token " + token + " is not valid.");
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            return answer;
        }
        // Any number is taken as maxResults, while the real API accepts only 0 to 50.
        int max = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 5;
        int end = Math.min(videos.size(), start + max);

        JsonArray items = new JsonArray();
        for (int i = start; i < end; i++) {
            String[] video = videos.get(i);
            JsonObject resourceId = new JsonObject();
            resourceId.addProperty("kind", "youtube#video");
            resourceId.addProperty("videoId", video[0]);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("publishedAt", video[1]);
            snippet.addProperty("title", video[2]);
            snippet.addProperty("description", video[3]);
            // Only a medium thumbnail is ever given, and items lack the id and etag that the real
            // API puts on each one.
            if (!video[4].isEmpty()) {
                JsonObject medium = new JsonObject();
                medium.addProperty("url", video[4]);
                JsonObject thumbnails = new JsonObject();
                thumbnails.add("medium", medium);
                snippet.add("thumbnails", thumbnails);
            }
            snippet.addProperty("playlistId", playlistId);
            snippet.addProperty("position", i);
            snippet.add("resourceId", resourceId);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#playlistItem");
            item.add("snippet", snippet);
            items.add(item);
        }

        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", videos.size());
        pageInfo.addProperty("resultsPerPage", max);
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "youtube#playlistItemListResponse");
        answer.addProperty("etag", Integer.toHexString((playlistId + "/" + start + "/" + max).hashCode()));
        // No prevPageToken is ever added, though the real API sends one on every page after the
        // first.
        if (end < videos.size()) {
            answer.addProperty("nextPageToken", "T" + end);
        }
        answer.add("pageInfo", pageInfo);
        answer.add("items", items);
        return answer;
    }

    private static List<String[]> load(String playlistId) throws IOException {
        InputStream in = playlistId == null ? null : PlaylistServer.class.getResourceAsStream("/" + playlistId + ".tsv");
        if (in == null) {
            return null;
        }
        List<String[]> videos = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    videos.add(line.split("\t", -1));
                }
            }
        } finally {
            reader.close();
        }
        return videos;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
