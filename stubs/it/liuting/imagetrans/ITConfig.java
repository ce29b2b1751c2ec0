// Stand-in for it.liuting.imagetrans (ImageTrans image viewer, minified rb.*/tb.*): not served (JitPack only).
package it.liuting.imagetrans;

/**
 * Viewer settings; the defaults are used here.
 */
public class ITConfig {

    public ITConfig build() {
        return this;
    }
}
