// Stand-in for the DevTest registry (a server that commands VSEs, not rebuilt here): a small HTTP server on 127.0.0.1
// that answers the REST calls the VSE Manager client makes, with Basic authentication and JSON, over VSEs and virtual
// services held in memory, loaded from a data file and changed as the calls ask.
// Run: java -cp gson.jar stubs/standin/RegistryStandIn.java [port] [user] [password] [data file] [keystore password]
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class RegistryStandIn {

    private static final String PREFIX = "/api/Dcm/VSEs";

    private static final String ERROR_TYPE = "application/vnd.ca.lisaInvoke.virtualService+json";

    private final HttpServer server;

    private final String authorization;

    private final JsonArray vses;

    public RegistryStandIn(int port, String user, String password, String data) throws IOException {
        this(port, user, password, data, null, null);
    }

    /** With a keystore (JKS or PKCS12) the stand-in serves HTTPS with its key. */
    public RegistryStandIn(int port, String user, String password, String data, String keystore, String keystorePassword)
            throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        vses = JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("vses");
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (keystore == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            try {
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(KeyStore.getInstance(new File(keystore), keystorePassword.toCharArray()), keystorePassword.toCharArray());
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keys.getKeyManagers(), null, null);
                https.setHttpsConfigurator(new HttpsConfigurator(context));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            server = https;
        }
        server.createContext(PREFIX, this::handle);
    }

    public static void main(String[] args) throws IOException {
        String file = args.length > 3 ? args[3] : "stubs/standin/registry.json";
        RegistryStandIn registry = new RegistryStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 1505,
                args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin",
                new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8),
                args.length > 5 ? args[4] : null, args.length > 5 ? args[5] : null);
        registry.start();
        System.out.println("registry stand-in on " + registry.scheme() + "127.0.0.1:" + registry.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String scheme() {
        return server instanceof HttpsServer ? "https://" : "http://";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The VSEs and services as they stand now, in the data file's form. */
    public synchronized JsonArray getVses() {
        return vses.deepCopy();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"registry\"");
                send(exchange, 401, "text/plain", "Unauthorized");
                return;
            }
            String base = scheme() + exchange.getRequestHeaders().getFirst("Host") + PREFIX;
            String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.length <= 1) {
                send(exchange, 200, "application/json", list(base).toString());
                return;
            }
            JsonObject vse = find(vses, path[1]);
            if (vse == null) {
                error(exchange, 404, "VSE not found: " + path[1]);
                return;
            }
            JsonArray services = vse.getAsJsonArray("services");
            if (path.length == 3 && path[2].equals("createService")) {
                Map<String, byte[]> form = multipart(exchange, body);
                String name = form.containsKey("name") ? text(form.get("name")) : nameOf(form.get("file"), text(form.get("file#name")), "serviceProperties.xml");
                JsonObject service = service(name);
                service.addProperty("port", form.containsKey("port") ? Integer.parseInt(text(form.get("port"))) : 0);
                service.addProperty("useSSL", form.containsKey("useSSL") && Boolean.parseBoolean(text(form.get("useSSL"))));
                put(services, service);
            } else if (path.length == 4 && path[2].equals("actions") && path[3].equals("deployMar")) {
                Map<String, byte[]> form = multipart(exchange, body);
                put(services, service(nameOf(form.get("file"), text(form.get("file#name")), null)));
            } else {
                JsonObject service = path.length > 2 ? find(services, path[2]) : null;
                if (service == null) {
                    error(exchange, 404, "Virtual service not found: " + (path.length > 2 ? path[2] : ""));
                    return;
                }
                if (path.length == 5 && path[3].equals("actions") && !action(service, path[4])) {
                    error(exchange, 400, "Unknown action: " + path[4]);
                    return;
                } else if (path.length == 3 && method.equals("DELETE")) {
                    services.remove(service);
                } else if (path.length == 3 && method.equals("PUT")) {
                    JsonObject update = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (String key : new String[] { "capacity", "thinkScale", "autoRestartEnabled" }) {
                        service.add(key, update.get(key));
                    }
                }
            }
            send(exchange, 200, "application/json", "{}");
        } catch (RuntimeException e) {
            error(exchange, 400, e.toString());
        }
    }

    private static boolean action(JsonObject service, String action) {
        if (action.equals("start")) {
            service.addProperty("status", "2");
        } else if (action.equals("stop")) {
            service.addProperty("status", "4");
        } else if (action.equals("resetCounts")) {
            service.addProperty("transactionCount", 0);
            service.addProperty("errorCount", 0);
        } else {
            return false;
        }
        return true;
    }

    private JsonObject list(String base) {
        JsonArray list = new JsonArray();
        for (JsonElement element : vses) {
            JsonObject vse = element.getAsJsonObject();
            String vseUrl = base + "/" + vse.get("name").getAsString();
            JsonObject response = new JsonObject();
            response.add("name", vse.get("name"));
            response.add("links", links("self", vseUrl, "start", vseUrl + "/actions/start", "down", vseUrl + "/actions/down"));
            JsonArray services = new JsonArray();
            for (JsonElement service : vse.getAsJsonArray("services")) {
                JsonObject copy = service.getAsJsonObject().deepCopy();
                String serviceUrl = vseUrl + "/" + copy.get("name").getAsString();
                copy.add("links", links("self", serviceUrl, "actions", serviceUrl + "/actions"));
                services.add(copy);
            }
            JsonObject holder = new JsonObject();
            holder.add("virtualService", services);
            response.add("virtualServices", holder);
            list.add(response);
        }
        JsonObject result = new JsonObject();
        result.add("vse", list);
        return result;
    }

    private static JsonArray links(String... relAndHref) {
        JsonArray links = new JsonArray();
        for (int i = 0; i < relAndHref.length; i += 2) {
            JsonObject link = new JsonObject();
            link.addProperty("rel", relAndHref[i]);
            link.addProperty("href", relAndHref[i + 1]);
            links.add(link);
        }
        return links;
    }

    private static JsonObject find(JsonArray array, String name) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("name").getAsString().equals(name)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static void put(JsonArray services, JsonObject service) {
        JsonObject old = find(services, service.get("name").getAsString());
        if (old != null) {
            services.remove(old);
        }
        services.add(service);
    }

    private static JsonObject service(String name) {
        JsonObject service = new Gson().fromJson("{\"status\":\"0\",\"capacity\":1,\"thinkScale\":100,"
                + "\"autoRestartEnabled\":true,\"transactionCount\":0,\"errorCount\":0,\"executionMode\":\"EFFICIENT\","
                + "\"upTime\":\"0d 0h 0m\",\"groupTag\":\"\",\"port\":0,\"useSSL\":false}", JsonObject.class);
        service.addProperty("name", name);
        return service;
    }

    /** A service's name from an uploaded archive: a .vsm entry, the name in the given XML entry, or the file name. */
    private static String nameOf(byte[] file, String fileName, String propertiesEntry) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                String entryName = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                if (entryName.endsWith(".vsm")) {
                    return entryName.substring(0, entryName.length() - 4);
                }
                Matcher matcher = Pattern.compile("<name>([^<]+)</name>").matcher(
                        entryName.equals(propertiesEntry) ? new String(zip.readAllBytes(), StandardCharsets.UTF_8) : "");
                if (matcher.find()) {
                    return matcher.group(1).trim();
                }
            }
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** The parts of a multipart/form-data body by name; a file part's file name under "name#name". */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String content = new String(body, StandardCharsets.ISO_8859_1);
        String separator = new String(boundary, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : content.split(Pattern.quote(separator))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find()) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                parts.put(name.group(1) + "#name", fileName.group(1).getBytes(StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        send(exchange, code, ERROR_TYPE, error.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
