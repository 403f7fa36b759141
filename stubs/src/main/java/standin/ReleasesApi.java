/*
 * Stand-in for the Modrinth releases API, so that the update check can be tried without reaching
 * the real host: java -cp <stand-in jar> standin.ReleasesApi <port> <project id> <version>...
 * GET /v2/project/<project id>/version answers a JSON array of the versions given, newest first,
 * each with its version_number; any other path answers 404.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

public final class ReleasesApi {

    private ReleasesApi() {
    }

    /** Serves on 127.0.0.1 at the port, or at a free one for port 0. */
    public static HttpServer start(int port, String projectId, List<String> versions) throws IOException {
        JsonArray answer = new JsonArray();
        for (String version : versions) {
            JsonObject release = new JsonObject();
            release.addProperty("version_number", version);
            answer.add(release);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/v2/project/" + projectId + "/version");
            byte[] body = (found ? answer.toString() : "{\"error\":\"not_found\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        HttpServer http = start(Integer.parseInt(args[0]), args[1], Arrays.asList(args).subList(2, args.length));
        System.out.println("Releases stand-in at http://127.0.0.1:" + http.getAddress().getPort() + "/v2/project/" + args[1] + "/version");
    }
}
