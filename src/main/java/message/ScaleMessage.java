/*
 * Gson reads only the scale key; a missing key or an empty object leaves it at 0, the default
 * layout.
 */
package message;

import com.google.gson.Gson;

/**
 * The ChangeLayout room message: the video layout to use ({"scale": 0 default, 1 grid, 2 one to
 * one}, see app.model2.AspectRatio).
 */
public class ScaleMessage {

    private int scale;

    public static ScaleMessage parse(String json) {
        return new Gson().fromJson(json, ScaleMessage.class);
    }

    public int getScale() {
        return scale;
    }
}
