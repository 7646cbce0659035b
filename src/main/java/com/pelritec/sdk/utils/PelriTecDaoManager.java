/*
 * Gives shared access to the local DAO database file pelritec_hw_num.db. getInstance stores the
 * application context in a static field and returns the holder's single instance. getDaoSession
 * then opens the writable database on first use and caches one session. closeConnection clears and
 * drops the cached session so the next getDaoSession creates a new one, while the cached DaoMaster
 * is kept.
 */
package com.pelritec.sdk.utils;

import android.content.Context;

import com.greendao.pelritec.DaoMaster;
import com.greendao.pelritec.DaoSession;

/**
 * 管理类
 */
public class PelriTecDaoManager {
    private DaoMaster.DevOpenHelper sHelper;
    private static Context mContext;
    private DaoMaster sDaoMaster;
    private DaoSession sDaoSession;

    public static PelriTecDaoManager getInstance(Context context) {
        // Each call replaces the context, but only the first database open uses it, because
        // sDaoMaster is cached after that.
        mContext = context.getApplicationContext();

        return PelriTecDaoManagerHolder.instance;
    }

    private DaoMaster getDaoMaster() {
        if (sDaoMaster == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mContext, "pelritec_hw_num.db", null);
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

    private static class PelriTecDaoManagerHolder {
        /**
         * The holder class loads on the first getInstance call, so the JVM's class initialization
         * creates the instance lazily and only once.
         */
        private final static PelriTecDaoManager instance = new PelriTecDaoManager();
    }
}
