/*
 * Decides a message body's length by asking a wrapped strategy and refusing the identity encoding
 * result. Callers therefore get either a byte count or whatever other marker the delegate returns.
 */
package app.http.transfer;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.ProtocolException;

import cz.msebera.android.httpclient.HttpMessage;
import cz.msebera.android.httpclient.annotation.Immutable;
import cz.msebera.android.httpclient.entity.ContentLengthStrategy;
import cz.msebera.android.httpclient.impl.entity.LaxContentLengthStrategy;

@Immutable
public class ContentLengthValidator implements ContentLengthStrategy {
    /**
     * Shared instance wrapping a lax strategy built with the argument 0.
     */
    public static final ContentLengthValidator DEFAULT = new ContentLengthValidator(new LaxContentLengthStrategy(0));

    public final ContentLengthStrategy delegate;

    public ContentLengthValidator(ContentLengthStrategy delegate) {
        this.delegate = delegate;
    }

    @Override
    public long determineLength(HttpMessage request) throws HttpException {
        // Any other value passes through as is: a Content-Length of 512 returns 512, and a chunked
        // marker from the delegate is returned unchanged.
        long length = delegate.determineLength(request);

        // -1 from the delegate stands for identity transfer encoding, which is refused
        if (length == -1) {
            throw new ProtocolException("Identity transfer encoding cannot be used");
        }

        return length;
    }
}
