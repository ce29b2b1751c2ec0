// Stand-in for org.lzh.framework.updatepluginlib (UpdatePlugin 2.x): not served on Maven Central (JitPack only).
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.lzh.framework.updatepluginlib.business.DownloadWorker;
import org.lzh.framework.updatepluginlib.business.UpdateWorker;
import org.lzh.framework.updatepluginlib.callback.UpdateCheckCB;
import org.lzh.framework.updatepluginlib.callback.UpdateDownloadCB;
import org.lzh.framework.updatepluginlib.creator.ApkFileCreator;
import org.lzh.framework.updatepluginlib.creator.DialogCreator;
import org.lzh.framework.updatepluginlib.creator.DownloadCreator;
import org.lzh.framework.updatepluginlib.creator.FileChecker;
import org.lzh.framework.updatepluginlib.creator.InstallCreator;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateChecker;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;
import org.lzh.framework.updatepluginlib.util.ActivityManager;
import org.lzh.framework.updatepluginlib.util.SafeDialogOper;
import org.lzh.framework.updatepluginlib.util.UpdatePreference;

/**
 * One update run: check worker → parser → checker → strategy → update dialog → download worker →
 * APK file → install dialog or install strategy. What is not set here comes from UpdateConfig.
 * Callbacks and dialogs run on the main thread; the workers on their own threads.
 */
public class UpdateBuilder {

    private static volatile boolean running;

    private final Handler main = new Handler(Looper.getMainLooper());
    private UpdateCheckCB checkCB;
    private UpdateChecker updateChecker;
    private UpdateStrategy strategy;
    private DialogCreator updateDialogCreator;
    private UpdateDownloadCB downloadCB;

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public UpdateBuilder checkCB(UpdateCheckCB checkCB) {
        this.checkCB = checkCB;
        return this;
    }

    public UpdateBuilder updateChecker(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
        return this;
    }

