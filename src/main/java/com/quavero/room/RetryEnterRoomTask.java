/*
 * Scheduled by ErrorRetryTask, it reissues the enter-room request through step1EnterRoom with the
 * first request's host, port, parameters and callback.
 */
package com.quavero.room;

public class RetryEnterRoomTask implements Runnable {
    public final ErrorRetryTask outer;

    public RetryEnterRoomTask(ErrorRetryTask outer){
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.room.step1EnterRoom(outer.outer.host, outer.outer.port, 0, true, outer.outer.params,
                outer.outer.onComplete);
    }
}
