/*
 * Shows a draggable floating bubble with an image and the begin time of the course from
 * ScheduleApi.fetchMine, and joins its room when tapped. loadTouristCourse fetches for a logged-in
 * user and, on the UI thread, stores the course and calls render, or calls release. render builds
 * the views once and later only refreshes the label and clock-skew tag; release dismisses the
 * bubble and clears the fields. A tap checks the start/end window unless the local clock is over 6
 * minutes off the server's, then joins via ARouter's JoinRoomService, by code for a demo and by
 * lesson otherwise. The Context must be an Activity.
 */
package app.course.entry;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.response.ImageResponse;

import app.api2.ScheduleApi;
import app.common.ui.ProgressDialogHolder;
import app.common.ui.SessionManager;
import app.util.ClickUtils;
import app.util.DateUtils2;
import app.util.DensityUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvinor.module_common.route.service.interfaces.JoinRoomService;
import com.welvinor.module_course.R;

import java.util.Date;

import floating.GuideBubble;
import http.ApiResponse;
import callback.ResponseCallback;
import toast.ToastUtils;

public class TouristRoomEntry {
    /**
     * Created on the first getInstance call and not reset by this class.
     */
    public static TouristRoomEntry instance;

    /**
     * Image plus time label; carries the skew flag as a view tag read on tap.
     */
    public RelativeLayout container;
    /**
     * Non-null once the views exist, which turns later renders into updates.
     */
    public GuideBubble guideBubble;
    public TextView timeLabel;

    /**
     * Latest course from fetchMine; read when render and the click handler run, not captured, so a
     * later load changes what a tap joins.
     */
    public ImageResponse touristCourse;

    /**
     * The inner null test stops two first callers from each creating an instance; the outer one
     * skips the lock afterwards.
     */
    public static TouristRoomEntry getInstance() {
        if (instance == null) {
            synchronized (TouristRoomEntry.class) {
                if (instance == null) {
                    instance = new TouristRoomEntry();
                }
            }
        }
        return instance;
    }

