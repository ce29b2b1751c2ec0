// Stand-in for com.luck.picture.lib (PictureSelector 2.x): not served on Maven Central (JitPack only).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The selector's screen. Gallery: a list of the media files of the public Pictures and DCIM
 * folders (newest first; the first row takes a picture, or records a video, when isCamera is
 * set); a tap picks one (SINGLE) or ticks it (MULTIPLE, then "OK"). Videos are listed only when
 * their length (read from the file) is within videoMinSecond..videoMaxSecond, as the library's
 * media loader does. Camera: the device's camera app writes the picture or the video (asked for
 * at most recordVideoSecond) through a content URI of the FileProvider "<package>.provider" that
 * the manifest declares, as the library's own manifest does.
 * Each picked picture is cropped (enableCrop: the centre part of the aspect ratio, scaled to
 * cropWH) and compressed (compress) as asked, and the selection is returned as the activity
 * result (PictureSelector.obtainMultipleResult).
 */
public class PictureSelectorActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_CAMERA_FILE = "cameraFile";

    private PictureSelectionConfig config;
    private final List<File> files = new ArrayList<>();
    private File cameraFile;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config = (PictureSelectionConfig) getIntent().getSerializableExtra(PictureSelectionConfig.EXTRA_CONFIG);
        if (config == null) {
            config = new PictureSelectionConfig();
        }
        if (config.themeStyleId != 0) {
            setTheme(config.themeStyleId);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAMERA_FILE) != null) {
            cameraFile = new File(savedInstanceState.getString(STATE_CAMERA_FILE));
        }
        if (config.camera) {
            if (savedInstanceState == null) {
                startCamera();
            }
        } else {
            showGallery();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getPath());
        }
    }

    private void showGallery() {
        files.clear();
        files.addAll(findMedia());
        final boolean video = config.mimeType == PictureMimeType.ofVideo();
        final boolean cameraRow = config.cameraEntry;
        List<String> rows = new ArrayList<>();
        if (cameraRow) {
            rows.add(video ? "Record a video" : "Take a picture");
        }
        for (File file : files) {
            rows.add(file.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setPadding(32, 32, 32, 32);
        title.setTextSize(18);
        if (video) {
            title.setText(files.isEmpty() ? "No videos found" : "Choose a video");
        } else {
            title.setText(files.isEmpty() ? "No pictures found" : "Choose a picture");
        }
        root.addView(title);

        listView = new ListView(this);
        listView.setContentDescription("picture_list");
        final boolean multiple = config.selectionMode == PictureConfig.MULTIPLE;
        listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this,
                multiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (cameraRow && position == 0) {
                    listView.setItemChecked(0, false);
                    startCamera();
                } else if (!multiple) {
                    finishWith(Collections.singletonList(files.get(position - (cameraRow ? 1 : 0))));
                } else if (listView.isItemChecked(position) && listView.getCheckedItemCount() > config.maxSelectNum) {
                    // no more than maxSelectNum items
                    listView.setItemChecked(position, false);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        for (int i = 0; multiple && i < files.size(); i++) {
            if (config.selectedPaths.contains(files.get(i).getPath())) {
                listView.setItemChecked(i + (cameraRow ? 1 : 0), true);
            }
        }

        if (multiple) {
            Button done = new Button(this);
            done.setText("OK");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<File> picked = new ArrayList<>();
                    for (int i = cameraRow ? 1 : 0; i < listView.getCount(); i++) {
                        if (listView.isItemChecked(i)) {
                            picked.add(files.get(i - (cameraRow ? 1 : 0)));
                        }
                    }
                    finishWith(picked);
                }
            });
            root.addView(done);
        }
        setContentView(root);
    }

    /** The media files of the public Pictures and DCIM folders (and their subfolders), newest first. */
    private List<File> findMedia() {
        List<File> found = new ArrayList<>();
        // Walks only these two folders on the file system, unlike the library, whose loader
        // queries MediaStore and so finds indexed media wherever it is stored.
        for (String type : Arrays.asList(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM)) {
            collect(Environment.getExternalStoragePublicDirectory(type), found);
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return found;
    }

    private void collect(File dir, List<File> found) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, found);
            } else if (accepts(child.getName()) && withinLength(child)) {
                found.add(child);
            }
        }
    }

    private boolean accepts(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (config.mimeType == PictureMimeType.ofVideo()) {
            return PictureMimeType.pictureToVideo(lower) == PictureMimeType.ofVideo();
        }
        return lower.matches(".*\\.(jpg|jpeg|png|webp)$") || (config.gif && lower.endsWith(".gif"));
    }

    /** A video within videoMinSecond..videoMaxSecond (0: no limit); anything else passes. */
    private boolean withinLength(File file) {
        if (config.mimeType != PictureMimeType.ofVideo()) {
            return true;
        }
        long duration = videoDuration(file.getPath());
        return duration >= config.videoMinSecond * 1000L
                && (config.videoMaxSecond <= 0 || duration <= config.videoMaxSecond * 1000L);
    }

    /** The length of a video file in milliseconds, from its metadata (0 when unreadable). */
    private static long videoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    private void startCamera() {
        File dir = config.outputCameraPath != null
                ? new File(Environment.getExternalStorageDirectory(), config.outputCameraPath)
                : getCacheDir();
        dir.mkdirs();
        boolean video = config.mimeType == PictureMimeType.ofVideo();
        cameraFile = new File(dir, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        // the camera app writes through a content:// URI of the app's FileProvider, as the library does
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (video && config.recordVideoSecond > 0) {
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.recordVideoSecond);
        }
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, "No camera app", Toast.LENGTH_SHORT).show();
            if (config.camera) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && cameraFile != null) {
            // A camera app that ignores EXTRA_OUTPUT returns a small bitmap in "data".
            Object thumbnail = data == null ? null : data.getParcelableExtra("data");
            if (cameraFile.length() == 0 && thumbnail instanceof Bitmap) {
                try (OutputStream out = new FileOutputStream(cameraFile)) {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    cameraFile.delete();
                }
            }
            if (cameraFile.length() > 0) {
                finishWith(Collections.singletonList(cameraFile));
                return;
            }
        }
        if (config.camera) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishWith(List<File> picked) {
        ArrayList<LocalMedia> selection = new ArrayList<>();
        try {
            for (File file : picked) {
                String path = file.getPath();
                int type = PictureMimeType.pictureToVideo(path);
                long duration = type == PictureMimeType.ofVideo() ? videoDuration(path) : 0;
                LocalMedia media = new LocalMedia(path, duration, type, PictureMimeType.fileToType(path));
                boolean image = media.getMimeType() == PictureMimeType.ofImage();
                if (config.enableCrop && image && !path.toLowerCase(Locale.ROOT).endsWith(".gif")) {
                    media.setCutPath(crop(file).getPath());
                    media.setCut(true);
                }
                if (config.compress && image) {
                    String source = media.isCut() ? media.getCutPath() : path;
                    media.setCompressPath(Luban.with(this).load(source).ignoreBy(100)
                            .setTargetDir(config.compressSavePath).get().get(0).getPath());
                    media.setCompressed(true);
                }
                selection.add(media);
            }
        } catch (IOException e) {
            Toast.makeText(this, "Cannot read the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, PictureSelector.putIntentResult(selection));
        finish();
    }

    /** The centre part of the picture in the asked aspect ratio, scaled to cropWH, as a JPEG in the cache dir. */
    private File crop(File source) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cutWidth = width;
        int cutHeight = height;
        if (config.aspectRatioX > 0 && config.aspectRatioY > 0) {
            if ((long) width * config.aspectRatioY > (long) height * config.aspectRatioX) {
                cutWidth = Math.max(1, height * config.aspectRatioX / config.aspectRatioY);
            } else {
                cutHeight = Math.max(1, width * config.aspectRatioY / config.aspectRatioX);
            }
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, (width - cutWidth) / 2, (height - cutHeight) / 2, cutWidth, cutHeight);
        if (config.cropWidth > 0 && config.cropHeight > 0) {
            // Scales to exactly cropWidth by cropHeight, stretching the picture when their ratio
            // differs from the cut; the library hands these to UCrop as a maximum result size
            // instead.
            cut = Bitmap.createScaledBitmap(cut, config.cropWidth, config.cropHeight, true);
        }
        File target = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return target;
    }
}
