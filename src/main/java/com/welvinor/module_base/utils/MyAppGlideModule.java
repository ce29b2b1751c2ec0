package com.welvinor.module_base.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import f2.a_2;

import i1.f_2;

import j1.c_2;

@c_2
public class MyAppGlideModule extends a_2 {

    @Override
    public void a(@NonNull Context context, @NonNull f_2 builder) {
        // The superclass setup runs first, so the call below comes after it.
        super.a(context,builder);

        builder.a(2);
    }




}
