/*
 * Sets up third-party SDKs and the feature modules when the process starts. onCreate first stores
 * the static instance and initializes the activity stack, analytics and the refresh-layout
 * defaults. It then runs init on each module class named in moduleApplicationClasses. Last, it
 * starts one background thread that sets up logging, crash reporting, the patch query, push
 * settings, the image loader and each module's initAsync, in that order. instance must be set
 * before that thread starts, because initPush and configureImageLoader read it.
 */
package com.welvinor.module_base.utils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.taobao.sophix.SophixManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.welvinor.module_base.R;
import com.welvinor.module_base.view.CustomClassicsHeader;

import download.TimeoutImageDownloader;

import java.util.ArrayList;
import java.util.List;

import app.init.AppInitializer;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import stack.ActivityStack;

@SuppressLint("Registered")
public class MyApplication extends Application {

  /**
   * Null until onCreate runs, and set once per process there.
   */
  public static MyApplication instance;

  public Runnable initTask = new Runnable() {
    @Override
    public void run() {
      // Lowers this thread's priority so the slow SDK setup competes less with the main thread.
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      runInitLogger(MyApplication.this);
      runInitPlaceholder(MyApplication.this);
      runInitBugly(MyApplication.this);
      runInitSophix(MyApplication.this);
      runInitPush(MyApplication.this);
      initImageLoaderEntry(getApplicationContext());
      runInitAsyncModules(MyApplication.this);
    }
  };

  /**
   * These static wrappers each only forward to the matching private init method on the given
   * application.
   */
  public static void runInitLogger(MyApplication application) {
    application.initLogger();
  }

  public static void runInitPlaceholder(MyApplication application) {
    application.initPlaceholder();
  }

  public static void runInitBugly(MyApplication application) {
    application.initBugly();
  }

  public static void runInitSophix(MyApplication application) {
    application.initSophix();
  }

  public static void runInitPush(MyApplication application) {
    application.initPush();
  }

  public static void runInitAsyncModules(MyApplication application) {
    application.initModulesAsync();
  }

  /**
   * Looked up by name at runtime, so a module missing from the build only prints a stack trace.
   * Each class needs a public no-argument constructor, and a class that is not an AppInitializer
   * is created and then ignored.
   */
  public static final String[] moduleApplicationClasses = new String[] {
      "com.welvinor.module_common.utils.ModuleApplication",
      "com.welvinor.module_class_room.utils.ModuleApplication",
  };

  public static MyApplication getInstance() {
    return instance;
  }

  /**
   * Runs synchronously on the main thread. It creates a fresh instance per class, separate from
   * the one initModulesAsync creates, so init and initAsync never share an object.
   */
  private void initModules() {
    for (String clsName : moduleApplicationClasses) {
      try {
        Class<?> clazz = Class.forName(clsName);
        Object object = clazz.newInstance();
        if (object instanceof AppInitializer) {
          AppInitializer app = (AppInitializer) object;
          app.init(this);
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs on the background thread from initTask, after the synchronous init of every module has
   * already finished in onCreate.
   */
  private void initModulesAsync() {
    for (String clsName : moduleApplicationClasses) {
      try {
        Class<?> clazz = Class.forName(clsName);
        Object object = clazz.newInstance();
        if (object instanceof AppInitializer) {
          AppInitializer app = (AppInitializer) object;
          app.initAsync(this);
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    ActivityStack.getInstance().init(getApplicationContext());
    initUmeng();
    initSmartRefresh();
    initModules();
    // Started last, so everything set up above is ready before any background initialization runs.
    startThread(initTask);
  }

  public static void initImageLoaderEntry(Context ctx) {
    configureImageLoader(ctx);
  }

  private void initPlaceholder() {
  }
  private void initPush() {
    // Uses the static instance, which onCreate set before starting this thread.
    PushAgent pushAgent = PushAgent.getInstance(instance);
    pushAgent.setNoDisturbMode(0, 0, 0, 0);
    pushAgent.setMuteDurationSeconds(0);
    pushAgent.setDisplayNotificationNumber(0);
  }

  private void initBugly() {
    ApplicationInfo applicationInfo;
    try {
      // Reads BUGLY_APPID and UMENG_CHANNEL from manifest meta-data. Any exception, including a
      // missing meta-data bundle, is swallowed, and crash reporting then stays uninitialized.
      applicationInfo = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(),PackageManager.GET_META_DATA);
      String appId = applicationInfo.metaData.getString("BUGLY_APPID");
      String channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
      BuglyStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
      strategy.setAppChannel(channel);
      Bugly.init(getApplicationContext(), appId, false, strategy);
      CrashReport.setIsDevelopmentDevice(getApplicationContext(),false);
    } catch (Exception e) {
    }

  }

  private void initLogger() {
    PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
            .tag("Hydrus_android")
            .methodCount(2)
            .methodOffset(2).build();
    // isLoggable always returns false, so this adapter drops every log line even though the format
    // is configured.
    Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {

      @Override
      public boolean isLoggable(int priority, String tag) {
        return false;
      }

    });
  }

  /**
   * Sets process-wide default header and footer factories. Each SmartRefreshLayout built
   * afterwards gets a CustomClassicsHeader and a theme-colored ball footer.
   */
  private void initSmartRefresh() {
    SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {

      @Override
      public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
        return new CustomClassicsHeader(context);
      }
    });

    SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {

      @Override
      public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
        // The normal, animating and accent colors all use the same theme color.
        BallPulseFooter footer = new BallPulseFooter(context);
        footer.setNormalColor(ContextCompat.getColor(context,R.color.theme_color));
        footer.setAnimatingColor(ContextCompat.getColor(context,R.color.theme_color));
        footer.setAccentColor(ContextCompat.getColor(context,R.color.theme_color));

        return footer;
      }

    });
  }

  private void initSophix() {
    List<String> tags = new ArrayList<>();
    tags.add("141");
    // Tags are set before the query so the patch query carries them.
    SophixManager.getInstance().setTags(tags);
    SophixManager.getInstance().queryAndLoadNewPatch();
  }

  private void initUmeng() {
    // The null argument leaves the push secret unset.
    UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
    UMConfigure.setLogEnabled(false);
    UMConfigure.setEncryptEnabled(true);
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    UMConfigure.setProcessEvent(true);
  }

  private void startThread(Runnable task) {
    new Thread(task).start();
  }


  /**
   * The disk cache is 500 * 1024 * 1024 = 524,288,000 bytes. LIFO starts the newest requests
   * first. The downloader timeouts are 5,000 and 20,000. instance must already be set, which holds
   * because onCreate sets it before starting initTask.
   */
  public static void configureImageLoader(Context context) {
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .diskCacheSize(500 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
        .imageDownloader(new TimeoutImageDownloader(instance.getApplicationContext(),5 * 1000,20 * 1000))
        .build();
    ImageLoader.getInstance().init(config);
  }

}
