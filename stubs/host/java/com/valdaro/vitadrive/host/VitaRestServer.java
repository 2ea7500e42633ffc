// Stand-in for the VitaDrive REST API server (https://api.service.example/api/, rest/VitaService): a JDK HTTP server on a loopback port.
package com.valdaro.vitadrive.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every endpoint of VitaService with RESTResponse bodies ({"statusCode", "data"}). What is posted is held per
 * path and answered from; lists and the KVKK texts come from the JSON file named by {@link #DATA_PROPERTY}.
 * One server a JVM: the app (VitaREST) and every class loader (Robolectric sandbox) reach it through {@link #URL_PROPERTY},
 * and {@link #posted}, {@link #clear} and {@link #stop} go through its "_stub/" paths so any loader's handle works.
 */
public final class VitaRestServer {
    public static final String URL_PROPERTY = "vita.rest.url";
    public static final String DATA_PROPERTY = "vita.rest.data";
    private static final List<String> RESULTS = Arrays.asList("drive/workorder/start", "drive/workorder/transferresult",
            "drive/workorder/resultv2", "drive/workorder/resultv3");
    private static VitaRestServer handle;

    private final String baseUrl;
    private final Gson gson = new Gson();
    private final Map<String, List<JsonObject>> held = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private HttpServer server;
    private volatile boolean sessionEnded;

    private VitaRestServer(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Starts the server once a JVM (or finds the running one) and points {@link #URL_PROPERTY} at it. */
    public static synchronized VitaRestServer start() throws IOException {
        String url = System.getProperty(URL_PROPERTY);
        if (handle != null && handle.baseUrl.equals(url)) return handle;
        if (url != null && url.startsWith("http://127.0.0.1:")) {
            try {
                handle = new VitaRestServer(url);
                handle.call("GET", "_stub/posted/ping");
                return handle;
            } catch (IOException gone) {
                handle = null;
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle = new VitaRestServer("http://127.0.0.1:" + http.getAddress().getPort() + "/api/");
        handle.server = http;
        http.createContext("/api/", handle::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "vita-rest");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        System.setProperty(URL_PROPERTY, handle.baseUrl);
        return handle;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The bodies posted to a path such as "drive/workorder/resultv3" (uploads as {name, filename, size, content}). */
    public List<JsonObject> posted(String path) throws IOException {
        List<JsonObject> bodies = new ArrayList<>();
        for (JsonElement body : JsonParser.parseString(call("GET", "_stub/posted/" + path)).getAsJsonArray())
            bodies.add(body.getAsJsonObject());
        return bodies;
    }

    /** Ends the driver's session on the server side: every API call answers HTTP 401 until {@link #clear}. */
    public void endSession() throws IOException {
        call("POST", "_stub/endsession");
    }

    /** Forgets everything posted. */
    public void clear() throws IOException {
        call("POST", "_stub/clear");
    }

    public synchronized void stop() throws IOException {
        call("POST", "_stub/stop");
        System.clearProperty(URL_PROPERTY);
        handle = null;
    }

    private String call(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(2000);
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        byte[] body = readAll(exchange.getRequestBody());
        JsonElement answer;
        int httpCode = 200;
        try {
            if (sessionEnded && !path.startsWith("_stub/")) httpCode = 401;
            answer = httpCode == 401 ? response(401, JsonNull.INSTANCE) : "GET".equals(exchange.getRequestMethod()) ? get(path)
                    : post(path, body, exchange.getRequestHeaders().getFirst("Content-Type"));
            if (answer == null) {
                httpCode = 404;
                answer = response(404, JsonNull.INSTANCE);
            }
        } catch (RuntimeException badBody) {
            httpCode = 400;
            answer = response(400, new JsonPrimitive(String.valueOf(badBody.getMessage())));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        if (path.equals("_stub/stop") && server != null) server.stop(0);
    }

    private JsonElement get(String path) {
        String[] p = path.split("/");
        if (path.startsWith("_stub/posted/")) {
            JsonArray bodies = new JsonArray();
            held.getOrDefault(path.substring("_stub/posted/".length()), new ArrayList<>()).forEach(bodies::add);
            return bodies;
        }
        if (path.matches("drive/calendar/log/month/[^/]+/[^/]+")) return one("monthlyCalendarLogs", p[4], p[5]);
        if (path.matches("drive/calendar/log/profit/[^/]+/[^/]+")) return one("profit", p[4], p[5]);
        if (path.matches("drive/calendar/log/[^/]+/[^/]+")) return one("dailyCalendarLogs", p[3], p[4]);
        if (path.matches("drive/calendar/log/[^/]+")) return one("profiles", p[3]);
        if (path.matches("drive/notification/getlist/[^/]+")) return list("notifications", p[3]);
        if (path.matches("Service/GetServiceShifts/[^/]+")) return list("shifts", p[2]);
        if (path.matches("Service/GetDriverDailyWorkflows/[^/]+/[^/]+")) return list("dailyWorkFlows", p[2], p[3]);
        return null;
    }

    private JsonElement post(String path, byte[] body, String contentType) {
        if (path.equals("_stub/endsession")) {
            sessionEnded = true;
            return new JsonObject();
        }
        if (path.equals("_stub/clear")) {
            sessionEnded = false;
            held.clear();
            return new JsonObject();
        }
        if (path.equals("_stub/stop")) return new JsonObject();
        if (path.equals("FuelCard/UploadFuelPurchase")) {
            JsonObject file = upload(body, contentType);
            String stored = ids.incrementAndGet() + "-" + file.get("filename").getAsString();
            file.addProperty("stored", stored);
            hold(path, file);
            return response(200, new JsonPrimitive(stored));
        }
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (RESULTS.contains(path)) {
            if (!request.has("id") || request.get("id").getAsLong() <= 0) return response(400, new JsonPrimitive(false));
            hold(path, request);
            return response(200, new JsonPrimitive(true));
        }
        switch (path) {
            case "drive/workorder/reject":
                if (!knownWorkOrder(request.get("id").getAsLong())) return response(404, new JsonPrimitive(false));
                hold(path, request);
                return response(200, new JsonPrimitive(true));
            case "drive/auth/pushtoken":
                hold(path, request);
                return response(200, data().has("kvkk") ? data().get("kvkk") : JsonNull.INSTANCE);
            case "drive/auth/session":
                hold(path, request);
                return response(200, new JsonPrimitive(true));
            case "drive/workitem/status":
            case "drive/workitem/statustransfer":
            case "FuelCard/SaveFuelPurchase":
                long id = ids.incrementAndGet();
                request.addProperty("heldId", id);
                hold(path, request);
                return response(200, new JsonPrimitive(id));
            case "drive/qr/data":
                hold(path, request);
                String code = request.has("qr_code") ? request.get("qr_code").getAsString() : "";
                JsonElement known = find(data(), "qrCodes", code);
                if (known != null) return response(200, known);
                JsonObject unknown = new JsonObject();
                unknown.addProperty("status", false);
                unknown.addProperty("message", "QR kod tanınmadı.");
                return response(404, unknown);
            default:
                return null;
        }
    }

    private boolean knownWorkOrder(long id) {
        JsonElement listed = data().get("workOrders");
        if (listed != null) for (JsonElement known : listed.getAsJsonArray()) if (known.getAsLong() == id) return true;
        for (String path : RESULTS)
            for (JsonObject result : held.getOrDefault(path, new ArrayList<>()))
                if (result.get("id").getAsLong() == id) return true;
        return false;
    }

    private JsonElement one(String kind, String... keys) {
        JsonElement found = find(data(), kind, keys);
        return found != null ? response(200, found) : response(404, JsonNull.INSTANCE);
    }

    private JsonElement list(String kind, String... keys) {
        JsonElement found = find(data(), kind, keys);
        return response(200, found != null ? found : new JsonArray());
    }

    private static JsonElement find(JsonObject data, String kind, String... keys) {
        JsonElement at = data.get(kind);
        for (String key : keys) at = at != null && at.isJsonObject() ? at.getAsJsonObject().get(key) : null;
        return at == null || at.isJsonNull() ? null : at;
    }

    /** The data file named by {@link #DATA_PROPERTY}, read on each request so a test may name its own. */
    private JsonObject data() {
        String file = System.getProperty(DATA_PROPERTY);
        if (file == null) return new JsonObject();
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DATA_PROPERTY + "=" + file, e);
        }
    }

    private void hold(String path, JsonObject body) {
        held.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(body);
    }

    private static JsonObject response(int statusCode, JsonElement data) {
        JsonObject response = new JsonObject();
        response.addProperty("statusCode", statusCode);
        response.add("data", data);
        return response;
    }

    /** The first file part of a multipart/form-data body. */
    private static JsonObject upload(byte[] body, String contentType) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!boundary.find()) throw new IllegalArgumentException("not multipart: " + contentType);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!filename.find()) continue;
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            JsonObject file = new JsonObject();
            file.addProperty("name", name.find() ? name.group(1) : "");
            file.addProperty("filename", filename.group(1));
            file.addProperty("size", content.length);
            file.addProperty("content", Base64.getEncoder().encodeToString(content));
            return file;
        }
        throw new IllegalArgumentException("no file part");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
