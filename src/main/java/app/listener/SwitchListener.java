/*
 * A callback told when a RefreshLayout moves between RefreshState values, given both the new and
 * the previous state.
 */
package app.listener;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface SwitchListener {

    /**
     * Lint reports calls to this method made outside the library, the library group or subclasses.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onChanged(@NonNull RefreshLayout layout, @NonNull RefreshState newProgress, @NonNull RefreshState lastProgress);

}
