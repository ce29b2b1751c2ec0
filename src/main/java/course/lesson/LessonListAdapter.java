/*
 * Drives a RecyclerView of a user's lesson bookings. Each row shows the teacher avatar, lesson and
 * teacher names, the time range and one action button whose label, look and click handler depend
 * on the lesson status. onBindViewHolder reads nested data from each LessonProgress, mostly inside
 * try blocks that fall back to blank or hidden views. Row actions call remote APIs: rating a
 * finished lesson, entering a live room and cancelling a booking. Results come back through
 * callbacks that hop to the UI thread and then edit the shared lessons list through replaceLesson
 * or removeLesson. Some results are also passed on as handler messages to other screens.
 */
package course.lesson;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.LessonProgress;

import api.response.MediaResponse;
import api.response.ShopResponse;

import app.api2.ActivityApi;
import app.api2.ScoreApi;
import app.api2.TimetableApi;

import app.course.entry.LogoImageOptions;
import app.common.ui.ProgressDialogHolder;

import app.course.rating.TeacherRatingDialog;

import app.dialog.AppAlertDialog;

import app.util.ClickUtils;
import app.util.DateUtils2;

import com.welvinor.module_common.route.service.interfaces.JoinRoomService;
import com.welvinor.module_common.view.AlwaysMarqueeTextView;
import com.welvinor.module_common.view.CircularImageView;
import com.welvinor.module_course.R;
import com.welvinor.module_course.activity.LessonHistoryActivity;
import com.welvinor.module_course.activity.LessonScheduleActivity;

import java.util.Date;
import java.util.List;

import http.ApiResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import config.UrlConfig;

import status.LessonStatus2;

import callback.ResponseCallback;

import toast.ToastUtils;

import course.lesson2.UserLessonFragment;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 课程列表
 */
