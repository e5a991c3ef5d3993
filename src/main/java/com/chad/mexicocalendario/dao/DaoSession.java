/*
 * Holds one EventDao per session. It clones the master's EventDao config and gives the clone an
 * identity scope of the requested type. It then builds the DAO on that clone and registers it for
 * EventAlarm, so generic session calls on an EventAlarm go to this DAO.
 */
package com.chad.mexicocalendario.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.chad.mexicocalendario.models.EventAlarm;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig eventDaoConfig;

    private final EventDao eventDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map.
        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        eventDao = new EventDao(eventDaoConfig, this);

        registerDao(EventAlarm.class, eventDao);
    }

    public void clear() {
        // Empties only the cached entities; rows in the database are untouched.
        eventDaoConfig.clearIdentityScope();
    }

    public EventDao getEventDao() {
        return eventDao;
    }

}
