/*
 * Format strings for course-area web page addresses; each %d is filled with String.format.
 */
package config;

import app.config6.AppConstants;

/**
 * Web pages of the course area, opened in /common/web/activity. Each has one %d.
 */
public class UrlConfig {

    /** Lesson page; %d is the lesson schedule id. */
    public static final String LESSON_DETAIL_URL = AppConstants.appBaseUrl + "/lesson/schedules/%d";

    /**
     * Holds the same string as LESSON_DETAIL_URL. For example, String.format(lessonDetailUrl, 42)
     * ends in "/lesson/schedules/42".
     */
    public static final String lessonDetailUrl = LESSON_DETAIL_URL;

    /** Course page; %d is the course id. */
    public static final String COURSE_DETAIL_URL = AppConstants.appBaseUrl + "/courses/%d";
}
