/*
 * A single-method callback that takes the join's int result code.
 */
package listener;

/**
 * The result of a join: 0 for joined, else the error code to show.
 */
public interface RoomErrorListener {

    void onError(int errorcode);
}