public class LessonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The inflater is created once from the constructor's context, and every later resource lookup,
   * toast, dialog and Activity cast goes through inflater.getContext().
   */
  private LayoutInflater inflater;
  /**
   * Held by reference, so the list's owner and this adapter see the same replace and remove edits,
   * and the row count always follows its size.
   */
  private List<LessonProgress> lessons;
  /**
   * A single shared ImageLoader instance that loads every row's avatar.
   */
  private ImageLoader imageLoader = ImageLoader.getInstance();
  private DisplayImageOptions imageOptions;
  /**
   * The enter and comment backgrounds resolve to the same drawable, and the disabled one is a gray
   * drawable. Every bindActionButton call passes one of these three.
   */
  private @DrawableRes
  int enterButtonBackground;
  private @DrawableRes
  int disabledButtonBackground;
  private @DrawableRes
  int commentButtonBackground;
  private @ColorInt
  int normalTextColor;
  private @ColorInt
  int themeColor;

  // 是否只允许评价, 不可点击进入
  private boolean readOnly;

  /**
   * A null list is shown as zero rows, so the adapter can be built before any data arrives.
   */
  @Override public int getItemCount() {
    return null != lessons ? lessons.size() : 0;
  }

  /**
   * Resolves the button drawables, white text and the theme colour once here, rather than on every
   * bind.
   */
  public LessonListAdapter(Context context, List<LessonProgress> lessons, boolean readOnly) {
    this.inflater = LayoutInflater.from(context);
    this.lessons = lessons;
    this.imageOptions = LogoImageOptions.defaultImageOptions();
    this.enterButtonBackground = R.drawable.common_btn_theme_small_sel;
    this.disabledButtonBackground = R.drawable.common_btn_gray_small_bg;
    this.commentButtonBackground = R.drawable.common_btn_theme_small_sel;
    this.normalTextColor = Color.WHITE;
    this.themeColor = ContextCompat.getColor(context, R.color.theme_color);
    this.readOnly = readOnly;
  }

  /**
   * Builds a normal, clickable list with readOnly off.
   */
  public LessonListAdapter(Context context, List<LessonProgress> lessons) {
    this(context, lessons, false);
  }

  /**
   * Does no bounds check, so the position must lie in 0 to getItemCount() - 1.
   */
  public LessonProgress getItem(int position) {
    return lessons.get(position);
  }

  @Override @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int type) {
    // The view lookups run once per holder; recycled holders reuse the references stored here.
    View itemView = inflater.inflate(R.layout.course_item_lesson, viewGroup, false);
    LessonViewHolder viewHolder = new LessonViewHolder(itemView);
    LessonViewHolder.setAvatar(viewHolder,
        (CircularImageView) itemView.findViewById(R.id.iv_avatar_lesson));
    LessonViewHolder.setTitle(viewHolder, (TextView) itemView.findViewById(R.id.tv_title_lesson));
    LessonViewHolder.setDesc(viewHolder,
        (TextView) itemView.findViewById(R.id.tv_desc_lesson));
    LessonViewHolder.setTeacherInfo(viewHolder,
        (TextView) itemView.findViewById(R.id.tv_desc_lesson_label));
    LessonViewHolder.setTime(viewHolder,
        (AlwaysMarqueeTextView) itemView.findViewById(R.id.tv_time_lesson));
    LessonViewHolder.setActionButton(viewHolder,
        (Button) itemView.findViewById(R.id.btn_go_lesson));

    LessonViewHolder.setLabel1v1(viewHolder,
        (TextView) itemView.findViewById(R.id.tv_label_1v1));

    // This cast needs the title view to sit inside a LinearLayout. The width is forced to
    // WRAP_CONTENT in code, overriding the width in the layout file.
    LinearLayout.LayoutParams titleLayoutParams =
        (LinearLayout.LayoutParams) LessonViewHolder.getTitle(viewHolder).getLayoutParams();
    titleLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    LessonViewHolder.getTitle(viewHolder).setLayoutParams(titleLayoutParams);

    LinearLayout.LayoutParams descLayoutParams =
        (LinearLayout.LayoutParams) LessonViewHolder.getDesc(viewHolder).getLayoutParams();
    descLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    LessonViewHolder.getDesc(viewHolder).setLayoutParams(descLayoutParams);

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    // Position and lesson are captured as finals by the click listeners set below, so a row that
    // moves must be rebound, or its listeners act on a stale position.
    final LessonProgress lesson = getItem(position);
    final LessonViewHolder lessonHolder = (LessonViewHolder) holder;

    // 获取老师列表图
    try {
      // Any missing link in this chain throws and lands in the catch, which clears the avatar.
      String url = lesson.getLessonSchedule()
          .getData()
          .getTeacher()
          .getData()
          .getAvatar();
      // The view tag holds the last loaded URL. A recycled view already showing the same teacher
      // is not reloaded, which avoids flicker and repeat network loads.
      if (!url.equals(LessonViewHolder.getAvatar(lessonHolder).getTag())) {
        imageLoader.displayImage(url + "?x-oss-process=style/w_240", LessonViewHolder.getAvatar(lessonHolder),
            imageOptions);
        LessonViewHolder.getAvatar(lessonHolder).setTag(url);
      }
    } catch (Exception e) {
      // Clears the image and resets the tag to "". A later bind with a real URL then fails the tag
      // comparison and loads it.
      imageLoader.displayImage(null, LessonViewHolder.getAvatar(lessonHolder), imageOptions);
      LessonViewHolder.getAvatar(lessonHolder).setTag("");
    }

    // 设置课程名称
    try {
      // A missing lesson or name leaves the title blank instead of keeping text from a recycled
      // row.
      LessonViewHolder.getTitle(lessonHolder)
          .setText(lesson.getLesson()
              .getData()
              .getName());
    } catch (Exception e) {
      LessonViewHolder.getTitle(lessonHolder).setText("");
    }


    // 设置老师名称
    try {
      LessonViewHolder.getDesc(lessonHolder)
          .setText(lesson.getLessonSchedule()
              .getData()
              .getTeacher()
              .getData()
              .getNickname());
    } catch (Exception e) {
      LessonViewHolder.getDesc(lessonHolder).setText("");
    }

    // 设置1v1显示标注
    try {
      // The label appears only when the schedule status equals 2. Any other value, or missing
      // schedule data, hides it.
      if (lesson.getLessonSchedule()
          .getData()
          .getStatus() == 2) {
        LessonViewHolder.getLabel1v1(lessonHolder).setVisibility(View.VISIBLE);
      } else {
        LessonViewHolder.getLabel1v1(lessonHolder).setVisibility(View.GONE);
      }

    } catch (Exception e) {
      LessonViewHolder.getLabel1v1(lessonHolder).setVisibility(View.GONE);

    }
    // 显示老师关注或者教研老师还是隐藏
    try {
      // The favour flag wins over lesson count. A favoured teacher always gets the favour text,
      // even with lessons taken. Otherwise a count above zero shows the lesson text, and anything
      // else hides the view.
      if (lesson.getLessonSchedule()
          .getData()
          .getTeacher()
          .getData()
          .isFavour()) {
        LessonViewHolder.getTeacherInfo(lessonHolder).setText(inflater.getContext().getString(R.string.course_teacher_favour));
        LessonViewHolder.getTeacherInfo(lessonHolder).setVisibility(View.VISIBLE);
      } else if (lesson.getLessonSchedule()
          .getData()
          .getTeacher()
          .getData()
          .getLessonCount() > 0) {
        LessonViewHolder.getTeacherInfo(lessonHolder).setText(inflater.getContext().getString(R.string.course_teacher_lesson));
        LessonViewHolder.getTeacherInfo(lessonHolder).setVisibility(View.VISIBLE);
      } else {
        LessonViewHolder.getTeacherInfo(lessonHolder).setVisibility(View.GONE);
      }
    } catch (Exception e) {
      LessonViewHolder.getTeacherInfo(lessonHolder).setVisibility(View.GONE);

    }

    // 设置课程时间显示, 已结束或只读时显示日期
    final String date = lesson.getLessonSchedule()
        .getData()
        .getBeginAt();
    // This time block sits outside any try, so each lesson must carry schedule data with parseable
    // begin and end strings.
    String detailDate =
        DateUtils2.format(date, "yyyy-MM-dd HH:mm:ss", "yyyy\u5e74MM\u6708dd\u65e5");
    String startHour = DateUtils2.format(date, "yyyy-MM-dd HH:mm:ss", "HH");
    String detailStartTime = DateUtils2.format(date, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    String detailEndTime =
        DateUtils2.format(lesson.getLessonSchedule()
            .getData()
            .getEndAt(), "yyyy-MM-dd HH:mm:ss", "HH:mm");

    // The start hour picks the period. Period 0 pairs with the am_to_am or am_to_pm resource,
    // chosen by the end hour's period. Period 1 uses pm_to_pm.
    int startTimeType = DateUtils2.toPeriod(startHour);
    if (startTimeType == 0) {
      // 判断结束时间是上午还是下午
      int endTimeType = DateUtils2.toPeriod(DateUtils2.format(lesson.getLessonSchedule()
          .getData()
          .getEndAt(), "yyyy-MM-dd HH:mm:ss", "HH"));
      // Example: begin 09:30 and end 11:00 in period 0 give the two params "09:30" and "11:00".
      // Finished or readOnly rows then get detailDate and a space in front through "%s %s".
      if (endTimeType == 0) {
        // 上午开始, 上午结束
        if (lesson.getStatus() == LessonStatus2.STATUS_FINISHED.getValue() || readOnly) {
          LessonViewHolder.getTime(lessonHolder)
              .setText(String.format("%s %s", detailDate,
                  inflater.getContext().getString(R.string.course_am_to_am_param, detailStartTime, detailEndTime)));
        } else {
          LessonViewHolder.getTime(lessonHolder)
              .setText(inflater.getContext().getString(R.string.course_am_to_am_param, detailStartTime, detailEndTime));

        }
      } else if (endTimeType == 1) {
        // 上午开始, 下午结束
        if (lesson.getStatus() == LessonStatus2.STATUS_FINISHED.getValue() || readOnly) {
          // The same date prefix rule as the morning-only case, here for a range that crosses from
          // the morning period into the afternoon one.
          LessonViewHolder.getTime(lessonHolder)
              .setText(String.format("%s %s", detailDate,
                  inflater.getContext().getString(R.string.course_am_to_pm_param, detailStartTime, detailEndTime)));
        } else {
          LessonViewHolder.getTime(lessonHolder)
              .setText(inflater.getContext().getString(R.string.course_am_to_pm_param, detailStartTime, detailEndTime));

        }
      }
    } else if (startTimeType == 1) {
      // 下午开始, 下午结束
      if (lesson.getStatus() == LessonStatus2.STATUS_FINISHED.getValue() || readOnly) {
        // Afternoon start. The end period is not checked, so the pm_to_pm resource is used
        // whatever the end hour is.
        LessonViewHolder.getTime(lessonHolder)
            .setText(String.format("%s %s", detailDate,
                inflater.getContext().getString(R.string.course_pm_to_pm_param, detailStartTime, detailEndTime)));
      } else {
        LessonViewHolder.getTime(lessonHolder)
            .setText(inflater.getContext().getString(R.string.course_pm_to_pm_param, detailStartTime, detailEndTime));

      }
    }

    // Any exception in the block, including the NullPointerException a switch throws on a null
    // enum, falls back to the disabled "unknown" button.
    try {
      // 设置课程按钮
      LessonStatus2 lessonStatus = LessonStatus2.fromValue(lesson.getStatus());
      switch (lessonStatus) {
        case STATUS_FINISHED:
          // A finished lesson with at least one comment shows a disabled button with no listener.
          // With none, it offers the comment button that opens the rating dialog.
          if (lesson.getComments() != null && lesson.getComments()
              .getData() != null && lesson.getComments()
              .getData()
              .size() > 0) {
            bindActionButton(lessonHolder, R.string.course_lesson_item_btn_2, normalTextColor,
                disabledButtonBackground, null);
          } else {
            bindActionButton(lessonHolder, R.string.course_lesson_item_btn_8, normalTextColor,
                commentButtonBackground, new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    // The rating dialog is a shared instance. It is dismissed only in
                    // submitComment's success path, so it stays open after a failed check or a
                    // failed request.
                    TeacherRatingDialog.getInstance().show(inflater.getContext(), new TeacherRatingDialog.TeacherRatingSubmitListener() {
                      @Override public void onSubmit(int ratingNum, String ratingContent) {
                        try {
                          submitComment(lessonHolder, position, lesson, ratingNum, ratingContent);
                        } catch (Exception e) {}
                      }
                    });
                  }
                });
          }
          break;
        case STATUS_MISSED:
          bindActionButton(lessonHolder, R.string.course_lesson_item_btn_9, normalTextColor,
              disabledButtonBackground, null);
          break;
        case STATUS_INVALID:
          bindActionButton(lessonHolder, R.string.course_lesson_item_btn_13, normalTextColor,
              disabledButtonBackground, null);
          break;
        case STATUS_PADDING:
        case STATUS_DOING:
          // The grace window is 1000 * 60 * 5 = 300000 ms after the scheduled end. Example: end
          // 10:00:00 and now 10:04 leave 60000 ms, so the enter button shows. At 10:05 the result
          // is 0, which is <= 0, so the over button shows.
          if ((DateUtils2.parseMillis(lesson.getLessonSchedule().getData().getEndAt(), "yyyy-MM-dd HH:mm:ss") + 1000 * 60 * 5)
              - DateUtils2.toMillis(new Date()) <= 0) {
            bindActionButton(lessonHolder, R.string.course_lesson_item_btn_6, normalTextColor,
                disabledButtonBackground, null);
          } else {

            // Pending and in-progress lessons share this path, and only time decides between the
            // enter and over buttons.
            bindActionButton(lessonHolder, R.string.course_lesson_item_btn_4, normalTextColor,
                enterButtonBackground, new View.OnClickListener() {
                  @Override public void onClick(View view) {
                    // Swallows rapid repeat taps so that one tap starts at most one room request.
                    if (ClickUtils.isFastClick()) {
                      return;
                    }
                    // Checked again at tap time, because the row may have been bound before the
                    // grace window closed.
                    if ((DateUtils2.parseMillis(lesson.getLessonSchedule().getData().getEndAt(), "yyyy-MM-dd HH:mm:ss") + 1000 * 60 * 5)
                        - DateUtils2.toMillis(new Date()) <= 0) {
                      ToastUtils.warning(inflater.getContext(),
                          inflater.getContext().getResources().getString(R.string.course_lesson_enter_room_prompt_finish)).show();
                      try {
                        // Message 1 goes to the fragment's handler. The catch covers the fragment
                        // instance or its handler not being there.
                        UserLessonFragment.instance.handler.sendEmptyMessage(1);
                      } catch (Exception e) {

                      }
                    } else {
                      requestEnterRoom();
                    }
                  }

                  // Fetches room details for this schedule id, then joins the room through a
                  // routed service.
                  private void requestEnterRoom() {
                    TimetableApi.fetchByTeacher(inflater.getContext(),
                        lesson.getLessonSchedule()
                            .getData()
                            .getId(), new ResponseCallback<ShopResponse>(inflater.getContext()) {
                          // On failure, the base callback handles reporting and the shared
                          // progress dialog is closed.
                          @Override public void onFailure(int code, Object errorData) {
                            super.onFailure(code, errorData);
                            ProgressDialogHolder.getInstance().dismiss();
                          }

                          @Override public void onSuccess(final int code,
                              final ApiResponse<ShopResponse> response) {
                            super.onSuccess(code, response);
                            ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
                              @Override public void run() {
                                // Every exit from this block either hands off to joinRoom or
                                // closes the progress dialog and shows an error toast. That covers
                                // a 204 code, a missing service and any exception.
                                try {
                                  if (code != 204) {
                                    // 获取进入会话室必要条件
                                    ShopResponse shop = response.getData();

                                    // Ids default to 0 and roomType defaults to 1 when nested
                                    // lesson data is missing. The shop fields below are not
                                    // guarded, so a missing shop payload goes to the outer catch.
                                    long lessonId = 0;
                                    long lessonProgressId = 0;

                                    long lessonScheduleId = 0;
                                    String nickname = null;
                                    String serial = null;
                                    String password = null;
                                    String userId = null;
                                    long endTime = 0;
                                    int roomType = 1;

                                    try {
                                      lessonId = lesson.getLesson()
                                          .getData()
                                          .getId();
                                    } catch (Exception e) {}
                                    try {
                                      lessonScheduleId = lesson.getLessonSchedule()
                                          .getData()
                                          .getId();
                                    } catch (Exception e) {}
                                    // The progress id comes straight from the row item. The room
                                    // end time, user, nickname, room serial and password come from
                                    // the server response.
                                    lessonProgressId = lesson.getId();
                                    endTime =
                                        DateUtils2.parseMillis(shop.getData().getEndAt(), "yyyy-MM-dd HH:mm:ss");
                                    userId = shop.getData().getUserId();
                                    nickname = shop.getData().getNickname();
                                    serial = shop.getData().getRoomId();
                                    password = shop.getData().getUserPassword();
                                    try {
                                      // Uses the room type from the response when present,
                                      // otherwise keeps the default of 1.
                                      roomType = shop.getData().getLessonSchedule().getData().getType();
                                    } catch (Exception e) {
                                    }
                                    // Looks up the room-join service by route path. When nothing
                                    // is registered for it, the call returns null and the else
                                    // branch shows the error.
                                    JoinRoomService service = (JoinRoomService) ARouter.getInstance().build("/room/join/service").navigation(inflater.getContext());
                                    if(service != null){
                                      // The casts here and above need the adapter's context to be
                                      // an Activity.
                                      service.joinRoom((Activity)inflater.getContext(), lessonId,lessonProgressId, lessonScheduleId, endTime, nickname,
                                              serial, password, userId, roomType, 2);
                                    }else{
                                      ProgressDialogHolder.getInstance().dismiss();
                                      ToastUtils.error(inflater.getContext(),
                                              inflater.getContext().getResources().getString(R.string.course_lesson_enter_room_prompt_error)).show();
                                    }

                                  } else {
                                    ProgressDialogHolder.getInstance().dismiss();
                                    ToastUtils.error(inflater.getContext(),
                                        inflater.getContext().getResources().getString(R.string.course_lesson_enter_room_prompt_error)).show();
                                  }
                                } catch (Exception e) {
                                  ProgressDialogHolder.getInstance().dismiss();
                                  ToastUtils.error(inflater.getContext(),
                                      inflater.getContext().getResources().getString(R.string.course_lesson_enter_room_prompt_error)).show();
                                }
                              }
                            });

                          }
                        });
                  }
                });
          }
          break;
        default:
          bindActionButton(lessonHolder, R.string.common_unknown, normalTextColor,
              disabledButtonBackground, null);
          break;
      }
    } catch (Exception e) {
      // Used when the status cannot be mapped or a case above throws.
      bindActionButton(lessonHolder, R.string.common_unknown, normalTextColor,
          disabledButtonBackground, null);
    }

    // A row tap opens the lesson detail web page. The URL is formatted with the schedule id. Any
    // failure, such as missing data, does nothing.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
          return;
        }
        try {
          String url = String.format(UrlConfig.LESSON_DETAIL_URL,
              lesson.getLessonSchedule()
                  .getData()
                  .getId());
          ARouter.getInstance()
              .build("/common/web/activity")
              .withString("url", url)
              .withString("title", inflater.getContext().getString(R.string.course_title_lesson_detail))
              .withBoolean("isProgressBar", false)
              .navigation(inflater.getContext());
        } catch (Exception e) {
        }
      }
    });

    // Returning true consumes the long press, so the row's click listener does not also fire.
    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View view) {
        showCancelReserveDialog(lessonHolder, lesson, position);
        return true;
      }
    });
  }

  /**
   * A null list keeps the current data, but still triggers a full refresh.
   */
  public void updateLessons(List<LessonProgress> lessons) {
    if (null != lessons) {
      this.lessons = lessons;
    }
    notifyDataSetChanged();
  }

  /**
   * Returns the index of the first item whose progress id matches, or -1. An id of 0 returns -1
   * without searching.
   */
  public int indexOfLesson(long lessonId) {
    if (lessonId != 0) {
      for (int i = 0; i < lessons.size(); i++) {
        if (lessons.get(i)
            .getId() == lessonId) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Ignores -1, which is what indexOfLesson returns when nothing matches, and null lessons, so
   * callers can pass its result straight in.
   */
  public void replaceLesson(int position, LessonProgress lesson) {
    if (position != -1 && null != lesson) {
      lessons.set(position, lesson);
      notifyItemChanged(position);
    }
  }

  /**
   * Removes only the first item whose id matches. The position argument is used only for
   * animation, and the item to remove is found by id.
   */
  public void removeLesson(int position, long lessonId) {
    for (int i = 0; i < lessons.size(); i++) {
      if (lessons.get(i)
          .getId() == lessonId) {
        lessons.remove(i);
        // Example: 5 items and position 1. After removal the size is 4, so rows 1 to 3 get rebound
        // and their captured positions are renewed. When the last row is removed, position equals
        // the size and no range update is needed.
        if (position != -1) {
          notifyItemRemoved(position);
          if (position != lessons.size()) {
            notifyItemRangeChanged(position, lessons.size() - position);
          }
        } else {
          notifyDataSetChanged();
        }
        // 列表清空后通知刷新
        if(lessons.size() == 0) {
          try {
            UserLessonFragment.instance.handler.sendEmptyMessage(4);
          } catch (Exception e) {
          }
        }
        break;
      }
    }
  }

  /**
   * Sets text, colour, background and listener together, so a recycled button never keeps another
   * row's handler. A null listener clears it.
   */
  private void bindActionButton(LessonViewHolder lessonHolder, @StringRes int strResId,
      @ColorInt int textColor, @DrawableRes int backgroundResId, View.OnClickListener listener) {
    LessonViewHolder.getActionButton(lessonHolder)
        .setText(inflater.getContext().getString(strResId));
    LessonViewHolder.getActionButton(lessonHolder)
        .setTextColor(textColor);
    LessonViewHolder.getActionButton(lessonHolder)
        .setBackground(ContextCompat.getDrawable(inflater.getContext(), backgroundResId));
    LessonViewHolder.getActionButton(lessonHolder)
        .setOnClickListener(listener);

    // In readOnly mode only the comment button (btn_8) stays visible. Every other label hides the
    // button.
    if (readOnly && strResId != R.string.course_lesson_item_btn_8) {
      LessonViewHolder.getActionButton(lessonHolder)
          .setVisibility(View.GONE);
    } else {
      LessonViewHolder.getActionButton(lessonHolder)
          .setVisibility(View.VISIBLE);
    }
  }

  /**
   * 提交评论和分数
   */
  public void submitComment(@NonNull LessonViewHolder lessonHolder, int position,
      final LessonProgress lesson, int ratingNum, String ratingContent) {
    // A zero rating or empty text shows a warning and sends nothing. The rating dialog stays open
    // so the user can correct the input.
    if (ratingNum == 0) {
      ToastUtils.warning(inflater.getContext(),
              inflater.getContext().getResources().getString(R.string.course_dialog_comment_score_prompt)).show();
      return;
    }
    if (TextUtils.isEmpty(ratingContent)) {
      ToastUtils.warning(inflater.getContext(),
              inflater.getContext().getResources().getString(R.string.course_dialog_comment_content_select_prompt)).show();
      return;
    }
    // Submits the rating keyed by both the lesson id and this progress id.
    ScoreApi.submitScore(inflater.getContext(),
        lesson.getLesson()
            .getData()
            .getId(), lesson.getId(), ratingNum, ratingContent,
        new ResponseCallback(inflater.getContext()) {
          // The callback may run off the main thread, so the toast is posted to the UI thread.
          @Override public void onFailure(int code, Object errorData) {
            super.onFailure(code, errorData);
            ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
              @Override public void run() {
                ToastUtils.error(inflater.getContext(),
                        inflater.getContext().getResources().getString(R.string.common_btn_failure)).show();
              }
            });
          }

          @Override public void onSuccess(int code, ApiResponse responses) {
            super.onSuccess(code, responses);
            // Starts a refetch of the row so that the new comment turns the button into the
            // disabled done state.
            reloadLesson(lesson, position);
            ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
              @Override public void run() {
                ToastUtils.info(inflater.getContext(),
                        inflater.getContext().getResources().getString(R.string.course_comment_success)).show();
                TeacherRatingDialog.getInstance().dismiss();
              }
            });
          }
        });
  }

  /**
   * Refetches one progress item by id and swaps it into the given position.
   */
  private void reloadLesson(final LessonProgress lesson, final int position) {
    ActivityApi.fetchActive(inflater.getContext(), lesson.getId(), new ResponseCallback<MediaResponse>(inflater.getContext()) {
      @Override public void onFailure(int code, Object errorData) {
        super.onFailure(code, errorData);
        try {
          // On failure it only sends message 1 to the history screen's handler, if that screen
          // exists. The row keeps its current data.
          LessonHistoryActivity.mInstance.handler.sendEmptyMessage(1);
        } catch (Exception e) {
        }
      }
      @Override public void onSuccess(final int code, final ApiResponse<MediaResponse> response) {
        super.onSuccess(code, response);
        ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
          @Override public void run() {
            try {
              // replaceLesson ignores a null result. Any error reading the response leaves the row
              // as it is.
              replaceLesson(position,response.getData().getData());
            } catch (Exception e) {
            }
          }
        });
      }
    });
  }

  /**
   * The dialog can only be closed through its buttons, because outside touches are turned off.
   */
  private void showCancelReserveDialog(final LessonViewHolder holder, final LessonProgress lesson,
      final int position) {
    AppAlertDialog.Builder builder = new AppAlertDialog.Builder(inflater.getContext());
    final Dialog dialog = builder.setTitle(inflater.getContext()
        .getString(R.string.course_alert_dialog_course_prompt_title))
        .setMessage(inflater.getContext()
            .getString(R.string.course_alert_dialog_course_prompt_content))
        .setPositiveButton(
            inflater.getContext().getString(R.string.course_alert_dialog_course_prompt_cancel),
            new DialogInterface.OnClickListener() {
              // The button with the cancel label does nothing here.
              @Override public void onClick(DialogInterface dialog, int which) {

              }
            })
        .setNegativeButton(
            inflater.getContext().getString(R.string.course_alert_dialog_course_prompt_confirm),
            new DialogInterface.OnClickListener() {
              // The button with the confirm label starts the cancel request.
              @Override public void onClick(DialogInterface dialog, int which) {
                requestCancelReserve(holder, lesson, position);
              }
            })
        .create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();

  }

  private void requestCancelReserve(final LessonViewHolder holder, final LessonProgress lesson,
      final int position) {
    // Sends the cancel request keyed by the progress id. Only success is handled here; failure is
    // left to the base callback.
    ActivityApi.fetchById(inflater.getContext(), lesson.getId(), new ResponseCallback<Void>(inflater.getContext()) {
      @Override
      public void onSuccess(int code, final ApiResponse<Void> response) {
        super.onSuccess(code, response);
        try {
          // Message 1 tells the schedule screen, if it exists, to refresh. This is sent before the
          // row is removed.
          LessonScheduleActivity.mInstance.handler.sendEmptyMessage(1);
        } catch (Exception e) {
        }
        ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
          @Override public void run() {
            // Removal goes by id, so it still hits the right item if earlier rows shifted. The
            // position is used only for the animation.
            removeLesson(position, lesson.getId());
            ToastUtils.info(inflater.getContext(),
                    inflater.getContext().getResources().getString(R.string.course_cancel_reserve_success)).show();
          }
        });
      }
    });
  }

  /**
   * Stores the row's child views so they are looked up once. Access goes through static getters
   * and setters that take the holder.
   */
  public static class LessonViewHolder extends RecyclerView.ViewHolder {

    private CircularImageView avatarView;
    private TextView titleView;
    private TextView descView;
    private TextView teacherInfoView;
    private AlwaysMarqueeTextView timeView;
    private Button actionButton;
    private TextView label1v1View;


    /**
     * Fields stay null until onCreateViewHolder calls the setters.
     */
    public LessonViewHolder(View v) {
      super(v);
    }

    /**
     * Returns the avatar view held by the given holder.
     */
    public static CircularImageView getAvatar(LessonViewHolder viewHolder) {
      return viewHolder.avatarView;
    }

    public static TextView getTitle(LessonViewHolder viewHolder) {
      return viewHolder.titleView;
    }

    public static TextView getDesc(LessonViewHolder viewHolder) {
      return viewHolder.descView;
    }

    public static TextView getTeacherInfo(LessonViewHolder viewHolder) {
      return viewHolder.teacherInfoView;
    }

    public static AlwaysMarqueeTextView getTime(LessonViewHolder viewHolder) {
      return viewHolder.timeView;
    }

    public static Button getActionButton(LessonViewHolder viewHolder) {
      return viewHolder.actionButton;
    }

    public static TextView getLabel1v1(LessonViewHolder viewHolder) {
      return viewHolder.label1v1View;
    }

    /**
     * Each setter stores the view and returns it, which is the value of the assignment expression.
     */
    public static CircularImageView setAvatar(LessonViewHolder viewHolder,
        CircularImageView avatarView) {
      return viewHolder.avatarView = avatarView;
    }

    public static TextView setTitle(LessonViewHolder viewHolder, TextView titleView) {
      return viewHolder.titleView = titleView;
    }

    public static TextView setDesc(LessonViewHolder viewHolder, TextView descView) {
      return viewHolder.descView = descView;
    }

    public static TextView setTeacherInfo(LessonViewHolder viewHolder, TextView teacherInfoView) {
      return viewHolder.teacherInfoView = teacherInfoView;
    }
    public static TextView setLabel1v1(LessonViewHolder viewHolder, TextView label1v1View) {
      return viewHolder.label1v1View = label1v1View;
    }

    public static AlwaysMarqueeTextView setTime(LessonViewHolder viewHolder,
        AlwaysMarqueeTextView timeView) {
      return viewHolder.timeView = timeView;
    }

    public static Button setActionButton(LessonViewHolder viewHolder, Button actionButton) {
      return viewHolder.actionButton = actionButton;
    }
  }
}
