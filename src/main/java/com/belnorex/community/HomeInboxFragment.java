/*
 * Shows the user's notifications as a paged list; each row opens InboxDetailActivity with the
 * notification id. onCreateView builds the list and, on Lollipop and later, adds paging at the
 * bottom of the scroll and swipe-to-refresh. callWebService fetches a page with the stored auth
 * token. loadNotificationContent takes a page of results, merges it into LstNotification and hands
 * that list to the adapter. pageNumber and refreshList decide whether a request starts over at
 * page 1 or continues.
 */
package com.belnorex.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.adapter.InboxAdapter;
import com.belnorex.community.util.model.Notification;

import java.util.ArrayList;

public class HomeInboxFragment extends Fragment {
    /**
     * Rows across all loaded pages. The field is reassigned on refresh and on older versions, so
     * the adapter sees the current list only after updateList.
     */
    private ArrayList<Notification> LstNotification;
    private InboxAdapter inboxAdapter;

    private RecyclerView rvInbox;
    private ProgressBar pbLoading;
    private CircularProgressIndicator pbLoadMore;

    /**
     * 0 before the first request; callWebService raises it to 1 before sending.
     */
    private int pageNumber;
    private String AuthenticationToken;

    private SwipeRefreshLayout srInbox;
    private NestedScrollView nsvInbox;
    private boolean refreshList;

    /**
     * Takes no arguments, since the layout is always fragment_home_inbox.
     */
    public static HomeInboxFragment newInstance() {
        return new HomeInboxFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_inbox, container, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.pbLoadMore = view.findViewById(R.id.pbLoadMore);

            this.nsvInbox = view.findViewById(R.id.nsvInbox);
            this.nsvInbox.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {

                if (scrollY == nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) {
                    // The scroll path sends its own request instead of calling callWebService, so
                    // a pending refreshList is left untouched and the next page is appended.
                    this.pageNumber++;
                    AuthenticationToken = VCSharedPreference.getInstance(this.getActivity(), this.getString(R.string.pref_name_login_credential)).getString(this.getString(R.string.pref_key_login_AuthToken));
                    (new WSRequest.GetNotificationList(getActivity(), AuthenticationToken, this.pageNumber)).execute();
                }
            });


            this.srInbox = view.findViewById(R.id.srInbox);
            this.srInbox.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The flag is set before the call so callWebService resets to page 1 and
                    // clears the list, instead of requesting the current page again.
                    refreshListStatus();
                    callWebService();
                }
            });
        }

        this.rvInbox = view.findViewById(R.id.rvInbox);
        this.rvInbox.addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.VERTICAL));

        // Starting at 0 makes the first callWebService request page 1.
        this.pageNumber = 0;
        this.LstNotification = new ArrayList<>();
        this.inboxAdapter = new InboxAdapter(this.LstNotification);
        this.inboxAdapter.setOnItemClickListener(new InboxAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int notificationID) {
                Intent i = new Intent(getActivity(), InboxDetailActivity.class);
                // The id goes in as an int, where the history tabs pass long visitor ids.
                i.putExtra("id", notificationID);
                startActivity(i);
            }
        });
        this.rvInbox.setAdapter(this.inboxAdapter);
        this.rvInbox.setLayoutManager(new LinearLayoutManager(this.getActivity()));

        // pbLoading is found inside the Loading_Bar view; loadNotificationContent hides it.
        this.pbLoading = view.findViewById(R.id.Loading_Bar).findViewById(R.id.pbLoading);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike the history tab this always sends a request on resume; the refresh flag makes it
        // reload from page 1 instead of appending the current page to the list again.
        refreshListStatus();
        this.callWebService();
    }

    private void setNotificationList(ArrayList<Notification> LstNotification, boolean replace) {
        if (replace)
            this.LstNotification = LstNotification;
        else
            this.LstNotification.addAll(LstNotification);
    }

    /**
     * Always sends a request; the branches only choose the page. For example, the first call turns
     * 0 into 1. After paging to 3 with a refresh pending, it clears the list and sends page 1.
     * Otherwise the current page is sent again. Below Lollipop pageNumber stays 0.
     */
    private void callWebService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.pageNumber == 0) {
                this.pageNumber = 1;

            } else if (refreshList) {
                this.LstNotification = new ArrayList<>();
                this.pageNumber = 1;
                this.pbLoadMore.setVisibility(View.VISIBLE);
                refreshList = false;
            }
        }
        //Retrieve the value using its keys the file name must be same in order to retrive the data from there
        AuthenticationToken = VCSharedPreference.getInstance(this.getActivity(), this.getString(R.string.pref_name_login_credential)).getString(this.getString(R.string.pref_key_login_AuthToken));
        (new WSRequest.GetNotificationList(this.getActivity(), AuthenticationToken, this.pageNumber)).execute();
    }

    public void refreshListStatus() {
        refreshList = true;
    }

    /**
     * Null result means nothing more to show; the indicators stop and the list shows as it
     * stands, empty after a refresh.
     */
    public void loadNotificationContent(ArrayList<Notification> LstNotification) {

        // Lollipop and later append the page; older versions have no paging and replace the list.
        if (LstNotification != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.setNotificationList(LstNotification, false);
                this.pbLoading.setVisibility(View.GONE);
                this.srInbox.setVisibility(View.VISIBLE);
                this.srInbox.setRefreshing(false);
            } else {
                this.setNotificationList(LstNotification, true);
                this.pbLoading.setVisibility(View.GONE);
                this.rvInbox.setVisibility(View.VISIBLE);
            }

            // Posts the adapter update onto the UI thread; it is skipped when getActivity() is
            // null because the fragment was detached before the thread runs.
            new Thread() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inboxAdapter.updateList(HomeInboxFragment.this.LstNotification);
                            inboxAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }.start();
        } else {
            // Below Lollipop a null result changes nothing, so the list and the loading bar keep
            // their current visibility.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.pbLoadMore.setVisibility(View.GONE);
                this.pbLoading.setVisibility(View.GONE);
                this.srInbox.setVisibility(View.VISIBLE);
                this.srInbox.setRefreshing(false);
                inboxAdapter.updateList(this.LstNotification);
                inboxAdapter.notifyDataSetChanged();
            }
        }

        return;
    }


}
