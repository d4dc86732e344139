/*
 * Shows property units as rows labelled with the unit number and passes a tapped row's unit ID and
 * unit number to an optional listener. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder. The click handler is attached in each ViewHolder's constructor and resolves
 * the row's position only at tap time, so a recycled holder reports the unit it currently
 * displays.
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

public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.ViewHolder> {

    /**
     * Kept by reference for the adapter's life. Both binding and clicks index into this list, so
     * it must match the item count the RecyclerView was last notified of.
     */
    private final List<PropertyUnit> mUnitList;
    private UnitAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, long unitID, String unitNo);
    }

    public void setOnItemClickListener(UnitAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView lblHostNo;

        public ViewHolder(View itemView) {
            super(itemView);

            lblHostNo = itemView.findViewById(R.id.lblHostNo);

            // Set this as OnClickListener for the units
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            // Both values are read at the same position, so the listener always
                            // gets the ID and number of one unit. Nothing is reported when no
                            // listener is set or the holder has no position.
                            listener.onItemClick(itemView, mUnitList.get(pos).getUnitID(),
                                    mUnitList.get(pos).getUnitNo());
                        }
                    }
                }
            });
        }
    }

    public UnitAdapter(List<PropertyUnit> unitList) {
        mUnitList = unitList;
    }

    @Override
    public UnitAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout
        View unitView = inflater.inflate(R.layout.rv_item_unit, parent, false);

        // Return a new holder instance
        return new UnitAdapter.ViewHolder(unitView);
    }

    @Override
    public void onBindViewHolder(UnitAdapter.ViewHolder holder, int position) {
        // Get the data model based on position
        PropertyUnit unitItem = mUnitList.get(position);

        // Set item views
        TextView textView = holder.lblHostNo;
        textView.setText(unitItem.getUnitNo());
    }

    @Override
    public int getItemCount() {
        return mUnitList.size();
    }
}
