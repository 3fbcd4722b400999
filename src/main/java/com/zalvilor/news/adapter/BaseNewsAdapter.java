/*
 * Base RecyclerView adapter that keeps row ids as strings in three lists: items, moreItems and
 * loadingItems, whose sizes add up to the row count. Subclasses inflate holders and implement
 * bindItem, which onBindViewHolder reaches after casting the holder to VH. Every mutator ends in
 * notifyDataSetChanged, so each change rebinds the whole list. Ids are turned into objects through
 * the shared DataProvider.
 */
package com.zalvilor.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.view.ItemSource;

import java.util.ArrayList;

public abstract class BaseNewsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter implements ItemSource {

    protected DataProvider dataProvider;
    protected ArrayList<String> items;
    protected ArrayList<String> moreItems;
    protected ArrayList<String> loadingItems;
    /**
     * Constructor
     */
    public BaseNewsAdapter(Context context) {
        dataProvider = DataProvider.getInstance(context);
        items = new ArrayList<>();
        moreItems = new ArrayList<>();
        loadingItems = new ArrayList<>();
    }

    @Override
    public void appendItems(ArrayList<String> items) {
        // Prepends: with moreItems [c], appendItems([a, b]) leaves [a, b, c].
        moreItems.addAll(0, items);
        notifyDataSetChanged();
    }

    @Override
    public void insertItems(ArrayList<String> items) {
        // Adds at the end: with moreItems [a], insertItems([b]) leaves [a, b].
        moreItems.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VH) holder, position);
    }

    @Override
    public int getCount() {
        // Counts moreItems only, so items and the loading row are not included, unlike
        // getItemCount.
        return moreItems.size();
    }

    @Override
    public void setItems(ArrayList<String> items) {
        // A null list is ignored and the current items stay.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addLoadingItem(ArrayList<String> items) {
        // Holds at most one placeholder, so repeated calls still give a single loading row.
        if (loadingItems.size() <= 0) {
            loadingItems.add("");
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeLoadingItem() {
        loadingItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public String getItem(int position) {
        // Indexes moreItems only, and returns null for an out-of-range position instead of
        // throwing.
        if (position >= 0 && position < moreItems.size()) {
            return moreItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void reload() {
        // removeLoadingItem() drops the loading row first, so all three lists end up empty.
        removeLoadingItem();
        items.clear();
        moreItems.clear();
        notifyDataSetChanged();
    }

    public abstract void bindItem(VH holder, int position);

    @Override
    public int getItemCount() {
        return items.size() + moreItems.size() + loadingItems.size();
    }
}
