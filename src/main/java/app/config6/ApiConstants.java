/*
 * Holds the shared constants for talking to the backend: role names, header names and the token
 * format, a vendor JSON media type, named numeric response codes, and the base URL of each
 * service.
 */
package app.config6;

public interface ApiConstants {
    @Deprecated
    String legacyServerIp = "203.0.113.10";

    String userRole = "user";
    String teacherRole = "teacher";
    String shopRole = "shop";
    String statusRole = "status";
    String courseRole = "course";

    String authorizationHeader = "Authorization";
    /**
     * Meant for String.format, so a token abc becomes "Bearer abc".
     */
    String bearerTokenFormat = "Bearer %s";
    String acceptHeader = "Accept";
    String jsonMediaType = "application/vnd.Hydrus.v1+json";

    int codeUnknown = 0;
    int codeContinue = 100;
    int codeSwitchingProtocols = 101;
    /**
     * Shares the value 101 with codeSwitchingProtocols, so one switch over these constants cannot
     * use both as case labels.
     */
    int codeUpgrade = 101;
    int codeOk = 200;
    int codeCreated = 201;
    int codeAccepted = 202;
    int codeNoContent = 204;
    int codeMultipleChoices = 300;
    int codeMovedPermanently = 301;
    int codeFound = 302;
    int codeSeeOther = 303;
    int codeNotModified = 304;
    int codeUseProxy = 305;
    int codeTemporaryRedirect = 307;
    int codePermanentRedirect = 308;
    int codeBadRequest = 400;
    int codeUnauthorized = 401;
    int codeForbidden = 403;
    int codeNotFound = 404;
    int codeMethodNotAllowed = 405;
    int codeUnprocessable = 422;
    int codeInternalError = 500;
    int codeServiceUnavailable = 503;
    int codeGatewayTimeout = 504;
    /**
     * Lies outside the three-digit HTTP status range, so it cannot appear as a standard status
     * code.
     */
    int codeCustomAccessDenied = 1045;

    /**
     * These are not compile-time constants, so each is computed once, when the interface
     * initialises; later changes to ServerConfig.urls are not seen here.
     */
    String rootApiUrl = server.ServerConfig.urls.rootApiUrl();
    String userApiUrl = server.ServerConfig.urls.userApiUrl();
    String teacherApiUrl = server.ServerConfig.urls.teacherApiUrl();
    String shopApiUrl = server.ServerConfig.urls.shopApiUrl();
    String statusApiUrl = server.ServerConfig.urls.statusApiUrl();
    String courseApiUrl = server.ServerConfig.urls.courseApiUrl();
}
