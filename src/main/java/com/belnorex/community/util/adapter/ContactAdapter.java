package com.belnorex.community.util.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.R;
import com.belnorex.community.util.model.Contact;

import java.util.List;

/**
 * Shows contacts as name, phone and email rows, and reports clicks by adapter position.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {
    /**
     * The list is held by reference, so callers must notify the adapter after changing it.
     */
    private List<Contact> mContactList;

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView txtContactName;
        public TextView txtContactPhone;
        public TextView txtContactEmail;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            txtContactName = itemView.findViewById(R.id.txtContactName);
            txtContactPhone = itemView.findViewById(R.id.txtContactPhone);
            txtContactEmail = itemView.findViewById(R.id.txtContactEmail);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position can be NO_POSITION while a layout update is pending, so the
                        // check below is needed.
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            // The listener receives only the position, so it must index the same
                            // list this adapter holds.
                            listener.onItemClick(itemView, position);
                        }
                    }
                }
            });

        }
    }

    // Pass in the contact array into the constructor
    public ContactAdapter(List<Contact> contacts) {
        mContactList = contacts;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.rv_item_contact, parent, false);

        // Return a new holder instance
        return new ContactAdapter.ViewHolder(contactView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ContactAdapter.ViewHolder viewHolder, int position) {
        // Get the data model based on position
        Contact contact = mContactList.get(position);

        // Set item views based on your views and data model
        TextView txtName = viewHolder.txtContactName;
        txtName.setText(contact.getName());

        TextView txtPhoneNo = viewHolder.txtContactPhone;
        txtPhoneNo.setText(contact.getPhoneNo());

        TextView txtEmail = viewHolder.txtContactEmail;
        txtEmail.setText(contact.getEmail());

    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return mContactList.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, int position);
    }
}
