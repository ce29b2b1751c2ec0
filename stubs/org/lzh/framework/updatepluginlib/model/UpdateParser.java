// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.model;

public interface UpdateParser {
    Update parse(String response) throws Exception;
}
