/*
 * Shows a history of visitor invites, one row per Visitor. Each row has the visitor's name,
 * property and unit, visit start time, invite date, and a status icon and label. A tap reports
 * that invite's ID to an optional listener. Binding reads each Visitor, formats the start
 * timestamp through VCUtil, and works out the displayed status: a pending or accepted invite whose
 * end time has passed is shown as expired. Colors come from the Context given to the constructor,
 * and updateList replaces the list without notifying the RecyclerView.
 */
package com.belnorex.community.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.R;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.Visitor;

import java.util.List;

public class VisitorInviteAdapter extends RecyclerView.Adapter<VisitorInviteAdapter.ViewHolder> {

    private List<Visitor> mInviteList;
    /**
     * Supplies the resources for status colors and is kept for the adapter's whole life.
     */
    private final Context mContext;
    private VisitorInviteAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, long inviteID);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgIcon;
        public TextView txtVisitorName, txtLocation, txtDateTime, txtInviteDate, txtStatus;

        public ViewHolder(View itemView){
            super(itemView);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtVisitorName = itemView.findViewById(R.id.txtVisitorName);
            txtLocation = itemView.findViewById(R.id.txtLocation);
            txtDateTime = itemView.findViewById(R.id.txtDateTime);
            txtInviteDate = itemView.findViewById(R.id.txtInviteDate);
            txtStatus = itemView.findViewById(R.id.txtStatus);

            // Set this as OnClickListener for the invites
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is resolved at tap time, so a recycled holder reports the
                        // invite it shows now. No call is made without a listener or while the
                        // holder has no position.
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.onItemClick(itemView, mInviteList.get(pos).getID());
                        }
                    }
                }
            });
        }
    }

    public VisitorInviteAdapter(List<Visitor> inviteList, Context context){
        mInviteList = inviteList;
        mContext = context;
    }

    @Override
    public VisitorInviteAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View inviteHistView = inflater.inflate(R.layout.rv_item_invite_hist, viewGroup, false);

        return new VisitorInviteAdapter.ViewHolder(inviteHistView);
    }

    @Override
    public void onBindViewHolder(VisitorInviteAdapter.ViewHolder holder, int position) {
        Visitor visitor = mInviteList.get(position);

        holder.txtVisitorName.setText(visitor.getVisitorName());
        holder.txtLocation.setText(visitor.getPropertyName() + " | " + visitor.getUnitNo());
        holder.txtDateTime.setText(VCUtil.convertTimestampToDateTime(visitor.getDateTimeFrom(), true));
        holder.txtInviteDate.setText(visitor.getInviteDate());

        ImageView imgIcon = holder.imgIcon;
        TextView txtStatus = holder.txtStatus;
        // Copied to a local so that the expired state changes only this row's display, never the
        // Visitor itself. It must not be null, because the comparisons and the switch below unbox
        // it.
        Integer inviteStatus = visitor.getInviteStatus();

        // if status is pending or accepted but already expired, set status to expired
        if(inviteStatus == 0 || inviteStatus == 1) {
            // getDateTimeTo() is multiplied by 1000 before VCUtil.getCurrentUTCTime() is
            // subtracted. For example, an end value of 1000 becomes 1,000,000; with a current time
            // of 1,000,500 the difference is -500, so status 4 is used.
            long timestampDiff = (visitor.getDateTimeTo() * 1000L) - VCUtil.getCurrentUTCTime();
            if(timestampDiff < 0) {
                inviteStatus = 4;
            }
        }

        // Each case sets the icon, text and color together. Rejected (2) and cancelled (3) share
        // the red icon and the reject color. Expired (4) comes either from the data or from the
        // check above. Any other code leaves the holder's previous icon, text and color.
        switch (inviteStatus){
            case 0:
                imgIcon.setImageResource(R.drawable.ic_visitor_dot_orange_24dp);
                txtStatus.setText(R.string.status_string_pending);
                txtStatus.setTextColor( mContext.getResources().getColor(R.color.colorPending));
                break;
            case 1:
                imgIcon.setImageResource(R.drawable.ic_visitor_dot_green_24dp);
                txtStatus.setText(R.string.status_string_accepted);
                txtStatus.setTextColor( mContext.getResources().getColor(R.color.colorAccept));
                break;
            case 2:
                imgIcon.setImageResource(R.drawable.ic_visitor_dot_red_24dp);
                txtStatus.setText(R.string.status_string_rejected);
                txtStatus.setTextColor( mContext.getResources().getColor(R.color.colorReject));
                break;
            case 3:
                imgIcon.setImageResource(R.drawable.ic_visitor_dot_red_24dp);
                txtStatus.setText(R.string.status_string_cancelled);
                txtStatus.setTextColor( mContext.getResources().getColor(R.color.colorReject));
                break;
            case 4:
                imgIcon.setImageResource(R.drawable.ic_visitor_dot_grey_24dp);
                txtStatus.setText(R.string.status_string_expired);
                txtStatus.setTextColor( mContext.getResources().getColor(R.color.colorExpired));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mInviteList.size();
    }

    /**
     * Swaps the reference only. Notify the adapter afterwards so the RecyclerView rebinds its
     * rows; rebinding also checks expiry again against the current time.
     */
    public void updateList(List<Visitor> inviteList){
        mInviteList = inviteList;
    }
}
