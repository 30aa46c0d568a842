// Stand-in for the app's content servers: serves files from a data dir by host + path per routes.properties
// (which a test may repoint while it runs), and keeps (and prints) each form POST it receives.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ContentServer {
    private static boolean started;
    /** host + path -> data file, as read from routes.properties. */
    public static final Properties routes = new Properties();
    /** The POSTs received so far, oldest first. */
    public static final List<Post> posts = Collections.synchronizedList(new ArrayList<>());

    /** A form POST as received: host, path and the decoded fields in their order. */
    public static final class Post {
        public final String host;
        public final String path;
        public final Map<String, String> form = new LinkedHashMap<>();

        Post(String host, String path) {
            this.host = host;
            this.path = path;
        }

        @Override
        public String toString() {
            return "POST " + host + path + " " + form;
        }
    }

    private ContentServer() {}

    public static synchronized void start(File dataDir, int port) {
        if (started) return;
        try (Reader r = Files.newBufferedReader(new File(dataDir, "routes.properties").toPath(), StandardCharsets.UTF_8)) {
            routes.load(r);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ThreadFactory daemons = task -> {
                Thread t = new Thread(task, "content-server");
                t.setDaemon(true);
                return t;
            };
            server.setExecutor(Executors.newCachedThreadPool(daemons));
            server.createContext("/", ex -> handle(ex, dataDir));
            // started from a daemon thread so the dispatcher thread is a daemon too
            Thread starter = daemons.newThread(server::start);
            starter.start();
            starter.join();
            started = true;
        } catch (BindException alreadyServed) {
            // the port is taken, e.g. by this server started from another class loader
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void handle(HttpExchange ex, File dataDir) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d*$", "").toLowerCase();
        if ("POST".equals(ex.getRequestMethod())) {
            Post post = new Post(host, ex.getRequestURI().getPath());
            for (String field : body.split("&")) {
                String[] kv = field.split("=", 2);
                if (!field.isEmpty())
                    post.form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            posts.add(post);
            System.out.println(post);
        }
        String name = routes.getProperty(host + ex.getRequestURI().getPath());
        File file = name == null ? null : new File(dataDir, name.trim());
        if (file == null || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".png") ? "image/png" : "text/plain";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
