// Stand-in for the app's backend (the real Hydrus API server can't be had here): a small in-memory
// HTTP server on 127.0.0.1 that the tests and the start command point the app at.
package backend;

import backend.BackendState.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * The account part of the app's API, answered from a BackendState seeded from backend/seed.json.
 * Form bodies are application/x-www-form-urlencoded (UTF-8), answers are JSON (UTF-8), empty
 * successes are 204 without a body. Authenticated calls need "Authorization: Bearer <token>" with a
 * token from a login, else 401. Validation errors are 422 with "errors": {field: [message]}.
 * Every other method and path gets 404 {"message":"Not found."}.
 */
public final class BackendServer {

    /** Read by server.ServerConfig. */
    public static final String BASE_URL_PROPERTY = "hydrus.api.base";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Reply NO_CONTENT = new Reply(204, null);

    /** The server started through this class (one per class loader; start() makes it one per JVM). */
    private static HttpServer server;

    private final BackendState state;

    private BackendServer(BackendState state) {
        this.state = state;
    }

    /**
     * Starts the server on a free loopback port unless one is already known, and returns the base
     * URL "http://127.0.0.1:<port>" (no trailing slash), also set as system property
     * BASE_URL_PROPERTY. If that property is already set (by a copy of this class in another class
     * loader, or by whoever runs the app), its value is returned and nothing is started.
     */
    public static synchronized String start() {
        // System.getProperties() is the one lock all class loaders of this JVM share.
        synchronized (System.getProperties()) {
            String base = System.getProperty(BASE_URL_PROPERTY);
            if (base != null && !base.isEmpty()) {
                return base;
            }
            if (server == null) {
                server = launch(0);
            }
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty(BASE_URL_PROPERTY, base);
            return base;
        }
    }

    /** The last SMS code sent to that phone (it stays readable after being used), or null. */
    public static String lastSmsCode(String telephone) {
        return System.getProperty(BackendState.SMS_CODE_PROPERTY + telephone);
    }

