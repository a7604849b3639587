// Stand-in for Google's search-by-image upload service, which no machine here can reach: HTTP on
// 127.0.0.1 and a free port. It reads the multipart upload and answers 302 with a search address on
// this server computed from the bytes of the "encoded_image" part (their SHA-256), or 400 when that
// part is missing or empty.
package searchbyimage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SearchByImageServer {
    private static final String UPLOAD_PATH = "/searchbyimage/upload";

    private final HttpServer server;

    private SearchByImageServer(HttpServer server) {
        this.server = server;
    }

    public static SearchByImageServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SearchByImageServer stub = new SearchByImageServer(server);
        // Only the upload path is served, so following the 302 answers 404 here, whereas Google's
        // redirect leads to a results page.
        server.createContext(UPLOAD_PATH, stub::upload);
        server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public String uploadURL() {
        return base() + UPLOAD_PATH;
    }

    /** The search address that an upload of these image bytes is sent to. */
    public String searchURL(byte[] image) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(image))
                hex.append(String.format("%02x", b));
            return base() + "/search?tbs=sbi:" + hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] image = null;
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if (boundaryAt >= 0)
                image = part(body, "--" + contentType.substring(boundaryAt + 9).split(";")[0].replace("\"", "").trim(), "encoded_image");
        }
        if (image != null && image.length > 0) {
            exchange.getResponseHeaders().add("Location", searchURL(image));
            exchange.sendResponseHeaders(302, -1);
        } else {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }

    /** The content of the named part of a multipart body, or null when it has none. */
    private static byte[] part(byte[] body, String delimiter, String name) {
        // ISO-8859-1 maps each byte to one char, so the text keeps the image bytes as they are.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"" + name + "\""))
                continue;
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
