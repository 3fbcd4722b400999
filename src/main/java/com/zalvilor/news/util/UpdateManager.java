/*
 * Runs the in-app update flow. checkUpdate reads the installed version code and then, on a new
 * thread, fetchUpdateInfo downloads the update XML from ServerConfig's upgrade URL and compares
 * its version. It reports either the UpdateInfo or null through the callback, followed by a local
 * broadcast. showUpdateDialog offers the update; accepting it calls downloadApk, whose
 * DownloadController reports back so the finished file goes to the system package installer and
 * the time is saved in preferences. setProgressTarget must be called before downloadApk for
 * progress and cancelling to be wired, and cancel stops the current download.
 */
package com.zalvilor.news.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.util.download.DownloadController;
import com.zalvilor.news.view.ContextView;
import com.zalvilor.news.view.ProgressTarget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {

    private Context context;
    /**
     * Set only by checkUpdate; it stays 0 if the package lookup fails or fetchUpdateInfo runs
     * first, and then any positive server version counts as newer.
     */
    private int versionCode;

    /**
     * Replaced on every downloadApk call; cancel acts only on the latest one.
     */
    private DownloadController downloader;
    private ProgressTarget progressTarget;

    public UpdateManager(Context context){
        this.context = context;
    }

    public void checkUpdate(final ResponseCallback callback) {
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS
            ).versionCode;
        } catch (PackageManager.NameNotFoundException e){
            Logger.error(e.getLocalizedMessage());
        }
        // The callback is therefore invoked on this worker thread, not on the thread that called
        // checkUpdate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchUpdateInfo(callback);
            }
        }).start();
    }

    public void fetchUpdateInfo(ResponseCallback callback){
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(ServerConfig.getUpgradeUrl());
            connection = (HttpURLConnection) url.openConnection();
            inputStream = connection.getInputStream();
            UpdateInfo updateInfo = parseUpdateInfo(inputStream);

            // A missing version element passes null here, and text such as "1.2" fails to parse;
            // both end in the NumberFormatException branch, so neither the callback nor the
            // broadcast happens.
            int serverVersionCode = Integer.parseInt(updateInfo.getVersion());

            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("com.zalvilor.news.version_check");
            // Strictly greater: a server version of 42 against an installed 42 reports null, while
            // 43 reports the info.
            if(serverVersionCode > versionCode){
                callback.onResponse(new Response(10019, updateInfo));
            }else{
                callback.onResponse(new Response(10019, null));
            }
            // The broadcast carries no extras and is sent after the callback in both branches.
            manager.sendBroadcast(intent);

        } catch (MalformedURLException e) {
            Logger.error(e.getLocalizedMessage());
        } catch (IOException e) {
            Logger.error(e.getLocalizedMessage());
        } catch (NumberFormatException e) {
            // no version, or not a number: no update is offered
            Logger.error(e.getLocalizedMessage());
        } finally {
            try {
                if(inputStream != null) inputStream.close();
                if(connection != null) connection.disconnect();
            } catch (IOException e){
                Logger.error(e.getLocalizedMessage());
            }
        }
    }

    private UpdateInfo parseUpdateInfo(InputStream inputStream) {
        UpdateXmlParser parser = new UpdateXmlParser();
        parser.parse(inputStream);
        return parser.getInfo();
    }


    public static void saveUpdateTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("wisco_news",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the current time in milliseconds; downloadApk calls this after the installer has
        // been launched.
        editor.putLong("update_time",System.currentTimeMillis());
        editor.apply();
    }

    public void showUpdateDialog(final UpdateInfo info, final ContextView view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.new_version_found_title);
        // Pipe characters in the description become line breaks, so "Fixes|Faster start" shows on
        // two lines.
        builder.setMessage(FileUtils.pipesToNewlines(info.getDescription()));
        builder.setPositiveButton(R.string.download_apk_file, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which){
                downloadApk(view,info.getUrl());

            }
        });
        // A null listener lets the button dismiss the dialog with no further action.
        builder.setNegativeButton(R.string.ignore_this_update,null);
        builder.show();
    }

    public static boolean installApk(Context context, File file){
        // A missing file returns false without starting anything; true only means the installer
        // activity was launched, not that the package was installed.
        if(!file.exists()){
            return false;
        }
        Intent intent = new Intent();
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        context.startActivity(intent);
        return true;
    }


    public void setProgressTarget(ProgressTarget target){
        this.progressTarget = target;
        Logger.debug("replace dialog with notification");
    }

    public void downloadApk(final ContextView view, String uriString){
        this.downloader = new DownloadController(progressTarget, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                switch (response.getWhat()) {
                    case 10000:
                        // On 10000 the response object is taken as the downloaded file's path; a
                        // failed install shows file_not_exists, and a started one records the
                        // update time.
                        boolean installed = installDownloadedFile(view.getContext(), (String) response.getObj());
                        if (!installed) {
                            view.showMessage(R.string.file_not_exists);
                        } else {
                            saveUpdateTime(view.getContext());
                        }
                        break;
                    case 10003:
                        view.showMessage(R.string.download_failed);
                        break;
                    // Other response codes are ignored here.
                    default:
                }
            }
        });
        // The cancel listener is wired only when a target was set beforehand.
        if(progressTarget!=null) progressTarget.setCancelListener(downloader.getTask());
        // The file is written to the external cache directory under the name "News" with ".apk".
        downloader.startDownload(uriString,view.getContext().getExternalCacheDir().getAbsolutePath(),"News",".apk",context);
    }

    public static boolean installDownloadedFile(Context context, String uri){
        boolean installed = false;
        if(uri.endsWith(".apk")){
            installed = installApk(context,new File(uri));
        }else if(uri.endsWith(".tmp")){
            File file = new File(uri);
            String newUri = FileUtils.buildCacheFilePath("news",".apk",context);
            File destFile = new File(newUri);
            if(file.renameTo(destFile)){
                installed = installApk(context, destFile);
            }
        }else{
            Logger.error("unknown file type");
        }
        return installed;
    }


    /**
     * 关闭更新过程：包括关闭下载对话框、取消下载任务
     */
    public void cancel() {
        // Both fields may be null when no download was started, and each step is then skipped.
        if(downloader != null){
            downloader.cancel();
        }
        if(progressTarget != null){
            progressTarget.onFinish(0);
        }
    }
}
