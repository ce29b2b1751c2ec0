package network;

/**
 * The app's call type for its Retrofit services.
 */
public class NetworkTask {

    /**
     * A pending request; cancel stops it.
     */
    public interface Callback<T> {

        void cancel();
    }
}
