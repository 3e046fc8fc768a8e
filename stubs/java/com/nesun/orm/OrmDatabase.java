// Stand-in for the maker's ORM (com.nesun.orm), written from this project's callers: a small annotation-driven ORM
// on Android's SQLite.
package com.nesun.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.nesun.orm.db.annotation.Ignore;
import com.nesun.orm.db.annotation.NotNull;
import com.nesun.orm.db.annotation.PrimaryKey;
import com.nesun.orm.db.annotation.Table;
import com.nesun.orm.db.enums.AssignType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores objects of {@link Table} classes, one column per field (superclass fields too). Numbers, booleans, text
 * and dates get plain columns; every other field, {@code @Mapping} children included, is kept as JSON text.
 * {@link Ignore}d and transient fields are skipped. Each table is created when first used.
 */
public class OrmDatabase extends SQLiteOpenHelper {
    private static final Gson GSON = new Gson();
    private final Map<Class<?>, TableInfo> tables = new HashMap<>();

    public OrmDatabase(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts a new row; an AUTO_INCREMENT key is assigned to the object. Returns the row id, -1 on failure. */
    public synchronized long insert(Object entity) {
        TableInfo t = table(entity.getClass());
        long rowId = getWritableDatabase().insert(t.name, null, values(t, entity, !t.autoIncrement));
        if (rowId != -1 && t.autoIncrement) t.setKey(entity, rowId);
        return rowId;
    }

    /** Inserts the row, or replaces the row with the same key. */
    public synchronized long save(Object entity) {
        TableInfo t = table(entity.getClass());
        if (t.autoIncrement && ((Number) get(t.key, entity)).longValue() == 0) return insert(entity);
        return getWritableDatabase().insertWithOnConflict(t.name, null, values(t, entity, true),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized <T> T queryById(Class<T> type, Object id) {
        TableInfo t = table(type);
        List<T> rows = query(type, quote(t.key.getName()) + "=?", String.valueOf(id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Rows matching the selection (column names as the field names, values as ? parameters), or all rows. */
    public synchronized <T> List<T> query(Class<T> type, String selection, String... args) {
        TableInfo t = table(type);
        List<T> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(t.name, null, selection, args, null, null, null)) {
            while (c.moveToNext()) result.add(read(t, type, c));
        }
        return result;
    }

    public synchronized int delete(Class<?> type, String selection, String... args) {
        return getWritableDatabase().delete(table(type).name, selection, args);
    }

    public synchronized int deleteAll(Class<?> type) {
        return delete(type, null);
    }

    private TableInfo table(Class<?> type) {
        TableInfo t = tables.get(type);
        if (t == null) {
            t = new TableInfo(type);
            getWritableDatabase().execSQL(t.createSql());
            tables.put(type, t);
        }
        return t;
    }

    private static ContentValues values(TableInfo t, Object entity, boolean withKey) {
        ContentValues cv = new ContentValues();
        for (Field f : t.fields) {
            if (f == t.key && !withKey) continue;
            Object v = get(f, entity);
            String col = f.getName();
            if (v == null) cv.putNull(col);
            else if (v instanceof Boolean) cv.put(col, (Boolean) v ? 1 : 0);
            else if (v instanceof Double || v instanceof Float) cv.put(col, ((Number) v).doubleValue());
            else if (v instanceof Number) cv.put(col, ((Number) v).longValue());
            else if (v instanceof String) cv.put(col, (String) v);
            else if (v instanceof Date) cv.put(col, ((Date) v).getTime());
            else cv.put(col, GSON.toJson(v));
        }
        return cv;
    }

    private static <T> T read(TableInfo t, Class<T> type, Cursor c) {
        try {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T entity = ctor.newInstance();
            for (Field f : t.fields) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) {
                    if (!f.getType().isPrimitive()) f.set(entity, null);
                    continue;
                }
                Class<?> ft = f.getType();
                Object v;
                if (ft == boolean.class || ft == Boolean.class) v = c.getLong(i) != 0;
                else if (ft == int.class || ft == Integer.class) v = c.getInt(i);
                else if (ft == long.class || ft == Long.class) v = c.getLong(i);
                else if (ft == short.class || ft == Short.class) v = c.getShort(i);
                else if (ft == byte.class || ft == Byte.class) v = (byte) c.getInt(i);
                else if (ft == float.class || ft == Float.class) v = c.getFloat(i);
                else if (ft == double.class || ft == Double.class) v = c.getDouble(i);
                else if (ft == String.class) v = c.getString(i);
                else if (ft == Date.class) v = new Date(c.getLong(i));
                else v = GSON.fromJson(c.getString(i), f.getGenericType());
                f.set(entity, v);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        }
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static final class TableInfo {
        final String name;
        final List<Field> fields = new ArrayList<>();
        Field key;
        boolean autoIncrement;

        TableInfo(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            if (table == null) throw new IllegalArgumentException(type.getName() + " has no @Table");
            name = table.value();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    fields.add(f);
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null && key == null) {
                        key = f;
                        autoIncrement = pk.value() == AssignType.AUTO_INCREMENT;
                    }
                }
            }
            if (key == null) throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey");
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                if (i > 0) sql.append(", ");
                sql.append(quote(f.getName())).append(' ').append(columnType(f.getType()));
                if (f == key) sql.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                if (f.isAnnotationPresent(NotNull.class)) sql.append(" NOT NULL");
            }
            return sql.append(')').toString();
        }

        void setKey(Object entity, long id) {
            try {
                if (key.getType() == int.class || key.getType() == Integer.class) key.set(entity, (int) id);
                else key.set(entity, id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String columnType(Class<?> t) {
            if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
            if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Date.class) {
                return "INTEGER";
            }
            return "TEXT";
        }
    }
}
