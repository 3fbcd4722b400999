/*
 * Item access for a data-backed view, plus refreshing, loading more, progress and an id.
 */
package com.zalvilor.news.view;

/**
 * 与数据相关联的视图
 */
public interface DataView extends Refreshable, FullView, Identified,LoadMoreListener {
    int getItemCount();

    void setItem(Object obj);

    Object getSelectedItem();

    String getItemKey(int itemIndex);

    String getTitle();
}
