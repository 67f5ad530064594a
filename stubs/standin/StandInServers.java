// Replacement for the payment server and the analytics collection server, which can't be had: one
// small HTTP server on 127.0.0.1. The verify paths credit each Amazon receipt or Google purchase
// token once ({"code":0}), then answer "already added"; missing fields give an error code. The
// collection path keeps each body it is sent and accepts it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class StandInServers {
    public static final List<String> collected = new ArrayList<>();
    private static final Set<String> credited = new HashSet<>();

    /** Starts the server on a free port and points the settings at it; returns its address. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slots/amazon_iap_verify", new Verify("receipt_id"));
        server.createContext("/slots/google_iab_verify", new Verify("purchase_data"));
        server.createContext("/collect", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (collected) {
                    collected.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                }
                reply(exchange, "{\"code\":0}");
            }
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("payment.server", address + "/slots");
        System.setProperty("analytics.server", address + "/collect");
        return server;
    }

    private static class Verify implements HttpHandler {
        private final String keyField;

        Verify(String keyField) {
            this.keyField = keyField;
        }

        public void handle(HttpExchange exchange) throws IOException {
            String answer;
            try {
                String query = exchange.getRequestURI().getRawQuery();
                JSONObject data = new JSONObject(URLDecoder.decode(query.substring(query.indexOf("data=") + 5), "UTF-8"));
                String key = data.getString(keyField);
                if (keyField.equals("purchase_data")) {
                    key = new JSONObject(key).getString("purchaseToken");
                }
                data.getString("package_name");
                synchronized (credited) {
                    answer = credited.add(key) ? "{\"code\":0}" : "{\"code\":2,\"msg\":\"already added\"}";
                }
            } catch (Exception e) {
                answer = "{\"code\":3,\"msg\":\"bad request\"}";
            }
            reply(exchange, answer);
        }
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
