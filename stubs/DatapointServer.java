// A stand-in for the platform's datapoint service, to run the library on this machine; it is not the
// platform. Run with the JDK alone: java stubs/DatapointServer.java PORT DIR
// It answers GET /datapoint, /app/datapoint (which needs the X-Application-Id header) and
// /inner/datapoint (which needs the Authorization header) with DIR/<product_key>.json.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DatapointServer {

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/datapoint", exchange -> answer(exchange, dir, null, 0));
        server.createContext("/app/datapoint", exchange -> answer(exchange, dir, "X-Application-Id", 400));
        server.createContext("/inner/datapoint", exchange -> answer(exchange, dir, "Authorization", 401));
        server.start();
    }

    /** Answers the definition file of the product_key query value, or missingStatus when header is absent. */
    private static void answer(HttpExchange exchange, Path dir, String header, int missingStatus) throws IOException {
        String productKey = null;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("product_key=")) {
                productKey = pair.substring("product_key=".length());
            }
        }
        Path file = productKey == null ? null : dir.resolve(productKey + ".json");
        byte[] body = new byte[0];
        int status = 404;
        if (header != null && exchange.getRequestHeaders().getFirst(header) == null) {
            status = missingStatus;
        } else if (file != null && Files.isRegularFile(file)) {
            status = 200;
            body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
