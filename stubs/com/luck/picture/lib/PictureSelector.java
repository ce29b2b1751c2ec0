// Stand-in for com.luck.picture.lib (PictureSelector 2.x): not served on Maven Central (JitPack only).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the picture selector: create(activity).openGallery(..)/openCamera(..) ... forResult(code)
 * starts PictureSelectorActivity for a result whose data carries the selection
 * (obtainMultipleResult).
 */
public final class PictureSelector {

    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only an Activity can start the selector here; the library also has create(Fragment), which
     * delivers the result to the fragment.
     */
    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Picks existing files of that kind (PictureMimeType). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    /** Takes a new picture with the camera app. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    /** Plays a video file in the device's player. */
    public void externalPictureVideo(String path) {
        play(path, "video/*");
    }

    /** Plays an audio file in the device's player. */
    public void externalPictureAudio(String path) {
        play(path, "audio/*");
    }

    private void play(String path, String type) {
        // Opens whatever player the device offers through ACTION_VIEW on a file URI, unlike the
        // library, whose externalPictureVideo and externalPictureAudio start its own play screens;
        // when no app takes the intent, nothing happens.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), type);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
            // no player
        }
    }

    /** The selection carried by the result data, or an empty list. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null) {
            Serializable result = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            if (result instanceof List) {
                return (List<LocalMedia>) result;
            }
        }
        return new ArrayList<>();
    }

    /** Result data carrying that selection. */
    public static Intent putIntentResult(List<LocalMedia> selection) {
        return new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(selection));
    }
}