    public UpdateBuilder strategy(UpdateStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    public UpdateBuilder updateDialogCreator(DialogCreator updateDialogCreator) {
        this.updateDialogCreator = updateDialogCreator;
        return this;
    }

    public ApkFileCreator getFileCreator() {
        ApkFileCreator creator = UpdateConfig.getConfig().fileCreator;
        if (creator != null) {
            return creator;
        }
        return new ApkFileCreator() {
            @Override
            public File create(Update update) {
                File dir = new File(ActivityManager.get().getApplicationContext().getCacheDir(), "update");
                dir.mkdirs();
                return new File(dir, "update_" + update.getVersionName() + ".apk");
            }
        };
    }

    public FileChecker getFileChecker() {
        return new FileChecker();
    }

    /** Starts the check (call on the main thread). */
    public void check() {
        final UpdateCheckCB cb = checkCB();
        if (cb != null) {
            cb.onCheckStart();
        }
        if (running) {
            checkFailed(new IllegalStateException("Already have a update task running"));
            return;
        }
        UpdateConfig config = UpdateConfig.getConfig();
        // In this stub, a run with no check worker set fails here as a check error, since
        // UpdateConfig gives no default; the library falls back to its own built-in check worker.
        if (config.checkWorker == null || config.jsonParser == null) {
            checkFailed(new IllegalStateException("No update check worker or parser is configured"));
            return;
        }
        UpdateWorker worker;
        try {
            worker = config.checkWorker.newInstance();
        } catch (Exception e) {
            checkFailed(e);
            return;
        }
        running = true;
        worker.setBuilder(this);
        new Thread(worker, "update-check").start();
    }

    /** The worker's answer (any thread): parse, compare, then offer it on the main thread. */
    public void checkAnswered(String response) {
        try {
            final Update update = UpdateConfig.getConfig().jsonParser.parse(response);
            UpdateChecker checker = updateChecker != null ? updateChecker : UpdateConfig.getConfig().updateChecker;
            boolean newer = checker != null ? checker.check(update)
                    : update.getVersionCode() > versionCode();
            if (!newer) {
                running = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (checkCB() != null) {
                            checkCB().noUpdate();
                        }
                    }
                });
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    offer(update);
                }
            });
        } catch (Throwable t) {
            checkFailed(t);
        }
    }

    public void checkFailed(final Throwable t) {
        running = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (checkCB() != null) {
                    checkCB().onCheckError(t);
                }
            }
        });
    }

    private void offer(Update update) {
        if (checkCB() != null) {
            checkCB().hasUpdate(update);
        }
        DialogCreator creator = updateDialogCreator != null ? updateDialogCreator : UpdateConfig.getConfig().updateDialogCreator;
        Activity activity = ActivityManager.get().topActivity();
        if (strategy().isShowUpdateDialog(update) && creator != null && activity != null) {
            creator.setBuilder(this);
            Dialog dialog = creator.create(update, activity);
            if (dialog != null) {
                SafeDialogOper.safeShowDialog(dialog);
                return;
            }
        }
        download(update);
    }

    public void userCancel() {
        running = false;
        if (checkCB() != null) {
            checkCB().onUserCancel();
        }
    }

    public void userIgnore(Update update) {
        running = false;
        UpdatePreference.saveIgnoreVersion(update.getVersionCode());
        if (checkCB() != null) {
            checkCB().onCheckIgnore(update);
        }
    }

    /** Downloads the update's APK unless its file is already complete. */
    public void download(Update update) {
        File file = getFileCreator().create(update);
        if (file != null && getFileChecker().checkForDownload(update, file.getAbsolutePath())) {
            downloadComplete(update, file);
            return;
        }
        DownloadCreator creator = UpdateConfig.getConfig().downloadDialogCreator;
        Activity activity = ActivityManager.get().topActivity();
        if (strategy().isShowDownloadDialog() && creator != null && activity != null) {
            downloadCB = creator.create(update, activity);
        }
        if (UpdateConfig.getConfig().downloadWorker == null || file == null) {
            downloadFailed(new IllegalStateException("No download worker or APK file"));
            return;
        }
        DownloadWorker worker;
        try {
            worker = UpdateConfig.getConfig().downloadWorker.newInstance();
        } catch (Exception e) {
            downloadFailed(e);
            return;
        }
        worker.setUp(this, update, file);
        new Thread(worker, "update-download").start();
    }

    public void downloadStarted() {
        post(new Runnable() {
            @Override
            public void run() {
                for (UpdateDownloadCB cb : downloadCBs()) {
                    cb.onDownloadStart();
                }
            }
        });
    }

    public void downloadProgress(final long current, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                for (UpdateDownloadCB cb : downloadCBs()) {
                    cb.onDownloadProgress(current, total);
                }
            }
        });
    }

    public void downloadFailed(final Throwable t) {
        running = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (UpdateDownloadCB cb : downloadCBs()) {
                    cb.onDownloadError(t);
                }
            }
        });
    }

    public void downloadComplete(final Update update, final File file) {
        running = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (UpdateDownloadCB cb : downloadCBs()) {
                    cb.onDownloadComplete(file);
                }
                InstallCreator creator = UpdateConfig.getConfig().installDialogCreator;
                Activity activity = ActivityManager.get().topActivity();
                if (!strategy().isAutoInstall() && creator != null && activity != null) {
                    creator.setBuilder(UpdateBuilder.this, update);
                    Dialog dialog = creator.create(update, file.getAbsolutePath(), activity);
                    if (dialog != null) {
                        SafeDialogOper.safeShowDialog(dialog);
                        return;
                    }
                }
                install(update, file.getAbsolutePath());
            }
        });
    }

    /** Hands the APK to the configured install strategy, or straight to the system installer. */
    public void install(Update update, String path) {
        Context context = ActivityManager.get().topActivity();
        if (context == null) {
            context = ActivityManager.get().getApplicationContext();
        }
        if (UpdateConfig.getConfig().installStrategy != null) {
            UpdateConfig.getConfig().installStrategy.install(context, path, update);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private UpdateCheckCB checkCB() {
        return checkCB != null ? checkCB : UpdateConfig.getConfig().checkCB;
    }

    private UpdateStrategy strategy() {
        if (strategy != null) {
            return strategy;
        }
        if (UpdateConfig.getConfig().strategy != null) {
            return UpdateConfig.getConfig().strategy;
        }
        return new UpdateStrategy() {
            @Override
            public boolean isShowUpdateDialog(Update update) {
                return true;
            }

            @Override
            public boolean isShowDownloadDialog() {
                return true;
            }

            @Override
            public boolean isAutoInstall() {
                return true;
            }
        };
    }

    private java.util.List<UpdateDownloadCB> downloadCBs() {
        java.util.List<UpdateDownloadCB> list = new java.util.ArrayList<>();
        if (UpdateConfig.getConfig().downloadCB != null) {
            list.add(UpdateConfig.getConfig().downloadCB);
        }
        if (downloadCB != null) {
            list.add(downloadCB);
        }
        return list;
    }

    private int versionCode() {
        try {
            Context context = ActivityManager.get().getApplicationContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }
}
