/*
 * Ties each access level to the lowercase string sent to the backend, read through getValue;
 * nothing maps a string back to a constant.
 */
package upload;

/**
 * Who may read an uploaded file: the backend hands out upload credentials for a public bucket
 * (files readable by URL, e.g. avatars) or a private one.
 */
public enum UploadAccess {
    PUBLIC("public"),
    PRIVATE("private");

    private final String value;

    UploadAccess(String value) {
        this.value = value;
    }

    /** The value of the "access" query parameter of the upload token request. */
    public String getValue() {
        return value;
    }
}
