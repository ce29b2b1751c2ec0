// Stand-in for it.liuting.imagetrans (ImageTrans image viewer, minified rb.*/tb.*): not served (JitPack only).
package it.liuting.imagetrans.listener;

import android.widget.ImageView;

/**
 * The thumbnail on screen that the image at a position opens from.
 */
public interface SourceImageViewGet {

    ImageView getImageView(int position);
}
