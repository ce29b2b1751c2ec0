// Stand-in for it.liuting.imagetrans (ImageTrans image viewer, minified rb.*/tb.*): not served (JitPack only).
package it.liuting.imagetrans;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import it.liuting.imagetrans.listener.ImageLoad;
import it.liuting.imagetrans.listener.ProgressViewGet;
import it.liuting.imagetrans.listener.SourceImageViewGet;

/**
 * A full-screen dialog paging through images: each page loads its image through the ImageLoad,
 * showing the progress view meanwhile; the adapter's overlay lies on top and gets taps and long
 * presses. ImageTrans.with(context).setUrls(..)...create() shows it and returns the dialog.
 */
public class ImageTrans {

    private final Context context;
    private List<String> urls = new ArrayList<>();
    private SourceImageViewGet provider;
    private ImageLoad imageLoad;
    private int position;
    private ProgressViewGet<View> progressViewGet;
    private ImageTransAdapter adapter;

    private ImageTrans(Context context) {
        this.context = context;
    }

    public static ImageTrans with(Context context) {
        return new ImageTrans(context);
    }

    public ImageTrans setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public ImageTrans setProvider(SourceImageViewGet provider) {
        this.provider = provider;
        return this;
    }

    public ImageTrans setImageLoader(ImageLoad imageLoad) {
        this.imageLoad = imageLoad;
        return this;
    }

    public ImageTrans setPosition(int position) {
        this.position = position;
        return this;
    }

    @SuppressWarnings("unchecked")
    public ImageTrans setLoadingFactory(ProgressViewGet<? extends View> progressViewGet) {
        this.progressViewGet = (ProgressViewGet<View>) progressViewGet;
        return this;
    }

    public ImageTrans setPage(ImageTransAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public ImageTrans setConfig(ITConfig config) {
        return this;
    }

    /** Builds and shows the viewer. */
    public Dialog create() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(context);
        pager.setAdapter(new Pages(dialog));
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (adapter != null) {
            View overlay = adapter.onCreateView(root, pager, dialog);
            if (overlay != null) {
                root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        pager.setCurrentItem(Math.max(0, Math.min(position, urls.size() - 1)));
        dialog.setContentView(root);
        // Only the end of closing is reported here, on dismiss: there is no closing animation or
        // pull-to-close, so onCloseTransStart, onPullRange and onPullCancel are never called,
        // unlike the library.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adapter != null) {
                    adapter.onCloseTransEnd();
                }
            }
        });
        if (adapter != null) {
            // Both open hooks fire right around show with no transition between them; the library
            // calls them as its animation from the source thumbnail starts and ends.
            adapter.onOpenTransStart();
        }
        dialog.show();
        if (adapter != null) {
            adapter.onOpenTransEnd();
        }
        return dialog;
    }

    private class Pages extends PagerAdapter {
        private final Dialog dialog;

        Pages(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int index) {
            FrameLayout page = new FrameLayout(context);
            final ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (provider != null) {
                ImageView source = provider.getImageView(index);
                if (source != null && source.getDrawable() != null) {
                    image.setImageDrawable(source.getDrawable());
                }
            }
            final View progress = progressViewGet != null ? progressViewGet.getProgress(context) : null;
            if (progress != null) {
                page.addView(progress, new FrameLayout.LayoutParams(progress.getLayoutParams() != null ? progress.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT,
                        progress.getLayoutParams() != null ? progress.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            if (imageLoad != null) {
                imageLoad.loadImage(urls.get(index), new ImageLoad.LoadCallback() {
                    @Override
                    public void loadFinish(Drawable drawable) {
                        if (drawable != null) {
                            image.setImageDrawable(drawable);
                        }
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void progress(float value) {
                        if (progress != null) {
                            progressViewGet.onProgressChange(progress, value);
                        }
                    }
                }, image, String.valueOf(index));
            }
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter == null || !adapter.onClick(v, index)) {
                        dialog.dismiss();
                    }
                }
            });
            page.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (adapter != null) {
                        adapter.onLongClick(v, index);
                    }
                    return true;
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object object) {
            container.removeView((View) object);
        }
    }
}
