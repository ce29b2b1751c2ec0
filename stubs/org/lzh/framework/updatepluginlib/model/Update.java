// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib.model;

/**
 * Update description. The callers only pass it through, so it has no members yet.
 */
public class Update {
}
