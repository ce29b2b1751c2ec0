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

import java.io.File;
import java.net.URL;

/**
 * The casts in this class hold only while super returns TypedRequestBuilder instances. a(Class)
 * below is the one place here that creates them.
 */
public class TypedRequestManager extends i1.m_2 {

    public TypedRequestManager(@NonNull i1.e_2 imageLoader,
                        @NonNull e2.h_2 requestTracker, @NonNull e2.m_2 lifecycle, @NonNull Context context) {
        super(imageLoader, requestTracker, lifecycle,context);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<File> c() {
        return (TypedRequestBuilder<File>) super.c();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<c2.c_2> d() {
        return (TypedRequestBuilder<c2.c_2>) super.d();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<File> e() {
        return (TypedRequestBuilder<File>) super.e();
    }

    /**
     * Makes sure super.c always receives a TypedRequestOptions: any other options are applied to a
     * fresh one via a(...). A null argument fails instanceof and takes the wrapping branch.
     */
    @Override
    public void c(@NonNull h2.h_2 newRequestOptions) {
        if (newRequestOptions instanceof TypedRequestOptions) {
            super.c(newRequestOptions);
        } else {
            super.c(new TypedRequestOptions().a(newRequestOptions));
        }
    }


    /**
     * synchronized is not inherited, so this override declares it again to lock this before
     * calling super. a(h2.h_2) below does the same.
     */
    @NonNull
    @Override
    public synchronized TypedRequestManager b(
            @NonNull h2.h_2 requestOptions) {
        return (TypedRequestManager) super.b(requestOptions);
    }


    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> b() {
        return (TypedRequestBuilder<Drawable>) super.b();
    }

    /**
     * Unlike a(Object), which yields a Drawable builder, this overload yields a File builder.
     */
    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<File> b(@Nullable Object model) {
        return (TypedRequestBuilder<File>) super.b(model);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> TypedRequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Built directly rather than through super, so the type argument comes from resourceClass.
        return new TypedRequestBuilder<>(a, this, resourceClass, b);
    }

    @NonNull
    @Override
    public synchronized TypedRequestManager a(@NonNull h2.h_2 requestOptions) {
        return (TypedRequestManager) super.a(requestOptions);
    }

    @NonNull
    @Override
    public TypedRequestManager a(h2.g_2<Object> requestListener) {
        return (TypedRequestManager) super.a(requestListener);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Bitmap> a() {
        return (TypedRequestBuilder<Bitmap>) super.a();
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> a(@Nullable Bitmap bitmap) {
        return (TypedRequestBuilder<Drawable>) super.a(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> a(@Nullable Drawable drawable) {
        return  (TypedRequestBuilder<Drawable>) super.a(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> a(@Nullable String string) {
        return  (TypedRequestBuilder<Drawable>) super.a(string);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> a(@Nullable Uri uri) {
        return  (TypedRequestBuilder<Drawable>) super.a(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> a(@Nullable File file) {
        return  (TypedRequestBuilder<Drawable>) super.a(file);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return  (TypedRequestBuilder<Drawable>) super.a(resourceId);
    }

    @Deprecated
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> a(@Nullable URL url) {
        return  (TypedRequestBuilder<Drawable>) super.a(url);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> a(@Nullable byte[] model) {
        return  (TypedRequestBuilder<Drawable>) super.a(model);
    }

    @NonNull
    @CheckResult
    @Override
    public TypedRequestBuilder<Drawable> a(@Nullable Object model) {
        return  (TypedRequestBuilder<Drawable>) super.a(model);
    }
}
