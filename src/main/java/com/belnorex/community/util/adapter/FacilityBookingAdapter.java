package com.belnorex.community.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.R;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.FacilityBooking;

import java.util.List;

/**
 * Shows facility bookings with a status label that can turn into Expired on the client.
 */
public class FacilityBookingAdapter extends RecyclerView.Adapter<FacilityBookingAdapter.ViewHolder>{
    private List<FacilityBooking> mBookingList;
    private final Context mContext;

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView txtFacilityName;
        public TextView txtLocation;
        public TextView txtBookDate;
        public TextView txtLastUpdate;
        public TextView txtApprovalStatus;


        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            txtFacilityName = itemView.findViewById(R.id.txtFacilityName);
            txtLocation = itemView.findViewById(R.id.txtLocation);
            txtBookDate = itemView.findViewById(R.id.txtBookDate);
            txtLastUpdate = itemView.findViewById(R.id.txtLastUpdate);
            txtApprovalStatus = itemView.findViewById(R.id.txtApprovalStatus);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(itemView, mBookingList.get(position).getFacilityBookID());
                        }
                    }

                }
            });

        }
    }


    // Pass in the booking list into the constructor
    public FacilityBookingAdapter(List<FacilityBooking> bookings, Context context) {
        mBookingList = bookings;
        mContext = context;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public FacilityBookingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.rv_item_booking, parent, false);

        // Return a new holder instance
        return new FacilityBookingAdapter.ViewHolder(view);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(FacilityBookingAdapter.ViewHolder viewHolder, int position) {
        // Get the data model based on position
        FacilityBooking booking = mBookingList.get(position);

        viewHolder.txtFacilityName.setText(booking.getFacilityName());
        // Gives text such as "Tower A | 12-3".
        viewHolder.txtLocation.setText(booking.getPropName() + " | " + booking.getUnitNo());

        // Booking times are formatted in UTC, but the last-update date uses the device zone.
        String bookingTime = VCUtil.convertTimestampToDateTime(booking.getBookDateFrom(), true);
        viewHolder.txtBookDate.setText(bookingTime);

        String lastUpdate = VCUtil.convetTimestampToDate(booking.getLastUpdate(),"dd MMM yy", false);
        viewHolder.txtLastUpdate.setText(lastUpdate);

        TextView txtApprovalStatus = viewHolder.txtApprovalStatus;

        int approvalStatus = booking.getApprovalStatus();
        // overwrite approval status to Expired in case of unactioned expired request
        if((approvalStatus == 0 || approvalStatus == 1) &&
                ((booking.getBookDateTo() * 1000L) - VCUtil.getCurrentUTCTime() < 0)) {
            // Expiry is worked out on display only; the stored status on the booking stays
            // unchanged.
            approvalStatus = 4; //unactioned but booking expired
        }

        // Statuses outside 0 to 4 keep whatever text and colour the recycled row last had.
        switch (approvalStatus) {
           /*
           0 - Pending
           1 - Approved
           2 - Rejected
           3 - Cancelled
           4 - Expired
           */
            case 0: //Pending
                txtApprovalStatus.setText(R.string.status_string_pending);
                txtApprovalStatus.setTextColor(mContext.getResources().getColor(R.color.colorPending));
                break;
            case 1: //Approved
                txtApprovalStatus.setText(R.string.facility_booking_list_status_string_approved);
                txtApprovalStatus.setTextColor(mContext.getResources().getColor(R.color.colorAccept));
                break;
            case 2: //Rejected
                txtApprovalStatus.setText(R.string.status_string_rejected);
                txtApprovalStatus.setTextColor(mContext.getResources().getColor(R.color.colorReject));
                break;
            case 3: //Cancelled
                txtApprovalStatus.setText(R.string.status_string_cancelled);
                txtApprovalStatus.setTextColor(mContext.getResources().getColor(R.color.colorReject));
                break;
            case 4: //Expired
                txtApprovalStatus.setText(R.string.status_string_expired);
                txtApprovalStatus.setTextColor(mContext.getResources().getColor(R.color.colorExpired));
                break;
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return mBookingList.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, Integer facilityBookingID);
    }


    /**
     * Only the reference is replaced, so the caller must notify the adapter afterwards.
     */
    public void updateList(List<FacilityBooking> bookings){
        this.mBookingList = bookings;
    }

}
