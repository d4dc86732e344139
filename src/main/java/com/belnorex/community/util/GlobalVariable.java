/*
 * Holds one notification list and one page number for the whole process in static fields.
 * setNotificationList either replaces the list or appends another page to it, and callers track
 * the last page they loaded with the page-number pair. The getter hands out the live list rather
 * than a copy, so a change made by one caller shows up for every other.
 */
package com.belnorex.community.util;

import com.belnorex.community.util.model.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide inbox cache: the notifications loaded so far and the last page number (0 = not
 * loaded).
 */
public class GlobalVariable {

    private static final ArrayList<Notification> notificationList = new ArrayList<Notification>();
    private static Integer notificationListPageNumber = 0;

    public static List<Notification> getNotificationList() {
        return notificationList;
    }

    /**
     * With replace true the list is cleared first, so reloading page 1 leaves only its items; with
     * false the items are appended, e.g. 20 then 20 gives 40. A null list throws in addAll.
     */
    public static void setNotificationList(ArrayList<Notification> list, boolean replace) {
        if (replace) {
            notificationList.clear();
        }
        notificationList.addAll(list);
    }

    public static Integer getNotificationListPageNumber() {
        return notificationListPageNumber;
    }

    public static void setNotificationListPageNumber(int pageNumber) {
        notificationListPageNumber = pageNumber;
    }
}
