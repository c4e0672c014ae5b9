/*
 * Stand-in for the vendor's app-redirect server, which can't be had here: a small HTTP server on a
 * loopback port answering GET /security/app-redirect/gp?pkg=&srcPkg=&tarPkg= from its catalog
 * file, one tab-separated line a package: pkg, appName, versionName, versionCode.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRedirectServer {
    private final Map<String, String[]> catalog = new HashMap<>();
    private final HttpServer server;

    public AppRedirectServer(File catalogFile) throws IOException {
        for (String line : Files.readAllLines(catalogFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 4) {
                catalog.put(fields[0], fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/security/app-redirect/gp", this::answer);
        server.start();
    }

    /** The url to put in the intercept config's domain entry. */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String[] app = catalog.get(query.get("pkg"));
        JSONObject json = new JSONObject();
        try {
            if (app == null) {
                json.put("redirect", 0);
            } else {
                json.put("redirect", 1).put("pkg", app[0]).put("appName", app[1])
                        .put("versionName", app[2]).put("versionCode", app[3]);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
