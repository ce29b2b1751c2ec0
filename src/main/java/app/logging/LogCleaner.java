/*
 * Reports one older log file and deletes the rest of a log directory, either directly through
 * runCleanup or on a new thread through start2 and CleanupTask. File names are sorted as strings,
 * and the last one that is not today's yyyyMMdd.log is sent to the LogReporter inside a small JSON
 * object. If the report fails, that file is kept. When the last sorted name is today's file, it is
 * neither reported nor deleted.
 */
package app.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import report.LogReporter;
import util.PathUtils;

/**
 * Holds the directory and reporter that every cleanup pass on this instance uses.
 */
public final class LogCleaner {
    /**
     * 日志目录，日志文件都存放在该目录
     */
    public File logDir = null;
    /**
     * 日志上报
     */
    public LogReporter reporter = null;

    /**
     * 创建日志清理工具
     * @param path 日志目录
     * @param rp   日志上报接口实现
     */
    public LogCleaner(String path, LogReporter rp){
        logDir = new File(path);
        reporter = rp;
    }

    /**
     * 上报最近的一个旧日志，并删除其余旧日志
     * @throws JSONException
     */
    private synchronized void cleanOldLogs() throws JSONException {
        // logDir is a public field and can be set to null after construction, hence this check.
        if(logDir == null){
            return;
        }
        if (!logDir.exists() || !logDir.isDirectory()) {
            return;
        }
        // An empty directory returns here, so the last-element lookup below has an entry to read.
        if (logDir.list().length == 0) {
            return;
        }

        List<String> logs = new ArrayList<String>();
        // 文件名和时间大小对应，因此可以直接按字母排序
        for (String file : logDir.list()) {
            logs.add(file);
        }
        Collections.sort(logs);

        // 拿到最后一个文件
        String lastName = logs.get(logs.size() - 1);
        // 需要删除的文件数
        int logsSize = logs.size();

        // 如果最后一个是当天的日志，改为上报倒数第二个，且当天的日志不删除
        SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd");
        String todayFileName = fileDateFormat.format(Calendar.getInstance().getTime()) + ".log";
        if (lastName.equals(todayFileName)) {
            // Example: with sorted names A, B and today's file, B is reported and logsSize drops
            // from 3 to 2. A successful report deletes A and B; a failed one deletes only A.
            if (logs.size() < 2) {                      // 只有当天的日志文件
                return;
            } else {
                lastName = logs.get(logs.size() - 2);
                logsSize--;
            }
        }

        // 上报日志
        boolean result = reporter.report(buildErrorJson(PathUtils.join(logDir.getAbsolutePath(), lastName)));
        // With no today file and n names, success deletes all n, including the reported file, and
        // failure deletes only the first n-1.
        if (!result) {
            logsSize--;         // 上报失败则保留该日志文件
        }

        // 清除日志文件
        for (int i = 0; i < logsSize; i++) {
            String fname = logs.get(i);
            File fileToDelete = new File(logDir, fname);
            // The result of delete() is ignored, so a file that cannot be removed stays and is
            // seen again on the next pass.
            fileToDelete.delete();
        }
    }

    /**
     * 在后台线程清理旧日志
     */
    public final void start2(){
        // Each call starts a new thread; cleanOldLogs is synchronized on the instance, so
        // overlapping runs on one cleaner execute one after another.
        CleanupTask task = new CleanupTask(this);
        Thread clearThread = new Thread(task);
        clearThread.start();
    }

    /**
     * 清理旧日志
     * @param cleaner   日志清理器
     */
    public static void runCleanup(LogCleaner cleaner) throws JSONException {
        // The checked JSONException propagates to the caller; CleanupTask catches it and writes it
        // to FileLogger.
        cleaner.cleanOldLogs();
    }

    /**
     * 构建json错误
     */
    public static String buildErrorJson(String error) {
        // Builds an object with type set to "id" and error set to the given text; any exception
        // yields an empty string instead.
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "id");
            obj.put("error", error);
            return obj.toString();
        }
        catch (Exception ex) {
            return "";
        }
    }
}
