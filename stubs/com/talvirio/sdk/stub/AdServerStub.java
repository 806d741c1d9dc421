// Stand-in for the SDK's own ad servers (configuration, bids, offline ads, logs and tracking):
// a local HTTP server for runs and tests, pointed at through the ServerUrls settings.
package com.talvirio.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1 on a free port and answers from the JSON file it is started with:
 * the configuration part (everything but "ads", see ConfigFetcher) and, under "ads", one ad per
 * placement id (OfflineAd fields: "adId", "bidderName", "price", "dataType" 1 HTML / 2 VAST,
 * "adData" markup, "impNoticeLink", "impTrackLinks", "clickTrackLinks", ...).
 * <ul>
 * <li>POST /config: the configuration;</li>
 * <li>POST /bid and /offline: {"requestId": the request's requestId, "adDatas": [the file's ad for
 * the request's placementId]} (an empty list when the file has none);</li>
 * <li>any other path (logs, tracking, callbacks): 200 with an empty body.</li>
 * </ul>
 * Every request is recorded under its path: its body, or its URI when it has no body.
 * "{server}" in the file stands for baseUrl(), so ads can link back to this server.
 */
public class AdServerStub {

    private final HttpServer server;

    private final JSONObject file;

    private final Map<String, List<String>> records = new ConcurrentHashMap<>();

    private AdServerStub(File json) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        file = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)
                .replace("{server}", baseUrl()));
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServerStub start(File json) throws Exception {
        return new AdServerStub(json);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The recorded requests to a path, oldest first.
     */
    public List<String> received(String path) {
        return records.getOrDefault(path, Collections.emptyList());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        records.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>())
                .add(body.isEmpty() ? exchange.getRequestURI().toString() : body);
        String answer = "";
        try {
            if (path.equals("/config")) {
                JSONObject config = new JSONObject(file.toString());
                config.remove("ads");
                answer = config.toString();
            } else if (path.equals("/bid") || path.equals("/offline")) {
                answer = bidAnswer(new JSONObject(body)).toString();
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject bidAnswer(JSONObject request) throws Exception {
        String requestId = request.optString("requestId", "");
        JSONArray adDatas = new JSONArray();
        JSONObject ads = file.optJSONObject("ads");
        JSONObject ad = ads != null ? ads.optJSONObject(request.getString("placementId")) : null;
        if (ad != null) {
            adDatas.put(new JSONObject(ad.toString()).put("requestId", requestId));
        }
        return new JSONObject().put("requestId", requestId).put("adDatas", adDatas);
    }
}
