/*
 * History tab with two swipeable pages, invite history and preregister history, each a
 * HomeHistoryTabFragment built from its own layout. HomeActivity passes each list reply to
 * loadHistoryContent, whose isInvite flag picks the page.
 */
package com.belnorex.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belnorex.community.util.VCSharedPreference;
import com.belnorex.community.util.adapter.TabAdapter;
import com.belnorex.community.util.model.Visitor;

import java.util.ArrayList;

public class HomeHistoryFragment extends Fragment {

    private String AuthenticationToken;
    private HomeHistoryTabFragment inviteHistFrag,preregisterHistFrag;

    public static HomeHistoryFragment newInstance() {
        return new HomeHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AuthenticationToken = VCSharedPreference.getInstance(getActivity(), getString(R.string.pref_name_login_credential)).getString(getString(R.string.pref_key_login_AuthToken));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_home_history, container, false);

        ViewPager viewPager = mainView.findViewById(R.id.viewPager);
        TabLayout tabLayout = mainView.findViewById(R.id.tabLayout);
        // Tab order follows the order of addFragment calls: invite first, preregister second.
        TabAdapter adapter = new TabAdapter(getChildFragmentManager());

        inviteHistFrag = HomeHistoryTabFragment.newInstance(R.layout.fragment_home_history_invite);
        preregisterHistFrag = HomeHistoryTabFragment.newInstance(R.layout.fragment_home_history_preregister);

        adapter.addFragment(inviteHistFrag, getString(R.string.tab_invite));
        adapter.addFragment(preregisterHistFrag, getString(R.string.tab_preregister));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        return mainView;
    }

    /**
     * Needs onCreateView to have run, since both tab fragments are created there; a null list
     * arrives when the server reports no records.
     */
    public void loadHistoryContent(ArrayList<Visitor> vsList, boolean isInvite) {
        if (isInvite) {
            inviteHistFrag.loadInviteHistoryContent(vsList);
        } else {
            preregisterHistFrag.loadPreregisterHistoryContent(vsList);
        }
    }
}
