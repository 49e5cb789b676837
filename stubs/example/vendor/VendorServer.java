// Stand-in for the vendor's web server, www.vendor.example (logpost.aspx, moduleprice.prc,
// errpost.aspx). start() serves on 127.0.0.1 and points the JVM's HTTP proxy at it, so the app's
// own http://www.vendor.example/... URLs arrive here.
package example.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VendorServer {
    /** Each form posted to logpost.aspx, decoded. */
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<Map<String, String>>();
    /** Each body posted to errpost.aspx (ACRA's reports), as sent. */
    public final List<String> errorReports = new CopyOnWriteArrayList<String>();

    private final Properties prices = new Properties();
    private HttpServer server;

    public VendorServer() throws IOException {
        InputStream in = VendorServer.class.getResourceAsStream("prices.properties");
        if (in == null) {
            throw new IOException("example/vendor/prices.properties not on the class path");
        }
        try {
            prices.load(in);
        } finally {
            in.close();
        }
    }

    public VendorServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    /** This server's own address for a path, for a client that takes no proxy. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Through the proxy the request names the full URL, so only the path's end counts.
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith("/logpost.aspx")) {
                logs.add(form(body));
                reply(ex, 200, "OK");
            } else if (path.endsWith("/moduleprice.prc")) {
                String price = prices.getProperty(String.valueOf(form(body).get("p")));
                reply(ex, 200, price != null ? price : "NO unknown product");
            } else if (path.endsWith("/errpost.aspx")) {
                errorReports.add(body);
                reply(ex, 200, "OK");
            } else {
                reply(ex, 404, "Not found");
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
