/*
 * Declares callbacks a whiteboard component reports through: string actions, document changes,
 * zoom state, per-page download progress, and hiding the download display.
 */
package com.talmeno.interfaces;

import com.talmeno.bean.ShareDoc;

public interface IWBStateCallBack {

	public void onWhiteBoradAction(String action);

	public void onRoomDocChange(boolean isPPTDoc, boolean isDynamicDoc, ShareDoc spage);

	public void onWhiteBoardZoom(boolean isLarge);


	public void onDownloadProgress(int pageIdx, int progress);

	public void hideDownload(boolean isCompleted);
}
