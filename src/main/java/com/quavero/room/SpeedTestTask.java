/*
 * A timer task that repeats the server speed test on each tick, running on the Timer's own thread
 * rather than the UI thread.
 */
package com.quavero.room;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedTestTask extends TimerTask {
    public final ResponseHandlerTask outer;
    public final JSONArray news;
    public final String sighost;
    public final Timer speedTimer;

    public SpeedTestTask(ResponseHandlerTask outer, JSONArray news, String sighost, Timer speedTimer){
        this.outer = outer;
        this.news = news;
        this.sighost = sighost;
        this.speedTimer = speedTimer;
    }

    @Override
    public void run() {
        // Keeps testing every server entry until the room flags its first arrival, then cancels
        // its own timer so no further ticks run.
        if (!outer.outer.room.isFirstArrive){
            for(int i = 0; i < news.length(); i++) {
                final JSONObject object = news.optJSONObject(i);
                outer.outer.room.testSpeed(sighost, object, outer.outer.onComplete);
            }
        }else{
            speedTimer.cancel();
        }
    }
}
