/*
 * Tracks whether a DataView is updating and bounds each update. setUpdating(true) posts a
 * main-looper message due in 10 s and setUpdating(false) removes it; if it arrives first, it calls
 * the owner's onFinish(0) and clears the flag. isUpdating also answers busy for 60 ms after any
 * start or finish.
 */
package com.zalvilor.news.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvilor.news.util.Logger;
import com.zalvilor.news.util.NewsTypeUtil;

/**
 * 缓存数据更新触发类
 * 控制更新频率以及处理超时错误
 */
public class UpdateTimer {
    private final long busyWindowMillis = 60L;
    private long lastUpdateTime = 0;
    private boolean updating = false;
    private Logger logger = Logger.withTag("update");
    private Handler handler;
    private DataView owner;

    public UpdateTimer(DataView owner) {
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (UpdateTimer.this.owner != null) {
                    UpdateTimer.this.owner.onFinish(0);
                    logger.verbose(NewsTypeUtil.getTypeName(UpdateTimer.this.owner.getViewId()) + " -> update time out");
                }
                updating = false;
                return true;
            }
        });
        this.owner = owner;
    }

    public synchronized void setUpdating(boolean updating) {
        this.updating = updating;

        if (updating) {
            logger.verbose(NewsTypeUtil.getTypeName(owner.getViewId()) + " -> start updating view");
            // Message 1 is the timeout; a second start posts a second one, and removeMessages(1)
            // drops every pending one.
            handler.sendEmptyMessageDelayed(1, 10000L);
            lastUpdateTime = System.currentTimeMillis();
        } else {
            logger.verbose(NewsTypeUtil.getTypeName(owner.getViewId()) + " -> update finished,it uses " + (System.currentTimeMillis() - lastUpdateTime) + " millSecond");
            handler.removeMessages(1);
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    public boolean isUpdating() {
        // E.g. 40 ms after setUpdating(false) this still answers true; from 60 ms on it returns
        // the flag.
        if (System.currentTimeMillis() - lastUpdateTime < busyWindowMillis) {
            return true;
        } else {
            return updating;
        }
    }
}
