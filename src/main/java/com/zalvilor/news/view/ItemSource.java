/*
 * A string list behind a screen: read, replace, append or insert items, reload, and add or remove
 * a loading placeholder.
 */
package com.zalvilor.news.view;

import java.util.ArrayList;

public interface ItemSource {
    int getCount();

    void setItems(ArrayList<String> items);

    String getItem(int position);

    void removeLoadingItem();

    void appendItems(ArrayList<String> items);

    void reload();

    void insertItems(ArrayList<String> items);

    void addLoadingItem(ArrayList<String> items);
}
