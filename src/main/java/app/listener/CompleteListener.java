/*
 * A single-method callback that receives the non-null RefreshLayout when it reports completion.
 */
package app.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface CompleteListener {

    void onComplete(@NonNull RefreshLayout layout);

}
