// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.creator;

import java.io.File;

import org.lzh.framework.updatepluginlib.model.Update;

public interface ApkFileCreator {
    File create(Update update);
}
