/*
 * Binds a list of Facility items to RecyclerView rows, showing a base64 photo, the name, the
 * description and an open or closed booking label for each row. Rows are inflated from
 * rv_item_facility in onCreateViewHolder and filled in onBindViewHolder. A click looks up the
 * row's current facility and passes its run ID and its booking and maintenance flags to the
 * registered listener. The list is read by reference, so changes to it show only after the usual
 * RecyclerView notify calls.
 */
package com.belnorex.community.util.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.R;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.Facility;

import java.util.List;

public class FacilityAdapter extends RecyclerView.Adapter<FacilityAdapter.ViewHolder>{
    /**
     * Held rather than copied, and final, so updates must change this same list.
     */
    private final List<Facility> mFacilityList;
    private final Context mContext;

    /**
     * Null until it is set, and clicks are ignored until then; it is read at click time, so
     * setting it after rows exist still takes effect.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView imgPhoto;
        public TextView txtFacilityName;
        public TextView txtDescription;
        public TextView txtBookingStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            imgPhoto = itemView.findViewById(R.id.imgPhoto);
            txtFacilityName = itemView.findViewById(R.id.txtFacilityName);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtBookingStatus = itemView.findViewById(R.id.txtBookingStatus);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // NO_POSITION comes back for a row whose item was removed or is not yet
                        // laid out, and such clicks are dropped.
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            // The facility is read at click time, so a recycled holder reports the
                            // item it currently shows.
                            Facility facility = mFacilityList.get(position);
                            listener.onItemClick(itemView, facility.getFacility_RunID(),
                                    facility.getEnableBooking(), facility.getMaintenanceInProgress());
                        }
                    }

                }
            });

        }
    }

    public FacilityAdapter(List<Facility> facilities, Context context) {
        mFacilityList = facilities;
        // The context is used only to resolve the status colours.
        mContext = context;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public FacilityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.rv_item_facility, parent, false);

        // Return a new holder instance
        return new FacilityAdapter.ViewHolder(view);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(FacilityAdapter.ViewHolder viewHolder, int position) {
        // Get the data model based on position
        Facility facility = mFacilityList.get(position);

        // Set item views based on your views and data model
        // load photo
        String photo = facility.getPhoto();
        // Without a photo, the image view is cleared, so a recycled row shows no earlier
        // facility's picture.
        if(!VCUtil.isNullOrEmpty(photo)) {
            //decode base64 string to image
            byte[] decodedBytes = Base64.decode(photo, Base64.DEFAULT);
            // Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
            // returns null for bytes that are not an image, which leaves the view empty.
            Bitmap bm = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            ImageView viewPhoto = viewHolder.imgPhoto;
            viewPhoto.setImageBitmap(bm);
        } else {
            viewHolder.imgPhoto.setImageDrawable(null);
        }

        TextView txtFacilityName = viewHolder.txtFacilityName;
        txtFacilityName.setText(facility.getFacilityName());

        TextView txtDescription = viewHolder.txtDescription;
        txtDescription.setText(facility.getDescription());

        TextView txtBookingStatus = viewHolder.txtBookingStatus;
        // The label reads closed when maintenance is in progress or booking is off; for example,
        // booking on with maintenance on shows closed, and only booking on with no maintenance
        // shows open.
        if (facility.getMaintenanceInProgress() || !facility.getEnableBooking()) {
            txtBookingStatus.setText(R.string.facility_list_label_close_booking);
            // Both branches set the text and the colour, since a recycled row would otherwise keep
            // the previous facility's label colour.
            txtBookingStatus.setTextColor(mContext.getResources().getColor(R.color.colorReject));
        }
        else {
            txtBookingStatus.setText(R.string.facility_list_label_open_booking);
            txtBookingStatus.setTextColor(mContext.getResources().getColor(R.color.colorAccept));
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return mFacilityList.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, Integer facilityRunID, Boolean enableBooking, Boolean maintenanceInProgress);
    }
}
