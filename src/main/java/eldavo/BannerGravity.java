package eldavo;

/**
 * Side the banner is placed on, passed to EldaVoView.setBannerGravity.
 */
public enum BannerGravity {

    START, END
}
