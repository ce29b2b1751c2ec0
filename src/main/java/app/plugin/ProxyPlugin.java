package app.plugin;

import android.content.Context;

import jc.z_2;

public interface ProxyPlugin {

    /**
     * init plugin
     */
    void init(Context context);

     /**
      * Receives a value and returns one of the same type.
      */
     z_2.b_2 interceptRequest(z_2.b_2 interceptor);
}
