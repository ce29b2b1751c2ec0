/*
 * Runnable that performs one LogCleaner cleanup pass on the thread that executes it, and writes
 * any Exception to FileLogger instead of letting it end that thread.
 */
package app.logging;

/**
 * 在线程中执行日志清理
 */
public final class CleanupTask implements Runnable {
    /**
     * 当前日志清理器
     */
    public final LogCleaner cleaner;

    /**
     * @param cl    当前日志清理器
     */
    public CleanupTask(LogCleaner cl){
        cleaner = cl;
    }

    @Override
    public final void run(){
        try {
            LogCleaner.runCleanup(cleaner);
        }
        catch (Exception e) {
            FileLogger.logThrowable(e);
        }
        return;
    }
}
