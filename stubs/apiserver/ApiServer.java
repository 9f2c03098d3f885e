package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's API server (not available here): answers the app detail of an alias and a
 * country from a data file (apps.json beside this file) and records the push tokens it is sent, in
 * the API's answer shape {code, message, data}. It listens on this machine at the port of the
 * app's api_base_url setting.
 */
public final class ApiServer {

    public static final File DATA = new File("stubs/apiserver/apps.json");

    /** Each request as "METHOD path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> tokens = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final JsonObject apps;

    private ApiServer(int port, File data) throws IOException {
        try (Reader reader = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            apps = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/detail", this::detail);
        server.createContext("/app/token", this::token);
    }

    public static ApiServer start(String baseUrl, File data) throws IOException {
        ApiServer apiServer = new ApiServer(URI.create(baseUrl).getPort(), data);
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void detail(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        record(exchange);
        JsonObject app = apps.getAsJsonObject(String.valueOf(query.get("alias")));
        JsonElement detail = app == null ? null : app.get(String.valueOf(query.get("country")));
        if (detail == null) {
            answer(exchange, "404", "unknown app", null);
        } else {
            answer(exchange, "200", "success", detail);
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        record(exchange);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = parse(body).get("token");
        if (token == null || token.isEmpty()) {
            answer(exchange, "400", "no token", null);
            return;
        }
        tokens.add(token);
        answer(exchange, "200", "success", null);
    }

    private void record(HttpExchange exchange) {
        URI uri = exchange.getRequestURI();
        requests.add(exchange.getRequestMethod() + " " + uri.getPath()
                + (uri.getRawQuery() == null ? "" : "?" + URLDecoder.decode(uri.getRawQuery(), StandardCharsets.UTF_8)));
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String code, String message, JsonElement data) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("message", message);
        response.add("data", data);
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
