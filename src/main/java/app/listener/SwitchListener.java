package app.listener;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import c4.j_2;
import d4.b_2;

public interface SwitchListener {

    /**
     * Restricted to library and subclass callers. All three arguments are non-null.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onChanged(@NonNull j_2 layout, @NonNull b_2 newProgress, @NonNull b_2 lastProgress);

}
