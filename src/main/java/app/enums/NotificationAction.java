/*
 * Camel-case constants kept exactly as sent, so renaming one changes which text it matches.
 */
package app.enums;

/**
 * Values of a push message field; the names are the wire values.
 */
public enum NotificationAction {
    showCourseDemo, showWebView
}
