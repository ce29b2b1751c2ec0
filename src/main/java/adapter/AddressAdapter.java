/*
 * Shows the user's saved addresses in a RecyclerView, one row per Address. onCreateViewHolder
 * inflates the row layout and stores its TextViews in a view holder once. onBindViewHolder then
 * fills those views for a position and wires two clicks. The edit label opens the address save
 * screen with the Address, and a tap on the whole row goes to an optional listener. The list
 * reference is shared with the caller and replaced through setAddresses, which redraws every row.
 * Both click paths ignore rapid repeat taps through ClickUtils.isFastClick.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.Address;

import app.util.ClickUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welvinor.module_user.R;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built from the constructor's Context. Its getContext() is also cast to Activity for
     * navigation, so a non-Activity context would throw ClassCastException on the edit click.
     */
    private LayoutInflater inflater;
    private List<Address> addresses;
    private AddressItemClickListener itemClickListener;

    public AddressAdapter(Context context, List<Address> addresses) {
        inflater = LayoutInflater.from(context);
        this.addresses = addresses;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return addresses != null ? addresses.size() : 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AddressViewHolder addressViewHolder = (AddressViewHolder) holder;

        // getItem indexes the list directly, so the position must lie within 0..size-1, as
        // reported by getItemCount.
        Address address = getItem(position);
        addressViewHolder.name.setText(address.getName());
        addressViewHolder.phone.setText(address.getTelephone());
        // Joins the province, city and district names and the street line with single spaces, e.g.
        // province P, city C, district D and street S give "P C D S". Each region and its data
        // must be non-null, or binding throws.
        addressViewHolder.address.setText(
                address.getProvince().getData().getName() + " " +
                        address.getCity().getData().getName() + " " +
                        address.getDistrict().getData().getName() + " " +
                        address.getAddress());
        // Only the default address shows the tag. GONE rather than INVISIBLE lets the row collapse
        // the tag's space.
        addressViewHolder.tag.setVisibility(address.isDefault() ? View.VISIBLE : View.GONE);
        addressViewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastClick()) {
                    // Starts the save screen for a result with request code 1, passing the Address
                    // under the key addressEntity so the screen opens with that address.
                    ARouter.getInstance()
                            .build("/user/my/address/save/activity")
                            .withSerializable("addressEntity", address)
                            .navigation(((Activity) inflater.getContext()), 1);
                }
            }
        });
        addressViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fast-click check returns before the listener is looked up, so a rapid second
                // tap reaches nobody.
                if (ClickUtils.isFastClick()) return;
                if (itemClickListener != null) {
                    // The listener receives the position captured when this row was bound.
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.user_item_my_address, parent, false);
        AddressViewHolder holder = new AddressViewHolder(contentView);
        holder.name = contentView.findViewById(R.id.tv_name);
        holder.phone = contentView.findViewById(R.id.tv_phone);
        holder.tag = contentView.findViewById(R.id.tv_tag);
        holder.address = contentView.findViewById(R.id.tv_address);
        holder.edit = contentView.findViewById(R.id.tv_edit);
        return holder;
    }

    public Address getItem(int position) {
        return addresses.get(position);
    }

    private static class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView phone;
        TextView tag;
        TextView address;
        TextView edit;

        public AddressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setAddresses(List<Address> addresses) {
        // A null argument keeps the current list but still triggers a full redraw.
        if (addresses != null) {
            this.addresses = addresses;
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(AddressItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface AddressItemClickListener {
        void onItemClick(View v, int position);
    }
}
