/*
 * A local HTTP server on a free port that tests use in place of the SDK's API. handle wraps each
 * handler so that every request is first logged to the synchronized requests list and then
 * answered. serve adds answers to "bytes=N-" range requests, and close stops the server at once.
 */
package testsupport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An HTTP server on 127.0.0.1 that records each request as "METHOD /path?query Range=.. Authorization=..". */
public class TestServer implements AutoCloseable {
    private final HttpServer server;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, and url reads that port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void handle(String path, HttpHandler handler) {
        // HttpServer contexts match by path prefix, so "/user/" also catches "/user/id-7".
        server.createContext(path, exchange -> {
            // The request is logged before the handler runs, so a handler that blocks, like the
            // one held on a latch, is already listed.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " Range=" + exchange.getRequestHeaders().getFirst("Range")
                    + " Authorization=" + exchange.getRequestHeaders().getFirst("Authorization"));
            handler.handle(exchange);
        });
    }

    /** Serves body; a "bytes=N-" range gets the rest from byte N with 206. */
    public void serve(String path, byte[] body) {
        handle(path, exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // substring(6, length - 1) takes N out of "bytes=N-", for example "bytes=10-" gives
            // 10; any other range form throws.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            send(exchange, range == null ? 200 : 206, java.util.Arrays.copyOfRange(body, from, body.length));
        });
    }

    public void serve(String path, String body) {
        serve(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // -1 tells HttpExchange there is no body, since 0 would mean a chunked one.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
