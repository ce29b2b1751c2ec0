// Stand-in for the app's backend (the real Hydrus API server can't be had here): the in-memory
// data of backend.BackendServer, seeded from the class-path resource backend/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Users, access tokens and SMS codes. Not thread-safe: BackendServer holds the lock on this object
 * while it handles a request.
 */
final class BackendState {

    /**
     * The last code sent to a phone is also kept as the String system property
     * SMS_CODE_PROPERTY + phone, so that BackendServer.lastSmsCode finds it from every class loader
     * (Robolectric loads the class again in its sandbox). Only String values go into the system
     * properties, so Properties.store/list keep working.
     */
    static final String SMS_CODE_PROPERTY = "backend.smsCode.";

    static final class User {
        long id;
        String nickname;
        String telephone;
        String email;
        String avatar;
        Profile profile = new Profile();
        List<Child> children = new ArrayList<>();
        /** Push registration ids (POST/DELETE user/devices). */
        List<String> devices = new ArrayList<>();
    }

    static final class Profile {
        /** 0 unknown, 1 boy/male, 2 girl/female. */
        int gender;
        String intro = "";
    }

    static final class Child {
        long id;
        String nickname;
        int gender;
        /** "yyyy-MM-dd HH:mm:ss" */
        @SerializedName("birth_date")
        String birthDate;
    }

    /** Shape of seed.json: {"users": [User...]}. */
    private static final class Seed {
        List<User> users = new ArrayList<>();
    }

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> userIdByToken = new HashMap<>();
    /** Codes sent and not yet used, by phone. */
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 1;

    static BackendState seeded(String resource) {
        InputStream in = BackendState.class.getResourceAsStream("/" + resource);
        if (in == null) {
            throw new IllegalStateException(resource + " is not on the class path");
        }
        Seed seed;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        BackendState state = new BackendState();
        for (User user : seed.users) {
            state.users.put(user.id, user);
            state.nextUserId = Math.max(state.nextUserId, user.id + 1);
        }
        return state;
    }

    /** The user with this id, or null. */
    User userById(long id) {
        return users.get(id);
    }

    User userByToken(String token) {
        Long id = token == null ? null : userIdByToken.get(token);
        return id == null ? null : users.get(id);
    }

    User userByPhone(String telephone) {
        for (User user : users.values()) {
            if (telephone.equals(user.telephone)) {
                return user;
            }
        }
        return null;
    }

    /** The user with this phone, created (nickname "User <last 4 digits>") if there is none. */
    User userForLogin(String telephone) {
        User user = userByPhone(telephone);
        if (user == null) {
            user = new User();
            user.id = nextUserId++;
            user.telephone = telephone;
            user.nickname = "User " + telephone.substring(telephone.length() - 4);
            users.put(user.id, user);
        }
        return user;
    }

    String issueToken(User user) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        userIdByToken.put(token.toString(), user.id);
        return token.toString();
    }

    /** Makes a new 4-digit code for the phone; it replaces any earlier one. */
    String newSmsCode(String telephone) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        pendingCodes.put(telephone, code);
        System.setProperty(SMS_CODE_PROPERTY + telephone, code);
        return code;
    }

    /** True if code is the last one sent to the phone and not used yet; it is then used up. */
    boolean useSmsCode(String telephone, String code) {
        if (code == null || !code.equals(pendingCodes.get(telephone))) {
            return false;
        }
        pendingCodes.remove(telephone);
        return true;
    }
}
