/*
 * Shows the user's orders as RecyclerView rows and keeps single rows in step with the server.
 * Binding takes the cover, title and model name from the order's first product, the status label
 * from OrderStatus, and an expiry date from the payment time plus the day balances of all
 * products. Tapping a row opens the order detail page through the router. findPosition, updateItem
 * and removeItem edit the orders list and send the narrowest change notification they can.
 * loadOrderDetail fetches one order and hands it to updateItem on the UI thread, and posts an
 * event on the default EventBus when the fetch fails or a removal empties the list.
 */
package shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.model.Order;
import app.model.OrderProduct;

import callback.ResponseCallback;
import http.ApiResponse;
import api.response.ObjectResponse;

import router.Router;
import app.util.ClickUtils;
import app.util.DateUtils2;

import com.welvinor.module_shop.R;

import java.util.List;

import shop.common.ShopUrls;
import shop.image.DisplayOptionsFactory;
import shop.image.PlaceholderOptionsFactory;
import shop.model.OrderEventType;
import shop.model.OrderStatus;
import shop.payment.PaymentRequests;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<Order> orders;
    /**
     * ImageLoader singleton shared by all rows, while the display and placeholder options are
     * built once in the constructor.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    private RequestOptions placeholderOptions;

    public OrderAdapter(Context context, List<Order> orders) {
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
        this.imageOptions = DisplayOptionsFactory.create();
        this.placeholderOptions = PlaceholderOptionsFactory.create();
    }

    public Order getItem(int position) {
        return orders.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return orders != null ? orders.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        OrderHolder holder = (OrderHolder) viewHolder;
        final Order order = getItem(position);
        try {
            // The cover comes from the first product's thumb. The view's tag remembers the last
            // URL loaded into it, so rebinding a recycled view with the same URL skips the reload.
            // The load appends a fixed query suffix, but the tag stores the bare URL, so
            // comparisons use the bare form.
            String url = order.getItems().getData().get(0).getModel().getData().getThumb();
            if (!url.equals(holder.coverView.getTag())) {
                imageLoader.displayImage(url + "?x-oss-process=style/w_240", holder.coverView, imageOptions);
                holder.coverView.setTag(url);
            }
        }
        catch (Exception e) {
            // When there is no product or thumb, loading null clears any image left from a
            // recycled row. Resetting the tag to "" ensures the next real URL is loaded.
            imageLoader.displayImage(null, holder.coverView, imageOptions);
            holder.coverView.setTag("");
        }
        try {
            holder.titleView.setText(order.getItems().getData().get(0).getModel().getData().getItem().getData().getName());
        }
        catch (Exception ignored) {
            holder.titleView.setText("");
        }
        try {
            holder.statusRightView.setText(order.getCreatedAt());
        }
        catch (Exception ignored) {
            holder.statusRightView.setText("");
        }
        // If orderStatus comes back null, the switch throws, and the catch hides the label the
        // same way the default case does.
        OrderStatus orderStatus = OrderStatus.fromValue(order.getStatus());
        try {
            // Each listed status shows its own string. Any other value sets the label INVISIBLE,
            // so it keeps its space in the layout.
            switch (orderStatus) {
                case UNPAID:
                    holder.statusLeftView.setVisibility(View.VISIBLE);
                    holder.statusLeftView.setText(inflater.getContext().getString(R.string.shop_order_status_1));
                    break;
                case SHIP:
                    holder.statusLeftView.setVisibility(View.VISIBLE);
                    holder.statusLeftView.setText(inflater.getContext().getString(R.string.shop_order_status_2));
                    break;
                case RECEIPT:
                    holder.statusLeftView.setVisibility(View.VISIBLE);
                    holder.statusLeftView.setText(inflater.getContext().getString(R.string.shop_order_status_3));
                    break;
                case FINISH:
                    holder.statusLeftView.setVisibility(View.VISIBLE);
                    holder.statusLeftView.setText(inflater.getContext().getString(R.string.shop_order_status_4));
                    break;
                case CHANNEL:
                    holder.statusLeftView.setVisibility(View.VISIBLE);
                    holder.statusLeftView.setText(inflater.getContext().getString(R.string.shop_order_status_5));
                    break;
                case REFUND:
                    holder.statusLeftView.setVisibility(View.VISIBLE);
                    holder.statusLeftView.setText(inflater.getContext().getString(R.string.shop_order_status_6));
                    break;
                default:
                    holder.statusLeftView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        catch (Exception ignored) {
            holder.statusLeftView.setVisibility(View.INVISIBLE);
        }
        try {
            // Day balances are summed across every product in the order, not only the first.
            int days = 0;
            for (OrderProduct orderProduct : order.getItems().getData()) {
                days += orderProduct.getModel().getData().getCourseBalance();
            }
            // The expiry is left blank when no product adds days or the order has no payment time.
            // Otherwise, for example, products of 30 and 60 days give 90 days, which adds
            // 7,776,000,000 ms to the parsed payment time. The L suffix makes the multiplication
            // long, since 30 days alone is 2,592,000,000 ms, which is above int's maximum.
            if (days == 0 || TextUtils.isEmpty(order.getPaidAt())) {
                holder.descCenterView.setText("");
            }
            else {
                // Expiry is the payment time plus the summed item durations, in days.
                String date = DateUtils2.format(new java.util.Date(DateUtils2.parse(order.getPaidAt(),
                        "yyyy-MM-dd HH:mm:ss").getTime() + days * 86400000L), "yyyy-MM-dd");
                holder.descCenterView.setText(inflater.getContext().getString(
                        R.string.shop_order_date_expiration_param, date));
            }
        }
        catch (Exception ignored) {
            holder.descCenterView.setText("");
        }
        try {
            // Shows the first product's model name, while the title uses the item name nested one
            // level deeper.
            holder.descLeftView.setText(order.getItems().getData().get(0).getModel().getData().getName());
        }
        catch (Exception ignored) {
            holder.descLeftView.setText("");
        }
        try {
            holder.descRightView.setText(inflater.getContext().getString(
                    R.string.shop_my_order_price_param, order.getTotal()));
        }
        catch (Exception ignored) {
            // On failure the same price string is formatted with 0f, so a float argument is
            // passed.
            holder.descRightView.setText(inflater.getContext().getString(
                    R.string.shop_my_order_price_param, 0f));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The detail URL is the ShopUrls template filled with the order id.
                String url = String.format(ShopUrls.ORDER_DETAIL_URL, order.getId());
                Router.getInstance().build("/common/web/activity")
                        .withString("url", url)
                        .withString("title", inflater.getContext().getString(R.string.shop_title_order_detail))
                        .withBoolean("isProgressBar", false)
                        .navigation(inflater.getContext());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.shop_item_my_order, viewGroup, false);
        OrderHolder holder = new OrderHolder(view);
        holder.coverView = view.findViewById(R.id.iv_cover);
        holder.statusLeftView = view.findViewById(R.id.tv_status_left);
        holder.statusRightView = view.findViewById(R.id.tv_status_right);
        holder.descCenterView = view.findViewById(R.id.tv_desc_center);
        holder.descLeftView = view.findViewById(R.id.tv_desc_left);
        holder.descRightView = view.findViewById(R.id.tv_desc_right);
        holder.titleView = view.findViewById(R.id.tv_title);
        return holder;
    }

    public void updateOrders(List<Order> orders) {
        if (orders != null) {
            this.orders = orders;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first order with this id, or -1 when none matches or the id is 0,
     * which is never searched. For example, with ids 7, 9 and 12, findPosition(9) returns 1.
     */
    public int findPosition(long orderId) {
        int position = -1;
        if (orderId != 0) {
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).getId() == orderId) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public void updateItem(int position, Order newOrder) {
        // A -1 position from findPosition and a null order are both ignored. Otherwise only that
        // one row is replaced and rebound.
        if (position == -1 || newOrder == null) {
            return;
        }
        orders.set(position, newOrder);
        notifyItemChanged(position);
    }

    /**
     * Removes the first order whose id matches, and uses position only to choose notifications;
     * nothing is notified when no id matches. For example, with 5 orders and position 2,
     * notifyItemRemoved(2) is followed by notifyItemRangeChanged(2, 2), which rebinds the rows
     * that shifted up. When the removed row was last, the new size equals position and the range
     * call is skipped. With position -1, the whole list is refreshed.
     */
    public void removeItem(int position, long orderId) {
        boolean isRemove = false;
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getId() == orderId) {
                orders.remove(i);
                isRemove = true;
                break;
            }
        }
        if (!isRemove) {
            return;
        }
        if (position != -1) {
            notifyItemRemoved(position);
            if (position != orders.size()) {
                notifyItemRangeChanged(position, orders.size() - position);
            }
        }
        else {
            notifyDataSetChanged();
        }
        // Once the list becomes empty, LIST_UPDATE_EMPTY_ALL is posted on the default EventBus.
        if (orders.size() == 0) {
            org.greenrobot.eventbus.EventBus.getDefault().post(OrderEventType.LIST_UPDATE_EMPTY_ALL);
        }
    }

    public void loadOrderDetail(long orderId, int mPosition) {
        // An mPosition of -1 means the row is looked up by id. If the lookup also gives -1, no
        // request is sent.
        final int position = mPosition == -1 ?
                findPosition(orderId) : mPosition;
        if (position == -1) {
            return;
        }
        PaymentRequests.requestOrderDetail(inflater.getContext(), orderId,
                new ResponseCallback<ObjectResponse>(inflater.getContext()) {
                    @Override
                    public void onFailure(int i, Object o) {
                        super.onFailure(i, o);
                        // After the base failure handling, LIST_REFRESH_ALL is posted on the
                        // default EventBus.
                        org.greenrobot.eventbus.EventBus.getDefault().post(OrderEventType.LIST_REFRESH_ALL);
                    }

                    @Override
                    public void onSuccess(int i, final ApiResponse<ObjectResponse> response) {
                        // The result is applied through runOnUiThread, which requires the
                        // adapter's context to be an Activity. The row replaced is the position
                        // resolved before the request was sent.
                        super.onSuccess(i, response);
                        ((Activity) inflater.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A null order is ignored by updateItem, and any exception is
                                    // swallowed, which leaves the old row showing.
                                    Order order = response.getBody().getData();
                                    updateItem(position, order);
                                }
                                catch (Exception ignored) { }
                            }
                        });
                    }
                });
    }

    /**
     * Holds the row's views, which onCreateViewHolder looks up once per inflated row.
     */
    public static class OrderHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView statusLeftView;
        TextView statusRightView;
        TextView descCenterView;
        TextView descLeftView;
        TextView descRightView;
        TextView titleView;

        public OrderHolder(View itemView) {
            super(itemView);
        }
    }
}
