package b2;

import android.support.annotation.NonNull;

import java.io.File;

import n1.i_2;
import n1.j_2;

import q1.u_2;

public class a_2 implements j_2<File, File> {

    @Override
    public u_2<File> a(@NonNull File source, int width, int height, @NonNull i_2 options) {
        // Width, height and options are ignored; only the source is passed on.
        return new b_2(source);
    }

    @Override
    public boolean a(@NonNull File source, @NonNull i_2 options) {
        // Every file is accepted.
        return true;
    }
}
