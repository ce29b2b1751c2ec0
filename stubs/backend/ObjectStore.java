// Stand-in for the app's backend (the real Hydrus API server and Aliyun OSS with its STS service
// can't be had here): the upload credentials and stored files of backend.BackendServer, set up
// from the class-path resource backend/seed-profile.json.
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
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An OSS-like object store: one bucket per access kind ("public", "private"), temporary
 * credentials (STS) that allow a signed-in user to write under "<dir>/<user id>/" of one bucket
 * until they expire, and the objects written. Not thread-safe: BackendServer holds its state lock
 * while it handles a request.
 */
final class ObjectStore {

    /** Shape of seed-profile.json. */
    private static final class Seed {
        /** Access kind → its bucket. */
        Map<String, Bucket> buckets = new LinkedHashMap<>();
        @SerializedName("credential_seconds")
        long credentialSeconds = 3600;
    }

    static final class Bucket {
        String bucket;
        String region;
        /** Top folder of the user folders. */
        String dir;
    }

    /** Temporary credentials handed to the app. */
    static final class Credential {
        String accessKeyId;
        String accessKeySecret;
        String securityToken;
        long expiresAt;
        Bucket bucket;
        /** Object keys it may write start with this: "<dir>/<user id>". */
        String dir;

        boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }

        /** "2024-05-01T10:00:00Z", as STS writes Expiration. */
        String expiration() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(new Date(expiresAt));
        }
    }

    static final class StoredObject {
        final byte[] bytes;
        final String contentType;
        /** Quoted upper-case hex MD5 of the bytes, as OSS answers in ETag. */
        final String etag;

        StoredObject(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
            // The ETag is always the MD5 of the whole content here, while OSS gives the MD5 as
            // ETag only for objects written by a simple upload (PutObject) and another value for
            // objects written by multipart or append upload.
            this.etag = "\"" + md5Hex(bytes) + "\"";
        }
    }

    private final Seed seed;
    private final Map<String, Credential> credentials = new HashMap<>();
    /** "<bucket>/<key>" → object. */
    private final Map<String, StoredObject> objects = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ObjectStore(Seed seed) {
        this.seed = seed;
    }

    static ObjectStore seeded(String resource) {
        InputStream in = ObjectStore.class.getResourceAsStream("/" + resource);
        if (in == null) {
            throw new IllegalStateException(resource + " is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new ObjectStore(new Gson().fromJson(reader, Seed.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    /** Credentials for the user to write into the bucket of that access kind, or null for an unknown kind. */
    Credential issue(long userId, String access) {
        Bucket bucket = seed.buckets.get(access);
        if (bucket == null) {
            return null;
        }
        Credential credential = new Credential();
        credential.accessKeyId = "STS." + randomText(12);
        credential.accessKeySecret = randomText(20);
        credential.securityToken = randomText(32);
        credential.expiresAt = System.currentTimeMillis() + seed.credentialSeconds * 1000;
        credential.bucket = bucket;
        credential.dir = bucket.dir + "/" + userId;
        credentials.put(credential.accessKeyId, credential);
        return credential;
    }

    Credential credential(String accessKeyId) {
        return accessKeyId == null ? null : credentials.get(accessKeyId);
    }

    /** The bucket with that name, or null. */
    Bucket bucket(String name) {
        for (Bucket bucket : seed.buckets.values()) {
            if (bucket.bucket.equals(name)) {
                return bucket;
            }
        }
        return null;
    }

    /** The bucket whose objects anyone may read by URL, or null. */
    Bucket publicBucket() {
        return seed.buckets.get("public");
    }

    void put(Bucket bucket, String key, StoredObject object) {
        objects.put(bucket.bucket + "/" + key, object);
    }

    StoredObject get(Bucket bucket, String key) {
        return objects.get(bucket.bucket + "/" + key);
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format(Locale.ROOT, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
