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

import java.io.File;
import java.net.URL;

/**
 * Re-declares each chaining method of the superclass with this class as the return type, so a call
 * chain keeps TypedRequestBuilder and its type argument. Every cast is unchecked: if super returns
 * an object of another class, the ClassCastException shows up at that call at runtime, not at
 * compile time.
 */
public class TypedRequestBuilder<TranscodeType> extends i1.l_2<TranscodeType> implements
        Cloneable {
    /**
     * Seeds a builder for transcodeClass from an existing one. The wildcard lets the source carry
     * any type argument, which R() relies on to switch to File.
     */
    public TypedRequestBuilder(@NonNull Class<TranscodeType> transcodeClass,
                               @NonNull i1.l_2<?> other) {
        super(transcodeClass, other);
    }

    public TypedRequestBuilder(@NonNull i1.e_2 imageLoader,
                               @NonNull i1.m_2 requestManager,
                               @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(imageLoader, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> N() {
        return (TypedRequestBuilder<TranscodeType>) super.N();
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> O() {
        return (TypedRequestBuilder<TranscodeType>) super.O();
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> P() {
        return (TypedRequestBuilder<TranscodeType>) super.P();
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> Q() {
        return (TypedRequestBuilder<TranscodeType>) super.Q();
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<File> R() {
        // Built with new instead of a cast because the type argument changes to File. The A0
        // options go onto the new builder, and this builder is not returned.
        return new TypedRequestBuilder<>(File.class, this).a(i1.l_2.A0);
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> g() {
        return (TypedRequestBuilder<TranscodeType>) super.g();
    }

    @CheckResult
    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> h() {
        return (TypedRequestBuilder<TranscodeType>) super.h();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> e(@DrawableRes int resourceId) {
        return (TypedRequestBuilder<TranscodeType>) super.e(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> f(@IntRange(from = 0) int resourceId) {
        // The from = 0 bound is a lint check only; a negative value still reaches super.f at
        // runtime.
        return (TypedRequestBuilder<TranscodeType>) super.f(resourceId);
    }

    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> clone() {
        // Only the return type is narrowed here; the copy itself comes from super.clone().
        return (TypedRequestBuilder<TranscodeType>) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> e() {
        return (TypedRequestBuilder<TranscodeType>) super.e();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> f() {
        return (TypedRequestBuilder<TranscodeType>) super.f();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> c(boolean enabled) {
        return (TypedRequestBuilder<TranscodeType>) super.c(enabled);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> d(boolean disabled) {
        return (TypedRequestBuilder<TranscodeType>) super.d(disabled);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> c(@Nullable Drawable placeholder) {
        return (TypedRequestBuilder<TranscodeType>) super.c(placeholder);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> d(@Nullable Drawable errorDrawable) {
        return (TypedRequestBuilder<TranscodeType>) super.d(errorDrawable);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> c(@DrawableRes int resourceId) {
        return (TypedRequestBuilder<TranscodeType>) super.c(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> d(int resourceId) {
        return (TypedRequestBuilder<TranscodeType>) super.d(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> c() {
        return (TypedRequestBuilder<TranscodeType>) super.c();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> d() {
        return (TypedRequestBuilder<TranscodeType>) super.d();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> b(@Nullable Drawable drawable) {
        return (TypedRequestBuilder<TranscodeType>) super.b(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> b(@DrawableRes int resourceId) {
        return (TypedRequestBuilder<TranscodeType>) super.b(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> b(boolean useUnlimitedCache) {
        return (TypedRequestBuilder<TranscodeType>) super.b(useUnlimitedCache);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> b() {
        return (TypedRequestBuilder<TranscodeType>) super.b();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> b(@NonNull n1.l_2<Bitmap> transformation) {
        return (TypedRequestBuilder<TranscodeType>) super.b(transformation);
    }

    @Deprecated
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> b(@NonNull n1.l_2<Bitmap>... transformations) {
        // Generic varargs without @SafeVarargs, so callers get an unchecked generic-array warning.
        // A single transformation resolves to b(n1.l_2<Bitmap>) above, because non-varargs
        // overloads are chosen first.
        return (TypedRequestBuilder<TranscodeType>) super.b(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> TypedRequestBuilder<TranscodeType> b(@NonNull Class<Y> resourceClass,
                                                    @NonNull n1.l_2<Y> transformation) {
        return (TypedRequestBuilder<TranscodeType>) super.b(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> b(@Nullable h2.g_2<TranscodeType> requestListener) {
        return (TypedRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> b(@Nullable i1.l_2<TranscodeType> thumbnailRequest) {
        return (TypedRequestBuilder<TranscodeType>) super.b(thumbnailRequest);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> b(float sizeMultiplier) {
        return (TypedRequestBuilder<TranscodeType>) super.b(sizeMultiplier);
    }

    /**
     * The 0..1 range is checked by lint only. The overload is picked by static type: a(0.5f) lands
     * here, a(80) picks the int quality overload, and a(80L) picks the long one.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(
            @FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (TypedRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(boolean skipCache) {
        return (TypedRequestBuilder<TranscodeType>) super.a(skipCache);
    }


    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@NonNull q1.j_2 requestOptions) {
        return (TypedRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@NonNull i1.k_2 priority) {
        return (TypedRequestBuilder<TranscodeType>) super.a(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable Resources.Theme theme) {
        return (TypedRequestBuilder<TranscodeType>) super.a(theme);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(int width, int height) {
        return (TypedRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@NonNull n1.f_2 format) {
        return (TypedRequestBuilder<TranscodeType>) super.a(format);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> TypedRequestBuilder<TranscodeType> a(@NonNull n1.h_2<Y> option,
                                                    @NonNull Y value) {
        return (TypedRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@NonNull Class<?> resourceClass) {
        return (TypedRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@NonNull Bitmap.CompressFormat format) {
        return (TypedRequestBuilder<TranscodeType>) super.a(format);
    }

    /**
     * A plain int literal resolves here, not to a(Integer resourceId). To load a resource ID, pass
     * a boxed value, e.g. a(Integer.valueOf(id)). The 0..100 range is checked by lint only.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(
            @IntRange(from = 0, to = 100) int quality) {
        return (TypedRequestBuilder<TranscodeType>) super.a(quality);
    }

    /**
     * Any long argument comes here. The from = 0 bound is lint-only.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@IntRange(from = 0) long frameTimeMicros) {
        return (TypedRequestBuilder<TranscodeType>) super.a(frameTimeMicros);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(
            @NonNull n1.b_2 diskCacheStrategy) {
        return (TypedRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(
            @NonNull y1.n_2 downsampleStrategy) {
        return (TypedRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
    }

    /**
     * A single transformation binds to a(n1.l_2<Bitmap>) below instead of this varargs form. Zero
     * arguments still compile and pass an empty array.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@NonNull n1.l_2<Bitmap>... transformation) {
        return (TypedRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@NonNull n1.l_2<Bitmap> transformation) {
        return (TypedRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> TypedRequestBuilder<TranscodeType> a(@NonNull Class<Y> resourceClass,
                                                    @NonNull n1.l_2<Y> transformation) {
        return (TypedRequestBuilder<TranscodeType>) super.a(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@NonNull h2.a_2<?> target) {
        return (TypedRequestBuilder<TranscodeType>) super.a(target);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(
            @NonNull i1.n_2<?, ? super TranscodeType> transitionOptions) {
        return (TypedRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable h2.g_2<TranscodeType> requestListener) {
        return (TypedRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    @NonNull
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable i1.l_2<TranscodeType> thumbnailRequest) {
        return (TypedRequestBuilder<TranscodeType>) super.a(thumbnailRequest);
    }

    @NonNull
    @CheckResult
    @SafeVarargs
    @Override
    public final TypedRequestBuilder<TranscodeType> a(
            @Nullable i1.l_2<TranscodeType>... thumbnails) {
        return (TypedRequestBuilder<TranscodeType>) super.a(thumbnails);
    }

    /**
     * Catch-all for models with no more specific overload. The static type decides, so a String
     * held in an Object variable comes here, not to a(String). A literal null is ambiguous among
     * these nullable overloads and needs a cast.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable Object model) {
        return (TypedRequestBuilder<TranscodeType>) super.a(model);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable Bitmap bitmap) {
        return (TypedRequestBuilder<TranscodeType>) super.a(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable Drawable drawable) {
        return (TypedRequestBuilder<TranscodeType>) super.a(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable String string) {
        return (TypedRequestBuilder<TranscodeType>) super.a(string);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable Uri uri) {
        return (TypedRequestBuilder<TranscodeType>) super.a(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable File file) {
        return (TypedRequestBuilder<TranscodeType>) super.a(file);
    }

    /**
     * Reached only by an argument whose static type is Integer; see a(int quality).
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(
            @DrawableRes @Nullable @RawRes Integer resourceId) {
        return (TypedRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Deprecated
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable URL url) {
        return (TypedRequestBuilder<TranscodeType>) super.a(url);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<TranscodeType> a(@Nullable byte[] model) {
        return (TypedRequestBuilder<TranscodeType>) super.a(model);
    }
}
