/*
 * Shows a searchable, paged list of visitors fetched from a web service, with the query taken from
 * the launching or re-delivered intent. onCreate reads the stored credentials, builds the list and
 * adapter, and registers one listener on request; checkContentPaging then sets the page and
 * handleSearch sends the first SearchVisitor call. Replies are routed by method name in that
 * listener: rows go to loadVisitorResult, and an expired token triggers RefreshToken followed by a
 * retry of the same page. Page number, query and the newSearch flag are shared state that decide
 * whether a reply replaces or extends the shown list.
 */
package com.belnorex.community;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.belnorex.community.dialog.MessageDialog;
import com.belnorex.community.request.WSOutput;
import com.belnorex.community.request.WSRequest;
import com.belnorex.community.util.DataEncription;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.adapter.VisitorPreregisterAdapter;
import com.belnorex.community.util.model.Visitor;

import java.util.ArrayList;
import java.util.List;

public class VisitorSearchResultActivity extends AppCompatActivity {

    private ProgressBar pbLoading;
    private TextView lblSearchString;
    private RecyclerView rvSearchResult;
    /**
     * Rows shown by the adapter; it is sometimes replaced by a new instance rather than cleared,
     * so each change is pushed to the adapter through updateList.
     */
    private List<Visitor> visitorList;
    private VisitorPreregisterAdapter visitorPreregisterAdapter;

    private CircularProgressIndicator pbLoadMore;
    private NestedScrollView nsvHistory;

    private String AuthenticationToken;
    private String UserLoginEmail;
    /**
     * SHA-1 of the login email followed by the decrypted stored password, sent when refreshing the
     * token; it stays null if decryption or hashing throws.
     */
    private String LoginPass;
    private Boolean isKeepLogin;

    /**
     * Empty means an unfiltered listing; goBack uses this to decide between clearing the search
     * and closing the screen.
     */
    private String searchString;

    private WSRequest request;

