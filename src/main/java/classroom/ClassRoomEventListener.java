/*
 * Turns class-room events into user feedback. Kick-out and warning codes become toasts. A closed
 * class notifies lesson screens, starts the demo and tourist services and may open a rating
 * dialog. Every collaborator is looked up by route path through Router, and each one that is not
 * found is skipped.
 */
package classroom;

import android.app.Activity;
import android.widget.Toast;

import com.welvinor.module_class_room.R;
import com.welvinor.module_common.route.service.interfaces.CourseDemoService;
import com.welvinor.module_common.route.service.interfaces.CourseTouristService;
import com.welvinor.module_common.route.service.interfaces.DialogRatingService;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;

import listener.RoomEventListener;
import router.Router;
import toast.ToastUtils;
import app.util.ToastUtil;

/**
 * 课堂会议事件监听类
 */
public class ClassRoomEventListener implements RoomEventListener {

    public Activity activity;

    public ClassRoomEventListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onKickOut(int reason) {
        // Only reasons 1 and 0 show a message; any other reason is ignored.
        if (reason == 1) {
            ToastUtil.makeText(activity, activity.getString(R.string.cr_kick_out_tip), Toast.LENGTH_LONG).show();
        } else if (reason == 0) {
            ToastUtil.makeText(activity, activity.getString(R.string.cr_chairman_kick_out), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWarning(int code) {
            // Codes 1 and 12 share one video-failure message; other codes show nothing.
            if (code == 1 || code == 12) {
                ToastUtil.makeText(activity, activity.getString(R.string.cr_video_open_failure_prompt), Toast.LENGTH_LONG).show();
            }
    }

    @Override
    public void onClassEnd() {
    }

    @Override
    public void onClassClosed(Activity activity, long... args) {
        // Uses the activity passed in, not the field.
        ToastUtils.showMessage(activity, activity.getString(R.string.cr_class_closeed)).show();
        // Each lookup has its own try, so a failure in the first still lets the second run. Both
        // services get message 1 after 500 ms.
        try {//课程
            HandlerMessageService service = (HandlerMessageService) Router.getRouter()
                    .build("/course/user/lesson/fragment/service").navigation();
            if (service != null) {
                service.sendMessageDelayed(1, 500L);
            }
        } catch (Exception e) {
        }
        try {//历史
            HandlerMessageService service = (HandlerMessageService) Router.getRouter()
                    .build("/course/lesson/history/activity/service").navigation();
            if (service != null) {
                service.sendMessageDelayed(1, 500L);
            }
        } catch (Exception e) {
        }


        CourseDemoService demoService = (CourseDemoService) Router.getRouter().build("/course/demo/service").navigation(activity);
        if (demoService != null) {
            demoService.startDemo();
        }
        //游客服务
        CourseTouristService touristService = (CourseTouristService) Router.getRouter().build("/course/tourist/service").navigation(activity);
        if (touristService != null) {
            touristService.startTourist();
        }


        // A rating needs at least four values, with args[3] equal to 2. Example: {12, 34, 0, 2}
        // rates class 12 with playback 34, and {0, 0, 56, 2} rates playback 56. {12, 34, 0, 1}
        // shows nothing.
        if (args != null && args.length >= 4 && args[3] == 2) {
            if (args[0] != 0 && args[1] != 0) {
                //课程评分
                showRating(activity, args[0], args[1]);

            } else if (args[2] != 0) {

                //提交playback评分回调
                showRating(activity, args[2]);

            }
        }
    }


    /**
     * Opens the rating dialog for a class and playback pair through the routed rating service;
     * nothing happens when the route is missing.
     */
    public void showRating(Activity fragmentActivity, long classID, long playbackID) {
        DialogRatingService dialogRatingService = (DialogRatingService) Router.getRouter().build("/course/dialog/rating/service").navigation(fragmentActivity);
        if (dialogRatingService != null) {
            dialogRatingService.showRatingDialogWithRange(fragmentActivity, true, classID, playbackID);
        }
    }

    /**
     * Opens the rating dialog for a playback alone, with the same route lookup and null check.
     */
    public void showRating(Activity fragmentActivity, long playbackID) {
        DialogRatingService dialogRatingService = (DialogRatingService) Router.getRouter().build("/course/dialog/rating/service").navigation(fragmentActivity);
        if (dialogRatingService != null) {
            dialogRatingService.showRatingDialog(fragmentActivity, true, playbackID);
        }
    }

}
