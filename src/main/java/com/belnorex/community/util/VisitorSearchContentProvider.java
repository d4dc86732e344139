/*
 * Records submitted search queries under AUTHORITY so they can be offered back as recent
 * suggestions; MODE stores the queries only, with no second display line.
 */
package com.belnorex.community.util;

import android.content.SearchRecentSuggestionsProvider;

public class VisitorSearchContentProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.belnorex.community.util.VisitorSearchContentProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public VisitorSearchContentProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
