/*
 * Tells the update library how to behave: the update and download dialogs are always shown, and
 * auto-install happens only for non-forced updates when no class-room activity is present.
 * isShowUpdateDialog stores the update that isAutoInstall later reads, so it must run first.
 */
package app.update;

import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;

import router.Router;

import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;

public class DefaultUpdateStrategy implements UpdateStrategy {

    /**
     * Null until isShowUpdateDialog has been called.
     */
    public Update update;

    /**
     * @return if allow auto install after download success.
     */
    @Override
    public boolean isAutoInstall() {
        if (update.isForced()) {
            return false;
        } else {//根据上课状态决定是否自动安装
            HandlerMessageService roomService = (HandlerMessageService) Router.getInstance().build("/room/class_room/activity/service").navigation();
            // Auto-install only when the room service is absent or has no activity.
            return roomService == null || roomService.getFragmentActivity() == null;
        }
    }

    /**
     * @return if show update dialog
     */
    @Override
    public boolean isShowUpdateDialog(Update update) {
        this.update = update;
        return true;
    }

    /**
     * @return if show download dialog
     */
    @Override
    public boolean isShowDownloadDialog() {
        return true;
    }
}
