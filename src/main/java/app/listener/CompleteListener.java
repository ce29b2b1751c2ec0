package app.listener;

import android.support.annotation.NonNull;

import c4.j_2;

public interface CompleteListener {

    /**
     * Receives the layout when it completes; the layout is never null.
     */
    void onComplete(@NonNull j_2 layout);

}
