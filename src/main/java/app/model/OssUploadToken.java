package app.model;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import c3.a_2;
import w2.f_2;
import x2.c_2;

/**
 * Holds credentials with an expiration. The secret and security token are public fields and are
 * written out with any Java serialization of the object.
 */
public class OssUploadToken implements Serializable {
    @c_2("AccessKeyId")
    public String accessKeyId;
    @c_2("AccessKeySecret")
    public String accessKeySecret;
    @c_2("SecurityToken")
    public String securityToken;
    /**
     * expiration stays as text. Nothing here checks it against the clock, so callers must decide
     * when the token is stale.
     */
    @c_2("Expiration")
    public String expiration;
    @c_2("dir")
    public String dir;
    @c_2("bucket")
    public String bucket;
    @c_2("region")
    public String region;

    public static OssUploadToken parse(String json) {
        return new f_2().a(json, OssUploadToken.class);
    }

    public static List<OssUploadToken> parseList(String json) {
        // The empty braces create an anonymous subclass, which keeps the generic list type past
        // erasure.
        Type lisType = new a_2<ArrayList<OssUploadToken>>() {}.b();
        return new f_2().a(json, lisType);
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBucket() {
        return bucket;
    }

    public String getDir() {
        return dir;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getRegion() {
        return region;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
