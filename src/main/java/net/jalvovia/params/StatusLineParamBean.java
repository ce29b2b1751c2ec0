package net.jalvovia.params;

import cz.msebera.android.httpclient.params.HttpAbstractParamBean;
import cz.msebera.android.httpclient.params.HttpParams;

/**
 * <p><b>This class is deprecated.</b><br/>
 * Convenience methods for accessing status line parameters.</p>
 */
@Deprecated
public class StatusLineParamBean extends HttpAbstractParamBean {

    public StatusLineParamBean(final HttpParams params) {
        super(params);
    }

    @Deprecated
    public void setMaxStatusLineGarbage(final int aGarbage) {
        // Stores the value under MAX_STATUS_LINE_GARBAGE. This method does not check its range.
        params.setIntParameter(StatusLineParams.MAX_STATUS_LINE_GARBAGE, aGarbage);
    }

}
