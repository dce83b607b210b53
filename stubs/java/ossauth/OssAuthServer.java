// Stand-in for the OSS auth server that MZOssUtils.checkAuth asks, which can't be had here: a small
// working replacement run on this machine. It answers GET <stsPath>?bucket=...&packageName=...&module=...
// with {"status": ..., "applicationId": ...}, deciding from the allow list of bucket and package pairs
// that it is started with; each allowed pair has its own application id.
package ossauth;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OssAuthServer {
    private final HttpServer server;
    /** "bucket/packageName" to its application id. */
    private final Map<String, String> allowed = new LinkedHashMap<>();
    private int requests;

    /** Starts on the loopback address (port 0 picks a free one); each pair is "bucket:packageName". */
    public OssAuthServer(int port, String stsPath, String... pairs) throws IOException {
        for (String pair : pairs) {
            String[] parts = pair.split(":", 2);
            allowed.put(parts[0] + "/" + parts[1], "app-" + (allowed.size() + 1));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(stsPath, this::answer);
        server.start();
    }

    /** The authUrl that reaches this server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized int requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        synchronized (this) {
            requests++;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                String[] kv = part.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String id = allowed.get(query.get("bucket") + "/" + query.get("packageName"));
        JSONObject body = new JSONObject(true);
        body.put("status", id != null);
        body.put("applicationId", id);
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server until it is stopped: OssAuthServer PORT STS_PATH BUCKET:PACKAGE ... */
    public static void main(String[] args) throws IOException {
        String[] pairs = new String[args.length - 2];
        System.arraycopy(args, 2, pairs, 0, pairs.length);
        OssAuthServer server = new OssAuthServer(Integer.parseInt(args[0]), args[1], pairs);
        System.out.println("OSS auth server at " + server.url() + args[1]);
    }
}
