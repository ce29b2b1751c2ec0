/*
 * Lets code drive a progress display without knowing its view class.
 */
package progress;

/**
 * A view showing progress out of a maximum.
 */
public interface ProgressView {

    int getProgress();

    void setMax(int max);

    void setProgress(int progress);
}
