/*
 * Keeps one greenDAO DaoMaster over the database file "pelritec_platform.db" and hands out a
 * DaoSession built from it. The master is opened lazily on first use and then kept.
 * closeConnection clears and discards the session but keeps the master, so the next getDaoSession
 * call builds a new session from the same master.
 */
package com.pelritec.sdk.storage;

import android.content.Context;

import com.greendao.cx.DaoMaster;
import com.greendao.cx.DaoSession;

public class SGDaoManager {

    private DaoMaster sDaoMaster;
    private DaoMaster.DevOpenHelper sHelper;
    private DaoSession sDaoSession;
    private static Context mContext;

    private static class SGDaoManagerHolder {
        private static final SGDaoManager instance = new SGDaoManager();
    }

    /**
     * The context must be stored before the first getDaoSession, since getDaoMaster reads it when
     * it opens the database.
     */
    public static SGDaoManager getInstance(Context context) {
        mContext = context.getApplicationContext();
        return SGDaoManagerHolder.instance;
    }

    private DaoMaster getDaoMaster() {
        if (sDaoMaster == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
                    mContext, "pelritec_platform.db", null);
            sDaoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return sDaoMaster;
    }

    public DaoSession getDaoSession() {
        if (sDaoSession == null) {
            if (sDaoMaster == null) {
                sDaoMaster = getDaoMaster();
            }
            sDaoSession = sDaoMaster.newSession();
        }
        return sDaoSession;
    }

    public void closeConnection() {
        closeHelper();
        closeDaoSession();
    }

    private void closeHelper() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }

    private void closeDaoSession() {
        if (sDaoSession != null) {
            sDaoSession.clear();
            sDaoSession = null;
        }
    }
}
