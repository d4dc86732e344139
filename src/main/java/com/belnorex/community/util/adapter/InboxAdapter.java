package com.belnorex.community.util.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.R;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.Notification;

import java.util.List;

/**
 * Lists notifications with title, description and date, and passes the notification id on click.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder>{
    private List<Notification> mNotificationList;

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView txtTitle;
        public TextView txtDescription;
        public TextView txtDate;
        public ImageView imgIcon;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtDate = itemView.findViewById(R.id.txtDate);
            // imgIcon is looked up but never set in onBindViewHolder.
            imgIcon = itemView.findViewById(R.id.imgIcon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(itemView, mNotificationList.get(position).getID());
                        }
                    }

                }
            });

        }
    }

    // Pass in the notification list into the constructor
    public InboxAdapter(List<Notification> notifications) {
        mNotificationList = notifications;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public InboxAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.rv_item_inbox, parent, false);

        // Return a new holder instance
        return new InboxAdapter.ViewHolder(view);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(InboxAdapter.ViewHolder viewHolder, int position) {
        // Get the data model based on position
        Notification notification = mNotificationList.get(position);

        // Set item views based on your views and data model
        TextView txtTitle = viewHolder.txtTitle;
        txtTitle.setText(notification.getTitle());

        TextView txtDescription = viewHolder.txtDescription;
        txtDescription.setText(notification.getDescription());

        TextView txtDate = viewHolder.txtDate;
        // Dates are in seconds and use the device time zone; zero gives an empty label.
        String strDate = VCUtil.convetTimestampToDate(notification.getDate(), "dd MMM yy", false);
        txtDate.setText(strDate);

    }
    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }


    public interface OnItemClickListener{
        void onItemClick(View itemView, int notificationID);
    }

    /**
     * Swaps the backing list without notifying, so a refresh must follow the call.
     */
    public void updateList(List<Notification> notifications){
        this.mNotificationList = notifications;
    }
}
