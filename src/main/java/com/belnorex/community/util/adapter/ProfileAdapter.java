/*
 * RecyclerView adapter over a list of Profile rows, each shown as an icon resource and a title.
 * The list is kept by reference, so changes its owner makes show up only after the adapter is
 * notified. Clicks travel from each holder's item view to the single listener given to
 * setOnItemClickListener, together with the row's current adapter position.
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
import com.belnorex.community.util.model.Profile;

import java.util.ArrayList;

/**
 * Lists the profile menu rows (icon and title); a click reports the row position.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {

    private final ArrayList<Profile> mProfileList;
    /**
     * May be null or set after rows exist; it is read when a click happens, not at bind time.
     */
    private ProfileAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setOnItemClickListener(ProfileAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class, so the click handler can read the adapter's current listener field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgIcon;
        public TextView lblTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            lblTitle = itemView.findViewById(R.id.lblTitle);

            // Set once per holder at creation rather than in onBindViewHolder, so recycling never
            // stacks listeners; the position is looked up at click time because the holder may by
            // then show a different row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = getAdapterPosition();
                        // NO_POSITION occurs while a row is being removed or before a data change
                        // is laid out; such clicks are dropped.
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.onItemClick(itemView, pos);
                        }
                    }
                }
            });
        }
    }

    public ProfileAdapter(ArrayList<Profile> profileList) {
        mProfileList = profileList;
    }

    @Override
    public ProfileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView adds the view itself; attaching here would
        // give the view a parent twice and fail.
        View profileView = inflater.inflate(R.layout.rv_item_profile, parent, false);

        return new ProfileAdapter.ViewHolder(profileView);
    }

    @Override
    public void onBindViewHolder(ProfileAdapter.ViewHolder holder, int position) {
        Profile profile = mProfileList.get(position);

        holder.imgIcon.setImageResource(profile.getIcon());
        holder.lblTitle.setText(profile.getTitle());
    }

    @Override
    public int getItemCount() {
        return mProfileList.size();
    }
}
