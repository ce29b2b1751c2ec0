/*
 * Builds the app's storage folder paths and wipes its caches. getInstance picks three roots once:
 * external app storage when it is mounted, internal storage otherwise. It then creates the folder
 * tree, and every path getter goes through a root getter, so the first path lookup triggers this
 * setup. clearAll runs the individual clear steps one after another, and several steps recreate a
 * .nomedia marker after emptying a folder.
 */
package app.webbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.luck.picture.lib.tools.PictureFileUtils;
import com.welvinor.module_base.utils.MyApplication;

import app.common.ui.NetworkClient;
import app.update.UpdateDownloadCallback;
import app.util.DateUtils2;
import app.util.FileUtils;
import app.util.StoragePaths;

import com.bumptech.glide.Glide;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 清除缓存，缓存目录
 */
public class CacheManager {
    /**
     * The plain name is used for the visible folder; the dotted hiddenDirName is the parent of
     * most cache folders.
     */
    public static final String appDirName = "hydrus";
    public static final String hiddenDirName = "."+appDirName;
    public static final String noMediaFileName = ".nomedia";
    public static final String databaseDirName = "database";
    public static final String okHttpDirName = "okHttp";
    public static final String imageDirName = "image";
    public static final String avatarDirName = "avatar";
    public static final String updateDirName = "update";
    public static final String resourceDirName = "resource";
    public static final String userImagesDirName = "user_images";
    public static final String feedbackDirName = "feedback";
    public static final String statusDirName = "status";
    public static final String loggerDirName = "logger";
    public static final String tempDirName = "temp";

    /**
     * For example, a root of /sdcard/ gives /sdcard/ followed by the dotted folder name and a
     * separator.
     */
    public static String getHydrusPath(){
        return getRootPath() + hiddenDirName + File.separator;
    }

    /**
     * Set only by getInstance; the three path fields are assigned there and read through
     * getRootPath, getCacheRoot and getFilesRoot.
     */
    public static CacheManager instance;
    public static String rootPath;
    public static String filesPath;
    public static String cachePath;

    /**
     * 清理临时文件目录、日志目录、资源文件目录、
     * 更新目录、yssdk目录、webview缓存、数据库、图片缓存及选择图片时生成的临时文件。
     */
    public static void clearAll(Activity activity) {
        // The steps run in this fixed order. Most catch their own exceptions, so a failure in one
        // does not skip the ones after it.
        clearAllCache(activity);
        clearWebView(activity);
        clearAppDatabase(activity);
        clearResourceDir();
        clearUpdateDir();
        clearTempDir();
        clearLoggerDir();
        clearYssdkDir();
    }

    /**
     * 清理临时文件目录
     */
    public static void clearTempDir() {
        try {
            File tempDir = new File(getTempPath());
            FileUtils.clearDirectory(tempDir);
        } catch (Exception ignored) {
        }
    }

    public static void clearYssdkDir() {
        try {
            File yssdkDir = new File(getYssdkPath());
            FileUtils.clearDirectory(yssdkDir);
        } catch (Exception ignored) {
        }
    }

    /**
     * 清理更新文件目录
     */
    public static void clearUpdateDir() {
        try {
            // Skipped entirely while an update download is running, so the file being written is
            // not deleted.
            if (UpdateDownloadCallback.isDownloading())
                return;
            File updateDir = new File(getUpdatePath());
            FileUtils.clearDirectory(updateDir);
        } catch (Exception ignored) {
        }
    }

    /**
     * 清理资源文件目录
     */
    public static void clearResourceDir() {
        try {
            File resourceDir = new File(getResourcePath());
            FileUtils.clearDirectory(resourceDir);
            // Emptying the folder also removes its .nomedia marker, so the marker is recreated to
            // keep media scanners out.
            FileUtils.ensureFile(resourceDir.getAbsolutePath(),noMediaFileName);
        } catch (Exception ignored) {
        }
    }

    /**
     * 清理日志文件目录
     */
    public static void clearLoggerDir() {
        try {
            File loggerDir = new File(getLoggerPath());
            FileUtils.clearDirectory(loggerDir);
        } catch (Exception ignored) {
        }
    }


    /**
     * Passes today's date, formatted as yyyy-MM-dd, to FileUtils.clearIfNotDated for the status
     * folder, then restores the .nomedia marker.
     */
    public static void trimStatusByDate() {
        try {
            File dir = new File(getStatusPath());
            FileUtils.clearIfNotDated(dir, DateUtils2.formatNow("yyyy-MM-dd"));
            FileUtils.ensureFile(dir.getAbsolutePath(),noMediaFileName);
        } catch (Exception e) {
        }
    }

