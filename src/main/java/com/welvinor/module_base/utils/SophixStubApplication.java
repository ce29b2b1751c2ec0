/*
 * Stub application that prepares hot patching before the real application starts. The SophixEntry
 * annotation names MyApplication as the real application. attachBaseContext installs MultiDex
 * first, then initializes SophixManager with a version string built from the package info.
 * MyApplication.initSophix later queries patches against that version.
 */
package com.welvinor.module_base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.support.multidex.MultiDex;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixStubApplication extends SophixApplication {

  public final String tag = "SophixStubApplication";

  @SophixEntry(MyApplication.class)
  @Keep
  public static class RealApplicationStub {}

  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
    initPatchManager();
  }

  private void initPatchManager() {
    // Fallbacks in case the package lookup fails, which gives the version "0.0.1_0".
    String versionName = "0.0.1";
    int currentVersionNumber = 0;
    try {
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
      versionName = pInfo.versionName;
      currentVersionNumber = pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // The version joins name and code with an underscore, so a name of 1.2 with code 12 becomes
    // "1.2_12".
    SophixManager.getInstance().setContext(this)
        .setAppVersion(versionName + "_" + currentVersionNumber)
        .setPatchLoadStatusStub(new PatchLoadStatusListener() {
          // Load results are ignored, so a failed patch produces no callback action.
          @Override
          public void onLoad(int mode,int code,String info,int handlePatchVersion) {
          }
        }).initialize();
  }

}
