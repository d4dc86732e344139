/*
 * Shows visitor pre-registrations as rows with the visitor's name, property and unit, formatted
 * start time and invite date. A tap reports the row's ID to an optional listener. It reads the
 * same Visitor fields as the invite list but shows no status, and it holds no Context. Rows are
 * inflated once per holder and filled on bind, and the click handler resolves the position at tap
 * time.
 */
package com.belnorex.community.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.R;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.Visitor;

import java.util.List;

public class VisitorPreregisterAdapter extends RecyclerView.Adapter<VisitorPreregisterAdapter.ViewHolder> {

    /**
     * Held by reference and replaced by updateList. Clicks and binding both index into whichever
     * list is current.
     */
    private List<Visitor> mPreregisterList;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, long inviteID);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtVisitorName, txtLocation, txtDateTime, txtInviteDate;

        public ViewHolder(View itemView){
            super(itemView);

            txtVisitorName = itemView.findViewById(R.id.txtVisitorName);
            txtLocation = itemView.findViewById(R.id.txtLocation);
            txtDateTime = itemView.findViewById(R.id.txtDateTime);
            txtInviteDate = itemView.findViewById(R.id.txtInviteDate);

            // Set this as OnClickListener for the pre-registrations
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            // getID() of the tapped visitor is passed as inviteID. Nothing is sent
                            // without a listener or while the holder has no adapter position.
                            listener.onItemClick(itemView, mPreregisterList.get(pos).getID());
                        }
                    }
                }
            });
        }
    }

    public VisitorPreregisterAdapter(List<Visitor> preregisterList){
        mPreregisterList = preregisterList;
    }

    @Override
    public VisitorPreregisterAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View visitorPreregisterView = inflater.inflate(R.layout.rv_item_preregister_hist, viewGroup, false);

        return new VisitorPreregisterAdapter.ViewHolder(visitorPreregisterView);
    }

    @Override
    public void onBindViewHolder(VisitorPreregisterAdapter.ViewHolder holder, int position) {
        Visitor visitor = mPreregisterList.get(position);

        holder.txtVisitorName.setText(visitor.getVisitorName());
        holder.txtLocation.setText(visitor.getPropertyName() + " | " + visitor.getUnitNo());
        // Only the start time is formatted, through VCUtil; this row does not show the end time.
        holder.txtDateTime.setText(VCUtil.convertTimestampToDateTime(visitor.getDateTimeFrom(), true));
        holder.txtInviteDate.setText(visitor.getInviteDate());
    }

    @Override
    public int getItemCount() {
        return mPreregisterList.size();
    }

    /**
     * Changes only the reference. The adapter must be notified afterwards for the rows and item
     * count to refresh on screen.
     */
    public void updateList(List<Visitor> preregisterList){
        mPreregisterList = preregisterList;
    }
}