    /** Runs the server alone: "java backend.BackendServer [port]" (default: a free port). */
    public static void main(String[] args) throws InterruptedException {
        HttpServer alone = launch(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[backend] listening on http://127.0.0.1:" + alone.getAddress().getPort());
        Thread.currentThread().join();
    }

    private static HttpServer launch(int port) {
        BackendServer backend = new BackendServer(BackendState.seeded("backend/seed.json"));
        final HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", backend::handle);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-http");
            thread.setDaemon(true);
            return thread;
        }));
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(http::start, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return http;
    }

    // ---------------------------------------------------------------------------------------------
    // Routing

    private Reply route(Request request) {
        switch (request.method + " " + request.path) {
            case "POST /auth/sms_codes":
                return sendSmsCode(request);
            case "POST /auth/sms/login":
            case "POST /auth/wechat/bind":
                return login(request);
            case "GET /user":
                return getUser(request);
            case "PUT /user":
                return updateUser(request);
            case "PUT /user/profile":
                return updateProfile(request);
            case "PUT /user/telephone":
                return changeTelephone(request);
            case "POST /user/devices":
                return addDevice(request);
            // routes: profile and avatar
            // routes: addresses and areas
            // routes: children
            // routes: wechat
            default:
                if (request.method.equals("DELETE") && request.path.startsWith("/user/devices/")) {
                    return removeDevice(request, request.path.substring("/user/devices/".length()));
                }
                throw new Failure(404, message("Not found."));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Handlers

    /** POST auth/sms_codes: telephone, device, [image_code]. */
    private Reply sendSmsCode(Request request) {
        String telephone = validTelephone(request);
        String code = state.newSmsCode(telephone);
        System.out.println("[backend] SMS code for " + telephone + ": " + code);
        return NO_CONTENT;
    }

    /**
     * POST auth/sms/login (telephone, sms_code, device, origin, channel) and POST auth/wechat/bind
     * (also origin, platform, token): logs in, creating the user for an unknown phone.
     */
    private Reply login(Request request) {
        String telephone = validTelephone(request);
        checkSmsCode(telephone, request);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", state.issueToken(state.userForLogin(telephone)));
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", "7200");
        return new Reply(200, token);
    }

    /** GET user?include=profile,children */
    private Reply getUser(Request request) {
        User user = authenticated(request);
        String include = request.query.get("include");
        Set<String> includes = new HashSet<>(Arrays.asList((include == null ? "" : include).split(",")));
        JsonObject data = new JsonObject();
        data.addProperty("id", user.id);
        data.addProperty("nickname", user.nickname);
        data.addProperty("telephone", mask(user.telephone));
        data.addProperty("email", user.email);
        data.addProperty("avatar", user.avatar);
        if (includes.contains("profile")) {
            data.add("profile", wrap(GSON.toJsonTree(user.profile)));
        }
        if (includes.contains("children")) {
            data.add("children", wrap(GSON.toJsonTree(user.children)));
        }
        return new Reply(200, wrap(data));
    }

    /** PUT user: any of nickname, avatar. */
    private Reply updateUser(Request request) {
        User user = authenticated(request);
        String nickname = request.form.get("nickname");
        String avatar = request.form.get("avatar");
        if (nickname != null && nickname.trim().isEmpty()) {
            throw invalid("nickname", "The nickname field is required.");
        }
        if (nickname != null) {
            user.nickname = nickname.trim();
        }
        if (avatar != null) {
            user.avatar = avatar;
        }
        return NO_CONTENT;
    }

    /** PUT user/profile: any of gender (0, 1, 2), intro. */
    private Reply updateProfile(Request request) {
        User user = authenticated(request);
        String gender = request.form.get("gender");
        String intro = request.form.get("intro");
        if (gender != null && !gender.matches("[012]")) {
            throw invalid("gender", "The selected gender is invalid.");
        }
        if (gender != null) {
            user.profile.gender = Integer.parseInt(gender);
        }
        if (intro != null) {
            user.profile.intro = intro;
        }
        return NO_CONTENT;
    }

    /** PUT user/telephone: device, telephone, sms_code (sent to the new phone). */
    private Reply changeTelephone(Request request) {
        User user = authenticated(request);
        String telephone = validTelephone(request);
        User owner = state.userByPhone(telephone);
        if (owner != null && owner != user) {
            throw invalid("telephone", "The telephone has already been taken.");
        }
        checkSmsCode(telephone, request);
        user.telephone = telephone;
        return NO_CONTENT;
    }

    /** POST user/devices: registration_id. */
    private Reply addDevice(Request request) {
        User user = authenticated(request);
        String id = request.form.get("registration_id");
        if (id == null || id.isEmpty()) {
            throw invalid("registration_id", "The registration id field is required.");
        }
        if (!user.devices.contains(id)) {
            user.devices.add(id);
        }
        return NO_CONTENT;
    }

    /** DELETE user/devices/{registration_id} */
    private Reply removeDevice(Request request, String id) {
        User user = authenticated(request);
        if (!user.devices.remove(id)) {
            throw new Failure(404, message("Not found."));
        }
        return NO_CONTENT;
    }

    // ---------------------------------------------------------------------------------------------
    // Checks and JSON helpers

    private User authenticated(Request request) {
        User user = state.userByToken(request.bearerToken);
        if (user == null) {
            JsonObject body = message("Unauthenticated.");
            body.addProperty("status_code", 401);
            throw new Failure(401, body);
        }
        return user;
    }

    private static String validTelephone(Request request) {
        String telephone = request.form.get("telephone");
        if (telephone == null || telephone.isEmpty()) {
            throw invalid("telephone", "The telephone field is required.");
        }
        if (!telephone.matches("1\\d{10}")) {
            throw invalid("telephone", "The telephone format is invalid.");
        }
        return telephone;
    }

    private void checkSmsCode(String telephone, Request request) {
        if (!state.useSmsCode(telephone, request.form.get("sms_code"))) {
            throw invalid("sms_code", "The verification code is wrong.");
        }
    }

    /** "13812345678" → "138****5678". */
    private static String mask(String telephone) {
        if (telephone == null || telephone.length() < 8) {
            return telephone;
        }
        return telephone.substring(0, 3) + "****" + telephone.substring(telephone.length() - 4);
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject object = new JsonObject();
        object.add("data", data);
        return object;
    }

    private static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    private static Failure invalid(String field, String text) {
        JsonArray messages = new JsonArray();
        messages.add(text);
        JsonObject errors = new JsonObject();
        errors.add(field, messages);
        JsonObject body = message("The given data was invalid.");
        body.addProperty("status_code", 422);
        body.add("errors", errors);
        return new Failure(422, body);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (state) {
                reply = route(request);
            }
        } catch (Failure failure) {
            reply = failure.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject body = message("Server error: " + e);
            body.addProperty("status_code", 500);
            reply = new Reply(500, body);
        }
        try {
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(reply.status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static final class Request {
        final String method;
        /** Without query, duplicate or trailing slashes: "/user/devices/abc". */
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        final String bearerToken;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(java.util.Locale.ROOT);
            // Split the raw target by hand: URI.getPath() would read "//user" as host "user".
            String target = exchange.getRequestURI().toString();
            int mark = target.indexOf('?');
            String rawPath = mark < 0 ? target : target.substring(0, mark);
            String p = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8").replaceAll("/{2,}", "/");
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            query = parseForm(mark < 0 ? null : target.substring(mark + 1));
            form = parseForm(readBody(exchange));
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            bearerToken = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
                    ? authorization.substring(7).trim() : null;
        }

        private static String readBody(HttpExchange exchange) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }

        /** Parses "a=1&b=x%20y" (also a raw query); a key without "=" maps to "". */
        private static Map<String, String> parseForm(String encoded) throws UnsupportedEncodingException {
            Map<String, String> fields = new LinkedHashMap<>();
            if (encoded == null) {
                return fields;
            }
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            return fields;
        }
    }

    private static final class Reply {
        final int status;
        /** null: no body (204). */
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Ends a handler with an error reply. */
    private static final class Failure extends RuntimeException {
        final Reply reply;

        Failure(int status, JsonObject body) {
            super(null, null, false, false);
            this.reply = new Reply(status, body);
        }
    }
    // handlers: profile and avatar

    // handlers: addresses and areas

    // handlers: children

    // handlers: wechat
}
