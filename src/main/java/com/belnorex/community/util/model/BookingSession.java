/*
 * Holds a start, end and booked-date value as Long fields that stay null until their setters run.
 * The setters take primitive long, so once set a field can't be cleared back to null.
 */
package com.belnorex.community.util.model;

public class BookingSession {

    private Long StartTime;
    private Long EndTime;
    private Long BookedDate;

    public Long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        StartTime = startTime;
    }

    public Long getEndTime() {
        return EndTime;
    }

    public void setEndTime(long endTime) {
        EndTime = endTime;
    }

    public Long getBookedDate() {
        return BookedDate;
    }

    public void setBookedDate(long bookedDate) {
        BookedDate = bookedDate;
    }
}
