// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.model;

/**
 * Where the check goes; the app's worker knows its own URL, so it may be empty.
 */
public class CheckEntity {

    private String url;

    public CheckEntity setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }
}
