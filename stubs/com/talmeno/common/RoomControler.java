// Stands in for the whiteboard SDK's room feature switches (not served): the stand-in rooms neither classify documents nor show video on the board.
package com.talmeno.common;

public class RoomControler {

    public static boolean isDocumentClassification() {
        return false;
    }

    public static boolean isShowVideoWhiteBoard() {
        return false;
    }
}
