/*
 * Glide ResourceDecoder that accepts every File source and wraps it unchanged in a FileResource,
 * ignoring the requested width, height and options.
 */
package b2;

import android.support.annotation.NonNull;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

public class a_2 implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> decode(@NonNull File source, int width, int height, @NonNull Options options) {
        return new FileResource(source);
    }

    @Override
    public boolean handles(@NonNull File source, @NonNull Options options) {
        // Returning true claims every file, whatever its content.
        return true;
    }
}
