/*
 * Stand-in for the litesuits lite-orm library (com.litesuits.orm), written from this app's calls
 * (utils/CommonUtil, lib/assist/AssistCommon, Common/Account). Only the members the app uses.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Real SQLite storage of annotated objects, one table per class (@Table name, else the class name).
 * Numbers, booleans and Strings get their own columns; every other field (nested beans, lists of
 * beans) is stored in its owner's row as a Java-serialized blob, so save, update, query and
 * deleteAll carry the whole object graph with its owner (cascade).
 * The @PrimaryKey field (it may sit in a superclass) gets the row id on save; update finds the row by it.
 */
public class LiteOrm {
    public static final String TAG = "LiteOrm";

    private final DataBaseConfig config;
    private SQLiteDatabase db;
    private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();
    private final Set<String> checkedTables = new HashSet<String>();

    private LiteOrm(DataBaseConfig config) {
        this.config = config;
    }

    public static LiteOrm newCascadeInstance(DataBaseConfig config) {
        LiteOrm liteOrm = new LiteOrm(config);
        liteOrm.openOrCreateDatabase();
        return liteOrm;
    }

    /**
     * Nested objects always travel with their owner here, so the cascade view is this instance.
     */
    public LiteOrm cascade() {
        return this;
    }

    public synchronized SQLiteDatabase openOrCreateDatabase() {
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = dbFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        int oldVersion = db.getVersion();
        if (oldVersion != config.dbVersion) {
            if (oldVersion != 0 && config.onUpdateListener != null) {
                config.onUpdateListener.onUpdate(db, oldVersion, config.dbVersion);
            }
            db.setVersion(config.dbVersion);
        }
        checkedTables.clear();
        return db;
    }

    public synchronized boolean deleteDatabase() {
        if (db != null) {
            db.close();
            db = null;
        }
        checkedTables.clear();
        return SQLiteDatabase.deleteDatabase(dbFile());
    }

    /**
     * Inserts the object (replacing the row with the same key, if it has one).
     *
     * @return the row id, -1 if the insert failed
     */
    public synchronized long save(Object entity) {
        TableInfo table = table(entity.getClass());
        ContentValues values = values(table, entity);
        if (table.assignType == AssignType.AUTO_INCREMENT && isUnset(get(table.primaryKey, entity))) {
            values.remove(table.pkColumn);
        }
        long id = database().insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        log("save " + table.name + " id=" + id);
        if (id != -1 && table.assignType == AssignType.AUTO_INCREMENT) {
            setKey(table.primaryKey, entity, id);
        }
        return id;
    }

    /**
     * @return the number of rows changed (0 when no row has the object's key)
     */
    public synchronized int update(Object entity) {
        TableInfo table = table(entity.getClass());
        ContentValues values = values(table, entity);
        values.remove(table.pkColumn);
        int rows = database().update(table.name, values, table.pkColumn + "=?",
                new String[]{String.valueOf(get(table.primaryKey, entity))});
        log("update " + table.name + " rows=" + rows);
        return rows;
    }

    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        TableInfo table = table(claxx);
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = database().query(table.name, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T entity = newInstance(claxx);
                for (int i = 0; i < table.fields.size(); i++) {
                    int index = cursor.getColumnIndex(table.columns.get(i));
                    if (index >= 0) {
                        read(cursor, index, table.fields.get(i), entity);
                    }
                }
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        log("query " + table.name + " count=" + list.size());
        return list;
    }

    public synchronized int deleteAll(Class<?> claxx) {
        TableInfo table = table(claxx);
        int rows = database().delete(table.name, "1", null);
        log("deleteAll " + table.name + " rows=" + rows);
        return rows;
    }

    // ---------------------------------------------------------------------------------------------

    private static class TableInfo {
        String name;
        Field primaryKey;
        String pkColumn;
        AssignType assignType;
        List<Field> fields = new ArrayList<Field>();
        List<String> columns = new ArrayList<String>();
    }

    private File dbFile() {
        if (config.dbName.startsWith(File.separator)) {
            return new File(config.dbName);
        }
        return config.context.getDatabasePath(config.dbName);
    }

