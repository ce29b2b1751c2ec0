// Stand-in for com.luck.picture.lib (PictureSelector 2.x): not served on Maven Central (JitPack only).
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureSelectionConfig;

/**
 * The options of one selection, set in a chain and ended by forResult. Options of the real
 * selector's own screens (grid, preview, sounds, crop gestures) are accepted and kept, but the
 * stand-in's screen is a plain list.
 */
public class PictureSelectionModel {

    private final PictureSelector selector;
    private final PictureSelectionConfig config = new PictureSelectionConfig();

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        config.mimeType = mimeType;
        config.camera = camera;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        config.themeStyleId = themeStyleId;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        config.imageSpanCount = imageSpanCount;
        return this;
    }

    /** PictureConfig.SINGLE or MULTIPLE. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        config.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        config.previewImage = enable;
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        config.previewVideo = enable;
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        config.previewAudio = enable;
        return this;
    }

    /** Whether the gallery also offers to take a picture. */
    public PictureSelectionModel isCamera(boolean isCamera) {
        config.cameraEntry = isCamera;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        config.zoomAnim = zoomAnim;
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float sizeMultiplier) {
        config.sizeMultiplier = sizeMultiplier;
        return this;
    }

    /** Where the camera writes, relative to the external storage root ("/DCIM/Camera"). */
    public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
        config.outputCameraPath = outputCameraPath;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        config.compress = compress;
        return this;
    }

    public PictureSelectionModel compressSavePath(String path) {
        config.compressSavePath = path;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        // No crop screen is shown here: finishWith in PictureSelectorActivity cuts each picked
        // picture to its centre part on its own, where the library opens a UCrop-based screen for
        // the user to frame the crop.
        config.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        config.aspectRatioX = x;
        config.aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        config.hideBottomControls = hide;
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        config.freeStyleCropEnabled = enabled;
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        config.circleDimmedLayer = circle;
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        config.showCropFrame = show;
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        config.showCropGrid = show;
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enabled) {
        config.rotateEnabled = enabled;
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enabled) {
        config.scaleEnabled = enabled;
        return this;
    }

    public PictureSelectionModel isDragFrame(boolean drag) {
        config.dragFrame = drag;
        return this;
    }

    /** Size of the cropped picture in pixels (0: as cut). */
    public PictureSelectionModel cropWH(int width, int height) {
        config.cropWidth = width;
        config.cropHeight = height;
        return this;
    }

    public PictureSelectionModel isGif(boolean gif) {
        config.gif = gif;
        return this;
    }

    public PictureSelectionModel openClickSound(boolean sound) {
        config.clickSound = sound;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        config.maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        // The minimum is kept but not enforced: the stub's OK button returns any number of ticked
        // items, while the library's selector refuses to finish below the minimum.
        config.minSelectNum = min;
        return this;
    }

    /** Shows these items as already selected. */
    public PictureSelectionModel selectionMedia(java.util.List<com.luck.picture.lib.entity.LocalMedia> medias) {
        config.selectedPaths.clear();
        if (medias != null) {
            for (com.luck.picture.lib.entity.LocalMedia media : medias) {
                config.selectedPaths.add(media.getPath());
            }
        }
        return this;
    }

    public PictureSelectionModel previewEggs(boolean enable) {
        config.previewEggs = enable;
        return this;
    }

    public PictureSelectionModel videoMinSecond(int seconds) {
        config.videoMinSecond = seconds;
        return this;
    }

    public PictureSelectionModel videoMaxSecond(int seconds) {
        config.videoMaxSecond = seconds;
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        config.recordVideoSecond = seconds;
        return this;
    }

    /** Starts the selector; its result comes to onActivityResult with that request code. */
    public void forResult(int requestCode) {
        // The options reach the activity as a serialized intent extra, a copy per call; the
        // library keeps them in a shared PictureSelectionConfig instance that its activity reads.
        Intent intent = new Intent(selector.activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectionConfig.EXTRA_CONFIG, config);
        selector.activity.startActivityForResult(intent, requestCode);
    }
}
