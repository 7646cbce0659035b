/*
 * Stores and reads DCBean records in a local database through one shared instance. add and delete
 * write through the greenDAO session from SGDaoManager and close that connection after each call.
 * The two queryRecent variants each return up to a given number of rows with the lowest ids: one
 * goes through the session, the other runs a raw query on a passed SGDBHelper. The instance
 * methods are synchronized on the singleton, so writes and session reads do not interleave.
 */
package com.pelritec.sdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.greendao.cx.DCBeanDao;
import com.pelritec.sdk.model.DCBean;

import java.util.List;

class SGDBDataCenter {
    private SGDBHelper helper;
    private static SGDBDataCenter dataCenter;
    private static Context cxt;

    private SGDBDataCenter(Context context) {
    }

    /**
     * Sets the static context before touching the holder, because the holder's first load builds
     * the instance while that field is set; later calls only replace the stored context.
     */
    public static SGDBDataCenter getInstance(Context context) {
        cxt = context.getApplicationContext();
        return SGDBDataCenterHolder.instance;
    }

    public synchronized void add(DCBean dcbean) {
        SGDaoManager.getInstance(cxt).getDaoSession().insert(dcbean);
        // Closing after each write drops the session, so the next call starts with a new, empty
        // session.
        SGDaoManager.getInstance(cxt).closeConnection();
    }

    public synchronized void delete(DCBean bean) {
         delete(new DCBean[] {bean});
    }

    public synchronized void delete(DCBean[] beans) {

        // deleteInTx removes all given rows in a single transaction.
        SGDaoManager.getInstance(cxt).getDaoSession().getDCBeanDao().deleteInTx(beans);
        SGDaoManager.getInstance(cxt).closeConnection();
    }
    public static synchronized DCBean[] queryRecent(SGDBHelper helper, int num) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            if (db == null) return null;
            StringBuilder limit = new StringBuilder();
            // Builds an SQL LIMIT of offset 0 and count num, e.g. num 5 gives "0,5", the first
            // five rows by ascending _id.
            limit.append("0").append(",").append(num);
            cursor = db.query("dcbean", null, null, null, null, null,
                    "_id asc", limit.toString());
            DCBean[] beans = null;
            if (null != cursor) {
                beans = new DCBean[cursor.getCount()];
                if (cursor.getCount() >= 0) {
                    while (cursor.moveToNext()) {
                        DCBean bean = new DCBean();
                        bean.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                        // The timestamp column is read as a long and kept as its decimal string.
                        bean.setTimestamp("" + cursor.getLong(cursor.getColumnIndex("timestamp")));
                        bean.setInfo(cursor.getString(cursor.getColumnIndex("info")));
                        // Cursor positions run from 0 to count minus 1, matching the array size.
                        beans[cursor.getPosition()] = bean;
                    }
                }
            }
            return beans;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return null;
    }

    public synchronized DCBean[] queryRecent(int maxCount) {
        // Uses the same ordering and limit as the raw query; with no rows it returns an empty
        // array rather than null.
        List<DCBean> dcBeans = SGDaoManager.getInstance(cxt).getDaoSession().getDCBeanDao().queryBuilder()
                .orderAsc(DCBeanDao.Properties.Id).limit(maxCount).list();
        SGDaoManager.getInstance(cxt).closeConnection();
        return dcBeans.toArray(new DCBean[0]);
    }

    private static class SGDBDataCenterHolder {
        private static final SGDBDataCenter instance = new SGDBDataCenter(cxt);
    }

}
