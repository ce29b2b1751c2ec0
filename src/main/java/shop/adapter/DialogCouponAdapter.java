/*
 * Lists coupon usages inside a dialog and reports a press of each row's button to a listener
 * instead of navigating. onCreateViewHolder inflates the row and keeps its text views and button
 * in a DialogCouponHolder. onBindViewHolder fills each field in its own try block and wires the
 * button. The owner registers an OnItemClickListener through setListener and can replace the list
 * with updateCoupons.
 */
package shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.model.CouponUsage;

import app.util.ClickUtils;
import app.util.DateUtils2;

import com.welvinor.module_shop.R;

import java.util.List;

public class DialogCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<CouponUsage> coupons;
    private String deadlineText;
    /**
     * Read at click time, so it may be set or replaced after rows are bound. While it is null,
     * button presses are ignored.
     */
    private OnItemClickListener listener;

    public DialogCouponAdapter(Context context, List<CouponUsage> coupons) {
        this.inflater = LayoutInflater.from(context);
        this.coupons = coupons;
        // Fallback deadline built once from the perpetual string, and shared by every row that
        // lacks a full date range.
        deadlineText = inflater.getContext().getString(
                R.string.shop_my_coupon_deadline_param,
                inflater.getContext().getString(R.string.shop_my_coupon_deadline_perpetual));
    }

    public CouponUsage getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return coupons != null ? coupons.size() : 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only creates DialogCouponHolder instances.
        DialogCouponHolder holder = (DialogCouponHolder) viewHolder;
        final CouponUsage coupon = getItem(position);
        try {
            holder.titleView.setText(coupon.getCoupon().getData().getName());
        }
        catch (Exception ignored) {
            holder.titleView.setText("");
        }
        try {
            holder.descView.setText(coupon.getCoupon().getData().getDesc());
        }
        catch (Exception ignored) {
            holder.descView.setText("");
        }
        try {
            // Both dates are needed. Each is converted from "yyyy-MM-dd HH:mm:ss" to "yyyy.MM.dd",
            // and the two are joined with "-". Otherwise, or when formatting throws, the perpetual
            // text is shown.
            if (coupon.getCoupon().getData().getStartAt() != null && coupon.getCoupon().getData().getEndAt() != null) {
                String from = DateUtils2.format(coupon.getCoupon().getData().getStartAt(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd");
                String to = DateUtils2.format(coupon.getCoupon().getData().getEndAt(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd");
                holder.deadlineView.setText(inflater.getContext().getString(
                        R.string.shop_my_coupon_deadline_param, from + "-" + to));
            }
            else {
                holder.deadlineView.setText(deadlineText);
            }
        }
        catch (Exception ignored) {
            holder.deadlineView.setText(deadlineText);
        }
        try {
            // The value becomes text by concatenation with "", and any failure shows "0".
            holder.priceView.setText("" + coupon.getCoupon().getData().getValue());
        }
        catch (Exception ignored) {
            holder.priceView.setText("0");
        }
        // Only the button reacts to presses; the rest of the row has no click listener.
        holder.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast clicks reported by ClickUtils.isFastClick are dropped before the listener
                // is reached.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (listener != null) {
                    // The position passed is the one captured when the row was bound. The id
                    // passed is the usage's own getId, not the id of the nested coupon data.
                    listener.onItemClick(v, position, coupon.getId());
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.shop_item_dialog_coupon, viewGroup, false);
        DialogCouponHolder holder = new DialogCouponHolder(view);
        holder.titleView = view.findViewById(R.id.tv_title);
        holder.descView = view.findViewById(R.id.tv_desc);
        holder.deadlineView = view.findViewById(R.id.tv_deadline);
        holder.priceView = view.findViewById(R.id.tv_price);
        holder.goButton = view.findViewById(R.id.btn_go);
        return holder;
    }

    public void updateCoupons(List<CouponUsage> coupons) {
        // A null list keeps the current data, but all rows are still redrawn.
        if (coupons != null) {
            this.coupons = coupons;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class DialogCouponHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descView;
        TextView deadlineView;
        TextView priceView;
        Button goButton;

        public DialogCouponHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callback for button presses. It receives the pressed view, the bound row position and the
     * coupon usage id.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, long couponUsageId);
    }
}
