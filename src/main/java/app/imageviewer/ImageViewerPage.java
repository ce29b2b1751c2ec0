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

import rb.j_2;

import x3.d_2;

import app.common.ui.BitmapUtils;
import app.dialog.AppAlertDialog;
import app.manager.ActivityStack;
import app.util.DensityUtils;
import app.util.ToastUtil;
import app.webbridge.CacheManager;

/**
 * Overlay for the image viewer. It shows a "current/total" indicator, closes on tap and offers to
 * save the image on long press.
 */
public class ImageViewerPage extends j_2 {

    public View rootView;
    public TextView indicatorView;
    public int position;
    public List<String> imageUrls = new ArrayList<>();
    public boolean showIndicator = true;
    public DialogInterface dialog;

    public void hideIndicator() {
        // 44dp is the same offset the indicator starts with, so hiding returns it to its initial
        // spot.
        indicatorView.animate().translationY(DensityUtils.dpToPx(44)).setDuration(200).start();
    }

    public void showIndicator() {
        indicatorView.animate().translationY(0).setDuration(200).start();
    }

    @Override
    public void d() {
        showIndicator();
    }

    @Override
    public void b() {
        hideIndicator();
    }

    @Override
    public void e() {
        showIndicator();
    }

    @Override
    public void a() {
    }

    @Override
    public void c() {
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
    public View a(View contentView, final ViewPager viewPager, DialogInterface dialog) {
        this.dialog = dialog;
        rootView = LayoutInflater.from(contentView.getContext()).inflate(R.layout.common_image_trans_adapter, null);
        indicatorView = rootView.findViewById(R.id.indicator);
        // With a single page the indicator stays invisible and no page listener is added.
        int itemCount = viewPager.getAdapter().getCount();
        if (itemCount == 1) {
            indicatorView.setVisibility(View.INVISIBLE);
        } else {
            // The page number is 1-based: position 0 of 5 pages passes 1 and 5 to the format
            // string.
            String indicatorText = rootView.getContext().getString(R.string.common_viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
            indicatorView.setText(indicatorText);
            // The indicator starts pushed down by 44dp until showIndicator slides it back to 0.
            indicatorView.setTranslationY(DensityUtils.dpToPx(44));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // This position is the listener's argument. The page's own position field is
                    // never updated here.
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
    public boolean a(View view, int index) {
        // Any tap closes the viewer. Returning true marks the tap as handled.
        dialog.cancel();
        return true;
    }

    @Override
    public void a(float v) {
        // The offset is 4 × v × 44dp, so v = 0.25 moves it the full 44dp and v = 0 leaves it in
        // place.
        indicatorView.setTranslationY(4 * v * DensityUtils.dpToPx(44));
    }

    @Override
    public void b(final View contentView, final int position) {
        // Without urls there is nothing to save, so no dialog is shown.
        if (imageUrls == null || imageUrls.size() == 0) {
            return;
        }
        try {
            // When write permission is missing, it is requested and this long press ends. Saving
            // needs another long press once it is granted. An exception from the check falls
            // through to the prompt.
            if (!o2.b_2.a(ActivityStack.getInstance().currentActivity()).c("android.permission.WRITE_EXTERNAL_STORAGE")) {
                o2.b_2.a(ActivityStack.getInstance().currentActivity()).a((Object) "android.permission.WRITE_EXTERNAL_STORAGE");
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
                        // Uses the position passed to this method, not the field.
                        q3.d_2.m().a(imageUrls.get(position), new d_2() {
                            @Override
                            public void a(String imageUri, View view, Bitmap loadedImage) {
                                super.a(imageUri, view, loadedImage);
                                // A null bitmap is reported as a failed save.
                                if (loadedImage == null) {
                                    ToastUtil.makeText(contentView.getContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String fileName = new n3.b_2().a(imageUri) + ".jpg";
                                if (BitmapUtils.saveBitmap(CacheManager.getUserImagesPath(), fileName,
                                        loadedImage, false, 100)) {
                                    ToastUtil.makeText(contentView.getContext(), String.format("%s%s%s",
                                            "图片保存到：", CacheManager.getUserImagesPath(), fileName), Toast.LENGTH_LONG).show();

                                    // A media scan broadcast makes the new file visible to gallery
                                    // apps.
                                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    // The path is plain concatenation of directory and name. It
                                    // points at the saved file only if the directory string ends
                                    // with a separator.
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

        // The save prompt closes only through its buttons, not by touching outside.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
}
