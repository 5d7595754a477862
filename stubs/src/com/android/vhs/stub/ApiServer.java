package com.android.vhs.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's API server, which can't be had: HTTPS on 127.0.0.1:443 with the
 * certificate of api2.service.example (stubs/server.p12). It answers vhs/device/session.
 * Alone: ApiServer [--alert ALERT_JSON] [activated id ...]
 */
public class ApiServer {

    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final Collection<String> activatedIds;
    private final JsonObject alert;
    public volatile Map<String, String> lastForm;

    public ApiServer(Collection<String> activatedIds, JsonObject alert) throws Exception {
        this.activatedIds = activatedIds;
        this.alert = alert;
        KeyStore keys = KeyStore.getInstance(new File("stubs/server.p12"), PASSWORD);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        lastForm = form;
        if (!exchange.getRequestURI().getPath().equals("/vhs/device/session")) {
            exchange.sendResponseHeaders(404, -1);
        } else if (form.get("device") == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            String id = JsonParser.parseString(form.get("device")).getAsJsonObject().get("id").getAsString();
            JsonObject answer = new JsonObject();
            answer.addProperty("link", activatedIds.contains(id) ? 1 : 0);
            if (alert != null) {
                answer.add("alert", alert);
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                out.write(answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        boolean alert = args.length > 1 && args[0].equals("--alert");
        new ApiServer(Arrays.asList(args).subList(alert ? 2 : 0, args.length),
                alert ? JsonParser.parseString(args[1]).getAsJsonObject() : null);
    }
}
