/*
 * Mutable holder for the debug banner's side, text colour, background colour and label, with
 * defaults of END, red text on white and "DEBUG". BannerManager reads it through the getters each
 * time it builds a banner.
 */
package eldavo;

public class BannerConfig {

    public BannerGravity position = BannerGravity.END;

    /**
     * The colour defaults are resource ids from android.R.color, not packed colour values.
     */
    public int textColor = android.R.color.holo_red_dark;

    public int backgroundColor = android.R.color.white;

    public String label = "DEBUG";

    /**
     * debug banner set gravity
     */
    public void setPosition(BannerGravity position) {
        this.position = position;
    }

    public BannerGravity getPosition() {
        return this.position;
    }

    public String getLabel() {
        return this.label;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    /**
     * banner background color
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * debug banner color
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * debug banner txt
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Keeps every field at its default.
     */
    public BannerConfig() {

    }

    public BannerConfig(BannerGravity position, int textColor, int backgroundColor, String label) {
        this.position = position;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.label = label;
    }
}