    /**
     * refresh true, as after a tap past the window, releases the entry if the server returns the
     * same course id again; false replaces and renders on any non-204 response.
     */
    public void loadTouristCourse(final Context context, final boolean refresh) {
        if (!SessionManager.getInstance().isLoggedInWithUser()) {
            return;
        }

        ScheduleApi.fetchMine(context, new ResponseCallback<ImageResponse>(context) {
            @Override
            public void onSuccess(final int code, ApiResponse<ImageResponse> response) {
                super.onSuccess(code, response);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the UI thread since render and release touch views; exceptions are
                        // printed and not rethrown.
                        try {
                            // 204: nothing to show, remove the entry
                            if (code != 204) {
                                // Example: held id 7 and refreshed id 7, so the finished entry is
                                // released; refreshed id 8 is stored and rendered.
                                if (refresh && touristCourse != null && touristCourse.getData().getId() == response.getData().getData().getId()) {
                                    release();
                                } else {
                                    touristCourse = response.getData();
                                    render(context);
                                }
                            } else {
                                release();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The bubble is dismissed and the rest only dereferenced, so the next render builds everything
     * anew.
     */
    public void release() {
        if (touristCourse != null) {
            touristCourse = null;
        }
        if (container != null) {
            container = null;
        }
        if (timeLabel != null) {
            timeLabel = null;
        }
        if (guideBubble != null) {
            guideBubble.dismiss();
            guideBubble = null;
        }
    }

    private void render(Context context) {
        if (touristCourse == null) {
            return;
        }

        // Reformats the server begin time into month-day, AM/PM marker and 12-hour clock.
        String timeString = DateUtils2.format(touristCourse.getData().getBeginAt(), "yyyy-MM-dd HH:mm:ss", "MM-dd aa hh:mm");

        boolean localNotOnTime = false;
        try {
            if (touristCourse.getData().getNow() != null) {
                // A missing server time or one parsed as 0 leaves the flag false, keeping the time
                // window in force.
                long serverTimeMillis = DateUtils2.parseMillis(touristCourse.getData().getNow(), "yyyy-MM-dd HH:mm:ss");
                if (serverTimeMillis != 0) {
                    long localTimeMillis = DateUtils2.toMillis(new Date());
                    long diffMillis = Math.abs(serverTimeMillis - localTimeMillis);

                    // Example: server 14:00:00 and local 13:53:30 differ by 390000 ms, above
                    // 360000, so the flag is true.
                    if (diffMillis > 1000 * 60 * 6) {//差值超过6分钟
                        localNotOnTime = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reuse path: only the skew tag and label text change, relying on container and timeLabel
        // being set together with guideBubble.
        if (guideBubble != null) {
            container.setTag(R.id.course_tourist_local_not_on_time, localNotOnTime);
            timeLabel.setText(timeString);
            return;
        }

        container = new RelativeLayout(context);
        container.setTag(R.id.course_tourist_local_not_on_time, localNotOnTime);
        container.setOnClickListener(new View.OnClickListener() {

            // Gathers join details from touristCourse at tap time, then picks a join call by
            // isDemo; a null service does nothing, and any exception dismisses the shared progress
            // dialog and shows the error toast.
            private void enterRoom() {
                // Stays 0 if the course has no lesson schedule.
                long scheduleId = 0;
                try {
                    scheduleId = touristCourse.getData().getLessonSchedule().getData().getId();
                } catch (Exception e) {

                }
                try {
                    long endTimeStamp = DateUtils2.parseMillis(touristCourse.getData().getEndAt(), "yyyy-MM-dd HH:mm:ss");
                    String userId = touristCourse.getData().getUserId();
                    String nickname = touristCourse.getData().getNickname();
                    String serial = touristCourse.getData().getRoomId();
                    String password = touristCourse.getData().getUserPassword();
                    JoinRoomService joinRoomService =
                            (JoinRoomService) ARouter.getInstance().build("/room/join/service").navigation(context);
                    if (joinRoomService != null) {
                        // Demo courses join by code with the course id and type; other courses
                        // join with course, lesson and schedule ids and the lesson number. Both
                        // pass the constant 4, where the demo entry passes 2.
                        if (touristCourse.getData().isDemo()) {
                            int touristRoomType = touristCourse.getData().getType();
                            joinRoomService.joinRoomByCode(
                                    (Activity) context,
                                    scheduleId,
                                    endTimeStamp,
                                    nickname, serial, password, userId,
                                    touristCourse.getData().getId(), touristRoomType, 4);
                        } else {
                            // Unlike the ids, a missing lesson here is not caught locally, so it
                            // ends in the error prompt below.
                            int lessonNumber = touristCourse.getData().getLesson().getData().getNum();
                            // Stays 0 if the lesson has no id.
                            long lessonId = 0;
                            try {
                                lessonId = touristCourse.getData().getLesson().getData().getId();
                            } catch (Exception e) {

                            }
                            // The same course id the demo branch passes to joinRoomByCode.
                            long courseId = touristCourse.getData().getId();
                            joinRoomService.joinRoom(
                                    (Activity) context,
                                    scheduleId,
                                    courseId,
                                    lessonId,
                                    endTimeStamp,
                                    nickname, serial, password, userId, lessonNumber, 4);
                        }
                    }
                } catch (Exception e) {
                    ProgressDialogHolder.getInstance().dismiss();
                    ToastUtils.info(context, context.getResources().getString(R.string.course_tourist_enter_room_prompt_error)).show();
                }
            }

            @Override
            public void onClick(View view) {
                // Repeated fast taps are ignored.
                if (ClickUtils.isFastClick()) {
                    return;
                }

                // Null once release has run.
                if (touristCourse == null) {
                    ToastUtils.info(context, context.getResources().getString(R.string.course_tourist_enter_room_prompt_error)).show();
                } else {
                    long startTimeStamp = DateUtils2.parseMillis(touristCourse.getData().getBeginAt(), "yyyy-MM-dd HH:mm:ss");
                    long endTimeStamp = DateUtils2.parseMillis(touristCourse.getData().getEndAt(), "yyyy-MM-dd HH:mm:ss");
                    long nowTimeStamp = DateUtils2.toMillis(new Date());
                    // Always a Boolean: render sets it before the listener is attached and on each
                    // reuse.
                    boolean isLocalInaccurate = (boolean) view.getTag(R.id.course_tourist_local_not_on_time);
                    // the local clock cannot be trusted, so skip the time window check
                    if (isLocalInaccurate) {
                        enterRoom();
                    } else {
                        // entering is allowed from 10 minutes before start until 5 minutes after end
                        if (endTimeStamp + 1000 * 60 * 5 - nowTimeStamp <= 0) {
                            // Example: end 16:00 closes the window at 16:05; at 16:07 the sum is
                            // -120000 ms, so the finish prompt shows and a refresh load drops the
                            // entry if the course is unchanged.
                            ToastUtils.warning(context, context.getResources().getString(R.string.course_lesson_enter_room_prompt_finish)).show();
                            loadTouristCourse(context, true);
                        } else if (startTimeStamp - nowTimeStamp <= 1000 * 60 * 10) {
                            // Example: start 15:00; at 14:51 the gap is 540000 ms, within 600000,
                            // so the room opens; after start the gap is negative and it opens too.
                            enterRoom();
                        } else {
                            // At 14:40 the gap is 1200000 ms, so the early prompt shows.
                            ToastUtils.warning(context, context.getResources().getString(R.string.course_lesson_enter_room_prompt_before)).show();
                        }
                    }
                }
            }
        });

        ImageView imageView = new ImageView(context);
        // Id used by the label's ALIGN_BOTTOM rule.
        imageView.setId(R.id.course_tourist_image_view);
        imageView.setImageResource(R.drawable.course_img_course_tourist_drag);

        timeLabel = new TextView(context);
        timeLabel.setText(timeString);
        timeLabel.setTextColor(0xffffffff);
        timeLabel.setTextSize(8);
        timeLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Label sits 11 dp up from the image's bottom and 11 dp in from the left.
        layoutParams.bottomMargin = DensityUtils.dpToPx(11);
        layoutParams.leftMargin = DensityUtils.dpToPx(11);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.course_tourist_image_view);
        timeLabel.setLayoutParams(layoutParams);

        container.addView(imageView);
        container.addView(timeLabel);

        // Same 66 by 94 dp draggable bubble as the demo entry, but offset 144 dp down instead of
        // 34.
        guideBubble = new GuideBubble.GuideBubbleBuilder().setActivity((Activity) context)
                .setWidth(DensityUtils.dpToPx(66))
                .setOffsetX(DensityUtils.dpToPx(14))
                .setOffsetY(DensityUtils.dpToPx(144))
                .setHeight(DensityUtils.dpToPx(94))
                .setDraggable(true)
                .setContentView(container).build();
    }
}
