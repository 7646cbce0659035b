/*
 * Maps PelriTecGoogleBean objects to rows of the CHU_XIN_GOOGLE_BEAN table for greenDAO.
 * Properties fixes each field's ordinal and column name, and createTable lays out the columns in
 * that same order. Both bindValues methods write each field to statement slot ordinal plus one,
 * and both readEntity methods read it back from cursor column offset plus ordinal. The id is the
 * key: a null id is left unbound so SQLite assigns one, and updateKeyAfterInsert then copies it
 * into the entity. A column change must be made in Properties, createTable, both bindValues and
 * both readEntity to keep them in step.
 */
package com.greendao.pelritec;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelritec.sdk.model.PelriTecGoogleBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PelriTecGoogleBeanDao extends AbstractDao<PelriTecGoogleBean, Long> {

    public static final String TABLENAME = "CHU_XIN_GOOGLE_BEAN";

    /**
     * Properties of entity PelriTecGoogleBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark id as the primary key, stored in column _id, which is
         * the INTEGER PRIMARY KEY AUTOINCREMENT column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PurchaseData = new Property(1, String.class, "purchaseData", false, "PURCHASE_DATA");
        public final static Property DataSignature = new Property(2, String.class, "dataSignature", false, "DATA_SIGNATURE");
        public final static Property GSku = new Property(3, String.class, "gSku", false, "G_SKU");
        public final static Property Pelritec = new Property(4, String.class, "pelritec", false, "PELRITEC");
        public final static Property PurchaseToken = new Property(5, String.class, "purchaseToken", false, "PURCHASE_TOKEN");
        public final static Property DeveloperPayload = new Property(6, String.class, "developerPayload", false, "DEVELOPER_PAYLOAD");
        public final static Property GOrderId = new Property(7, String.class, "gOrderId", false, "G_ORDER_ID");
    }


    public PelriTecGoogleBeanDao(DaoConfig config) {
        super(config);
    }

    public PelriTecGoogleBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHU_XIN_GOOGLE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PURCHASE_DATA\" TEXT," + // 1: purchaseData
                "\"DATA_SIGNATURE\" TEXT," + // 2: dataSignature
                "\"G_SKU\" TEXT," + // 3: gSku
                "\"PELRITEC\" TEXT," + // 4: pelritec
                "\"PURCHASE_TOKEN\" TEXT," + // 5: purchaseToken
                "\"DEVELOPER_PAYLOAD\" TEXT," + // 6: developerPayload
                "\"G_ORDER_ID\" TEXT);"); // 7: gOrderId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHU_XIN_GOOGLE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PelriTecGoogleBean entity) {
        // The statement is reused, and null fields are skipped rather than bound. Clearing first
        // makes those skipped slots bind as SQL NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        // Leaving id unbound inserts NULL into the key column, which lets SQLite choose the next
        // rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String purchaseData = entity.getPurchaseData();
        if (purchaseData != null) {
            stmt.bindString(2, purchaseData);
        }

        String dataSignature = entity.getDataSignature();
        if (dataSignature != null) {
            stmt.bindString(3, dataSignature);
        }

        String gSku = entity.getGSku();
        if (gSku != null) {
            stmt.bindString(4, gSku);
        }

        String pelritec = entity.getPelritec();
        if (pelritec != null) {
            stmt.bindString(5, pelritec);
        }

        String purchaseToken = entity.getPurchaseToken();
        if (purchaseToken != null) {
            stmt.bindString(6, purchaseToken);
        }

        String developerPayload = entity.getDeveloperPayload();
        if (developerPayload != null) {
            stmt.bindString(7, developerPayload);
        }

        String gOrderId = entity.getGOrderId();
        if (gOrderId != null) {
            stmt.bindString(8, gOrderId);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement version, for the platform SQLiteStatement;
     * the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PelriTecGoogleBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String purchaseData = entity.getPurchaseData();
        if (purchaseData != null) {
            stmt.bindString(2, purchaseData);
        }

        String dataSignature = entity.getDataSignature();
        if (dataSignature != null) {
            stmt.bindString(3, dataSignature);
        }

        String gSku = entity.getGSku();
        if (gSku != null) {
            stmt.bindString(4, gSku);
        }

        String pelritec = entity.getPelritec();
        if (pelritec != null) {
            stmt.bindString(5, pelritec);
        }

        String purchaseToken = entity.getPurchaseToken();
        if (purchaseToken != null) {
            stmt.bindString(6, purchaseToken);
        }

        String developerPayload = entity.getDeveloperPayload();
        if (developerPayload != null) {
            stmt.bindString(7, developerPayload);
        }

        String gOrderId = entity.getGOrderId();
        if (gOrderId != null) {
            stmt.bindString(8, gOrderId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, hence offset + 0. A NULL column
        // gives a null key rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public PelriTecGoogleBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; with offset 8, for
        // example, purchaseData is read from index 9.
        PelriTecGoogleBean entity = new PelriTecGoogleBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // purchaseData
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dataSignature
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gSku
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pelritec
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // purchaseToken
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // developerPayload
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // gOrderId
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PelriTecGoogleBean entity, int offset) {
        // Refills an existing object in place, turning NULL columns into null fields the same way
        // as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPurchaseData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDataSignature(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGSku(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPelritec(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPurchaseToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeveloperPayload(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGOrderId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(PelriTecGoogleBean entity, long rowId) {
        // rowId is the row id SQLite returned for the insert. A bean inserted with a null id that
        // became row 5 reads id 5 afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PelriTecGoogleBean entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PelriTecGoogleBean entity) {
        // An entity whose id is null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entities of this type may be updated.
        return true;
    }

}
