package com.zalvilor.news.pdf;

import android.graphics.Bitmap;

/**
 * used to render a pdf file to bitmaps.
 */
public interface PageRenderer {
    /**
     * 解析渲染指定页的bitmap
     * @param page 页数
     * @return   渲染结果
     */
    Bitmap renderPage(int page);

    /**
     * 获取pdf分页数
     * @return 分页数
     */
    int getPageCount();

    /**
     * 释放所有资源
     */
    void close();
}
