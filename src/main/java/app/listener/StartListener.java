package app.listener;

import android.support.annotation.NonNull;

import c4.j_2;

public interface StartListener {

    /**
     * Receives the layout when it starts; the layout is never null.
     */
    void onStart(@NonNull j_2 layout);

}