    public static void clearStatusCache() {
        try {
            File dir = new File(getStatusPath());
            FileUtils.clearDirectory(dir);
            FileUtils.ensureFile(dir.getAbsolutePath(),noMediaFileName);
        } catch (Exception e) {
        }
    }

    /**
     * Applies the same date-based trim as trimStatusByDate to the feedback folder.
     */
    public static void trimFeedbackByDate() {
        try {
            File dir = new File(getFeedbackPath());
            FileUtils.clearIfNotDated(dir, DateUtils2.formatNow("yyyy-MM-dd"));
            FileUtils.ensureFile(dir.getAbsolutePath(),noMediaFileName);
        } catch (Exception e) {
        }
    }

    public static void clearFeedbackCache() {
        try {
            File dir = new File(getFeedbackPath());
            FileUtils.clearDirectory(dir);
            FileUtils.ensureFile(dir.getAbsolutePath(),noMediaFileName);
        } catch (Exception e) {
        }
    }

    /**
     * 清理图片缓存
     */
    public static void clearImageCache() {
        // Empties only the avatar folder; the feedback and status image folders have their own
        // clear methods.
        try {
            File dir = new File(getAvatarPath());
            FileUtils.clearDirectory(dir);
            FileUtils.ensureFile(dir.getAbsolutePath(),noMediaFileName);
        } catch (Exception e) {
        }
    }

    /**
     * 创建应用文件目录。
     */
    public static void deleteAppFiles(File cacheDir) {
        // Creates every app folder, and .nomedia markers in the avatar, resource, feedback and
        // status folders, under the chosen roots.
        FileUtils.ensureDir(getLegacyHydrusPath());
        FileUtils.ensureDir(hiddenDirName);
        FileUtils.ensureDir(getImagePath());
        FileUtils.ensureDir(getAvatarPath());
        FileUtils.ensureDir(getFeedbackPath());
        FileUtils.ensureDir(getStatusPath());
        FileUtils.ensureDir(getUserImagesPath());
        FileUtils.ensureDir(getUpdatePath());
        FileUtils.ensureDir(getTempPath());
        FileUtils.ensureDir(getResourcePath());
        FileUtils.ensureDir(getLoggerPath());
        FileUtils.ensureFile(getAvatarPath(),noMediaFileName);
        FileUtils.ensureFile(getResourcePath(),noMediaFileName);
        FileUtils.ensureFile(getFeedbackPath(),noMediaFileName);
        FileUtils.ensureFile(getStatusPath(),noMediaFileName);
        // These two folders go under the passed cache directory, which matches getDatabasePath and
        // getOkHttpPath as long as the storage state has not changed.
        FileUtils.ensureDir(cacheDir + File.separator + databaseDirName);
        FileUtils.ensureDir(cacheDir + File.separator + okHttpDirName);
    }

