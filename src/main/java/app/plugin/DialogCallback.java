/*
 * One method, handed the id of whatever item the user picked.
 */
package app.plugin;

/**
 * Receives the id chosen in a picker dialog.
 */
public interface DialogCallback {

    void onSelected(long id);
}
