/*
 * Tells the update library whether to show the update and download dialogs and whether to install
 * automatically. isShowUpdateDialog stores the update and a network-availability flag in public
 * fields that the other two methods read, so it has to run before them. For forced updates the
 * answer depends on whether a matching APK file already exists. Other updates show dialogs or
 * auto-install only when the network check returned false.
 */
package app.update;

import java.io.File;

import router.Router;
import app.util.NetworkUtils;

import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;

public class ClassRoomUpdateStrategy implements UpdateStrategy {
    public Update update;
    public boolean classRoomActive;

    @Override
    public boolean isShowUpdateDialog(Update update) {
        this.update = update;
        classRoomActive = NetworkUtils.isNetworkAvailable();

        if (update.isForced()) {
            // For a forced update, no dialog is shown when the file for this version already
            // exists and the library's checker accepts it; otherwise the dialog is shown.
            File file = UpdateBuilder.create().getFileCreator().create(update);
            if(file != null && file.exists()) {
                boolean hasOldVersionFile = UpdateBuilder.create().getFileChecker().checkForDownload(update, file.getAbsolutePath());
                if(hasOldVersionFile) {
                    return false;
                }
            }
            return true;
        }

        final Boolean shouldShow = !classRoomActive;
        return shouldShow;
    }

    @Override
    public boolean isShowDownloadDialog() {
        if (update.isForced()) {
            File file = UpdateBuilder.create().getFileCreator().create(update);
            if(file != null && file.exists()) {
                boolean hasOldVersionFile = UpdateBuilder.create().getFileChecker().checkForDownload(update, file.getAbsolutePath());
                if(hasOldVersionFile) {
                    return false;
                }
            }
            return true;
        }

        final Boolean shouldShow = !classRoomActive;
        return shouldShow;
    }

    @Override
    public boolean isAutoInstall() {
        if (update.isForced()) {
            return false;
        }

        // A class room service that holds a FragmentActivity blocks auto-install. A missing route
        // yields null and falls through to the network check.
        HandlerMessageService service = (HandlerMessageService) Router.getRouter()
                .build("/room/class_room/activity/service").navigation();

        if (service != null && service.getFragmentActivity() != null) {
            return false;
        }

        final Boolean shouldShow = !classRoomActive;
        return shouldShow;
    }
}
