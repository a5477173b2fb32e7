package com.brinevik.mobile.biz.h5.contacts;

/**
 * A contact of the picker with the letter it is listed under ("#" when its sort key starts with no
 * letter).
 */
public class SortModel extends Contact {

    public String sortLetters;

    public SortModel(String name, String number, String sortKey) {
        super(name, number, sortKey);
        String first = sortKey == null || sortKey.isEmpty() ? "#" : sortKey.substring(0, 1).toUpperCase();
        sortLetters = first.matches("[A-Z]") ? first : "#";
    }
}
