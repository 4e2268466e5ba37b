// A stand-in for the app's backend, run on this machine (127.0.0.1): it serves the version and content JSON,
// the videos, thumbnails, ad media and privacy page from a folder (with Content-Length and Range), and answers
// the SOAP token service (SetTokenUserData of inappservice.svc), recording each registration it receives.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Every request is logged to requests. A SOAP POST to the token path is parsed and recorded in
 * registrations, and a GET or HEAD is served from root. Tests steer downloads with cutAfter, which
 * truncates only the next GET of that path because the entry is removed when used, and with
 * setChunkDelayMillis, which pauses between 8192-byte chunks.
 */
public class StandInServer {

    static final String SOAP_PATH = "/inappservice.svc";
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final int CHUNK = 8192;
    static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final File root;
    private final List<Map<String, String>> registrations = new CopyOnWriteArrayList<Map<String, String>>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, Long> cuts = new ConcurrentHashMap<String, Long>();
    private volatile long chunkDelayMillis;

    private StandInServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
    }

    public static StandInServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer standIn = new StandInServer(server, root.getCanonicalFile());
        server.createContext("/", standIn::handle);
        server.setExecutor(standIn.executor);
        server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File root = new File(args.length > 1 ? args[1] : "stubs/www");
        StandInServer standIn = start(port, root);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + standIn.getPort()
                + "/ serving " + standIn.root);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<Map<String, String>> getRegistrations() {
        return registrations;
    }

    public List<String> getRequests() {
        return requests;
    }

    public void cutAfter(String path, long bytes) {
        cuts.put(path, bytes);
    }

    public void setChunkDelayMillis(long ms) {
        chunkDelayMillis = ms;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(method + " " + path + " " + (range == null ? "" : range));
        try {
            if ("POST".equals(method) && SOAP_PATH.equals(path)) {
                answerSoap(exchange);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                serveFile(exchange, "HEAD".equals(method), path, range);
            } else {
                sendText(exchange, 405, "text/plain", "Method not allowed\n");
            }
        } finally {
            // with fewer body bytes written than announced (a cut) this closes the connection
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, boolean head, String path, String range) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            sendText(exchange, 404, "text/plain", "Not found\n");
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (m.group(2).length() > 0) {
                to = Math.min(Long.parseLong(m.group(2)), length - 1);
            }
            // For a 100-byte file, "bytes=100-" or "bytes=50-40" gives 416, while "bytes=90-500"
            // is clamped to 90-99 and sent as a 206 of 10 bytes.
            if (from >= length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        long count = to - from + 1;
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", Long.toString(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        // A cut of 10000 on a 30000-byte file still announces 30000 bytes but writes only 8192 and
        // then 1808 before stopping, so the client sees the body end short.
        Long cut = cuts.remove(path);
        long limit = cut == null ? count : Math.min(cut, count);
        exchange.sendResponseHeaders(status, count);
        OutputStream out = exchange.getResponseBody();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            byte[] buffer = new byte[CHUNK];
            long sent = 0;
            while (sent < limit) {
                if (sent > 0) {
                    // the delay is read again while it runs, so a long one holds the transfer until it is lowered
                    try {
                        for (long slept = 0; slept < chunkDelayMillis; slept += 10) {
                            Thread.sleep(10);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                int n = in.read(buffer, 0, (int) Math.min(CHUNK, limit - sent));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                out.flush();
                sent += n;
            }
        }
    }

    private void answerSoap(HttpExchange exchange) throws IOException {
        Map<String, String> properties = new LinkedHashMap<String, String>();
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(in);
            NodeList operations = document.getElementsByTagNameNS("*", "SetTokenUserData");
            if (operations.getLength() > 0) {
                for (Node n = operations.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        properties.put(n.getLocalName(), n.getTextContent());
                    }
                }
            }
        } catch (Exception e) {
            sendSoap(exchange, 500, fault("Bad SOAP request: " + e.getMessage()));
            return;
        }
        String token = properties.get("tokenCode");
        // A registration without a non-blank tokenCode gets a SOAP fault with status 500 and is
        // not recorded.
        if (token == null || token.trim().isEmpty()) {
            sendSoap(exchange, 500, fault("tokenCode is missing"));
            return;
        }
        registrations.add(properties);
        sendSoap(exchange, 200, "<SetTokenUserDataResponse xmlns=\"http://tempuri.org/\">"
                + "<SetTokenUserDataResult>Success</SetTokenUserDataResult></SetTokenUserDataResponse>");
    }

    private static String fault(String message) {
        return "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault>";
    }

    private static void sendSoap(HttpExchange exchange, int status, String body) throws IOException {
        sendText(exchange, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>");
    }

    private static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "json": return "application/json; charset=utf-8";
            case "mp4": return "video/mp4";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }
}
