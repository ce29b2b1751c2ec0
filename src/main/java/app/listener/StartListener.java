/*
 * A single-method callback that receives the non-null RefreshLayout when it signals a start.
 */
package app.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface StartListener {

    void onStart(@NonNull RefreshLayout layout);

}
