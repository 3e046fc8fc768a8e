/*
 * Wraps one OrmDatabase file for the app, opened on the context that App stores, and exposes
 * insert, save, lookup and delete calls. getInstance rebuilds the singleton whenever App's context
 * differs from the one it was built with, using double-checked locking on a volatile field.
 * Sessions are filtered by status value, and the UI text model is read as the first row of its
 * table.
 */
package com.telvelia.agent.db;

import android.content.Context;

import com.nesun.orm.OrmDatabase;
import com.telvelia.agent.App;
import com.telvelia.agent.model.AppUiModel;
import com.telvelia.agent.model.Session;

import java.util.List;

/** The app's database: stored models, by their @Table annotations. */
public class NesunDbManager {
    private static final String DB_NAME = "nesun_agent.db";
    private static volatile NesunDbManager instance;
    private final Context context;
    private final OrmDatabase db;

    private NesunDbManager(Context context) {
        this.context = context;
        db = new OrmDatabase(context, DB_NAME);
    }

    public static NesunDbManager getInstance() {
        // Must not run before App.onCreate, since the database is opened on this context.
        Context app = App.getContext();
        if (instance == null || instance.context != app) {
            synchronized (NesunDbManager.class) {
                // A new application instance (a restart of the process) opens the database anew.
                if (instance == null || instance.context != app) instance = new NesunDbManager(app);
            }
        }
        return instance;
    }

    /** 插入数据 */
    public long insert(Object entity) {
        return db.insert(entity);
    }

    /** 从表中插入或更新数据 */
    public long update(Object entity) {
        return db.save(entity);
    }

    public <T> T getById(Class<T> type, String id) {
        return db.queryById(type, id);
    }

    /** 按状态查询会话 */
    public List<Session> getSessions(int sessionStatus) {
        // The status is bound as a string argument; for example, waiting sessions are queried with
        // "5".
        return db.query(Session.class, "sessionStatus=?", String.valueOf(sessionStatus));
    }

    /** 界面文案记录（表中只有一条） */
    public AppUiModel getAppUiModel() {
        List<AppUiModel> rows = db.query(AppUiModel.class, null);
        // Returns null for an empty table. If there are several rows, only the first one the query
        // returns is used.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int deleteAll(Class<?> type) {
        return db.deleteAll(type);
    }
}
