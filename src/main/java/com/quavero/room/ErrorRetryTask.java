/*
 * Runs on the UI thread after a failed enter-room request. It either retries with a growing delay
 * or gives up and reports code 11.
 */
package com.quavero.room;

public class ErrorRetryTask implements Runnable {
    public final EnterRoomHttpEvents outer;
    public final String errorMessage;
    public ErrorRetryTask(EnterRoomHttpEvents outer, String errorMessage){
        this.outer = outer;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        outer.room._status = 0;

        if (!outer.room.isLeaveRoom){
            // A cap of -1 means unlimited retries. With a cap of 3, successive failures wait 1, 2
            // and 3 s before retrying; the fourth failure reports 11 and resets the counter.
            if (outer.room.entryroomDelay >= YSRoomInterfaceImpl.ys_max_reconnect_count && YSRoomInterfaceImpl.ys_max_reconnect_count != -1){
                // Post the event of errored connection.
                outer.onComplete.onComplete(11, errorMessage);
                outer.room.entryRoomHandler.removeCallbacks(outer.room.entryRoomRunnable);
                outer.room.entryroomDelay = 0;
            }else{
                outer.room.entryroomDelay++;
                outer.room.entryRoomHandler.postDelayed(outer.room.entryRoomRunnable = new RetryEnterRoomTask(this),
                        outer.room.entryroomDelay * 1000);
            }
        }
    }
}
