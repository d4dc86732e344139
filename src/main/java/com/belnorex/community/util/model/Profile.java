/*
 * Pairs a drawable resource ID with a title, and builds a fixed six-entry menu list from Android
 * string resources. The icon is a primitive int, so getIcon() boxes it and never returns null.
 * Only the title can change after construction.
 */
package com.belnorex.community.util.model;

import android.content.Context;

import com.belnorex.community.R;

import java.util.ArrayList;

public class Profile {

    private int mIcon;
    private String mTitle;

    public Profile(int icon, String title) {
        mIcon = icon;
        mTitle = title;
    }

    public Integer getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public static ArrayList<Profile> createProfilesList(Context context, String propertyName) {
        ArrayList<Profile> profilesList = new ArrayList<Profile>();

        // Uses the home menu string resource as a format pattern, with propertyName as its
        // argument. The remaining five titles are read from resources unformatted.
        profilesList.add(new Profile(R.drawable.ic_navigation_home, String.format(context.getResources().getString(R.string.home_prfile_menu_default_prop), propertyName)));
        profilesList.add(new Profile(R.drawable.ic_profile_outline_groups_24, context.getResources().getString(R.string.home_profile_menu_host_member)));
        profilesList.add(new Profile(R.drawable.ic_profile_settings_24px, context.getResources().getString(R.string.home_profile_menu_setting)));
        profilesList.add(new Profile(R.drawable.ic_profile_lock_24px, context.getResources().getString(R.string.home_profile_menu_privacy_policy)));
        profilesList.add(new Profile(R.drawable.ic_profile_info_24px, context.getResources().getString(R.string.home_profile_menu_about)));
        profilesList.add(new Profile(R.drawable.ic_profile_exit_to_app_24px, context.getResources().getString(R.string.home_profile_menu_sign_out)));

        // Returns a new list on each call, in insertion order: home at index 0 through sign out at
        // index 5.
        return profilesList;
    }
}