    private SQLiteDatabase database() {
        return openOrCreateDatabase();
    }

    private void log(String msg) {
        if (config.debugged) {
            Log.d(TAG, msg);
        }
    }

    /**
     * The class's table; created on first use, with columns added for fields new since it was made.
     */
    private TableInfo table(Class<?> claxx) {
        TableInfo table = tables.get(claxx);
        if (table == null) {
            table = new TableInfo();
            Table t = claxx.getAnnotation(Table.class);
            table.name = t != null ? t.value() : claxx.getName().replace('.', '_').replace('$', '_');
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    Column column = f.getAnnotation(Column.class);
                    String name = column != null ? column.value() : f.getName();
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null) {
                        table.primaryKey = f;
                        table.pkColumn = name;
                        table.assignType = pk.value();
                    }
                    table.fields.add(f);
                    table.columns.add(name);
                }
            }
            if (table.primaryKey == null) {
                throw new IllegalArgumentException(claxx.getName() + " has no @PrimaryKey field");
            }
            tables.put(claxx, table);
        }
        if (!checkedTables.contains(table.name)) {
            SQLiteDatabase database = database();
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
            sql.append(quote(table.pkColumn)).append(' ').append(sqlType(table.primaryKey.getType()));
            sql.append(table.assignType == AssignType.AUTO_INCREMENT ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            for (int i = 0; i < table.fields.size(); i++) {
                if (table.fields.get(i) != table.primaryKey) {
                    sql.append(", ").append(quote(table.columns.get(i))).append(' ').append(sqlType(table.fields.get(i).getType()));
                }
            }
            sql.append(')');
            log(sql.toString());
            database.execSQL(sql.toString());
            Set<String> existing = new HashSet<String>();
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null);
            try {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }
            for (int i = 0; i < table.fields.size(); i++) {
                if (!existing.contains(table.columns.get(i))) {
                    String alter = "ALTER TABLE " + quote(table.name) + " ADD COLUMN " + quote(table.columns.get(i))
                            + ' ' + sqlType(table.fields.get(i).getType());
                    log(alter);
                    database.execSQL(alter);
                }
            }
            checkedTables.add(table.name);
        }
        return table;
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == char.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class || type == Character.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return "BLOB";
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isUnset(Object key) {
        return key == null || (key instanceof Number && ((Number) key).longValue() == 0);
    }

    private static void setKey(Field f, Object entity, long id) {
        try {
            Class<?> type = f.getType();
            if (type == int.class || type == Integer.class) {
                f.set(entity, (int) id);
            } else if (type == long.class || type == Long.class) {
                f.set(entity, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static ContentValues values(TableInfo table, Object entity) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < table.fields.size(); i++) {
            String column = table.columns.get(i);
            Object value = get(table.fields.get(i), entity);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Short) {
                values.put(column, (Short) value);
            } else if (value instanceof Byte) {
                values.put(column, (Byte) value);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Character) {
                values.put(column, (int) (Character) value);
            } else if (value instanceof Float) {
                values.put(column, (Float) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else {
                values.put(column, serialize(value));
            }
        }
        return values;
    }

    private static void read(Cursor cursor, int index, Field f, Object entity) {
        Class<?> type = f.getType();
        try {
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    f.set(entity, null);
                }
            } else if (type == int.class || type == Integer.class) {
                f.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                f.set(entity, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                f.set(entity, cursor.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                f.set(entity, (byte) cursor.getInt(index));
            } else if (type == boolean.class || type == Boolean.class) {
                f.set(entity, cursor.getInt(index) != 0);
            } else if (type == char.class || type == Character.class) {
                f.set(entity, (char) cursor.getInt(index));
            } else if (type == float.class || type == Float.class) {
                f.set(entity, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                f.set(entity, cursor.getDouble(index));
            } else if (type == String.class) {
                f.set(entity, cursor.getString(index));
            } else {
                f.set(entity, deserialize(cursor.getBlob(index)));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T newInstance(Class<T> claxx) {
        try {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + claxx.getName(), e);
        }
    }

    private static byte[] serialize(Object value) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(buf);
            out.writeObject(value);
            out.close();
            return buf.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object deserialize(byte[] bytes) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
