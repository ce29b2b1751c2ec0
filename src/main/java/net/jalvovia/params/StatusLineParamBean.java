package net.jalvovia.params;

import fa.f_2;
import fa.j_2;

/**
 * <p><b>This class is deprecated.</b><br/>
 * Convenience methods for accessing status line parameters.</p>
 */
@Deprecated
public class StatusLineParamBean extends f_2 {

    public StatusLineParamBean(final j_2 params) {
        super(params);
    }

    @Deprecated
    public void setMaxStatusLineGarbage(final int aGarbage) {
        // Stores the value under MAX_STATUS_LINE_GARBAGE. This method does not check its range.
        a.a(StatusLineParams.MAX_STATUS_LINE_GARBAGE, aGarbage);
    }

}
