// Stand-in for the app's backend (the real Hydrus API server and WeChat's OAuth server can't be
// had here): the WeChat sign-in data of backend.BackendServer, seeded from the class-path
// resource backend/seed-wechat.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * WeChat users (by openid), the WeChat access tokens handed to the app for them, and which
 * Hydrus user each WeChat user is bound to. Not thread-safe: BackendServer holds its state lock
 * while it handles a request.
 */
final class WechatState {

    /** Shape of seed-wechat.json. */
    private static final class Seed {
        /** Auth codes WeChat has issued: code → openid of the WeChat user who approved it. */
        Map<String, String> codes = new HashMap<>();
        List<Binding> bindings = new ArrayList<>();
    }

    private static final class Binding {
        String openid;
        @SerializedName("user_id")
        long userId;
    }

    private final Map<String, String> openidByCode = new HashMap<>();
    private final Map<String, String> openidByToken = new HashMap<>();
    private final Map<String, Long> userIdByOpenid = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    static WechatState seeded(String resource) {
        InputStream in = WechatState.class.getResourceAsStream("/" + resource);
        if (in == null) {
            throw new IllegalStateException(resource + " is not on the class path");
        }
        Seed seed;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        WechatState state = new WechatState();
        state.openidByCode.putAll(seed.codes);
        for (Binding binding : seed.bindings) {
            state.userIdByOpenid.put(binding.openid, binding.userId);
        }
        return state;
    }

    /**
     * The WeChat user an auth code was issued for: the seeded code's, else a WeChat user seen
     * for the first time, whose openid is derived from the code (so the same code names the
     * same WeChat user again).
     */
    String openidForCode(String code) {
        String openid = openidByCode.get(code);
        if (openid == null) {
            openid = "o" + hex(sha1(code)).substring(0, 27);
            openidByCode.put(code, openid);
        }
        return openid;
    }

    /** A new WeChat access token for that WeChat user. */
    String issueToken(String openid) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = "wx" + hex(bytes);
        openidByToken.put(token, openid);
        return token;
    }

    /** The WeChat user of a token from issueToken, or null. */
    String openidByToken(String token) {
        return token == null ? null : openidByToken.get(token);
    }

    /** The id of the Hydrus user this WeChat user is bound to, or null. */
    Long boundUserId(String openid) {
        return userIdByOpenid.get(openid);
    }

    /** Binds the WeChat user to the Hydrus user, replacing an earlier binding. */
    void bind(String openid, long userId) {
        userIdByOpenid.put(openid, userId);
    }

    private static byte[] sha1(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return text.toString();
    }
}
