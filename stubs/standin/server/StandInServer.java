package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server (http://203.0.113.10/, reached only through the HTTP proxy
 * setting that points at this process). It answers the API under /ixrolia/api/ with the JSON the
 * app's models read, serves the small HTML pages the app opens (/ixrolia/page/*, /shop/page/*)
 * and the uploaded pictures. The work itself is done by {@link Shop} on data kept in memory,
 * seeded from seed.json beside this file.
 *
 * Tests: StandInServer.start(Integer.getInteger("server.port")) in @Before, stop() in @After.
 * Alone: java standin.server.StandInServer [port].
 *
 * Adding an endpoint: one line in routes() below, e.g.
 * route("POST", "order/add", (shop, req) -> shop.placeOrder(shop.authed(req), req.params));
 * A handler returns the reply body (usually Shop.success(data)); throwing Refusal sends a
 * non-2xx reply with {"message": ...}.
 */
public class StandInServer {

    public static final String API = "/ixrolia/api/";

    /** A handler of one API call. */
    public interface Handler {
        JsonElement handle(Shop shop, Request req) throws Exception;
    }

    /** Thrown by a handler to refuse a call with an HTTP status and a message. */
    public static class Refusal extends RuntimeException {
        public final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One API request: its parameters from the query, a form body or multipart text parts. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> pathParams = new HashMap<>();
        /** Multipart file parts by part name: file name and bytes. */
        public final Map<String, Map.Entry<String, byte[]>> files = new HashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** The parameter, trimmed; "" when it is missing. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** The parameter, refused with 400 when missing or blank. */
        public String require(String name) {
            String value = param(name);
            if (value.isEmpty()) {
                throw new Refusal(400, name + " is required");
            }
            return value;
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(Request req, String[] parts) {
            if (!method.equals(req.method) || parts.length != segments.length) {
                return false;
            }
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    found.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            req.pathParams.putAll(found);
            return true;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();

    /** The route table: every API call the app makes, by method and path under /ixrolia/api/. */
    private static void routes() {
        route("POST", "auth/login", (s, r) -> s.login(r));
        route("POST", "auth/register", (s, r) -> s.register(r));
        route("POST", "auth/reset_password", (s, r) -> s.resetPassword(r));
        route("POST", "user/additional_information", (s, r) -> s.additionalInformation(r));
        route("POST", "user/change_password", (s, r) -> s.changePassword(r));
        route("POST", "user/update", (s, r) -> s.updateProfile(r));
        route("POST", "user/picture", (s, r) -> s.updateProfilePicture(r));
        route("GET", "address", (s, r) -> s.listAddresses(r));
        route("POST", "address/add", (s, r) -> s.saveAddress(r, false));
        route("POST", "address/edit", (s, r) -> s.saveAddress(r, true));
        route("POST", "address/remove", (s, r) -> s.removeAddress(r));
        route("GET", "province", (s, r) -> s.provinces());
        route("GET", "city", (s, r) -> s.cities(r));
        route("GET", "district", (s, r) -> s.districts(r));
        route("GET", "home", (s, r) -> s.homeData());
        route("GET", "product", (s, r) -> s.listProducts(r));
        route("GET", "product/{id}", (s, r) -> s.productDetail(r.pathParams.get("id")));
        route("POST", "product/notify_me", (s, r) -> s.notifyMe(r));
        route("GET", "bowl", (s, r) -> s.bowl(r));
        route("POST", "bowl/add", (s, r) -> s.setBowlLine(r));
        route("POST", "bowl/remove", (s, r) -> s.removeBowlLine(r));
        route("GET", "delivery_time", (s, r) -> s.deliveryTimes(r));
        route("GET", "pre_order_day", (s, r) -> s.preOrderDays());
        route("GET", "payment_method", (s, r) -> s.paymentMethods());
        route("GET", "shipping_cost", (s, r) -> s.shippingCost(r));
        route("POST", "voucher/validate", (s, r) -> s.validateVoucher(r));
        route("GET", "promotion", (s, r) -> s.promotions());
        route("GET", "support", (s, r) -> s.support());
        route("GET", "order", (s, r) -> s.listOrders(r));
        route("GET", "order/detail", (s, r) -> s.orderDetail(r));
        route("POST", "order/confirm_payment", (s, r) -> s.confirmPayment(r));
        route("POST", "order/add", (s, r) -> Shop.success(s.placeOrder(s.authed(r), r.params)));
    }

    public static void route(String method, String pattern, Handler handler) {
        ROUTES.add(new Route(method, pattern, handler));
    }

    static {
        routes();
    }

    private static HttpServer server;
    private static Shop shop;

    /** Starts the server on the port with fresh seed data (a running one is stopped first). */
    public static synchronized void start(int port) {
        stop();
        shop = Shop.fromSeed();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in server cannot listen on " + port, e);
        }
        server.createContext("/", StandInServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The running server's state, for tests that set up or check what the server holds. */
    public static Shop shop() {
        return shop;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 18080);
        start(port);
        System.out.println("Stand-in server listening on 127.0.0.1:" + port);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Shop current = shop;
            if (path.startsWith(API)) {
                Request req = new Request(exchange.getRequestMethod(), path.substring(API.length()));
                readParams(exchange, req);
                JsonElement body;
                int status = 200;
                try {
                    Handler handler = find(req);
                    synchronized (current) {
                        body = handler.handle(current, req);
                    }
                } catch (Refusal refusal) {
                    status = refusal.status;
                    body = message(refusal.getMessage());
                } catch (Exception e) {
                    status = 500;
                    body = message("Server error: " + e);
                }
                send(exchange, status, "application/json; charset=utf-8",
                        new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/(ixrolia|shop)/page/[a-z_]+")) {
                String page = current.page(path.substring(path.lastIndexOf('/') + 1));
                send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "<html><body><p>Page not found</p></body></html>" : page)
                                .getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file = current.file(path);
                if (file == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static Handler find(Request req) {
        String[] parts = req.path.split("/");
        for (Route route : ROUTES) {
            if (route.matches(req, parts)) {
                return route.handler;
            }
        }
        throw new Refusal(404, "Unknown call " + req.method + " " + req.path);
    }

    static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return body;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void readParams(HttpExchange exchange, Request req) throws IOException {
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body on its boundary: text parts become params, file parts files. */
    private static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (name != null && fileName != null) {
                    req.files.put(name, Map.entry(fileName, content));
                } else if (name != null) {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
