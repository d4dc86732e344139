/*
 * Shows one of two visitor histories, invites or pre-registrations, chosen by the layout resource
 * given to newInstance. onCreateView inflates that layout and wires the matching RecyclerView and
 * adapter. On Lollipop and later it also adds paging at the bottom of the scroll and
 * swipe-to-refresh. callWebService reads the stored auth token and starts the matching WSRequest
 * with the current pageNumber. loadInviteHistoryContent and loadPreregisterHistoryContent take a
 * page of results, merge it into lstVisitorHistory and hand that list to the adapter. pageNumber
 * and refreshList are the shared state that decides whether the next request continues or starts
 * over at page 1.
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
import com.belnorex.community.util.adapter.VisitorInviteAdapter;
import com.belnorex.community.util.adapter.VisitorPreregisterAdapter;
import com.belnorex.community.util.model.Visitor;

import java.util.ArrayList;

/**
 * One instance serves one history kind; layoutResId picks the view, adapter and request, and the
 * fields of the other kind stay null.
 */
public class HomeHistoryTabFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the layout id that onCreate reads back.
     */
    private static final String KEY_LAYOUT_RES_ID = "KEY_LAYOUT_RES_ID";

    /**
     * Rows across all loaded pages. The field is reassigned on refresh and on older versions, so
     * the adapter sees the new list only after updateList is called.
     */
    private ArrayList<Visitor> lstVisitorHistory;
    private VisitorInviteAdapter visitorInviteAdapter;
    private VisitorPreregisterAdapter visitorPreregisterAdapter;

    private RecyclerView rvInviteHistory, rvPreregisterHistory;
    private ProgressBar pbLoading;
    private CircularProgressIndicator pbLoadMore;

    /**
     * pageNumber is the last page requested; 0 means nothing has been requested yet, which
     * checkContentPaging turns into page 1.
     */
    private int layoutResId, pageNumber;
    private String AuthenticationToken;

    private SwipeRefreshLayout srHistory;
    private NestedScrollView nsvHistory;
    /**
     * Set by refreshListStatus and cleared by checkContentPaging once it restarts from page 1.
     */
    private boolean refreshList;

    /**
     * Pass R.layout.fragment_home_history_invite or R.layout.fragment_home_history_preregister.
     * Any other layout gets no RecyclerView wiring, and callWebService sends nothing for it.
     */
    public static HomeHistoryTabFragment newInstance(final int layoutResId) {
        final HomeHistoryTabFragment fragment = new HomeHistoryTabFragment();
        final Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT_RES_ID, layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments layoutResId stays 0, so onCreateView would
        // inflate resource 0.
        if (args != null) {
            this.layoutResId = args.getInt(KEY_LAYOUT_RES_ID);
        }

    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.layoutResId, container, false);

        // Both layouts must contain a Loading_Bar view holding pbLoading, because the two lookups
        // are chained with no null check.
        this.pbLoading = view.findViewById(R.id.Loading_Bar).findViewById(R.id.pbLoading);
        switch (layoutResId) {
            case R.layout.fragment_home_history_invite:
                this.initializeHistoryInviteView(view);
                break;
            case R.layout.fragment_home_history_preregister:
                this.initializeHistoryPreRegisterView(view);
                break;
        }

        // Paging, load-more and swipe views are looked up only on Lollipop and later. Below that
        // these fields stay null, and every later use of them sits behind the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.pbLoadMore = view.findViewById(R.id.pbLoadMore);

            this.nsvHistory = view.findViewById(R.id.nsvHistory);
            this.nsvHistory.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {

                // scrollY is the new vertical scroll offset; it equals child height minus viewport
                // height only when scrolled to the very bottom, e.g. 2400 - 1600 = 800, which
                // requests the next page.
                if (scrollY == nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) {
                    // Moves to the next page. The result is appended, because the Lollipop load
                    // path calls setVisitorList with replace false.
                    this.pageNumber++;
                    this.callWebService();
                }
            });


            this.srHistory = view.findViewById(R.id.srHistory);
            this.srHistory.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The flag is set first so checkContentPaging takes its reset branch. For
                    // example, while on page 3 it clears the list, sets page 1 and requests again.
                    refreshListStatus();
                    checkContentPaging();
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume pageNumber is 0, so page 1 is requested. Later resumes send nothing
        // unless a refresh is pending. Below Lollipop every resume requests again with pageNumber
        // 0, and the load replaces the list.
        this.checkContentPaging();
    }

    /**
     * true shows the shared loading bar and hides the given list; false does the reverse.
     */
    private void showProgressBar(boolean display, RecyclerView relatedRecyclerView) {
        if (display) {
            this.pbLoading.setVisibility(View.VISIBLE);
            relatedRecyclerView.setVisibility(View.GONE);
        } else {
            this.pbLoading.setVisibility(View.GONE);
            relatedRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the invite list around a new empty lstVisitorHistory and resets pageNumber, so the
     * first checkContentPaging requests page 1. Tapping a row opens VisitorDetailActivity with the
     * visitor id as the long extra "id".
     */
    private void initializeHistoryInviteView(final View view) {
        this.rvInviteHistory = view.findViewById(R.id.rvInviteHistory);
        this.rvInviteHistory.addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.VERTICAL));

        this.pageNumber = 0;
        lstVisitorHistory = new ArrayList<>();
        this.visitorInviteAdapter = new VisitorInviteAdapter(lstVisitorHistory, this.getActivity());
        this.visitorInviteAdapter.setOnItemClickListener(new VisitorInviteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, long id) {
                Intent i = new Intent(getActivity(), VisitorDetailActivity.class);
                i.putExtra("id", id);
                startActivity(i);
            }
        });
        this.rvInviteHistory.setAdapter(this.visitorInviteAdapter);
        this.rvInviteHistory.setLayoutManager(new LinearLayoutManager(this.getActivity()));
    }

    /**
     * Same setup as the invite view, but with the pre-registration adapter, which is built without
     * a context.
     */
    private void initializeHistoryPreRegisterView(final View view) {
        this.rvPreregisterHistory = view.findViewById(R.id.rvPreregisterHistory);
        this.rvPreregisterHistory.addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.VERTICAL));

        this.pageNumber = 0;
        lstVisitorHistory = new ArrayList<>();
        this.visitorPreregisterAdapter = new VisitorPreregisterAdapter(lstVisitorHistory);
        this.visitorPreregisterAdapter.setOnItemClickListener(new VisitorPreregisterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, long id) {
                Intent i = new Intent(getActivity(), VisitorDetailActivity.class);
                i.putExtra("id", id);
                startActivity(i);
            }
        });
        this.rvPreregisterHistory.setAdapter(this.visitorPreregisterAdapter);
        this.rvPreregisterHistory.setLayoutManager(new LinearLayoutManager(this.getActivity()));
    }

    /**
     * replace true swaps in the given list; false appends the page to the current list, which
     * is how paging accumulates results.
     */
    private void setVisitorList(ArrayList<Visitor> lstVisitorHistory, boolean replace) {
        if (replace)
            this.lstVisitorHistory = lstVisitorHistory;
        else
            this.lstVisitorHistory.addAll(lstVisitorHistory);
    }

    /**
     * The token is read again on each call, so a token stored after the view was built is still
     * used. The request carries the current pageNumber.
     */
    private void callWebService() {
        //Retrieve the value using its keys the file name must be same in oreder to retrive the data from there
        AuthenticationToken = VCSharedPreference.getInstance(this.getActivity(), this.getString(R.string.pref_name_login_credential)).getString(this.getString(R.string.pref_key_login_AuthToken));
        if (this.layoutResId == R.layout.fragment_home_history_invite) {
            (new WSRequest.GetInviteHistoryList(this.getActivity(), this.AuthenticationToken, this.pageNumber)).execute();
        } else if (this.layoutResId == R.layout.fragment_home_history_preregister) {
            (new WSRequest.GetPreregisterHistoryList(this.getActivity(), this.AuthenticationToken, this.pageNumber)).execute();
        }
    }

    /**
     * On Lollipop and later a request goes out only for the first load or for a pending refresh;
     * otherwise nothing is sent, which keeps the pages already shown.
     */
    public void checkContentPaging() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.pageNumber == 0) {
                this.pageNumber = 1;
                this.callWebService();

            } else if (refreshList) {
                // A new list is made so that the refreshed page 1 replaces the old rows instead of
                // being added after them. The adapter keeps the old list until the next load calls
                // updateList.
                this.lstVisitorHistory = new ArrayList<>();
                this.pageNumber = 1;
                // pbLoadMore stays visible while the refresh runs. Of the code shown, only the
                // null-result path of the load methods hides it.
                this.pbLoadMore.setVisibility(View.VISIBLE);
                refreshList = false;
                this.callWebService();
            }
        } else
            callWebService();
    }

    /**
     * Public so code outside the fragment can make the next checkContentPaging restart at page 1;
     * it sends no request by itself.
     */
    public void refreshListStatus() {
        refreshList = true;
    }

    /**
     * Called with the invite history result; null means no further data, which hides the
     * load-more indicator, stops a refresh and shows the list as it stands.
     */
    public void loadInviteHistoryContent(ArrayList<Visitor> lstVisitor) {

        // The list is shown before the result is checked, so even a null result leaves the loading
        // bar hidden.
        showProgressBar(false, this.rvInviteHistory);
        if (lstVisitor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lollipop and later append the page because paging is on. Older versions have no
                // paging and replace the whole list.
                this.setVisitorList(lstVisitor, false);
                this.pbLoading.setVisibility(View.GONE);

                this.srHistory.setVisibility(View.VISIBLE);
                this.srHistory.setRefreshing(false);
            } else {
                this.setVisitorList(lstVisitor, true);
                this.pbLoading.setVisibility(View.GONE);
                this.rvInviteHistory.setVisibility(View.VISIBLE);
            }

            // The adapter update is posted back to the UI thread because RecyclerView adapters
            // must be changed there; getActivity() is null if the fragment has been detached by
            // then, and the update is skipped.
            new Thread() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            visitorInviteAdapter.updateList(lstVisitorHistory);
                            visitorInviteAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }.start();
        } else {

            // A refresh has emptied the list, so the adapter is given it and the spinner stops.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.pbLoadMore.setVisibility(View.GONE);
                this.srHistory.setRefreshing(false);
            }
            visitorInviteAdapter.updateList(lstVisitorHistory);
            visitorInviteAdapter.notifyDataSetChanged();
        }

        return;
    }

    /**
     * Mirrors loadInviteHistoryContent for the pre-registration list and adapter, with the same
     * handling of a null result.
     */
    public void loadPreregisterHistoryContent(ArrayList<Visitor> lstVisitor) {
        showProgressBar(false, this.rvPreregisterHistory);
        if (lstVisitor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.setVisitorList(lstVisitor, false);
                this.pbLoading.setVisibility(View.GONE);
                this.srHistory.setVisibility(View.VISIBLE);
                this.srHistory.setRefreshing(false);
            } else {
                this.setVisitorList(lstVisitor, true);
                this.pbLoading.setVisibility(View.GONE);
                this.rvPreregisterHistory.setVisibility(View.VISIBLE);
            }

            // Same detour through a worker thread to runOnUiThread as the invite path; it is
            // skipped once the fragment is detached.
            new Thread() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            visitorPreregisterAdapter.updateList(lstVisitorHistory);
                            visitorPreregisterAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }.start();
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.pbLoadMore.setVisibility(View.GONE);
                this.srHistory.setRefreshing(false);
            }
            visitorPreregisterAdapter.updateList(lstVisitorHistory);
            visitorPreregisterAdapter.notifyDataSetChanged();
        }

        return;
    }
}
