/*
 * Registers the app's Glide module, which keeps the superclass options and changes only the log
 * level.
 */
package com.welvinor.module_base.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context,builder);

        // The value is an android.util.Log priority, and 2 is Log.VERBOSE.
        builder.setLogLevel(2);
    }




}
