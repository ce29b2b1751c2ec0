/*
 * Shows the user's child profiles as cards, followed by one trailing add card, and handles editing
 * and deleting them. getItemCount and getItemViewType reserve the position equal to the list size
 * for the add card, which gets its own layout and opens the save screen with no profile. Every
 * other row shows nickname, gender and birth date, opens the save screen with its profile on tap,
 * and asks for deletion on long press. Deletion goes through a confirm dialog, a server call, and
 * a callback that removes the profile on the UI thread.
 */
package adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.UserInfoApi;
import app.dialog.AppAlertDialog;
import app.model.ProfileDetail;
import app.util.ClickUtils;
import app.util.DateUtils2;
import app.util.IconFont;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvinor.module_user.R;
import com.welvinor.module_user.activity.MyBabyActivity;

import java.util.List;

import types.Gender;
import callback.ResponseCallback;
import http.ApiResponse;

public class BabyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the add card. Every other row keeps the default type 0 from
     * super.getItemViewType, so the two never clash.
     */
    public final static int VIEW_TYPE_ADD = 1;

    private LayoutInflater inflater;
    private List<ProfileDetail> babies;

    public BabyAdapter(Context context, List<ProfileDetail> babies) {
        inflater = LayoutInflater.from(context);
        this.babies = babies;
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the add card, so a null or empty list still yields one row. For
        // example, 3 profiles give 4 rows, with the add card at position 3.
        return babies != null ? (babies.size() + 1) : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a null list, only position 0 exists, and it is the add card.
        if (babies == null || position == babies.size()) {
            return VIEW_TYPE_ADD;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add card is detected by holder class. That class is chosen from VIEW_TYPE_ADD in
        // onCreateViewHolder, so both checks agree.
        if (holder instanceof AddBabyViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickUtils.isFastClick()) {
                        ARouter.getInstance()
                                .build("/user/my/baby/save/activity")
                                .navigation(((Activity) inflater.getContext()), 1);
                    }
                }
            });
        } else {
            BabyViewHolder babyViewHolder = (BabyViewHolder) holder;

            ProfileDetail baby = getItem(position);
            babyViewHolder.nickname.setText(baby.getNickname());

            // If Gender.fromValue throws, including a null result that makes the switch throw, the
            // catch shows the same label and background as UNKNOWN. Gender also sets the card
            // background as well as the text.
            try {
                Gender gender = Gender.fromValue(baby.getGender());
                switch (gender) {
                    case BOY:
                        babyViewHolder.gender.setText(inflater.getContext().getString(R.string.user_gender_1));
                        babyViewHolder.itemView.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.user_shape_my_baby_boy_bg));
                        break;
                    case GIRL:
                        babyViewHolder.gender.setText(inflater.getContext().getString(R.string.user_gender_2));
                        babyViewHolder.itemView.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.user_shape_my_baby_girl_bg));
                        break;
                    case UNKNOWN:
                        babyViewHolder.gender.setText(inflater.getContext().getString(R.string.user_gender_0));
                        babyViewHolder.itemView.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.user_shape_my_baby_unknow_bg));
                        break;
                }
            } catch (Exception e) {
                babyViewHolder.gender.setText(inflater.getContext().getString(R.string.user_gender_0));
                babyViewHolder.itemView.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.user_shape_my_baby_unknow_bg));
            }

            try {
                // Reparses the stored timestamp and keeps only the yyyy-MM-dd part. On any failure
                // the field is cleared, so a recycled row never keeps another child's date.
                String date = DateUtils2.convertFormat(baby.getBirthDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                babyViewHolder.birthday.setText(date);
            } catch (Exception e) {
                e.printStackTrace();
                babyViewHolder.birthday.setText("");
            }

            babyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickUtils.isFastClick()) {
                        // Opens the same save screen as the add card with the same request code 1,
                        // but passes the profile under childEntity so it opens for editing.
                        ARouter.getInstance()
                                .build("/user/my/baby/save/activity")
                                .withSerializable("childEntity", baby)
                                .navigation(((Activity) inflater.getContext()), 1);
                    }
                }
            });

            babyViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(baby, position);
                    // Returning true consumes the long press, so the tap handler does not also
                    // open the edit screen.
                    return true;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_ADD gets a bare holder with no cached views. Any other type gets a
        // BabyViewHolder whose text views are found once here.
        if (viewType == VIEW_TYPE_ADD) {
            View addView = inflater.inflate(R.layout.user_item_my_baby_add, parent, false);
            return new AddBabyViewHolder(addView);
        }

        View contentView = inflater.inflate(R.layout.user_item_my_baby, parent, false);
        BabyViewHolder holder = new BabyViewHolder(contentView);

        holder.icon = contentView.findViewById(R.id.icon_);
        // The icon typeface is applied once at creation and survives recycling.
        holder.icon.setTypeface(IconFont.getTypeface());

        holder.nickname = contentView.findViewById(R.id.tv_nickname_value);
        holder.gender = contentView.findViewById(R.id.tv_gender_value);
        holder.birthday = contentView.findViewById(R.id.tv_birthday_value);
        return holder;
    }

    public ProfileDetail getItem(int position) {
        return babies.get(position);
    }

    private static class BabyViewHolder extends RecyclerView.ViewHolder {

        TextView icon;
        TextView nickname;
        TextView gender;
        TextView birthday;

        public BabyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class AddBabyViewHolder extends RecyclerView.ViewHolder {
        public AddBabyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setBabies(List<ProfileDetail> babies) {
        if (babies != null) {
            this.babies = babies;
        }
        notifyDataSetChanged();
    }

    public int findPositionById(long babyId) {
        // An id of 0 is never searched and returns -1 directly. Otherwise a linear scan returns
        // the first matching index, or -1 if no profile matches.
        if (babyId != 0) {
            for (int i = 0; i < babies.size(); i++) {
                if (babies.get(i).getId() == babyId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void replaceBaby(int index, ProfileDetail baby) {
        // -1 is findPositionById's not-found result, so callers can pass its result straight
        // through. Only the replaced row is redrawn.
        if (index == -1 || baby == null) {
            return;
        }
        babies.set(index, baby);
        notifyItemChanged(index);
    }

    public void removeBabyById(int index, long babyId) {
        // Removes only the first profile whose id matches. The index argument is used for the
        // change notifications, not to find the profile.
        for (int i = 0; i < babies.size(); i++) {
            if (babies.get(i).getId() == babyId) {
                babies.remove(i);
                // With a known index, the removal is announced and the rows after it are rebound
                // so their captured positions move down. For example, removing index 1 of 4 leaves
                // 3, so rows 1 and 2 (count 2) are rebound. An index of -1 redraws the whole list.
                if (index != -1) {
                    notifyItemRemoved(index);
                    // If the removed row was the last one, no rows follow it, so no range update
                    // is sent.
                    if (index != babies.size()) {
                        notifyItemRangeChanged(index, (babies.size() - index));
                    }
                } else {
                    notifyDataSetChanged();
                }
                // Let the activity know the list is now empty
                if (babies.size() == 0) {
                    // The host activity is reached through its static instance field. Any
                    // exception here is swallowed, so the removal itself still stands.
                    try {
                        MyBabyActivity.mInstance.handler.sendEmptyMessage(4);
                    } catch (Exception e) {
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds a confirm dialog that touching outside does not dismiss. The positive button's
     * handler is empty, and only the negative button's handler calls deleteBaby.
     */
    private void showDeleteDialog(final ProfileDetail baby, final int position) {
        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(inflater.getContext());
        builder
                .setTitle(inflater.getContext().getString(R.string.user_alert_dialog_my_baby_prompt_title))
                .setMessage(inflater.getContext().getString(R.string.user_alert_dialog_my_baby_delete_prompt_content))
                .setPositiveButton(inflater.getContext().getString(R.string.user_alert_dialog_my_baby_delete_prompt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(inflater.getContext().getString(R.string.user_alert_dialog_my_baby_delete_prompt_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteBaby(baby, position);
                    }
                });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void deleteBaby(final ProfileDetail baby, int position) {
        // Sends the delete request for the profile's id. The callback keeps this adapter, the
        // position and the profile, so the row can be removed once the response arrives.
        UserInfoApi.clearUserInfo(inflater.getContext(), baby.getId(), new BabyDeleteCallback(this, inflater.getContext(), position, baby));
    }

    /**
     * A non-static inner class, so onSuccess can also use the enclosing adapter's inflater context
     * to reach the Activity.
     */
    public class BabyDeleteCallback extends ResponseCallback<Void> {

        private final BabyAdapter adapter;
        private final int position;
        private final ProfileDetail baby;

        public BabyDeleteCallback(BabyAdapter adapter, Context context, int position, ProfileDetail baby) {
            super(context);
            this.adapter = adapter;
            this.position = position;
            this.baby = baby;
        }

        @Override
        public void onSuccess(int code, ApiResponse<Void> object) {
            // The base callback runs first. The list change is then posted through runOnUiThread,
            // so the adapter update and its notifications run on the main thread whichever thread
            // delivers the response.
            super.onSuccess(code, object);
            ((Activity) inflater.getContext()).runOnUiThread(new BabyDeleteUiRunnable(this));
        }

        public class BabyDeleteUiRunnable implements Runnable {

            private final BabyDeleteCallback callback;

            public BabyDeleteUiRunnable(BabyDeleteCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // Looks the profile up again by id. The position captured at dialog time is used
                // only for the change notification.
                callback.adapter.removeBabyById(callback.position, callback.baby.getId());
            }
        }
    }
}
