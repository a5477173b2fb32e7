/*
 * Groups the data for one contact selection: an identifying integer, the activity, the chosen
 * SortModel and a callback string, all set by the constructor.
 */
package com.brinevik.mobile.biz.h5.contacts;

public class ContactClickEvent {
    public int hashCode; // 唯一标识
    public ContactsActivity activity;
    public SortModel model;
    public String calllback;

    public ContactClickEvent(int hascode, ContactsActivity activity, SortModel model, String calllback) {
        super();
        this.hashCode = hascode;
        this.activity = activity;
        this.model = model;
        this.calllback = calllback;
    }

}
