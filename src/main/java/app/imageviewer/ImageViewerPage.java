/*
 * Drives the overlay and gestures for the image viewer. A page-count indicator slides in after the
 * open animation, follows the pull-down gesture and slides out on close. A tap closes the viewer,
 * and a long press saves the current image to the gallery. onCreateView has to run before the
 * other callbacks, since it stores the dialog and the indicator view they use. Saving checks
 * storage permission and confirms in an alert. It then reloads the image through Universal Image
 * Loader, writes it as a JPEG under the user images path and asks the media scanner to index the
 * file.
 */
package app.imageviewer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.module_common.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.liuting.imagetrans.ImageTransAdapter;
import permission.PermissionHelper;


import app.common.ui.BitmapUtils;
import app.dialog.AppAlertDialog;
import stack.ActivityStack;
import app.util.DensityUtils;
import app.util.ToastUtil;
import app.webbridge.CacheManager;

public class ImageViewerPage extends ImageTransAdapter {

    public View rootView;
    public TextView indicatorView;
    /**
     * Zero-based index of the first image shown; the indicator prints it plus one.
     */
    public int position;
    /**
     * Long press indexes this list by pager position; a null or empty list turns saving off.
     */
    public List<String> imageUrls = new ArrayList<>();
    public boolean showIndicator = true;
    /**
     * Stored by onCreateView and cancelled by any tap on an image.
     */
    public DialogInterface dialog;

    public void hideIndicator() {
        // 44 dp down matches the starting offset set in onCreateView and the full range of
        // onPullRange; showIndicator animates back to 0.
        indicatorView.animate().translationY(DensityUtils.dpToPx(44)).setDuration(200).start();
    }

    public void showIndicator() {
        indicatorView.animate().translationY(0).setDuration(200).start();
    }

    @Override
    public void onOpenTransEnd() {
        // The indicator appears only once the opening animation has finished.
        showIndicator();
    }

    @Override
    public void onCloseTransStart() {
        hideIndicator();
    }

    @Override
    public void onPullCancel() {
        // A pull that is let go without closing puts the indicator back in place.
        showIndicator();
    }

    @Override
    public void onOpenTransStart() {
    }

    @Override
    public void onCloseTransEnd() {
    }

    public ImageViewerPage() {
    }

    public ImageViewerPage(int position) {
        this.position = position;
    }

    public ImageViewerPage(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ImageViewerPage(int position, List<String> imageUrls) {
        this.position = position;
        this.imageUrls = imageUrls;
    }

    @Override
    public View onCreateView(View contentView, final ViewPager viewPager, DialogInterface dialog) {
        this.dialog = dialog;
        rootView = LayoutInflater.from(contentView.getContext()).inflate(R.layout.common_image_trans_adapter, null);
        indicatorView = rootView.findViewById(R.id.indicator);
        // With one image the indicator is hidden and no page listener is registered, so the slide
        // animations move an invisible view.
        int itemCount = viewPager.getAdapter().getCount();
        if (itemCount == 1) {
            indicatorView.setVisibility(View.INVISIBLE);
        } else {
            // For example, starting at position 2 of 5 images passes 3 and 5 to the format string.
            String indicatorText = rootView.getContext().getString(R.string.common_viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
            indicatorView.setText(indicatorText);
            // Starts 44 dp down, so onOpenTransEnd slides it up into place.
            indicatorView.setTranslationY(DensityUtils.dpToPx(44));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // This position parameter shadows the field, which keeps the starting index;
                    // the text follows the selected page.
                    String indicatorText = rootView.getContext().getString(R.string.common_viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
                    indicatorView.setText(indicatorText);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        return rootView;
    }

    @Override
    public boolean onClick(View view, int index) {
        dialog.cancel();
        return true;
    }

    @Override
    public void onPullRange(float v) {
        // The pull fraction v is scaled by 4 × 44 dp. At v 0.25 the offset reaches the full 44 dp
        // hidden position, and larger values push it further.
        indicatorView.setTranslationY(4 * v * DensityUtils.dpToPx(44));
    }

    @Override
    public void onLongClick(final View contentView, final int position) {
        // With nothing to index there is nothing to save.
        if (imageUrls == null || imageUrls.size() == 0) {
            return;
        }
        try {
            // Without write permission it only asks and returns, so the user must long-press again
            // after granting. An exception from the check is swallowed and the dialog is shown
            // anyway.
            if (!PermissionHelper.with(ActivityStack.getInstance().currentActivity()).isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                PermissionHelper.with(ActivityStack.getInstance().currentActivity()).request("android.permission.WRITE_EXTERNAL_STORAGE");
                return;
            }
        } catch (Exception ex) {
        }

        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(contentView.getContext());
        builder
                .setTitle(contentView.getContext().getString(R.string.common_alert_dialog_img_save_prompt_title))
                .setMessage(contentView.getContext().getString(R.string.common_alert_dialog_img_save_prompt_content))
                .setNegativeButton(contentView.getContext().getString(R.string.common_alert_dialog_img_save_prompt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(contentView.getContext().getString(R.string.common_alert_dialog_img_save_prompt_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The bitmap is fetched again by address through the loader, from its
                        // cache or the network, instead of being taken from the view.
                        ImageLoader.getInstance().loadImage(imageUrls.get(position), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (loadedImage == null) {
                                    ToastUtil.makeText(contentView.getContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The name is the uri's hash code plus .jpg, so saving the same
                                // image twice writes to the same file.
                                String fileName = new HashCodeFileNameGenerator().generate(imageUri) + ".jpg";
                                if (BitmapUtils.saveBitmap(CacheManager.getUserImagesPath(), fileName,
                                        loadedImage, false, 100)) {
                                    // Directory and name are joined with no separator, here and in
                                    // the scan uri, so both depend on the images path ending in
                                    // one.
                                    ToastUtil.makeText(contentView.getContext(), String.format("%s%s%s",
                                            "图片保存到：", CacheManager.getUserImagesPath(), fileName), Toast.LENGTH_LONG).show();

                                    // The scan broadcast makes the saved file show up in gallery
                                    // apps.
                                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    scanIntent.setData(Uri.fromFile(new File(CacheManager.getUserImagesPath() + fileName)));
                                    contentView.getContext().sendBroadcast(scanIntent);
                                } else {
                                    ToastUtil.makeText(contentView.getContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
        Dialog dialog = builder.create();

        // Only the buttons close the prompt; a tap outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
}
