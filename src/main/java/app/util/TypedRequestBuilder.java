/*
 * Glide RequestBuilder subclass that re-declares the chainable option, transformation, listener,
 * thumbnail and load methods to return TypedRequestBuilder, so a call chain keeps this class at
 * every step. Each override delegates to super and casts the result. The cast holds only while
 * super returns this object or a clone of it. TypedRequestManager.as creates instances through the
 * four-argument constructor. getDownloadOnlyRequest builds a File-typed copy through the
 * two-argument one.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements
        Cloneable {
    /**
     * Seeds a builder for transcodeClass from an existing one. The wildcard lets the source carry
     * any type argument, which getDownloadOnlyRequest() relies on to switch to File.
     */
    public TypedRequestBuilder(@NonNull Class<TranscodeType> transcodeClass,
                               @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Creates a new builder for transcodeClass bound to the given Glide, request manager and
     * context. TypedRequestManager.as calls this on every call.
     */
    public TypedRequestBuilder(@NonNull Glide glide,
                               @NonNull RequestManager requestManager,
                               @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> centerCrop() {
        // Scales the image so it fills the target size and crops the overflow, keeping the aspect
        // ratio.
        return (TypedRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> centerInside() {
        // Scales down only, never up, so the whole image fits within the target.
        return (TypedRequestBuilder<TranscodeType>) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> circleCrop() {
        // Center-crops and masks the result to a circle.
        return (TypedRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> fitCenter() {
        // Scales the image up or down so it fits inside the target, keeping its aspect ratio.
        return (TypedRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<File> getDownloadOnlyRequest() {
        // Built with new instead of a cast because the type argument changes to File. The
        // download-only options go onto the new builder, and this builder is not returned.
        return new TypedRequestBuilder<>(File.class, this).apply(RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional forms skip the transformation for resource types it does not support,
        // instead of failing the load.
        return (TypedRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> optionalCenterInside() {
        return (TypedRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> fallback(@DrawableRes int resourceId) {
        // Shown when the model passed to load is null, rather than when loading fails.
        return (TypedRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> timeout(@IntRange(from = 0) int timeoutMs) {
        // The from = 0 bound is a lint check only; a negative value still reaches super.timeout at
        // runtime.
        return (TypedRequestBuilder<TranscodeType>) super.timeout(timeoutMs);
    }

    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> clone() {
        // super.clone() keeps the runtime class, so the cast holds and the copy is a
        // TypedRequestBuilder.
        return (TypedRequestBuilder<TranscodeType>) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (TypedRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> optionalFitCenter() {
        return (TypedRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> useAnimationPool(boolean enabled) {
        // Applies to animated resources such as GIFs, which then decode frames on Glide's
        // animation executor pool.
        return (TypedRequestBuilder<TranscodeType>) super.useAnimationPool(enabled);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // When true, the request fails instead of fetching from the source if neither cache has
        // the resource.
        return (TypedRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
        // Shown when the load fails; the int overload below takes a resource ID instead.
        return (TypedRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> fallback(@Nullable Drawable drawable) {
        return (TypedRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (TypedRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> override(int size) {
        // Same as override(size, size): override(200) requests a 200 by 200 image.
        return (TypedRequestBuilder<TranscodeType>) super.override(size);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> dontAnimate() {
        // Asks decoders for a still resource, so an animated GIF shows as a single frame.
        return (TypedRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> dontTransform() {
        // Removes every transformation, including any added earlier in this chain.
        return (TypedRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
        // Shown while the load is in progress.
        return (TypedRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (TypedRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useUnlimitedCache) {
        // Lets source fetches use an unbounded thread pool instead of the default one.
        return (TypedRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(useUnlimitedCache);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> disallowHardwareConfig() {
        // Keeps bitmaps out of Config.HARDWARE, which matters when their pixels will be read or
        // drawn in software.
        return (TypedRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (TypedRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @Deprecated
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Generic varargs without @SafeVarargs, so callers get an unchecked generic-array warning.
        return (TypedRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> TypedRequestBuilder<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass,
                                                    @NonNull Transformation<Y> transformation) {
        // Class-specific form: the transformation applies only to resources of resourceClass, and
        // other types pass through untransformed.
        return (TypedRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Adds to the listeners already set, whereas listener below replaces them all.
        return (TypedRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
        // Starts this second request when the main one fails, instead of showing a single error
        // drawable.
        return (TypedRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // Loads a copy at sizeMultiplier of the target size first. For example, 0.25 on a 400 by
        // 400 target gives 100 by 100.
        return (TypedRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * The 0..1 range is checked by lint only.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> sizeMultiplier(
            @FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (TypedRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> skipMemoryCache(boolean skipCache) {
        // When true, the in-memory cache is neither read nor written for this request. Disk
        // caching is set separately by diskCacheStrategy.
        return (TypedRequestBuilder<TranscodeType>) super.skipMemoryCache(skipCache);
    }


    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // The strategy decides whether source data, transformed results, both or neither are
        // written to disk.
        return (TypedRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        // Orders this request against others queued at the same time.
        return (TypedRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> theme(@Nullable Resources.Theme theme) {
        // Theme used when resolving drawable resources, such as the placeholder or a resource ID
        // load.
        return (TypedRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> override(int width, int height) {
        // Loads at exactly width by height pixels instead of the target view size.
        return (TypedRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> signature(@NonNull Key key) {
        // Mixes key into the cache keys, so changing it forces a new load of the same model.
        return (TypedRequestBuilder<TranscodeType>) super.signature(key);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> TypedRequestBuilder<TranscodeType> set(@NonNull Option<Y> option,
                                                    @NonNull Y value) {
        // Attaches an arbitrary typed option that decoders and encoders look up by its Option key.
        return (TypedRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        // Restricts decoding to resourceClass, for example Bitmap.class.
        return (TypedRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        // Format used when writing transformed bitmaps to the disk cache; encodeQuality below sets
        // the quality.
        return (TypedRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * The 0..100 range is checked by lint only.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> encodeQuality(
            @IntRange(from = 0, to = 100) int quality) {
        return (TypedRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
        // Frame time in microseconds for video models; 2,000,000 picks the frame at two seconds.
        return (TypedRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> format(
            @NonNull DecodeFormat format) {
        // Preferred bitmap config, such as PREFER_RGB_565 to use half the memory per pixel of
        // ARGB_8888.
        return (TypedRequestBuilder<TranscodeType>) super.format(format);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> downsample(
            @NonNull DownsampleStrategy downsampleStrategy) {
        // Chooses how the source is downsampled toward the requested size when decoding.
        return (TypedRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    /**
     * A single transformation binds to transform(Transformation<Bitmap>) below instead of this varargs
     * form. Zero
     * arguments still compile and pass an empty array.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformation) {
        return (TypedRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        // Replaces earlier transformations with this one. Unlike optionalTransform, the request
        // fails for resource types it cannot transform.
        return (TypedRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> TypedRequestBuilder<TranscodeType> transform(@NonNull Class<Y> resourceClass,
                                                    @NonNull Transformation<Y> transformation) {
        // Class-specific form of transform: a transformation registered for Bitmap here does not
        // reach other resource classes.
        return (TypedRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        // Merges options into this builder's options; getDownloadOnlyRequest uses this to add the
        // download-only settings.
        return (TypedRequestBuilder<TranscodeType>) super.apply(options);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> transition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Sets the animation played when the resource replaces the placeholder.
        return (TypedRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Replaces any listeners, including ones from addListener, with this one; null clears
        // them.
        return (TypedRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // The only override here without @CheckResult, so lint does not warn when the result is
        // ignored.
        return (TypedRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @NonNull
    @CheckResult
    @SafeVarargs
    @Override
    public final TypedRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType>... thumbnails) {
        // @SafeVarargs is allowed only on final, static or private methods, which is why this
        // override is final and cannot be overridden again.
        return (TypedRequestBuilder<TranscodeType>) super.thumbnail(thumbnails);
    }

    /**
     * Catch-all for models with no more specific overload. The static type decides, so a String
     * held in an Object variable comes here, not to load(String). A literal null is ambiguous among
     * these nullable overloads and needs a cast.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (TypedRequestBuilder<TranscodeType>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        // Bitmap and Drawable models are already in memory, so Glide skips the disk cache for
        // them.
        return (TypedRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (TypedRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> load(@Nullable String string) {
        // Interpreted later as a URL, file path or URI string, depending on its form.
        return (TypedRequestBuilder<TranscodeType>) super.load(string);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (TypedRequestBuilder<TranscodeType>) super.load(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (TypedRequestBuilder<TranscodeType>) super.load(file);
    }

    /**
     * Loads a resource ID; a plain int argument is boxed and lands here too.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> load(
            @DrawableRes @Nullable @RawRes Integer resourceId) {
        return (TypedRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> load(@Nullable URL url) {
        return (TypedRequestBuilder<TranscodeType>) super.load(url);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        // Byte-array models hold encoded image data. Each such request gets its own signature, so
        // its results are not reused from cache.
        return (TypedRequestBuilder<TranscodeType>) super.load(model);
    }
}
