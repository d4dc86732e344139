/*
 * Lists the members of a unit with name, mobile number, relation and an account status label, and
 * reports taps to an optional listener. The adapter holds the member list and a Context.
 * onBindViewHolder maps each member's status code to a string, plus a color taken from that
 * Context's resources. The click handler in each ViewHolder passes the tapped member's residence
 * run ID. updateList swaps the list without notifying the RecyclerView, so the caller must do
 * that.
 */
package com.belnorex.community.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.R;
import com.belnorex.community.util.model.UnitMember;

import java.util.List;

public class UnitMemberAdapter extends RecyclerView.Adapter<UnitMemberAdapter.ViewHolder> {

    private List<UnitMember> mUnitMemberList;
    /**
     * Used only to look up status colors during binding, so it must stay valid for as long as rows
     * are bound.
     */
    private Context mContext;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, long unitMemberID);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView lblName, lblMobileNo, lblRelation, lblStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            lblName = itemView.findViewById(R.id.lblName);
            lblMobileNo = itemView.findViewById(R.id.lblMobileNo);
            lblRelation = itemView.findViewById(R.id.lblRelation);
            lblStatus = itemView.findViewById(R.id.lblStatus);

            // Set this as OnClickListener for the unit members
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            // The ID reported is getUnitResidenceRunID of the member at the
                            // current position, read when the tap happens rather than cached at
                            // bind time.
                            listener.onItemClick(itemView, mUnitMemberList.get(pos).getUnitResidenceRunID());
                        }
                    }
                }
            });
        }
    }

    public UnitMemberAdapter(List<UnitMember> unitMemberList, Context context) {
        mUnitMemberList = unitMemberList;
        mContext = context;
    }

    @Override
    public UnitMemberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout
        View unitMemberView = inflater.inflate(R.layout.rv_item_unit_member, parent, false);

        // Return a new holder instance
        return new UnitMemberAdapter.ViewHolder(unitMemberView);
    }

    @Override
    public void onBindViewHolder(UnitMemberAdapter.ViewHolder holder, int position) {
        // Get the data model based on position
        UnitMember unitMember = mUnitMemberList.get(position);

        // Set item views
        holder.lblName.setText(unitMember.getOwnerName());
        holder.lblMobileNo.setText(unitMember.getMobileNo());
        holder.lblRelation.setText(unitMember.getRelation());

        TextView lblStatus = holder.lblStatus;

        // Codes 0, 1 and 2 map to pending, activated and blocked, and each case sets the text and
        // color together. Any other code leaves both as this recycled holder last showed them, or
        // as the layout defines them for a new holder.
        switch (unitMember.getAccStatus()){
            case 0:
                lblStatus.setText(R.string.unit_member_list_status_pending);
                lblStatus.setTextColor( mContext.getResources().getColor(R.color.colorPending));
                break;
            case 1:
                lblStatus.setText(R.string.unit_member_list_status_activated);
                lblStatus.setTextColor( mContext.getResources().getColor(R.color.colorAccept));
                break;
            case 2:
                lblStatus.setText(R.string.unit_member_list_status_blocked);
                lblStatus.setTextColor( mContext.getResources().getColor(R.color.colorReject));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mUnitMemberList.size();
    }

    /**
     * Replaces the reference only. Call a notify method on the adapter afterwards, or the
     * RecyclerView may keep showing stale rows.
     */
    public void updateList(List<UnitMember> unitMemberList){
        mUnitMemberList = unitMemberList;
    }
}
