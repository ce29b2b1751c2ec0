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
 * token from a login, else 401. Validation errors are 422 with the message and
 * "errors": {field: [message]}.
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
            System.setProperty(ROOM_BASE_URL_PROPERTY, base);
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
            case "GET /oss/sts":
                return ossUploadToken(request);
            // routes: addresses and areas
            case "GET /areas/provinces":
                return provinces(request);
            case "GET /user/addresses":
                return addresses(request);
            case "POST /user/addresses":
                return createAddress(request);
            // routes: children
            case "GET /user/children":
                return children(request);
            case "POST /user/children":
                return addChild(request);
            // routes: wechat
            // routes: courses
            case "GET /user/lessons":
                return courses().userLessons(request, authenticated(request));
            case "POST /user/lessons":
                return courses().reserve(request, authenticated(request));
            case "GET /lesson/schedules":
                return courses().schedules(request, authenticated(request));
            case "GET /user/courses":
                return courses().userCourses(request, authenticated(request));
            case "GET /demo_room/my":
                return courses().demoRoom(authenticated(request));
            case "GET /user/tourist":
                return courses().tourist(authenticated(request));
            // routes: shop
            case "GET /orders":
                return shop().orders(request, authenticated(request));
            case "GET /user/coupons":
                return shop().coupons(request, authenticated(request));
            // routes: status and messages
            case "GET /notifications":
                return notifications(request);
            case "POST /notification/read_all":
                return readAllNotifications(request);
            case "GET /statuses":
                return statuses(request);
            case "POST /statuses":
                return createStatus(request);
            // routes: room
            case "POST /class_rooms/events":
                return roomEvent(request);
            case "POST /lessons/room_events":
                return lessonRoomEvent(request);
            case "GET /class_rooms/records":
                return roomRecords(request);
            case "POST /ClientAPI/enterroom":
                return enterRoom(request);
            case "POST /ClientAPI/getroomfile":
                return new Reply(200, rooms().roomFiles(roomForm(request)));
            case "POST /ClientAPI/getroomusernum":
                return new Reply(200, rooms().users(roomForm(request), false));
            case "POST /ClientAPI/getroomusers":
                return new Reply(200, rooms().users(roomForm(request), true));
            case "POST /LogData/equipment":
            case "POST /LogData/networkequipment":
            case "POST /LogData/networkequipmentcount":
            case "POST /LogData/androidlog":
                return new Reply(200, RoomState.result(0, null));
            // routes: settings, feedback, push, update
            case "GET /app/versions/latest":
                return latestVersion(request);
            case "GET /app/versions/latest/apk":
                return apkDownload(request);
            case "POST /feedback":
                return addFeedback(request);
            case "GET /feedback":
                return feedbackList(request);
            case "POST /auth/wechat/token":
                return wechatToken(request);
            case "POST /auth/wechat/login":
                return wechatLogin(request);
            case "POST /auth/wechat/bind":
                return wechatBind(request);
            default:
                if (isObjectPath(request.path)) {
                    return ossObject(request);
                }
                if (request.method.equals("DELETE") && request.path.startsWith("/user/devices/")) {
                    return removeDevice(request, request.path.substring("/user/devices/".length()));
                }
                if (request.path.startsWith("/areas/") || request.path.startsWith("/user/addresses/")) {
                    return addressesAndAreas(request);
                }
                if (request.path.startsWith("/user/children/")) {
                    return child(request);
                }
                if (request.path.startsWith("/notifications/") || request.path.startsWith("/statuses/")) {
                    return statusAndMessages(request);
                }
                if (request.path.startsWith("/orders/")) {
                    return shop().byId(request, authenticated(request));
                }
                if (request.path.matches("/(user/lessons|lesson/schedules|lessons|user/courses|demo_rooms)/\\d+(/\\w+)?")) {
                    return courses().byId(request, authenticated(request));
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
            user.avatar = objectUrl(request, avatar);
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


    /** Items per page of the paged lists. */
    private static final int PER_PAGE = 10;

    /** The page asked for with ?page=N, from 1; a missing or bad page is the first. */
    private static int page(Request request) {
        try {
            return Math.max(1, Integer.parseInt(request.query.get("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * {"data": [the page's items], "meta": {"pagination": {...}}} with PER_PAGE items a page; a page
     * past the end has no data.
     */
    private static Reply paged(java.util.List<? extends JsonElement> items, int page) {
        int from = Math.min(items.size(), (page - 1) * PER_PAGE);
        int to = Math.min(items.size(), from + PER_PAGE);
        JsonArray data = new JsonArray();
        for (JsonElement item : items.subList(from, to)) {
            data.add(item);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", items.size());
        pagination.addProperty("count", to - from);
        pagination.addProperty("per_page", PER_PAGE);
        pagination.addProperty("current_page", page);
        pagination.addProperty("total_pages", (items.size() + PER_PAGE - 1) / PER_PAGE);
        pagination.add("links", new JsonObject());
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        JsonObject body = wrap(data);
        body.add("meta", meta);
        return new Reply(200, body);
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
        JsonObject body = message(text);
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
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            if (reply.bytes != null && reply.bytes.length > 0) {
                exchange.sendResponseHeaders(reply.status, reply.bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.bytes);
                }
            } else if (reply.body == null) {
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
        final com.sun.net.httpserver.Headers headers;
        /** The raw body; form holds it parsed unless it has a Content-Type other than a form's. */
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(java.util.Locale.ROOT);
            // Split the raw target by hand: URI.getPath() would read "//user" as host "user".
            String target = exchange.getRequestURI().toString();
            int mark = target.indexOf('?');
            String rawPath = mark < 0 ? target : target.substring(0, mark);
            String p = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8").replaceAll("/{2,}", "/");
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            query = parseForm(mark < 0 ? null : target.substring(mark + 1));
            headers = exchange.getRequestHeaders();
            body = readBody(exchange);
            String type = headers.getFirst("Content-Type");
            form = type == null || type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<String, String>();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            bearerToken = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
                    ? authorization.substring(7).trim() : null;
        }

        private static byte[] readBody(HttpExchange exchange) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return bytes.toByteArray();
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
        /** Instead of body: these bytes as they are (stored files). */
        byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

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

    /** Buckets, upload credentials and stored files (backend/seed-profile.json). */
    private final ObjectStore objects = ObjectStore.seeded("backend/seed-profile.json");

    /**
     * GET oss/sts?access=public|private (default public) → the upload token, flat (no "data"):
     * {AccessKeyId, AccessKeySecret, SecurityToken, Expiration, dir, bucket, region}; with it the
     * signed-in user may PUT objects whose keys start with dir + "/" into bucket until Expiration.
     */
    private Reply ossUploadToken(Request request) {
        User user = authenticated(request);
        String access = request.query.get("access");
        ObjectStore.Credential credential = objects.issue(user.id, access == null ? "public" : access);
        if (credential == null) {
            throw invalid("access", "The selected access is invalid.");
        }
        JsonObject token = new JsonObject();
        token.addProperty("AccessKeyId", credential.accessKeyId);
        token.addProperty("AccessKeySecret", credential.accessKeySecret);
        token.addProperty("SecurityToken", credential.securityToken);
        token.addProperty("Expiration", credential.expiration());
        token.addProperty("dir", credential.dir);
        token.addProperty("bucket", credential.bucket.bucket);
        token.addProperty("region", credential.bucket.region);
        return new Reply(200, token);
    }

    /** "/<bucket>/<key>" of a bucket of the object store (OSS path-style addressing). */
    private boolean isObjectPath(String path) {
        int slash = path.indexOf('/', 1);
        return slash > 1 && slash < path.length() - 1 && objects.bucket(path.substring(1, slash)) != null;
    }

    /**
     * OSS PutObject and GetObject, path style. PUT /<bucket>/<key> stores the body (its
     * Content-Type kept) when signed with an unexpired upload token of that bucket whose dir the
     * key is in: headers Authorization "OSS <AccessKeyId>:<signature>" (OSS signature version 1)
     * and x-oss-security-token; answers 200 with the ETag. GET /<bucket>/<key> answers a stored
     * object of the public bucket to anyone (image processing parameters such as x-oss-process
     * are ignored). Errors are OSS's XML errors.
     */
    private Reply ossObject(Request request) {
        int slash = request.path.indexOf('/', 1);
        ObjectStore.Bucket bucket = objects.bucket(request.path.substring(1, slash));
        String key = request.path.substring(slash + 1);
        if (request.method.equals("PUT")) {
            ObjectStore.Credential credential = checkOssSignature(request, "/" + bucket.bucket + "/" + key);
            if (credential.bucket != bucket || !key.startsWith(credential.dir + "/")) {
                throw ossError(403, "AccessDenied", "You have no right to access this object.");
            }
            String type = request.headers.getFirst("Content-Type");
            // A Content-MD5 header only enters the signature here, and the body is stored without
            // being checked against it. OSS rejects a PutObject whose body does not match its
            // Content-MD5.
            ObjectStore.StoredObject object = new ObjectStore.StoredObject(request.body,
                    type == null ? "application/octet-stream" : type);
            objects.put(bucket, key, object);
            Reply reply = new Reply(200, null);
            reply.headers.put("ETag", object.etag);
            reply.headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()).toUpperCase(java.util.Locale.ROOT));
            return reply;
        }
        if (request.method.equals("GET")) {
            // Only the public bucket is served, and no signature is looked at. An object of
            // another bucket gives 404 NoSuchKey even to a signed request, whereas OSS returns it
            // to a request signed with the right to read it.
            ObjectStore.StoredObject object = bucket == objects.publicBucket() ? objects.get(bucket, key) : null;
            if (object == null) {
                throw ossError(404, "NoSuchKey", "The specified key does not exist.");
            }
            Reply reply = new Reply(200, null);
            reply.bytes = object.bytes;
            reply.headers.put("Content-Type", object.contentType);
            reply.headers.put("ETag", object.etag);
            return reply;
        }
        // Every method but PUT and GET ends here, so DELETE and HEAD get 405 where OSS would run
        // DeleteObject or HeadObject.
        throw ossError(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
    }

    /**
     * The credential that signed the request, checked as OSS does with signature version 1:
     * Base64(HMAC-SHA1(AccessKeySecret, VERB \n Content-MD5 \n Content-Type \n Date \n
     * x-oss-* headers (lower-case names, sorted, "name:value\n") resource)).
     */
    private ObjectStore.Credential checkOssSignature(Request request, String resource) {
        String authorization = request.headers.getFirst("Authorization");
        int colon = authorization == null ? -1 : authorization.lastIndexOf(':');
        if (colon < 0 || !authorization.startsWith("OSS ")) {
            throw ossError(403, "AccessDenied", "Anonymous access is forbidden for this operation.");
        }
        ObjectStore.Credential credential = objects.credential(authorization.substring(4, colon));
        if (credential == null) {
            throw ossError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        }
        if (credential.expired()) {
            throw ossError(403, "SecurityTokenExpired", "The security token you provided has expired.");
        }
        if (!credential.securityToken.equals(request.headers.getFirst("x-oss-security-token"))) {
            throw ossError(403, "InvalidSecurityToken", "The security token you provided is invalid.");
        }
        java.util.TreeMap<String, String> ossHeaders = new java.util.TreeMap<>();
        for (Map.Entry<String, java.util.List<String>> header : request.headers.entrySet()) {
            String name = header.getKey().toLowerCase(java.util.Locale.ROOT);
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, String.join(",", header.getValue()).trim());
            }
        }
        StringBuilder signed = new StringBuilder(request.method).append('\n');
        for (String name : new String[] {"Content-MD5", "Content-Type", "Date"}) {
            // Date is only signed, never compared with the clock; OSS refuses a request whose Date
            // is too far from its own time.
            String value = request.headers.getFirst(name);
            signed.append(value == null ? "" : value.trim()).append('\n');
        }
        for (Map.Entry<String, String> header : ossHeaders.entrySet()) {
            signed.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        // The canonical resource is only /bucket/key. Sub-resources in the query string are never
        // appended to it, while OSS includes them when it checks a signature.
        signed.append(resource);
        String expected;
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(credential.accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            expected = java.util.Base64.getEncoder().encodeToString(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        if (!expected.equals(authorization.substring(colon + 1))) {
            throw ossError(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        }
        return credential;
    }

    /** An OSS error answer: XML {Code, Message}. */
    private static Failure ossError(int status, String code, String text) {
        Failure failure = new Failure(status, null);
        // The body holds only Code and Message, and no x-oss-request-id header is set on these
        // errors. OSS's own error XML also carries RequestId and HostId.
        failure.reply.bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code
                + "</Code>\n  <Message>" + text + "</Message>\n</Error>\n").getBytes(StandardCharsets.UTF_8);
        failure.reply.headers.put("Content-Type", "application/xml");
        return failure;
    }

    /**
     * For PUT user: the URL of a stored object of the public bucket whose key is given (as the app
     * sends its uploaded avatar), on the host the request came to; any other value as it is.
     */
    private String objectUrl(Request request, String value) {
        ObjectStore.Bucket bucket = objects.publicBucket();
        String host = request.headers.getFirst("Host");
        if (bucket == null || host == null || objects.get(bucket, value) == null) {
            return value;
        }
        return "http://" + host + "/" + bucket.bucket + "/" + value;
    }

    // handlers: addresses and areas

    /** Provinces → cities → districts (backend/seed-areas.json) and the users' addresses. */
    private final AddressBook addressBook = AddressBook.seeded("backend/seed-areas.json");


    /**
     * The routes with an id in the path: GET areas/provinces/{id}/cities,
     * GET areas/cities/{id}/districts, GET user/addresses/default and GET, PUT, DELETE
     * user/addresses/{id}.
     */
    private Reply addressesAndAreas(Request request) {
        String[] parts = request.path.substring(1).split("/");
        if (parts.length == 4 && parts[0].equals("areas") && request.method.equals("GET")) {
            if (parts[1].equals("provinces") && parts[3].equals("cities")) {
                AddressBook.Area province = addressBook.province(areaId(parts[2]));
                if (province != null) {
                    return areaList(province.cities);
                }
            } else if (parts[1].equals("cities") && parts[3].equals("districts")) {
                AddressBook.Area city = addressBook.city(areaId(parts[2]));
                if (city != null) {
                    return areaList(city.districts);
                }
            }
        } else if (parts.length == 3 && parts[0].equals("user") && parts[1].equals("addresses")) {
            User user = authenticated(request);
            if (parts[2].equals("default") && request.method.equals("GET")) {
                for (AddressBook.Address address : addressBook.addressesOf(user.id)) {
                    if (address.isDefault) {
                        return new Reply(200, wrap(addressJson(address, request)));
                    }
                }
            } else {
                AddressBook.Address address = addressBook.address(user.id, areaId(parts[2]));
                if (address != null && request.method.equals("GET")) {
                    return new Reply(200, wrap(addressJson(address, request)));
                } else if (address != null && request.method.equals("PUT")) {
                    saveAddress(address, request);
                    return NO_CONTENT;
                } else if (address != null && request.method.equals("DELETE")) {
                    addressBook.remove(address);
                    return NO_CONTENT;
                }
            }
        }
        throw new Failure(404, message("Not found."));
    }

    /** GET areas/provinces → {"data": [{id, name}]}. */
    private Reply provinces(Request request) {
        return areaList(addressBook.provinces());
    }

    /**
     * GET user/addresses?include=province,city,district&page=N (from 1) → {"data": [address],
     * "meta": {"pagination": {...}}}; a page past the end has no data.
     */
    private Reply addresses(Request request) {
        User user = authenticated(request);
        java.util.List<JsonElement> all = new java.util.ArrayList<>();
        for (AddressBook.Address address : addressBook.addressesOf(user.id)) {
            all.add(addressJson(address, request));
        }
        return paged(all, page(request));
    }

    /** POST user/addresses: district_id, name, telephone, address, [zip_code], [is_default 1/0]. */
    private Reply createAddress(Request request) {
        User user = authenticated(request);
        for (String field : new String[] {"district_id", "name", "telephone", "address"}) {
            if (request.form.get(field) == null) {
                throw invalid(field, "The " + field.replace('_', ' ') + " field is required.");
            }
        }
        AddressBook.Address address = addressBook.add(user.id);
        try {
            saveAddress(address, request);
        } catch (Failure failure) {
            addressBook.remove(address);
            throw failure;
        }
        return new Reply(201, wrap(addressJson(address, request)));
    }

    /**
     * Checks the given fields of a POST or PUT user/addresses form (all before changing anything)
     * and stores them.
     */
    private void saveAddress(AddressBook.Address address, Request request) {
        String districtId = request.form.get("district_id");
        AddressBook.Area district = districtId == null
                ? address.district : addressBook.district(areaId(districtId));
        if (district == null) {
            throw invalid("district_id", "The selected district is invalid.");
        }
        String name = request.form.get("name");
        if (name != null && (name.trim().isEmpty() || name.trim().length() > 30)) {
            throw invalid("name", "The name must be 1 to 30 characters.");
        }
        String telephone = request.form.get("telephone");
        if (telephone != null) {
            validTelephone(request);
        }
        String detail = request.form.get("address");
        if (detail != null && (detail.trim().length() < 5 || detail.trim().length() > 200)) {
            throw invalid("address", "The address must be 5 to 200 characters.");
        }
        String isDefault = request.form.get("is_default");
        if (isDefault != null && !isDefault.matches("[01]|true|false")) {
            throw invalid("is_default", "The is default field must be true or false.");
        }
        addressBook.locate(address, district);
        if (name != null) {
            address.name = name.trim();
        }
        if (telephone != null) {
            address.telephone = telephone;
        }
        if (detail != null) {
            address.address = detail.trim();
        }
        if (request.form.containsKey("zip_code")) {
            address.zipCode = request.form.get("zip_code");
        }
        if (isDefault != null) {
            addressBook.setDefault(address, isDefault.equals("1") || isDefault.equals("true"));
        }
    }

    /** A numeric path or form id; anything else matches nothing. */
    private static long areaId(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Reply areaList(java.util.List<AddressBook.Area> areas) {
        JsonArray data = new JsonArray();
        for (AddressBook.Area area : areas) {
            data.add(areaJson(area));
        }
        return new Reply(200, wrap(data));
    }

    private static JsonObject areaJson(AddressBook.Area area) {
        JsonObject json = new JsonObject();
        json.addProperty("id", area.id);
        json.addProperty("name", area.name);
        return json;
    }

    /**
     * {id, name, telephone, zip_code, is_default, address} and, as the query's include asks,
     * province, city, district as {"data": {id, name}}.
     */
    private static JsonObject addressJson(AddressBook.Address address, Request request) {
        JsonObject json = new JsonObject();
        json.addProperty("id", address.id);
        json.addProperty("name", address.name);
        json.addProperty("telephone", address.telephone);
        json.addProperty("zip_code", address.zipCode);
        json.addProperty("is_default", address.isDefault);
        json.addProperty("address", address.address);
        String include = request.query.get("include");
        java.util.List<String> includes = Arrays.asList((include == null ? "" : include).split(","));
        if (includes.contains("province")) {
            json.add("province", wrap(areaJson(address.province)));
        }
        if (includes.contains("city")) {
            json.add("city", wrap(areaJson(address.city)));
        }
        if (includes.contains("district")) {
            json.add("district", wrap(areaJson(address.district)));
        }
        return json;
    }

    // handlers: children

    /** Ids for new children. */
    private final ChildIds childIds = ChildIds.after("backend/seed.json");


    /**
     * GET user/children?page=N (from 1) → {"data": [{id, nickname, gender, birth_date}],
     * "meta": {"pagination": {...}}}; a page past the end has no data.
     */
    private Reply children(Request request) {
        User user = authenticated(request);
        java.util.List<JsonElement> all = new java.util.ArrayList<>();
        for (BackendState.Child child : user.children) {
            all.add(GSON.toJsonTree(child));
        }
        return paged(all, page(request));
    }

    /** POST user/children: nickname, gender (0, 1, 2), birth_date (yyyy-MM-dd) → 201 {"data": child}. */
    private Reply addChild(Request request) {
        User user = authenticated(request);
        for (String field : new String[] {"nickname", "gender", "birth_date"}) {
            if (request.form.get(field) == null) {
                throw invalid(field, "The " + field.replace('_', ' ') + " field is required.");
            }
        }
        BackendState.Child child = new BackendState.Child();
        saveChild(child, request);
        child.id = childIds.next();
        user.children.add(child);
        return new Reply(201, wrap(GSON.toJsonTree(child)));
    }

    /** PUT user/children/{id}: any of nickname, gender, birth_date; DELETE user/children/{id}. */
    private Reply child(Request request) {
        User user = authenticated(request);
        String id = request.path.substring("/user/children/".length());
        for (BackendState.Child child : user.children) {
            if (String.valueOf(child.id).equals(id)) {
                if (request.method.equals("PUT")) {
                    saveChild(child, request);
                    return NO_CONTENT;
                }
                if (request.method.equals("DELETE")) {
                    user.children.remove(child);
                    return NO_CONTENT;
                }
            }
        }
        throw new Failure(404, message("Not found."));
    }

    /** Checks the given fields of a children form (all before changing anything) and stores them. */
    private static void saveChild(BackendState.Child child, Request request) {
        String nickname = request.form.get("nickname");
        if (nickname != null && (nickname.trim().isEmpty() || nickname.trim().length() > 20)) {
            throw invalid("nickname", "The nickname must be 1 to 20 characters.");
        }
        String gender = request.form.get("gender");
        if (gender != null && !gender.matches("[012]")) {
            throw invalid("gender", "The selected gender is invalid.");
        }
        String birthDate = request.form.get("birth_date");
        if (birthDate != null) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT);
            format.setLenient(false);
            java.util.Date date = format.parse(birthDate, new java.text.ParsePosition(0));
            if (date == null || !birthDate.matches("\\d{4}-\\d{2}-\\d{2}") || date.after(new java.util.Date())) {
                throw invalid("birth_date", "The birth date must be a past date (yyyy-MM-dd).");
            }
        }
        if (nickname != null) {
            child.nickname = nickname.trim();
        }
        if (gender != null) {
            child.gender = Integer.parseInt(gender);
        }
        if (birthDate != null) {
            child.birthDate = birthDate + " 00:00:00";
        }
    }

    // handlers: wechat

    /** WeChat users, their WeChat access tokens and bindings (backend/seed-wechat.json). */
    private final WechatState wechat = WechatState.seeded("backend/seed-wechat.json");

    /**
     * POST auth/wechat/token: code (the auth code of WeChat's SendAuth.Resp) →
     * {"data": {"access_token": WeChat token}}; the token names the WeChat user.
     */
    private Reply wechatToken(Request request) {
        String code = request.form.get("code");
        if (code == null || code.isEmpty()) {
            throw invalid("code", "The code field is required.");
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", wechat.issueToken(wechat.openidForCode(code)));
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", "7200");
        return new Reply(200, wrap(token));
    }

    /**
     * POST auth/wechat/login: token (from auth/wechat/token), origin, channel → an AuthToken of the
     * user the WeChat user is bound to, or 204 without a body if it is bound to none.
     */
    private Reply wechatLogin(Request request) {
        Long userId = wechat.boundUserId(wechatUser(request));
        User user = userId == null ? null : state.userById(userId);
        if (user == null) {
            return NO_CONTENT;
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", state.issueToken(user));
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", "7200");
        return new Reply(200, token);
    }

    /**
     * POST auth/wechat/bind: token (from auth/wechat/token) and what login takes → logs in as
     * login does and binds the WeChat user to that user.
     */
    private Reply wechatBind(Request request) {
        String openid = wechatUser(request);
        Reply reply = login(request);
        wechat.bind(openid, state.userByPhone(request.form.get("telephone")).id);
        return reply;
    }

    /** The WeChat user of the form's token, else a 422 on "token". */
    private String wechatUser(Request request) {
        String openid = wechat.openidByToken(request.form.get("token"));
        if (openid == null) {
            throw invalid("token", "The WeChat authorisation is invalid or has expired.");
        }
        return openid;
    }

    // handlers: courses

    private CourseHandlers courseHandlers;

    private synchronized CourseHandlers courses() {
        if (courseHandlers == null) {
            courseHandlers = new CourseHandlers(new CourseState("backend/seed-courses.json"));
        }
        return courseHandlers;
    }

    /** The course server's endpoints over CourseState. */
    private static final class CourseHandlers {
        private final CourseState data;

        CourseHandlers(CourseState data) {
            this.data = data;
        }

        private static boolean inCsv(String csv, int value) {
            if (csv == null || csv.isEmpty()) {
                return true;
            }
            for (String part : csv.split(",")) {
                if (part.trim().equals(String.valueOf(value))) {
                    return true;
                }
            }
            return false;
        }

        /** GET user/lessons: page, order (id_asc, id_desc), [begin_at lower bound], [status csv]. */
        synchronized Reply userLessons(Request request, User user) {
            data.prepare(user);
            java.util.List<CourseState.UserLesson> found = new java.util.ArrayList<>();
            String from = request.query.get("begin_at");
            for (CourseState.UserLesson u : data.userLessons) {
                CourseState.Schedule s = data.schedule(u.schedule_id);
                if (u.userId == user.id && inCsv(request.query.get("status"), u.status)
                        && (from == null || s.beginAt.compareTo(from) >= 0)) {
                    found.add(u);
                }
            }
            final boolean desc = "id_desc".equals(request.query.get("order"));
            found.sort(new java.util.Comparator<CourseState.UserLesson>() {
                @Override
                public int compare(CourseState.UserLesson a, CourseState.UserLesson b) {
                    return desc ? Long.compare(b.id, a.id) : Long.compare(a.id, b.id);
                }
            });
            java.util.List<JsonObject> items = new java.util.ArrayList<>();
            for (CourseState.UserLesson u : found) {
                items.add(data.userLessonJson(u));
            }
            return paged(items, page(request));
        }

        /** POST user/lessons: lesson_schedule_id. 422 when full, unknown or already reserved. */
        synchronized Reply reserve(Request request, User user) {
            data.prepare(user);
            CourseState.Schedule s;
            try {
                s = data.schedule(Long.parseLong(request.form.get("lesson_schedule_id")));
            } catch (Exception e) {
                s = null;
            }
            if (s == null) {
                throw invalid("lesson_schedule_id", "The selected lesson schedule id is invalid.");
            }
            for (CourseState.UserLesson u : data.userLessons) {
                if (u.userId == user.id && u.schedule_id == s.id) {
                    throw invalid("lesson_schedule_id", "The lesson is already reserved.");
                }
            }
            if (s.taken >= s.capacity) {
                throw invalid("lesson_schedule_id", "The lesson is full.");
            }
            CourseState.UserLesson u = new CourseState.UserLesson();
            u.id = data.newId();
            u.userId = user.id;
            u.schedule_id = s.id;
            u.status = 1;
            data.userLessons.add(u);
            s.taken++;
            return new Reply(201, wrap(data.userLessonJson(u)));
        }

        /** GET lesson/schedules: page, begin_at, end_at, [teacher_id], [course_id], [status csv]. */
        synchronized Reply schedules(Request request, User user) {
            data.prepare(user);
            java.util.List<JsonObject> items = new java.util.ArrayList<>();
            String begin = request.query.get("begin_at");
            String end = request.query.get("end_at");
            for (CourseState.Schedule s : data.schedules) {
                if ((begin == null || s.beginAt.compareTo(begin) >= 0) && (end == null || s.beginAt.compareTo(end) <= 0)
                        && inCsv(request.query.get("status"), s.status)
                        && (request.query.get("teacher_id") == null || request.query.get("teacher_id").equals(String.valueOf(s.teacher_id)))) {
                    items.add(data.scheduleJson(s, true));
                }
            }
            return paged(items, page(request));
        }

        /** GET user/courses: page, status. */
        synchronized Reply userCourses(Request request, User user) {
            data.prepare(user);
            java.util.List<JsonObject> items = new java.util.ArrayList<>();
            for (CourseState.UserCourse u : data.userCourses) {
                if (u.userId == user.id && inCsv(request.query.get("status"), u.status)) {
                    items.add(data.userCourseJson(u));
                }
            }
            return paged(items, page(request));
        }

        /** GET demo_room/my: the user's demo room, or 204. */
        synchronized Reply demoRoom(User user) {
            data.prepare(user);
            for (CourseState.DemoRoom d : data.demoRooms) {
                if (d.userId == user.id) {
                    CourseState.Room room = new CourseState.Room();
                    room.room_id = d.room_id;
                    room.user_password = d.user_password;
                    return new Reply(200, wrap(data.roomJson(d.id, room, user, CourseState.at(d.day, d.begin), CourseState.at(d.day, d.end), data.schedule(d.schedule_id))));
                }
            }
            return NO_CONTENT;
        }

        /**
         * GET user/tourist: the user's tourist room while it can be entered (until 5 minutes after
         * its end), else 204. Its times count from the user's first ask.
         */
        synchronized Reply tourist(User user) {
            data.prepare(user);
            long now = System.currentTimeMillis();
            for (CourseState.TouristRoom t : data.touristRooms) {
                if (t.userId != user.id) {
                    continue;
                }
                if (t.beginMillis == 0) {
                    t.beginMillis = now / 1000 * 1000 + t.begin_in * 1000L;
                    t.endMillis = now / 1000 * 1000 + t.end_in * 1000L;
                }
                if (now < t.endMillis + 5 * 60 * 1000) {
                    CourseState.Room room = new CourseState.Room();
                    room.room_id = t.room_id;
                    room.user_password = t.user_password;
                    JsonObject json = data.roomJson(t.id, room, user, CourseState.format(t.beginMillis), CourseState.format(t.endMillis), data.schedule(t.schedule_id));
                    json.addProperty("is_demo", t.is_demo);
                    return new Reply(200, wrap(json));
                }
            }
            return NO_CONTENT;
        }

        /**
         * GET, DELETE user/lessons/{id}; GET lesson/schedules/{id}[/room]; POST lessons/{id}/comments
         * (user_lesson_id, score, content); GET user/courses/{id}; POST user/courses/{id}/comments and
         * demo_rooms/{id}/comments (score, content).
         */
        synchronized Reply byId(Request request, User user) {
            data.prepare(user);
            String[] parts = request.path.substring(1).split("/");
            String what;
            long id;
            String tail = null;
            if (parts.length == 4) {
                what = parts[0] + "/" + parts[1];
                id = Long.parseLong(parts[2]);
                tail = parts[3];
            } else if (parts[0].equals("lessons") || parts[0].equals("demo_rooms")) {
                what = parts[0];
                id = Long.parseLong(parts[1]);
                tail = parts.length == 3 ? parts[2] : null;
            } else {
                what = parts[0] + "/" + parts[1];
                id = Long.parseLong(parts[2]);
            }
            String key = request.method + " " + what + (tail == null ? "" : "/" + tail);
            switch (key) {
                case "GET user/lessons":
                case "DELETE user/lessons":
                    for (CourseState.UserLesson u : data.userLessons) {
                        if (u.id == id && u.userId == user.id) {
                            if (request.method.equals("GET")) {
                                return new Reply(200, wrap(data.userLessonJson(u)));
                            }
                            data.userLessons.remove(u);
                            data.schedule(u.schedule_id).taken--;
                            return NO_CONTENT;
                        }
                    }
                    break;
                case "GET lesson/schedules":
                    if (data.schedule(id) != null) {
                        return new Reply(200, wrap(data.scheduleJson(data.schedule(id), true)));
                    }
                    break;
                case "GET lesson/schedules/room":
                    CourseState.Schedule s = data.schedule(id);
                    if (s != null) {
                        return s.room == null ? NO_CONTENT : new Reply(200, wrap(data.roomJson(s.id, s.room, user, s.beginAt, s.endAt, s)));
                    }
                    break;
                case "POST lessons/comments":
                    CourseState.Comment comment = comment(request, user);
                    for (CourseState.UserLesson u : data.userLessons) {
                        if (String.valueOf(u.id).equals(request.form.get("user_lesson_id")) && u.userId == user.id) {
                            u.comments.add(comment);
                            return new Reply(201, wrap(new JsonObject()));
                        }
                    }
                    throw invalid("user_lesson_id", "The selected user lesson id is invalid.");
                case "GET user/courses":
                case "POST user/courses/comments":
                    for (CourseState.UserCourse u : data.userCourses) {
                        if (u.id == id && u.userId == user.id) {
                            if (request.method.equals("POST")) {
                                u.comments.add(comment(request, user));
                                return new Reply(201, wrap(new JsonObject()));
                            }
                            return new Reply(200, wrap(data.userCourseJson(u)));
                        }
                    }
                    break;
                case "POST demo_rooms/comments":
                    for (CourseState.DemoRoom d : data.demoRooms) {
                        if (d.id == id && d.userId == user.id) {
                            d.comments.add(comment(request, user));
                            return new Reply(201, wrap(new JsonObject()));
                        }
                    }
                    break;
                default:
                    break;
            }
            throw new Failure(404, message("Not found."));
        }

        /** score 1-5 and a non-empty content, else 422. */
        private CourseState.Comment comment(Request request, User user) {
            CourseState.Comment c = new CourseState.Comment();
            try {
                c.score = Integer.parseInt(request.form.get("score"));
            } catch (Exception e) {
                c.score = 0;
            }
            if (c.score < 1 || c.score > 5) {
                throw invalid("score", "The score must be between 1 and 5.");
            }
            c.content = request.form.get("content");
            if (c.content == null || c.content.trim().isEmpty()) {
                throw invalid("content", "The content field is required.");
            }
            c.id = data.newId();
            c.userId = user.id;
            return c;
        }
    }

    // handlers: shop

    private ShopHandlers shopHandlers;

    private synchronized ShopHandlers shop() {
        if (shopHandlers == null) {
            shopHandlers = new ShopHandlers(new ShopState("backend/seed-shop.json"));
        }
        return shopHandlers;
    }

    /** The shop server's endpoints over ShopState. */
    private static final class ShopHandlers {
        final ShopState data;

        ShopHandlers(ShopState data) {
            this.data = data;
        }

        private static Integer status(Request request) {
            String status = request.query.get("status");
            if (status == null || status.isEmpty()) {
                return null;
            }
            try {
                return Integer.parseInt(status);
            } catch (NumberFormatException e) {
                throw invalid("status", "The status must be an integer.");
            }
        }

        /** GET orders: page, [status]; newest first. */
        Reply orders(Request request, User user) {
            Integer status = status(request);
            java.util.List<JsonObject> found = new java.util.ArrayList<>();
            for (JsonObject order : data.orders(user.id)) {
                if (status == null || order.get("status").getAsInt() == status) {
                    found.add(order);
                }
            }
            return paged(found, page(request));
        }

        /** GET user/coupons: page, [status], [item_model_ids "3,5": only coupons for those items]. */
        Reply coupons(Request request, User user) {
            Integer status = status(request);
            String itemModelIds = request.query.get("item_model_ids");
            java.util.List<JsonObject> found = new java.util.ArrayList<>();
            for (JsonObject coupon : data.coupons(user.id)) {
                if ((status == null || coupon.get("status").getAsInt() == status)
                        && ShopState.appliesTo(coupon, itemModelIds)) {
                    found.add(coupon);
                }
            }
            return paged(found, page(request));
        }

        /**
         * GET orders/{id}; POST orders/{id}/pay/wechat and orders/{id}/pay/alipay: the pay
         * parameters for an unpaid order (200), 202 for an order that is no longer unpaid.
         */
        Reply byId(Request request, User user) {
            String[] parts = request.path.split("/");
            long id;
            try {
                id = Long.parseLong(parts[2]);
            } catch (NumberFormatException e) {
                throw new Failure(404, message("Not found."));
            }
            JsonObject order = data.order(user.id, id);
            if (order == null) {
                throw new Failure(404, message("Order not found."));
            }
            String action = parts.length > 3 ? request.path.substring(("/orders/" + parts[2]).length()) : "";
            if (request.method.equals("GET") && action.isEmpty()) {
                return new Reply(200, wrap(order));
            }
            if (request.method.equals("POST") && (action.equals("/pay/wechat") || action.equals("/pay/alipay"))) {
                if (order.get("status").getAsInt() != ShopState.UNPAID) {
                    return new Reply(202, new JsonObject());
                }
                String provider = action.substring("/pay/".length());
                ShopState.Payment payment = data.askPayment(order, provider);
                JsonObject params = new JsonObject();
                if (provider.equals("wechat")) {
                    params.addProperty("appid", "wx-standin");
                    params.addProperty("partnerid", "1900000109");
                    params.addProperty("prepayid", "wx" + payment.outNo);
                    params.addProperty("package", "Sign=WXPay");
                    params.addProperty("noncestr", payment.outNo.substring(0, 16));
                    params.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    params.addProperty("sign", Integer.toHexString(payment.outNo.hashCode()));
                } else {
                    params.addProperty("out_no", payment.outNo);
                    params.addProperty("sign", "app_id=standin&biz_content={\"out_trade_no\":\"" + payment.outNo
                            + "\",\"total_amount\":\"" + order.get("total").getAsString()
                            + "\"}&method=alipay.trade.app.pay&sign_type=RSA2&sign=standin");
                }
                return new Reply(200, params);
            }
            throw new Failure(404, message("Not found."));
        }
    }


    // handlers: status and messages

    /** Posts and notifications (backend/seed-status.json). */
    private final StatusBoard board = StatusBoard.seeded("backend/seed-status.json");


    /**
     * GET notifications?page=N (from 1) → {"data": [{id, type, read_at, created_at, data: {title,
     * avatar, content, url}}], "meta": {"pagination": {...}}}; a page past the end has no data.
     */
    private Reply notifications(Request request) {
        User user = authenticated(request);
        java.util.List<JsonElement> all = new java.util.ArrayList<>();
        synchronized (board) {
            for (StatusBoard.Notification notification : board.notifications(user.id)) {
                all.add(GSON.toJsonTree(notification));
            }
        }
        return paged(all, page(request));
    }

    /** POST notification/read_all → 204; every unread notification of the user gets read_at now. */
    private Reply readAllNotifications(Request request) {
        User user = authenticated(request);
        synchronized (board) {
            for (StatusBoard.Notification n : board.notifications(user.id)) {
                if (n.readAt == null) {
                    n.readAt = StatusBoard.now();
                }
            }
        }
        return NO_CONTENT;
    }

    /** GET statuses → {"data": [post...]}, newest first (post as in GET statuses/{id}). */
    private Reply statuses(Request request) {
        authenticated(request);
        JsonArray list = new JsonArray();
        synchronized (board) {
            for (StatusBoard.Post post : board.posts) {
                list.add(postJson(post));
            }
        }
        return new Reply(200, wrap(list));
    }

    /**
     * POST statuses: images[] (repeated object keys), content, video, link_url, link_title,
     * link_thumb → 201 {"data": post}. Content is required without images, video or link.
     */
    private Reply createStatus(Request request) {
        User user = authenticated(request);
        java.util.List<String> images = new java.util.ArrayList<>();
        for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("images[]")) {
                    images.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        String content = request.form.get("content");
        String video = request.form.get("video");
        String link = request.form.get("link_url");
        if ((content == null || content.trim().isEmpty()) && images.isEmpty() && video == null && link == null) {
            throw invalid("content", "The content field is required.");
        }
        if (content != null && content.length() > 180) {
            throw invalid("content", "The content may not be greater than 180 characters.");
        }
        StatusBoard.Post post = board.addPost(user.id, content, images, video, link,
                request.form.get("link_title"), request.form.get("link_thumb"));
        return new Reply(201, wrap(postJson(post)));
    }

    /**
     * notifications/{id}/read (POST), notifications/{id} (DELETE), statuses/{id} (GET, DELETE: the
     * owner only) and statuses/{id}/comments (POST: content).
     */
    private Reply statusAndMessages(Request request) {
        User user = authenticated(request);
        String[] parts = request.path.substring(1).split("/");
        if (parts[0].equals("notifications")) {
            StatusBoard.Notification n = board.notification(user.id, parts[1]);
            if (n == null) {
                throw new Failure(404, message("Not found."));
            }
            if (parts.length == 3 && parts[2].equals("read") && request.method.equals("POST")) {
                synchronized (board) {
                    if (n.readAt == null) {
                        n.readAt = StatusBoard.now();
                    }
                }
                return NO_CONTENT;
            }
            if (parts.length == 2 && request.method.equals("DELETE")) {
                synchronized (board) {
                    board.notifications(user.id).remove(n);
                }
                return NO_CONTENT;
            }
            throw new Failure(404, message("Not found."));
        }
        StatusBoard.Post post;
        try {
            post = board.post(Long.parseLong(parts[1]));
        } catch (NumberFormatException e) {
            post = null;
        }
        if (post == null) {
            throw new Failure(404, message("Not found."));
        }
        if (parts.length == 2 && request.method.equals("GET")) {
            return new Reply(200, wrap(postJson(post)));
        }
        if (parts.length == 2 && request.method.equals("DELETE")) {
            if (post.userId != user.id) {
                throw new Failure(403, message("This action is unauthorized."));
            }
            board.removePost(post.id);
            return NO_CONTENT;
        }
        if (parts.length == 3 && parts[2].equals("comments") && request.method.equals("POST")) {
            String content = request.form.get("content");
            if (content == null || content.trim().isEmpty()) {
                throw invalid("content", "The content field is required.");
            }
            if (content.length() > 140) {
                throw invalid("content", "The content may not be greater than 140 characters.");
            }
            board.addComment(post, user.id, content);
            return NO_CONTENT;
        }
        throw new Failure(404, message("Not found."));
    }

    /**
     * {id, user_id, content, like_count, comment_count, is_like, is_favour, created_at, link_url,
     * link_title, images: {data: [{id, url, sort}]}, video: {data: {id, url, thumb}} (when any)}.
     */
    private static JsonObject postJson(StatusBoard.Post post) {
        JsonObject json = new JsonObject();
        json.addProperty("id", post.id);
        json.addProperty("user_id", post.userId);
        json.addProperty("content", post.content);
        json.addProperty("like_count", 0);
        json.addProperty("comment_count", post.comments.size());
        json.addProperty("is_like", false);
        json.addProperty("is_favour", false);
        json.addProperty("created_at", post.createdAt);
        json.addProperty("link_url", post.linkUrl);
        json.addProperty("link_title", post.linkTitle);
        JsonArray images = new JsonArray();
        for (int i = 0; i < post.images.size(); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("id", i + 1);
            image.addProperty("url", post.images.get(i));
            image.addProperty("sort", i);
            images.add(image);
        }
        json.add("images", wrap(images));
        if (post.video != null) {
            JsonObject video = new JsonObject();
            video.addProperty("id", post.id);
            video.addProperty("url", post.video);
            video.addProperty("thumb", post.video + "?x-oss-process=video/snapshot,t_10");
            json.add("video", wrap(video));
        }
        return json;
    }

    // handlers: settings, feedback, push, update

    /** Latest app version, its APK and the feedback received (backend/seed-settings.json). */
    private final SettingsState settings = SettingsState.seeded("backend/seed-settings.json");

    /**
     * GET app/versions/latest?platform=android → {"data": {version_code, version_name, content,
     * url, md5, force, ignore, compel: {"data": {version_code}}}}; url is this server's
     * /app/versions/latest/apk.
     */
    private Reply latestVersion(Request request) {
        SettingsState.Version latest = settings.seed.latest;
        JsonObject data = new JsonObject();
        // tests may pretend the installed version is the latest (-Dbackend.latestVersionCode=141)
        data.addProperty("version_code", Integer.getInteger("backend.latestVersionCode", latest.versionCode));
        data.addProperty("version_name", latest.versionName);
        data.addProperty("content", latest.content);
        data.addProperty("url", "http://" + request.headers.getFirst("Host") + "/app/versions/latest/apk");
        data.addProperty("md5", md5(latest.apkText.getBytes(StandardCharsets.UTF_8)));
        data.addProperty("force", latest.force);
        data.addProperty("ignore", latest.ignore);
        JsonObject compel = new JsonObject();
        compel.addProperty("version_code", settings.seed.compelVersionCode);
        data.add("compel", wrap(compel));
        return new Reply(200, wrap(data));
    }

    /** GET app/versions/latest/apk → the latest APK's bytes. */
    private Reply apkDownload(Request request) {
        SettingsState.Version latest = settings.seed.latest;
        Reply reply = new Reply(200, null);
        reply.bytes = latest.apkText.getBytes(StandardCharsets.UTF_8);
        reply.headers.put("Content-Type", "application/vnd.android.package-archive");
        return reply;
    }

    /**
     * POST feedback (signed in), form content (1..max characters), image (optional OSS object key),
     * path (the screen it was sent from) → 201 {"data": {id, content, image, path, created_at}}.
     */
    private Reply addFeedback(Request request) {
        User user = authenticated(request);
        String content = request.form.get("content");
        if (content == null || content.trim().isEmpty()) {
            throw invalid("content", "The content field is required.");
        }
        if (content.length() > settings.seed.feedbackMaxLength) {
            throw invalid("content", "The content may not be greater than "
                    + settings.seed.feedbackMaxLength + " characters.");
        }
        String image = request.form.get("image");
        SettingsState.Feedback item = settings.addFeedback(user.id, content,
                image == null || image.isEmpty() ? null : image, request.form.get("path"));
        return new Reply(201, wrap(GSON.toJsonTree(item)));
    }

    /** GET feedback (signed in) → {"data": [the user's feedback]}. */
    private Reply feedbackList(Request request) {
        User user = authenticated(request);
        return new Reply(200, wrap(GSON.toJsonTree(settings.feedbackOf(user.id))));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
    // handlers: room

    /** The app's class room events (service.PushService): per room and per lesson. */
    private final RoomEvents roomEvents = new RoomEvents();

    /** POST class_rooms/events (signed in): class_room_id, action (2 enter, 3 leave...), [device JSON] → 204. */
    private Reply roomEvent(Request request) {
        User user = authenticated(request);
        roomEvents.addToRoom(idField(request, "class_room_id"), user.id, actionField(request), request.form.get("device"));
        return NO_CONTENT;
    }

    /** POST lessons/room_events (signed in): lesson_id, action, [device JSON] → 204. */
    private Reply lessonRoomEvent(Request request) {
        User user = authenticated(request);
        roomEvents.addToLesson(idField(request, "lesson_id"), user.id, actionField(request), request.form.get("device"));
        return NO_CONTENT;
    }

    /**
     * GET class_rooms/records?class_room_id=N → {"user": [{"userId": "<user id>", "url": <avatar>}]}
     * for each user who entered the room.
     */
    private Reply roomRecords(Request request) {
        JsonArray users = new JsonArray();
        for (long id : roomEvents.enteredRoom(idField(request, "class_room_id"))) {
            User user = state.userById(id);
            JsonObject item = new JsonObject();
            item.addProperty("userId", String.valueOf(id));
            item.addProperty("url", user == null ? null : user.avatar);
            users.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("user", users);
        return new Reply(200, body);
    }

    /** A positive id from the form or query, else 422. */
    private static long idField(Request request, String field) {
        String value = request.form.containsKey(field) ? request.form.get(field) : request.query.get(field);
        try {
            long id = Long.parseLong(value);
            if (id > 0) {
                return id;
            }
        } catch (NumberFormatException e) {
            // falls through to the 422
        }
        throw invalid(field, "The " + field.replace('_', ' ') + " field is required.");
    }

    /** The event's action code 1..5, else 422. */
    private static int actionField(Request request) {
        String value = request.form.get("action");
        if (value == null || !value.matches("[1-5]")) {
            throw invalid("action", "The selected action is invalid.");
        }
        return Integer.parseInt(value);
    }

    /** Read by server.ServerConfig: the room server's base URL (the same server as the API). */
    public static final String ROOM_BASE_URL_PROPERTY = "hydrus.room.base";

    /** The room server's rooms and live sessions (backend/seed-room.json, seed-courses.json's rooms). */
    private RoomState roomState;
    /** The room signaling server, started by the first enter-room request. */
    private RoomSignaling roomSignaling;

    private synchronized RoomState rooms() {
        if (roomState == null) {
            roomState = new RoomState("backend/seed-room.json", "backend/seed-courses.json");
        }
        return roomState;
    }

    /** POST ClientAPI/enterroom (the room SDK's form): see RoomState.enterRoom. */
    private Reply enterRoom(Request request) {
        synchronized (this) {
            if (roomSignaling == null) {
                roomSignaling = RoomSignaling.start(rooms());
            }
        }
        return new Reply(200, rooms().enterRoom(roomForm(request), RoomSignaling.HOST, roomSignaling.port));
    }

    /**
     * The room SDK's bodies "k=v&k=v": values are sent as they are (JSON text, a nickname the app
     * URL-encoded), so only valid %XX sequences are decoded and "+" stays "+".
     */
    private static Map<String, String> roomForm(Request request) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                fields.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : percentDecoded(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    private static String percentDecoded(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '%' && i + 3 <= text.length() && text.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                int next = text.indexOf('%', i + 1);
                int end = next < 0 ? text.length() : next;
                byte[] raw = text.substring(i, end).getBytes(StandardCharsets.UTF_8);
                bytes.write(raw, 0, raw.length);
                i = end;
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
