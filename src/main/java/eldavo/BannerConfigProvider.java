package eldavo;

/**
 * <p>The BannerConfigProvider is used to provide Banner configuration for activity.
 * If the activity didn't implement this interface, the default configuration will be used.</p>
 */
public interface BannerConfigProvider {
    /**
     * Called for every created activity that implements this. The result is dereferenced, so it
     * must not be null.
     */
    BannerConfig getBannerConfig();
}
