package app.http.transfer;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.ProtocolException;

import q8.r_2;

@r8.c_2
public class ContentLengthValidator implements n9.e_2 {
    /**
     * Holds only a final delegate, so this one shared instance adds no mutable state.
     */
    public static final ContentLengthValidator DEFAULT = new ContentLengthValidator(new LengthStrategy(0));

    public final n9.e_2 delegate;

    public ContentLengthValidator(n9.e_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public long a(r_2 request) throws HttpException {
        long length = delegate.a(request);

        // -1 from the delegate stands for identity transfer encoding, which is refused
        if (length == -1) {
            throw new ProtocolException("Identity transfer encoding cannot be used");
        }

        return length;
    }
}
