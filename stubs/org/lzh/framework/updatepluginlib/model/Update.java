// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.model;

/**
 * One offered version, as the parser built it.
 */
public class Update {

    private final boolean forced;
    private final boolean ignore;
    private final String updateContent;
    private final String updateUrl;
    private final int versionCode;
    private final String versionName;
    private final String md5;

    public Update(boolean forced, boolean ignore, String updateContent, String updateUrl,
                  int versionCode, String versionName, String md5) {
        this.forced = forced;
        this.ignore = ignore;
        this.updateContent = updateContent;
        this.updateUrl = updateUrl;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.md5 = md5;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMd5() {
        return md5;
    }
}