    /**
     * Page sent to the server, counted from 1; it is 0 only until checkContentPaging first runs.
     */
    private Integer pageNumber;
    /**
     * Set by onNewIntent so the next checkContentPaging starts a fresh list from page 1.
     */
    private boolean refreshList;
    /**
     * Tells loadVisitorResult that the next reply begins a new result set instead of adding a
     * page.
     */
    private boolean newSearch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_search_result);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AuthenticationToken = VCSharedPreference.getInstance(VisitorSearchResultActivity.this, getString(R.string.pref_name_login_credential))
                .getString(getString(R.string.pref_key_login_AuthToken));
        UserLoginEmail = VCSharedPreference.getInstance(VisitorSearchResultActivity.this, getString(R.string.pref_name_login_credential))
                .getString(getString(R.string.pref_key_login_credential_id));
        //hash of login id salted with the decrypted stored password
        try {
            // The email is the salt, so the same password gives a different hash for each account.
            String saltPass = UserLoginEmail;
            DataEncription.getInstance();
            saltPass += DataEncription.decryptData(VCSharedPreference.getInstance(VisitorSearchResultActivity.this, getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_credential_pass)));
            LoginPass = DataEncription.GenerateSHA1Hash(saltPass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decides whether an expired token is refreshed silently or ends the session.
        isKeepLogin = VCSharedPreference.getInstance(VisitorSearchResultActivity.this, getString(R.string.pref_name_login_credential)).getBoolean(getString(R.string.pref_key_keep_Login));
        lblSearchString = findViewById(R.id.lblSearchString);
        pbLoading = findViewById(R.id.pbLoading);
        rvSearchResult = findViewById(R.id.rvSearchResult);
        rvSearchResult.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Endless scrolling is wired only on Lollipop and above; on older versions pbLoadMore and
        // nsvHistory are never looked up.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pbLoadMore = findViewById(R.id.pbLoadMore);
            nsvHistory = findViewById(R.id.nsvHistory);
            nsvHistory.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The bottom is reached when scrollY equals the content height minus the
                    // viewport height, e.g. 3000 - 1200 = 1800; the page is increased before the
                    // call so the reply is appended as the next page.
                    if (scrollY == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight())) {//last Scroll item
                        pageNumber++;
                        pbLoadMore.setVisibility(View.VISIBLE);
                        new WSRequest.SearchVisitor(VisitorSearchResultActivity.this,
                                AuthenticationToken, searchString, pageNumber).execute();
                    }
                }
            });
        }

        // Starts at 0 so the first checkContentPaging call moves it to page 1.
        pageNumber = 0;
        visitorList = new ArrayList<>();
        visitorPreregisterAdapter = new VisitorPreregisterAdapter(visitorList);
        // The clicked visitor's id is passed as a long extra named "id" to ReRegisterActivity.
        visitorPreregisterAdapter.setOnItemClickListener(new VisitorPreregisterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, long id) {
                Intent i = new Intent(VisitorSearchResultActivity.this, ReRegisterActivity.class);
                i.putExtra("id", id);
                VisitorSearchResultActivity.this.startActivity(i);
            }
        });
        rvSearchResult.setAdapter(visitorPreregisterAdapter);
        rvSearchResult.setLayoutManager(new LinearLayoutManager(VisitorSearchResultActivity.this));

        request = new WSRequest();
        // Handles replies for both calls made here, choosing the branch by MethodName and then by
        // ReturnCode.
        request.setOnCallbackListener(new WSRequest.OnCallbackListener() {
            @Override
            public void onCallback(WSOutput output) {
                if (output != null) {
                    if (output.MethodName.equals("SearchVisitor")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            loadVisitorResult(output.VisitorHistoryList);
                        } else if (output.ReturnCode == WSOutput.Code.AuthTokenExpired.getCode()) {
                            // With keep-login, a new token is requested using the stored email and
                            // hash; the RefreshToken branch below then repeats the search.
                            if (isKeepLogin) {
                                //refresh authentication token if keep Login
                                new WSRequest.RefreshToken(VisitorSearchResultActivity.this,
                                        UserLoginEmail, LoginPass, "").execute();
                            } else {
                                showProgressBar(false);
                                VCUtil.showSessionExpired(VisitorSearchResultActivity.this);
                            }
                        } else if (output.ReturnCode == WSOutput.Code.NoRecordFound.getCode()) {
                            // No records is handled as a reply without rows, which stops the
                            // load-more spinner.
                            loadVisitorResult(null);
                        } else {
                            showProgressBar(false);
                            MessageDialog.newInstance(VisitorSearchResultActivity.this).showMessageDialog(output.ErrorMessage);
                        }
                    } else if (output.MethodName.equals("RefreshToken")) {
                        if (output.ReturnCode == WSOutput.Code.Success.getCode()) {
                            // The new token is saved to preferences and kept in the field, then
                            // the same search and page are sent again so the failed request is
                            // repeated.
                            VCSharedPreference.getInstance(VisitorSearchResultActivity.this, getString(R.string.pref_name_login_credential))
                                    .setString(getString(R.string.pref_key_login_AuthToken), output.ReturnData.toString());
                            AuthenticationToken = output.ReturnData.toString();
                            new WSRequest.SearchVisitor(VisitorSearchResultActivity.this,
                                    AuthenticationToken, searchString, pageNumber).execute();
                        } else {
                            // The stored credentials no longer sign in: the session ends as it
                            // does without keep-login.
                            showProgressBar(false);
                            VCUtil.showSessionExpired(VisitorSearchResultActivity.this);
                        }
                    }
                } else {
                    // A null reply only hides the spinner and shows a toast; the page number is
                    // left as it was.
                    showProgressBar(false);
                    Toast.makeText(VisitorSearchResultActivity.this, getString(R.string.WSRequest_error_empty_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sends the first search for whatever intent started the activity.
        checkContentPaging();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_app_bar_visitor_search_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                // Opens the search UI; the submitted query is read from the intent by
                // handleSearch.
                onSearchRequested();
                return true;
            case R.id.action_clear_search_history:
                MessageDialog dialog = MessageDialog.newInstance(VisitorSearchResultActivity.this);
                dialog.setOnConfirmCallbackListener(action -> {
                    if (action) {
                        // Uses the same authority and mode as handleSearch, so clearHistory
                        // removes the queries saved there.
                        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(VisitorSearchResultActivity.this,
                                "com.belnorex.community.util.VisitorSearchContentProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
                        suggestions.clearHistory();
                        Toast.makeText(VisitorSearchResultActivity.this, R.string.toast_success_clear_history, Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.showActionDialog(R.string.dialog_confirmation_title, R.string.dialog_confirm_delete_search_history);
                return true;
            // The toolbar's up button behaves like back: it clears an active search before it
            // closes the screen.
            case android.R.id.home:
                goBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleSearch reads getIntent(), so without setIntent the previous query would be sent
        // again.
        setIntent(intent);
        refreshList = true;
        checkContentPaging();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Sets the page before a search: the first call moves 0 to 1, and a call after onNewIntent
     * drops the old rows and restarts at page 1. The page number is changed only on Lollipop and
     * above, then handleSearch runs.
     */
    private void checkContentPaging() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (pageNumber == 0) {
                pageNumber++;
            } else if (refreshList) {
                visitorList = new ArrayList<>();
                pageNumber = 1;
                refreshList = false;
            }
        }
        handleSearch();
    }

    private void handleSearch() {
        showProgressBar(true);
        Intent intent = getIntent();
        // A typed query comes in the SearchManager.QUERY extra and is saved to the recent
        // suggestions.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            newSearch = true;
            pageNumber = 1;//reset page number when search keyword
            searchString = intent.getStringExtra(SearchManager.QUERY);
            lblSearchString.setVisibility(View.VISIBLE);
            lblSearchString.setText(String.format(getString(R.string.label_search_string), searchString));
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(VisitorSearchResultActivity.this,
                    "com.belnorex.community.util.VisitorSearchContentProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.saveRecentQuery(searchString, null);
            new WSRequest.SearchVisitor(VisitorSearchResultActivity.this,
                    AuthenticationToken, searchString, pageNumber).execute();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            newSearch = true;
            pageNumber = 1;//reset page number when search keyword
            searchString = intent.getDataString();
            lblSearchString.setVisibility(View.VISIBLE);
            lblSearchString.setText(String.format(getString(R.string.label_search_string), searchString));
            new WSRequest.SearchVisitor(VisitorSearchResultActivity.this,
                    AuthenticationToken, searchString, pageNumber).execute();
        } else {
            // Any other action lists visitors without a filter at the current page and leaves
            // newSearch unchanged.
            searchString = "";
            new WSRequest.SearchVisitor(VisitorSearchResultActivity.this,
                    AuthenticationToken, searchString, pageNumber).execute();
        }
    }

    /**
     * While loading, the full-screen spinner replaces the list container, which is nsvHistory on
     * Lollipop and above and the RecyclerView on older versions.
     */
    private void showProgressBar(boolean show) {
        if (show) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pbLoadMore.setVisibility(View.GONE);
                nsvHistory.setVisibility(View.GONE);
            } else {
                rvSearchResult.setVisibility(View.GONE);
            }
            pbLoading.setVisibility(View.VISIBLE);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nsvHistory.setVisibility(View.VISIBLE);
            } else {
                rvSearchResult.setVisibility(View.VISIBLE);
            }
            pbLoading.setVisibility(View.GONE);
        }
    }

    private void loadVisitorResult(ArrayList<Visitor> visitors) {
        // On the first reply of a new search, a reply with rows gets a fresh list so earlier pages
        // are dropped. A reply without rows only refreshes the adapter with the current list.
        // Either way, newSearch is then cleared so later pages are appended.
        if (newSearch) {
            if (visitors != null) {
                visitorList = new ArrayList<>();
            } else {
                // The worker thread only posts to the UI thread, where the adapter is updated.
                Thread t = new Thread() {
                    public void run() {
                        VisitorSearchResultActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                visitorPreregisterAdapter.updateList(visitorList);
                                visitorPreregisterAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                t.start();
                pbLoadMore.setVisibility(View.GONE);
            }

            newSearch = false;
        }

        showProgressBar(false);

        if (visitors != null) {
            // Pages build up on Lollipop and above; on older versions each reply replaces the
            // whole list.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                visitorList.addAll(visitors);
            } else {
                visitorList = visitors;
            }

            Thread t = new Thread() {
                public void run() {
                    VisitorSearchResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            visitorPreregisterAdapter.updateList(visitorList);
                            visitorPreregisterAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            t.start();

        } else {
            // A reply without rows means there is nothing more to load, so the load-more spinner
            // is hidden.
            pbLoadMore.setVisibility(View.GONE);
        }
    }

    private void goBack() {
        // The first back press with an active query clears it and reloads the unfiltered list from
        // page 1; a back press without a query finishes the activity.
        if (VCUtil.isNullOrEmpty(searchString)) {
            finish();
        } else {
            searchString = "";
            lblSearchString.setVisibility(View.GONE);
            lblSearchString.setText("");
            newSearch = true;
            pageNumber = 1;
            new WSRequest.SearchVisitor(VisitorSearchResultActivity.this,
                    AuthenticationToken, searchString, pageNumber).execute();
        }
    }
}
