// Stands in for the whiteboard SDK's board configuration (not served): creates the plain stand-in board and keeps the sizes the room screen hands it.
package com.talmeno.manage;

import android.support.v4.app.Fragment;
import android.view.View;

import com.talmeno.fragment.FaceShareFragment;
import com.talmeno.fragment.WBFragment;
import com.talmeno.interfaces.IWBStateCallBack;

public class WhiteBoradConfig {

    private static WhiteBoradConfig instance;

    private WBFragment board;
    private FaceShareFragment faceShare;
    private Boolean notchScreen = false;
    private int faceShareWidth;
    private int faceShareHeight;
    private boolean faceShareFullScreen;
    private int transmitWidth;
    private int transmitHeight;

    public static synchronized WhiteBoradConfig getsInstance() {
        if (instance == null) {
            instance = new WhiteBoradConfig();
        }
        return instance;
    }

    /** Creates the board, which reports its actions to the callback. */
    public WBFragment CreateWhiteBorad(IWBStateCallBack callBack) {
        board = new WBFragment();
        board.setStateCallBack(callBack);
        return board;
    }

    /** Creates the native (face share) board view. */
    public Fragment CreateWhiteBoardView() {
        faceShare = new FaceShareFragment();
        return faceShare;
    }

    public void isLiuHaiping(Boolean notch) {
        notchScreen = notch;
    }

    public void SetFaceShareSize(int width, int height) {
        faceShareWidth = width;
        faceShareHeight = height;
        if (faceShare != null) {
            faceShare.setBoardSize(width, height);
        }
    }

    public void setPaintFaceShareFullScreen(boolean fullScreen) {
        faceShareFullScreen = fullScreen;
    }

    public void SetTransmitWindowSize(int width, int height) {
        transmitWidth = width;
        transmitHeight = height;
    }

    /** The stand-in board has no document server: the document and media lists stay empty. */
    public void getClassDocList() {
    }

    public void getAdminDocList() {
    }

    public void getClassMediaList() {
    }

    public void getAdminmMediaList() {
    }

    public void getDocList() {
    }

    public void getMediaList() {
    }

    /** Hides the board's page while shared media plays over it. */
    public void hideWalkView(boolean hide) {
        if (board != null && board.getView() != null) {
            board.getView().setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** The stand-in board plays no PPT video. */
    public void closeNewPptVideo() {
    }

    /** Forgets the room's boards. */
    public void clear() {
        if (board != null) {
            board.setStateCallBack(null);
        }
        board = null;
        faceShare = null;
    }

    public void clearInstance() {
        clear();
        instance = null;
    }
}
