// Stand-in for the print service's web services, over HTTPS on this machine (the code's host names
// reach it through the JVM hosts file that build/print-server.sh writes): the multipart file
// upload, which stores the file and answers its ResourceLocation; the URL upload, which fetches
// each URL with its authorization header and answers its location and size; and the log endpoint.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PrintServer {
    private static final Pattern URL_ENTRY = Pattern.compile(
            "\\{\\s*\"Url\"\\s*:\\s*\"([^\"]*)\"(?:\\s*,\\s*\"AuthorizationHeaderValue\"\\s*:\\s*\"([^\"]*)\")?");
    private final HttpsServer server;
    private final File storage;

    private PrintServer(int port, File keystore, File storage) throws IOException, GeneralSecurityException {
        this.storage = storage;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/spa/", this::handle);
        server.start();
    }

    /** Starts the server with the key from build/print-server.sh; files go to the storage folder. */
    public static PrintServer start(int port, File keystore, File storage) throws IOException {
        try {
            return new PrintServer(port, keystore, storage);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public File storage() {
        return storage;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod())) {
            ApiServer.respond(exchange, 405, "{}");
        } else if (path.contains("/logs/log")) {
            ApiServer.readAll(exchange.getRequestBody());
            ApiServer.respond(exchange, 200, "{\"Status\":{\"Code\":0}}");
        } else if (authorization == null || !authorization.toLowerCase().startsWith("apikey=")
                || authorization.length() <= "apikey=".length()) {
            ApiServer.respond(exchange, 401, "{\"Message\":\"Missing API key\"}");
        } else if (path.endsWith("/Files/urls")) {
            urls(exchange);
        } else if (path.endsWith("/Files")) {
            file(exchange);
        } else {
            ApiServer.respond(exchange, 404, "{}");
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            ApiServer.respond(exchange, 400, "{\"Message\":\"Not a form upload\"}");
            return;
        }
        Map<String, byte[]> parts = Multipart.parse(ApiServer.readAll(exchange.getRequestBody()),
                type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        byte[] file = parts.get("file");
        if (file == null) {
            ApiServer.respond(exchange, 400, "{\"Message\":\"No file\"}");
            return;
        }
        String location = store(exchange, file);
        ApiServer.respond(exchange, 201, "{\"ResourceLocation\":\"" + location + "\"}");
    }

    /** The body is a JSON array of {Url, AuthorizationHeaderValue} in UTF-8. */
    private void urls(HttpExchange exchange) throws IOException {
        String json = new String(ApiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        StringBuilder answer = new StringBuilder("[");
        Matcher entry = URL_ENTRY.matcher(json);
        while (entry.find()) {
            HttpURLConnection connection = (HttpURLConnection) new URL(entry.group(1).replace("\\/", "/")).openConnection();
            if (entry.group(2) != null) {
                connection.setRequestProperty("Authorization", entry.group(2));
            }
            if (connection.getResponseCode() != 200) {
                ApiServer.respond(exchange, 422, "{\"Message\":\"Could not fetch " + entry.group(1) + "\"}");
                return;
            }
            byte[] image;
            try (InputStream in = connection.getInputStream()) {
                image = ApiServer.readAll(in);
            }
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
            answer.append(answer.length() > 1 ? "," : "").append("{\"ResourceLocation\":\"")
                    .append(store(exchange, image)).append("\",\"ImageWidth\":")
                    .append(decoded == null ? 0 : decoded.getWidth()).append(",\"ImageHeight\":")
                    .append(decoded == null ? 0 : decoded.getHeight()).append("}");
        }
        ApiServer.respond(exchange, 200, answer.append("]").toString());
    }

    private String store(HttpExchange exchange, byte[] data) throws IOException {
        String id = UUID.randomUUID().toString();
        File stored = new File(storage, id);
        storage.mkdirs();
        Files.write(stored.toPath(), data);
        System.out.println("{\"server\":\"print\",\"stored\":\"" + id + "\",\"bytes\":" + data.length + "}");
        return "https://" + exchange.getRequestHeaders().getFirst("Host") + "/spa/v3/Files/" + id;
    }
}
