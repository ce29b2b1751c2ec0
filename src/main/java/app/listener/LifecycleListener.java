/*
 * Joins the start and completion callbacks into one type without adding any methods.
 */
package app.listener;

public interface LifecycleListener extends StartListener, CompleteListener {



}
