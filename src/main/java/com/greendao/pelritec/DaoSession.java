/*
 * Builds the greenDAO session for the PelriTecGoogleBean entity. The constructor copies the shared
 * config for its DAO, gives the copy an identity scope of the requested type, creates the DAO over
 * that copy and registers it against the entity class, so the session's generic calls on
 * PelriTecGoogleBean objects go to that DAO.
 */
package com.greendao.pelritec;

import com.pelritec.sdk.model.PelriTecGoogleBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pelriTecGoogleBeanDaoConfig;

    private final PelriTecGoogleBeanDao pelriTecGoogleBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same config map.
        pelriTecGoogleBeanDaoConfig = daoConfigMap.get(PelriTecGoogleBeanDao.class).clone();
        pelriTecGoogleBeanDaoConfig.initIdentityScope(type);

        pelriTecGoogleBeanDao = new PelriTecGoogleBeanDao(pelriTecGoogleBeanDaoConfig, this);

        registerDao(PelriTecGoogleBean.class, pelriTecGoogleBeanDao);
    }

    /**
     * Empties only the cache of loaded entities; rows in the database are untouched.
     */
    public void clear() {
        pelriTecGoogleBeanDaoConfig.clearIdentityScope();
    }

    public PelriTecGoogleBeanDao getPelriTecGoogleBeanDao() {
        return pelriTecGoogleBeanDao;
    }

}
