/*
 * Stand-in for the app server that gcm.ServerUtilities reports GCM registration ids to.
 * Keeps the registered ids in memory. POST /register and POST /unregister take a form field
 * regId (400 without one); GET /devices lists the ids, one a line.
 * Run: java stubs/appserver/AppServer.java [port]   (default 8089, ServerUtilities.SERVER_URL)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class AppServer {
    private final Set<String> ids = new ConcurrentSkipListSet<>();
    private final HttpServer server;

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/register", ex -> change(ex, true));
        server.createContext("/unregister", ex -> change(ex, false));
        server.createContext("/devices", ex -> answer(ex, 200, String.join("\n", ids)));
        server.start();
    }

    public Set<String> ids() {
        return ids;
    }

    public void stop() {
        server.stop(0);
    }

    private void change(HttpExchange ex, boolean add) throws IOException {
        String regId = null;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("regId") && !kv[1].isEmpty()) {
                regId = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        if (!ex.getRequestMethod().equals("POST") || regId == null) {
            answer(ex, 400, "regId missing");
        } else if (add) {
            ids.add(regId);
            answer(ex, 200, "registered");
        } else {
            ids.remove(regId);
            answer(ex, 200, "unregistered");
        }
    }

    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new AppServer(port);
        System.out.println("app server stand-in on http://localhost:" + port);
    }
}
