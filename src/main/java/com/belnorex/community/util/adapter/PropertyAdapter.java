/*
 * Lists property units by name and address in a RecyclerView and reports a tap on a row to an
 * optional listener, passing that row's property ID. Each ViewHolder registers its click handler
 * once, when it is created. The handler looks up the adapter position at tap time, so a recycled
 * row reports the item it now shows. The list passed to the constructor is kept for the adapter's
 * whole lifetime.
 */
package com.belnorex.community.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.R;
import com.belnorex.community.util.model.PropertyUnit;

import java.util.List;

public class PropertyAdapter extends RecyclerView.Adapter<PropertyAdapter.ViewHolder> {

    /**
     * A final reference to the caller's list, so items can change only through that list, and the
     * RecyclerView must be notified of any such change.
     */
    private final List<PropertyUnit> mPropList;
    private PropertyAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, Integer propID);
    }

    /**
     * The listener may be set or replaced at any time, because each click reads this field when it
     * happens. A null listener turns clicks into no-ops.
     */
    public void setOnItemClickListener(PropertyAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView lblPropName, lblAddress;

        public ViewHolder(View itemView) {
            super(itemView);

            lblPropName = itemView.findViewById(R.id.lblPropName);
            lblAddress = itemView.findViewById(R.id.lblAddress);

            // Set this as OnClickListener for the properties
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // NO_POSITION is returned while a holder is being removed or before a
                        // pending layout places it. Skipping that case keeps get(pos) from being
                        // called with -1.
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.onItemClick(itemView, mPropList.get(pos).getPropID());
                        }
                    }
                }
            });
        }
    }

    public PropertyAdapter(List<PropertyUnit> propList) {
        mPropList = propList;
    }

    @Override
    public PropertyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout
        View propView = inflater.inflate(R.layout.rv_item_property, parent, false);

        // Return a new holder instance
        return new PropertyAdapter.ViewHolder(propView);
    }

    @Override
    public void onBindViewHolder(PropertyAdapter.ViewHolder holder, int position) {
        // Get the data model based on position
        PropertyUnit propertyUnit = mPropList.get(position);

        // Set item views
        TextView textView_name = holder.lblPropName;
        textView_name.setText(propertyUnit.getPropName());

        TextView textView_address = holder.lblAddress;
        textView_address.setText(propertyUnit.getAddress());
    }

    @Override
    public int getItemCount() {
        return mPropList.size();
    }
}
