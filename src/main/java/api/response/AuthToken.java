/*
 * Holds the token set returned by authentication: access token, refresh token, token type and
 * expiry, each kept as a String.
 */
package api.response;

import com.google.gson.annotations.SerializedName;

public class AuthToken {

    /**
     * Accepts either "access_token" or "token" as the JSON key, so both response shapes fill this
     * one field.
     */
    @SerializedName(value = "access_token", alternate = {"token"})
    public String accessToken;

    /**
     * Stays a String, and a numeric JSON value is read as its text, so callers must parse it
     * before doing arithmetic.
     */
    @SerializedName("expires_in")
    public String expiresIn;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("token_type")
    public String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
