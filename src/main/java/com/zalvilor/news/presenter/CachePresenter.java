/*
 * Manages the app's cache directory and app updates for a DownloadView. clearCache and
 * recountCache work on background threads: after signalling onDownloadStart, they report each file
 * left in the cache directory to the view through onDownloadFinished. checkUpdate creates the
 * UpdateManager once and, when a newer version is reported, starts downloadUpdate at once.
 * downloadUpdate relies on that manager, so checkUpdate must have run first.
 */
package com.zalvilor.news.presenter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.util.UpdateInfo;
import com.zalvilor.news.util.UpdateManager;
import com.zalvilor.news.view.DownloadView;
import com.zalvilor.news.view.custom.NotificationProgressView;

import java.io.File;

public class CachePresenter extends BasePresenter {

    private DownloadView cacheView;
    private UpdateManager updateChecker;

    public CachePresenter(DownloadView cacheView) {
        super(cacheView.getContext());
        this.cacheView = cacheView;
    }

    /**
     * Files are deleted before Glide's disk cache is cleared, which Glide expects to happen off
     * the main thread. The recount at the end lists whatever survived both steps.
     */
    public void clearCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteAll(cacheView.getContext().getCacheDir());
                cacheView.onDownloadStart();
                // clear Glide's cache
                Glide.get(cacheView.getContext()).clearDiskCache();

                countFiles(cacheView.getContext().getCacheDir());
            }
        }).start();
    }

    public void recountCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheView.onDownloadStart();
                countFiles(cacheView.getContext().getCacheDir());
            }
        }).start();
    }

    /**
     * Walks subfolders depth first and reports only plain files, one call per file with a count of
     * 1. Empty folders produce no calls.
     */
    private void countFiles(File directory) {
        File[] files = directory.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                countFiles(f);
            } else {
                cacheView.onDownloadFinished(f, 1);
            }
        }
    }

    /**
     * Returns false once any single delete fails at this level. The result of each nested call is
     * not used; only whether its folder could then be deleted counts.
     */
    private boolean deleteAll(File directory) {
        boolean result = true;
        File[] files = directory.listFiles();
        for (File f : files) {
            // a folder is emptied first, since only an empty one can be deleted
            if (f.isDirectory()) {
                deleteAll(f);
            }
            if (f.delete() && result) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public void checkUpdate(Context context) {
        if (updateChecker==null) {
            updateChecker = new UpdateManager(context);
        }
        updateChecker.checkUpdate(new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                // A non-null object is the UpdateInfo of a newer version, while null means the
                // check found nothing newer.
                if (response.getObj()!=null) {
                    // A new version is available
                    cacheView.showMessage(R.string.new_version_found_auto_download);
                    // We can start download now
                    UpdateInfo updateInfo = (UpdateInfo) response.getObj();
                    downloadUpdate(updateInfo.getUrl());
                } else {
                    // check is done, no new version available
                    cacheView.showMessage(R.string.program_up_to_date);
                }
            }
        });
    }

    public void downloadUpdate(String url) {
        NotificationProgressView progressDialog = new NotificationProgressView(cacheView.getContext(),
                cacheView.getContext().getString(R.string.downloading),
                cacheView.getContext().getString(R.string.downloading_content));
        // The notification is attached to the manager before the download begins, so progress has
        // a target from the start.
        updateChecker.setProgressTarget(progressDialog);
        updateChecker.downloadApk(cacheView, url);
        cacheView.showMessage(R.string.downloading);
    }
}
