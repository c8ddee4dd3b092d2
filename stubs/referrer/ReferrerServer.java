/*
 * Stand-in for the publisher's referrer server (it can't be had here): a small HTTP server on
 * 127.0.0.1 that keeps the reported install referrers in memory.
 *   /index.php/Overseasdis/sea?muid=&mac=&androidid=&os=&timestamp=&gaid=&appsflyerid=&source=&medium=&referrer=
 *     stores the report for that device and answers "OK";
 *   /index.php/Overseasdis/query?muid=&mac=&androidid=&os=
 *     answers the record of the device that matches one of the non-empty ids, as JSON with muid,
 *     mac, androidid, source, medium and referrer, or an empty body when none matches.
 * Start: java -cp target/classes referrer.ReferrerServer [port] (8765 by default).
 */
package referrer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferrerServer {
    private static final String[] IDS = {"muid", "mac", "androidid"};
    private static final String[] ANSWER = {"muid", "mac", "androidid", "source", "medium", "referrer"};

    private final List<Map<String, String>> records = new ArrayList<>();

    public static HttpServer start(int port) throws IOException {
        final ReferrerServer server = new ReferrerServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/index.php/Overseasdis/sea", exchange -> server.answer(exchange, server.report(params(exchange))));
        http.createContext("/index.php/Overseasdis/query", exchange -> server.answer(exchange, server.query(params(exchange))));
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Referrer server stand-in on http://127.0.0.1:" + port);
    }

    private synchronized String report(Map<String, String> params) {
        Map<String, String> record = find(params);
        if (record != null) {
            records.remove(record);
        }
        records.add(params);
        return "OK";
    }

    private synchronized String query(Map<String, String> params) {
        Map<String, String> record = find(params);
        if (record == null) {
            return "";
        }
        StringBuilder json = new StringBuilder("{");
        for (String key : ANSWER) {
            String value = record.containsKey(key) ? record.get(key) : "";
            json.append(json.length() > 1 ? "," : "").append('"').append(key).append("\":\"");
            for (char c : value.toCharArray()) {
                json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            json.append('"');
        }
        return json.append('}').toString();
    }

    private Map<String, String> find(Map<String, String> params) {
        for (int i = records.size() - 1; i >= 0; i--) {
            for (String id : IDS) {
                String value = params.get(id);
                if (value != null && !value.isEmpty() && value.equals(records.get(i).get(id))) {
                    return records.get(i);
                }
            }
        }
        return null;
    }

    private static Map<String, String> params(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
