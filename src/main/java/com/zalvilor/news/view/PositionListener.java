package com.zalvilor.news.view;

public interface PositionListener {
    void onPosition(int index);
}
