// Stand-in for com.luck.picture.lib (PictureSelector 2.x): not served on Maven Central (JitPack only).
package com.luck.picture.lib.config;

import java.io.Serializable;

/**
 * The options of one selection, handed to PictureSelectorActivity in its intent.
 */
public class PictureSelectionConfig implements Serializable {

    public static final String EXTRA_CONFIG = "PictureSelectorConfig";

    public int mimeType = PictureMimeType.ofImage();
    /** Open the camera rather than the gallery. */
    public boolean camera;
    public int themeStyleId;
    public int selectionMode = PictureConfig.MULTIPLE;
    public int imageSpanCount = 4;
    public boolean previewImage;
    public boolean previewVideo;
    public boolean previewAudio;
    public boolean cameraEntry = true;
    public boolean zoomAnim;
    public float sizeMultiplier = 1f;
    public String outputCameraPath;
    public boolean compress;
    public String compressSavePath;
    public boolean enableCrop;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean hideBottomControls;
    public boolean freeStyleCropEnabled;
    public boolean circleDimmedLayer;
    public boolean showCropFrame = true;
    public boolean showCropGrid = true;
    public boolean rotateEnabled = true;
    public boolean scaleEnabled = true;
    public boolean dragFrame = true;
    public int cropWidth;
    public int cropHeight;
    public boolean gif;
    public boolean clickSound;
    /** Most items a multiple selection may hold. */
    public int maxSelectNum = 9;
    public int minSelectNum;
    /** Paths of the items shown as selected when the gallery opens. */
    public java.util.ArrayList<String> selectedPaths = new java.util.ArrayList<>();
    public boolean previewEggs;
    public int videoMinSecond;
    public int videoMaxSecond;
    public int recordVideoSecond;
}
