/*
 * Stand-in for the afinal library's FinalDb, which no package registry serves: a small ORM over
 * Android's SQLite with one table per entity class. The columns are the class's own fields; an
 * int field named id is the key that save() fills in. Where and order strings are used as the
 * callers give them; the values that save() and update() write go in as parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
    private static FinalDb instance;
    private final Context context;
    private final SQLiteDatabase db;
    private final Set<String> tables = new HashSet<>();

    private FinalDb(Context context) {
        this.context = context;
        this.db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
    }

    /**
     * One database for the application, opened on first use.
     */
    public static synchronized FinalDb create(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FinalDb(context.getApplicationContext());
        }
        return instance;
    }

    public void save(Object entity) {
        Field id = idField(entity.getClass());
        long rowId = db.insertOrThrow(table(entity.getClass()), null, values(entity));
        try {
            id.setInt(entity, (int) rowId);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(Object entity, String where) {
        db.update(table(entity.getClass()), values(entity), where, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return query(clazz, where, null);
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        db.delete(table(clazz), where, null);
    }

    private <T> List<T> query(Class<T> clazz, String where, String orderBy) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table(clazz), null, where, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field f : columns(clazz)) {
                    int i = cursor.getColumnIndexOrThrow(f.getName());
                    if (cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> type = f.getType();
                    if (type == String.class) {
                        f.set(entity, cursor.getString(i));
                    } else if (type == Date.class) {
                        f.set(entity, new Date(cursor.getLong(i)));
                    } else if (type == int.class || type == Integer.class) {
                        f.set(entity, cursor.getInt(i));
                    } else {
                        f.set(entity, cursor.getLong(i));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * Every column but the key, from the entity's fields.
     */
    private ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(entity.getClass())) {
                Object v = f.get(entity);
                if (f.getName().equals("id")) {
                    continue;
                } else if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Date) {
                    values.put(f.getName(), ((Date) v).getTime());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * The entity's table, made on first use.
     */
    private String table(Class<?> clazz) {
        String name = clazz.getName().replace('.', '_');
        if (!tables.add(name)) {
            return name;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(clazz)) {
            if (!f.getName().equals("id")) {
                sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
            }
        }
        db.execSQL(sql.append(")").toString());
        return name;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> clazz) {
        for (Field f : columns(clazz)) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no id field");
    }
}
