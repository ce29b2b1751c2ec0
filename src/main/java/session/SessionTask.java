/*
 * Start and stop hooks for work tied to a room stay.
 */
package session;

/** A task that runs while the user is in a room. */
public interface SessionTask {
    void start();

    void stop();
}
