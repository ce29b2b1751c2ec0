package app.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's own request options type (Glide's generated GlideOptions): TypedRequestManager keeps
 * its default options in this type.
 */
public final class TypedRequestOptions extends RequestOptions implements Cloneable {
}
