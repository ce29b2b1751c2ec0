/*
 * Glide RequestManager subclass whose as(Class) returns a TypedRequestBuilder. The asX, load,
 * download and downloadOnly methods inherited from super build their requests through as, so they
 * return typed builders that the overrides here only cast. setRequestOptions wraps any options it
 * receives in a TypedRequestOptions. The default-option and listener setters are narrowed to
 * return this class.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * The casts in this class hold only while super returns TypedRequestBuilder instances. as(Class)
 * below is the one place here that creates them.
 */
public class TypedRequestManager extends RequestManager {

    public TypedRequestManager(@NonNull Glide glide,
                        @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // Takes the same lifecycle and tree node as the base RequestManager, which uses them to
        // start, pause and clear requests along with the owning component.
        super(glide, lifecycle, treeNode,context);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<File> downloadOnly() {
        // A File builder carrying the download-only options: the source is fetched into the disk
        // cache and the File is returned without decoding.
        return (TypedRequestBuilder<File>) super.downloadOnly();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<GifDrawable> asGif() {
        // Loads only as a GIF; a model that is not a GIF fails rather than showing a still image.
        return (TypedRequestBuilder<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<File> asFile() {
        // Unlike downloadOnly, this File builder has no download-only options applied.
        return (TypedRequestBuilder<File>) super.asFile();
    }

    /**
     * Makes sure super.setRequestOptions always receives a TypedRequestOptions: any other options
     * are applied to a fresh one via apply(...). A null argument fails instanceof and takes the wrapping branch.
     */
    @Override
    public void setRequestOptions(@NonNull RequestOptions newRequestOptions) {
        if (newRequestOptions instanceof TypedRequestOptions) {
            super.setRequestOptions(newRequestOptions);
        } else {
            super.setRequestOptions(new TypedRequestOptions().apply(newRequestOptions));
        }
    }


    /**
     * synchronized is not inherited, so this override declares it again to lock this before
     * calling super. applyDefaultRequestOptions below does the same.
     */
    @NonNull
    @Override
    public synchronized TypedRequestManager setDefaultRequestOptions(
            @NonNull RequestOptions requestOptions) {
        return (TypedRequestManager) super.setDefaultRequestOptions(requestOptions);
    }


    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> asDrawable() {
        // Default type for the load overloads below, each of which goes through this builder.
        return (TypedRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Unlike load(Object), which yields a Drawable builder, this overload yields a File builder.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<File> download(@Nullable Object model) {
        return (TypedRequestBuilder<File>) super.download(model);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> TypedRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Reads the inherited glide and context fields and makes a new builder on each call, so no
        // two calls return the same builder.
        return new TypedRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public synchronized TypedRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Merges requestOptions into the existing defaults, whereas setDefaultRequestOptions above
        // replaces them.
        return (TypedRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public TypedRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The listener applies to requests this manager starts afterwards, alongside any listener
        // set on a single request.
        return (TypedRequestManager) super.addDefaultRequestListener(requestListener);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Bitmap> asBitmap() {
        // Decodes to Bitmap, so an animated GIF yields its first frame.
        return (TypedRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // In super, each load overload is asDrawable().load(...), so the cast to a Drawable
        // builder holds.
        return (TypedRequestBuilder<Drawable>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return  (TypedRequestBuilder<Drawable>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> load(@Nullable String string) {
        return  (TypedRequestBuilder<Drawable>) super.load(string);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return  (TypedRequestBuilder<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> load(@Nullable File file) {
        return  (TypedRequestBuilder<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return  (TypedRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> load(@Nullable URL url) {
        return  (TypedRequestBuilder<Drawable>) super.load(url);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> load(@Nullable byte[] model) {
        return  (TypedRequestBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> load(@Nullable Object model) {
        // Catch-all for models with no narrower overload, such as a GlideUrl or a custom model
        // with a registered loader. The static type of the argument picks the overload.
        return  (TypedRequestBuilder<Drawable>) super.load(model);
    }
}
