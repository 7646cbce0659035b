/*
 * Appends debug messages to a text file on external storage through one lazily created singleton.
 * The first getInstance runs the constructor, which records the storage root only if storage is
 * mounted and deletes any existing log file. writeLog queues each message onto one background
 * thread, and only while SGVar.enableDebug is true, so messages are written in submission order
 * off the caller's thread. Each write reopens the file in append mode, creates it if needed, and
 * adds the message plus a newline in UTF-8. If storage was not mounted at construction, path stays
 * null and every write is skipped.
 */
package com.pelritec.game.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.pelritec.game.model.SGVar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SGWriteLogService {
    private static final String FILE_NAME = "linyou_log.txt";
    private String path;
    /**
     * One worker thread keeps messages in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static SGWriteLogService service;
    private SGWriteLogService() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path + File.separator + FILE_NAME);
            // Clears the log left over from earlier runs, once per process.
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static SGWriteLogService getInstance() {
        return SGWriteLogServiceHolder.instance;
    }

    public void writeLog(final String msg) {
        // The flag is read when the message is submitted, so messages queued before debug is
        // turned off are still written.
        if (SGVar.enableDebug) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    startWriteLog(msg);
                }
            });
        }

    }

    private synchronized void startWriteLog(String msg) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path + File.separator + FILE_NAME);
        if (!file.exists()) {
            try {
                // A failed create is only printed; the exists check below then skips the write.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (file.exists()) {
            writeSdLog(file, msg);
        }
    }

    private void writeSdLog(File file, String msg) {
        FileOutputStream fos = null;
        try {
            // true opens in append mode, so earlier lines are kept.
            fos = new FileOutputStream(file, true);
            fos.write((msg + "\n").getBytes("utf-8"));
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once under JVM class-initialization rules.
     */
    private static class SGWriteLogServiceHolder {
        private final static SGWriteLogService instance = new SGWriteLogService();
    }
}
