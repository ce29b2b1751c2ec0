/*
 * Shows a list of coupon usages as RecyclerView rows and opens a web page with a coupon's details
 * when a row is tapped. onCreateViewHolder inflates a row and keeps its four text views in a
 * CouponHolder. onBindViewHolder fills those views from the nested coupon data, with each field in
 * its own try block so a missing part blanks only that field. updateCoupons swaps in the new list
 * and redraws every row.
 */
package shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.CouponUsage;

import router.Router;

import app.util.ClickUtils;
import app.util.DateUtils2;

import com.welvinor.module_shop.R;

import java.util.List;

import shop.common.ShopUrls;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<CouponUsage> coupons;
    /**
     * Deadline text for coupons without a full date range. It is built once from the perpetual
     * string, so each bind reuses it instead of formatting it again.
     */
    private String deadlineText;

    public CouponAdapter(Context context, List<CouponUsage> coupons) {
        this.inflater = LayoutInflater.from(context);
        this.coupons = coupons;
        deadlineText = inflater.getContext().getString(
                R.string.shop_my_coupon_deadline_param,
                inflater.getContext().getString(R.string.shop_my_coupon_deadline_perpetual));
    }

    public CouponUsage getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return coupons != null ? coupons.size() : 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates CouponHolder instances.
        CouponHolder holder = (CouponHolder) viewHolder;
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
            // A range is shown only when both ends exist. Each timestamp is converted from
            // "yyyy-MM-dd HH:mm:ss" to "yyyy.MM.dd", and the two are joined with "-" into the
            // deadline string. If either end is missing, or formatting throws, the prebuilt
            // perpetual text is used.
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
            // Concatenating with "" turns the value into text, which is why the lint check for
            // text set by concatenation is suppressed. Any failure shows "0".
            holder.priceView.setText("" + coupon.getCoupon().getData().getValue());
        }
        catch (Exception ignored) {
            holder.priceView.setText("0");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that ClickUtils.isFastClick reports as a fast click is dropped, so quick
                // repeated taps do not open several pages.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                try {
                    // The detail URL is the ShopUrls template filled with the coupon data's id. If
                    // the nested data is missing, the exception is swallowed and the tap does
                    // nothing.
                    String url = String.format(ShopUrls.COUPON_DETAIL_URL, coupon.getCoupon().getData().getId());
                    Router.getInstance().build("/common/web/activity")
                            .withString("url", url)
                            .withString("title", inflater.getContext().getString(R.string.shop_title_coupon_detail))
                            .withBoolean("isProgressBar", false)
                            .navigation(inflater.getContext());
                }
                catch (Exception ignored) { }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.shop_item_my_coupon, viewGroup, false);
        CouponHolder holder = new CouponHolder(view);
        holder.titleView = view.findViewById(R.id.tv_title);
        holder.descView = view.findViewById(R.id.tv_desc);
        holder.deadlineView = view.findViewById(R.id.tv_deadline);
        holder.priceView = view.findViewById(R.id.tv_price);
        return holder;
    }

    public void updateCoupons(List<CouponUsage> coupons) {
        // A null list keeps the current data, but every row is still redrawn.
        if (coupons != null) {
            this.coupons = coupons;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the row's text views, which onCreateViewHolder looks up once so that binding needs no
     * findViewById calls.
     */
    public static class CouponHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descView;
        TextView deadlineView;
        TextView priceView;

        public CouponHolder(View itemView) {
            super(itemView);
        }
    }
}
