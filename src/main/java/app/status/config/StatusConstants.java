/*
 * Shared values: a 1000 ms delay, two addresses built on AppConstants.appBaseUrl, and a feedback
 * image path with two %s slots.
 */
package app.status.config;

import app.config6.AppConstants;

import java.io.File;

public interface StatusConstants {

    int DELAY_MS = 1000;

    String ABOUT_URL = AppConstants.appBaseUrl + "/about";

    String GUIDE_URL = AppConstants.appBaseUrl + "/guides/ezcast?rom_name=%s";

    String FEEDBACK_IMAGE_PATH = "%s" + File.separator + "feedback" + File.separator + "%s.jpg";
}
