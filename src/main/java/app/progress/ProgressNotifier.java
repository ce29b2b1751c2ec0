/*
 * Implementations receive the cumulative byte count, the expected total and an end flag.
 */
package app.progress;

/**
 * Told how much of a response body has been read.
 */
public interface ProgressNotifier {

    void onProgress(long hasSize, long totalSize, boolean done);
}
