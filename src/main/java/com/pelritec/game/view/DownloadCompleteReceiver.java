/*
 * Downloads an APK through the system DownloadManager into a "sandglass" folder under public
 * Downloads. When that download finishes successfully, it starts an ACTION_VIEW intent on the file
 * with the APK MIME type. A single instance exists, created lazily by the holder class. The first
 * downApk call fetches the DownloadManager and registers the instance on the application context
 * for completion broadcasts, so removeApk depends on downApk having run first.
 */
package com.pelritec.game.view;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.collection.LongSparseArray;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    private DownloadManager downloadManager;

    /**
     * Maps each id returned by enqueue to the file name saved under it. A broadcast whose id is
     * not in this map, such as another app's download, is ignored.
     */
    private LongSparseArray<String> downFiles = new LongSparseArray<>();

    private static DownloadCompleteReceiver receiver;

    private DownloadCompleteReceiver() {

    }

    public static DownloadCompleteReceiver getInstance() {
        return DownloadCompleteReceiverHolder.instance;
    }

    private static class DownloadCompleteReceiverHolder {
        private static final DownloadCompleteReceiver instance = new DownloadCompleteReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String apkFile = downFiles.get(downloadId);
            // 下载失败、取消或已移除时不打开安装界面
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            // moveToFirst is false when the download's row no longer exists, for example after
            // removeApk, so a removed download counts as not done.
            boolean done = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            cursor.close();
            if (apkFile == null || !done) {
                return;
            }

            // Must match the destination set in downApk: the public Downloads directory, then
            // "sandglass/", then the file name.
            Uri apkUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS) + "/sandglass/" + apkFile));

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Needed because the receiver's context is not an Activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        }
    }

    public synchronized void downApk(Context context, String url) {

        // Takes the text after the last "/", so a URL ending in "/game.apk" gives "game.apk". A
        // URL with no "/" is used whole, because lastIndexOf returns -1.
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

        if (null == downloadManager) {
            //获取下载任务管理的对象
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            //注册下载完成广播
            context.getApplicationContext().registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        //设置apk的路径
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "sandglass/" + fileName);
        long id = downloadManager.enqueue(request);

        downFiles.put(id, fileName);

    }


    /**
     * @param id 下载id
     */
    public synchronized void removeApk(long id) {
        // Requires an earlier downApk call, which sets downloadManager.
        downloadManager.remove(id);
    }
}
