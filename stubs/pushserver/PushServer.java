// Stand-in for the app's push registration server, on 127.0.0.1 at a free port: GET
// /gcm/add?id=TOKEN keeps the token and answers {"status_code":1} once it holds it, and
// {"status_code":0} when no id is given.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {

    private final HttpServer server;
    private final Set<String> ids = ConcurrentHashMap.newKeySet();

    public PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gcm/add", this::add);
        server.start();
    }

    /** The base address to give the app's cozairadio.push.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public boolean holds(String id) {
        return ids.contains(id);
    }

    public void stop() {
        server.stop(0);
    }

    private void add(HttpExchange exchange) throws IOException {
        String id = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        if (!id.isEmpty()) {
            ids.add(id);
        }
        byte[] body = ("{\"status_code\":" + (ids.contains(id) ? 1 : 0) + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