    /**
     * 清理磁盘缓存、内存缓存、临时文件
     */
    public static void clearAllCache(Activity activity) {
        // Glide's memory clear is posted to the UI thread because Glide requires that, while both
        // disk clears run on the calling thread; Glide's disk clear must not run on the main
        // thread, so this method belongs on a background thread.
        ImageLoader.getInstance().clearMemoryCache();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(activity).clearMemory();
            }
        });
        ImageLoader.getInstance().clearDiskCache();
        Glide.get(activity).clearDiskCache();
        clearImageCache();
        clearFeedbackCache();
        clearStatusCache();
        try {
            // Removes the picture selector's cache files last, ignoring any errors.
            PictureFileUtils.deleteExternalCacheDirFile(activity);
            PictureFileUtils.deleteCacheDirFile(activity);
        } catch (Exception e) {
        }
    }

    /**
     * Empties the cache directory of the client built by NetworkClient.createClient; any failure,
     * such as a client with no cache, is ignored.
     */
    public static void clearAppDatabase(Context context) {
        try {
            File dir = NetworkClient.createClient(context).cache().directory();
            FileUtils.clearDirectory(dir);
        } catch (Exception ignored) {
        }
    }

    /**
     * 清理WebView缓存数据
     */
    public static void clearWebView(final Context context) {
        try {
            // Deletes the two web view database files by name; deleteDatabase just returns false
            // when a file is absent.
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A WebView has to be created and used on the main thread, so a throwaway instance is
        // posted there to clear the shared cache, form data and SSL choices, and is then
        // destroyed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    WebView webView = new WebView(context);
                    webView.clearCache(true);
                    webView.clearFormData();
                    webView.clearSslPreferences();
                    webView.removeAllViews();
                    webView.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // Also empties the database folder under the cache base path.
            File databaseDir = new File(getDatabasePath(context));
            FileUtils.clearDirectory(databaseDir);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }



    /**
     * Uses the external cache when storage is mounted and the internal cache otherwise, always
     * ending in a separator so folder names can be appended.
     */
    public static String getCacheBasePath(Context context) {
        return StoragePaths.isExternalStorageMounted() ?
                context.getExternalCacheDir().getPath() + File.separator :
                context.getCacheDir().getPath() + File.separator;
    }

    public static String getOkHttpPath(Context context) {
        return getCacheBasePath(context) + okHttpDirName + File.separator;
    }

    public static String getDatabasePath(Context context) {
        return getCacheBasePath(context) + databaseDirName + File.separator;
    }

    /**
     * If getExternalFilesDir returns null here, the call throws; clearYssdkDir catches that and
     * does nothing.
     */
    public static String getYssdkPath() {
        return MyApplication.getInstance().getApplicationContext().getExternalFilesDir("yssdk").getAbsolutePath() + File.separator;
    }

    /**
     * The avatar, feedback, status and temp folders sit under the cache root, the image, logger
     * and resource folders under the root path, and the update folder under the files root.
     */
    public static String getAvatarPath() {
        return getCacheRoot() + hiddenDirName + File.separator + imageDirName + File.separator + avatarDirName + File.separator;
    }

    public static String getFeedbackPath() {
        return getCacheRoot() + hiddenDirName + File.separator + imageDirName + File.separator + feedbackDirName + File.separator;
    }

    public static String getStatusPath() {
        return getCacheRoot() + hiddenDirName + File.separator + imageDirName + File.separator + statusDirName + File.separator;
    }

    /**
     * The visible folder without the dot, created next to the hidden one.
     */
    public static String getLegacyHydrusPath() {
        return getRootPath() + appDirName + File.separator;
    }

    public static String getImagePath() {
        return getRootPath() + hiddenDirName + File.separator + imageDirName + File.separator;
    }

    public static String getLoggerPath() {
        return getRootPath() + hiddenDirName + File.separator + loggerDirName + File.separator;
    }

    public static String getResourcePath() {
        return getRootPath() + hiddenDirName + File.separator + resourceDirName + File.separator;
    }

    public static String getTempPath() {
        return getCacheRoot() + hiddenDirName + File.separator + tempDirName + File.separator;
    }

    public static String getUpdatePath() {
        return getFilesRoot() + hiddenDirName + File.separator + updateDirName + File.separator;
    }

    public static String getUserImagesPath() {
        return getRootPath() + appDirName + File.separator + userImagesDirName + File.separator;
    }

    public static String getFilesHydrusPath() {
        return getFilesRoot() + hiddenDirName + File.separator;
    }

    /**
     * Calls getInstance only so the roots are set before the field is read.
     */
    public static String getRootPath() {
        getInstance();
        return rootPath;
    }

    public static String getCacheRoot() {
        getInstance();
        return cachePath;
    }

    public static String getFilesRoot() {
        getInstance();
        return filesPath;
    }

    /**
     * Double-checked creation under the class lock, with roots filled only while any of them is
     * still null. On external storage the root is the storage root, and the files and cache paths
     * use app external folders, falling back to the root when those are unavailable.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                    Context context = MyApplication.getInstance().getApplicationContext();
                    if (StoragePaths.isExternalStorageMounted()) {
                        if(rootPath == null || filesPath == null || cachePath == null){
                            rootPath = StoragePaths.getExternalStorageRoot();
                            try {
                                filesPath = context.getExternalFilesDir("app").getAbsolutePath() + File.separator;
                            } catch (NullPointerException ignore) {
                                filesPath = rootPath;
                            }
                            try {
                                cachePath = context.getExternalCacheDir().getAbsolutePath() + File.separator;
                            } catch (Exception ignore) {
                                cachePath = rootPath;
                            }
                            // Runs inside the lock after instance is set, so the getters it calls
                            // see a non-null instance and return at once instead of recursing.
                            deleteAppFiles(context.getExternalCacheDir());
                        }
                    } else {
                        if(rootPath == null || filesPath == null || cachePath == null){
                            filesPath = context.getFilesDir().getAbsolutePath() + File.separator;
                            cachePath = context.getCacheDir().getAbsolutePath() + File.separator;
                            // Without external storage the root and the files path are the same,
                            // so root-based and files-based folders share one parent.
                            rootPath = filesPath;
                            deleteAppFiles(context.getCacheDir());
                        }
                    }
                }
            }
        }
        return instance;
    }
}
