// Stand-in for LitePal (not served here): an object store over Android's SQLite. Each entity class
// (a LitePalSupport) gets a table named after the class, one column per field (field name = column
// name; static, transient, @Column(ignore = true) and non-scalar fields are left out) and an
// integer primary key `id`. Tables are created, and missing columns added, on first use.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LitePal {
    private static final String DB_NAME = "litepal.db";
    private static SQLiteOpenHelper helper;
    private static Context context;
    private static final Set<Class<?>> ready = new HashSet<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    private LitePal() {}

    /** Start-up entry point: binds the store to the application's database. */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app == context) return;
        if (helper != null) helper.close();
        context = app;
        ready.clear();
        // The database name is fixed and the version is always 1, with empty onCreate and
        // onUpgrade, so nothing happens at open time. Real LitePal instead takes the name, version
        // and mapped classes from litepal.xml and builds or upgrades its tables from them.
        helper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
            @Override public void onCreate(SQLiteDatabase db) {}
            @Override public void onUpgrade(SQLiteDatabase db, int o, int n) {}
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
        return helper.getWritableDatabase();
    }

    // ---- queries ----

    public static Query where(String... conditions) {
        return new Query().where(conditions);
    }

    public static Query order(String order) {
        return new Query().order(order);
    }

    public static <T> List<T> findAll(Class<T> cls) {
        return new Query().find(cls);
    }

    public static <T> T find(Class<T> cls, long id) {
        return new Query().where("id=?", String.valueOf(id)).findFirst(cls);
    }

    public static int count(Class<?> cls) {
        return new Query().count(cls);
    }

    /** Sets `values` on the rows matching conditions ([0] = WHERE clause, rest = its arguments; none = all). */
    public static int updateAll(Class<?> cls, ContentValues values, String... conditions) {
        return db(cls).update(table(cls), values, clause(conditions), args(conditions));
    }

    public static int deleteAll(Class<?> cls, String... conditions) {
        return db(cls).delete(table(cls), clause(conditions), args(conditions));
    }

    public static int delete(Class<?> cls, long id) {
        return db(cls).delete(table(cls), "id=?", new String[]{String.valueOf(id)});
    }

    public static final class Query {
        private String[] conditions = new String[0];
        private String order;
        private String limit;

        public Query where(String... conditions) { this.conditions = conditions; return this; }

        public Query order(String order) { this.order = order == null || order.isEmpty() ? null : order; return this; }

        public Query limit(int n) { this.limit = String.valueOf(n); return this; }

        public <T> List<T> find(Class<T> cls) {
            List<T> out = new ArrayList<>();
            try (Cursor c = db(cls).query(table(cls), null, clause(conditions), args(conditions), null, null, order, limit)) {
                while (c.moveToNext()) out.add(read(cls, c));
            }
            return out;
        }

        public <T> T findFirst(Class<T> cls) {
            limit(1);
            List<T> l = find(cls);
            return l.isEmpty() ? null : l.get(0);
        }

        public int count(Class<?> cls) {
            try (Cursor c = db(cls).rawQuery("SELECT COUNT(*) FROM \"" + table(cls) + "\""
                    + (clause(conditions) == null ? "" : " WHERE " + clause(conditions)), args(conditions))) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 || conditions[0] == null || conditions[0].trim().isEmpty()
                ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    // ---- mapping (used by LitePalSupport) ----

    public static String table(Class<?> cls) {
        return cls.getSimpleName().toLowerCase();
    }

    /** The database, with the entity's table present and holding a column for each stored field. */
    public static SQLiteDatabase db(Class<?> cls) {
        SQLiteDatabase db = getDatabase();
        synchronized (ready) {
            // In this stub, the schema is set on the first use of each class after initialize,
            // with no version check. Missing columns are added, but columns are never dropped or
            // changed. Real LitePal alters tables only when the version in litepal.xml goes up,
            // and on that upgrade it also removes columns for fields that are gone.
            if (ready.add(cls)) {
                db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table(cls) + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT)");
                Set<String> have = new HashSet<>();
                try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table(cls) + "\")", null)) {
                    while (c.moveToNext()) have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                }
                for (Field f : fields(cls)) {
                    if (!have.contains(f.getName().toLowerCase())) {
                        db.execSQL("ALTER TABLE \"" + table(cls) + "\" ADD COLUMN \"" + f.getName() + "\" " + sqlType(f.getType()));
                    }
                }
            }
        }
        return db;
    }

    /** The stored fields of an entity class (its own and its superclasses' below LitePalSupport). */
    static synchronized List<Field> fields(Class<?> cls) {
        List<Field> list = fieldCache.get(cls);
        if (list != null) return list;
        list = new ArrayList<>();
        for (Class<?> k = cls; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                Column col = f.getAnnotation(Column.class);
                // Fields of any type outside these scalars and String are dropped here, so nothing
                // links them to other rows. Real LitePal also stores java.util.Date fields and
                // maps fields that hold other LitePalSupport models as associations.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || (col != null && col.ignore())
                        || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        fieldCache.put(cls, list);
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        return null;
    }

    private static Field idField(Class<?> cls) {
        for (Field f : fields(cls)) if (f.getName().equals("id")) return f;
        return null;
    }

    public static Object idValue(Object entity) {
        Field f = idField(entity.getClass());
        try {
            return f == null ? null : f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setIdValue(Object entity, long id) {
        Field f = idField(entity.getClass());
        if (f == null) return;
        try {
            if (f.getType() == long.class || f.getType() == Long.class) f.set(entity, id);
            else f.set(entity, (int) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entity's stored fields as column values (the id is left to the caller). */
    public static ContentValues toValues(Object entity) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                if (f.getName().equals("id")) continue;
                Object o = f.get(entity);
                String k = f.getName();
                if (o == null) v.putNull(k);
                else if (o instanceof Boolean) v.put(k, (Boolean) o ? 1 : 0);
                else if (o instanceof Integer || o instanceof Short || o instanceof Byte) v.put(k, ((Number) o).intValue());
                else if (o instanceof Long) v.put(k, (Long) o);
                else if (o instanceof Float || o instanceof Double) v.put(k, ((Number) o).doubleValue());
                else v.put(k, o.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    private static <T> T read(Class<T> cls, Cursor c) {
        T obj = newInstance(cls);
        try {
            for (Field f : fields(cls)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0) continue;
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    // A non-null String field (Kotlin) reads NULL as "", any other object field as null.
                    if (!t.isPrimitive()) f.set(obj, f.get(obj) instanceof String ? "" : null);
                    continue;
                }
                if (t == int.class || t == Integer.class) f.set(obj, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(obj, c.getLong(i));
                else if (t == short.class || t == Short.class) f.set(obj, c.getShort(i));
                else if (t == byte.class || t == Byte.class) f.set(obj, (byte) c.getInt(i));
                else if (t == boolean.class || t == Boolean.class) f.set(obj, c.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(obj, c.getFloat(i));
                else if (t == double.class || t == Double.class) f.set(obj, c.getDouble(i));
                else if (t == char.class || t == Character.class) f.set(obj, c.getString(i).charAt(0));
                else f.set(obj, c.getString(i));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (obj instanceof LitePalSupport) ((LitePalSupport) obj).setBaseObjId(c.getLong(c.getColumnIndexOrThrow("id")));
        return obj;
    }

    /**
     * Entities are Kotlin data classes without a no-argument constructor: use one if present, else
     * Kotlin's default-arguments constructor (fields with a default get it), else the shortest one,
     * with zero values for the rest.
     */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> cls) {
        Constructor<?> pick = null;
        for (Constructor<?> k : cls.getDeclaredConstructors()) {
            Class<?>[] p = k.getParameterTypes();
            if (p.length == 0) { pick = k; break; }
            boolean kotlinDefaults = p[p.length - 1].getName().equals("kotlin.jvm.internal.DefaultConstructorMarker");
            if (kotlinDefaults) pick = k;
            else if (pick == null || (!isKotlinDefaults(pick) && p.length < pick.getParameterCount())) pick = k;
        }
        Class<?>[] p = pick.getParameterTypes();
        Object[] a = new Object[p.length];
        for (int i = 0; i < p.length; i++) a[i] = zero(p[i]);
        if (p.length > 0 && isKotlinDefaults(pick)) {
            int masks = 1;
            while ((p.length - 1 - masks + 31) / 32 != masks) masks++;
            for (int i = p.length - 1 - masks; i < p.length - 1; i++) a[i] = -1;
            a[p.length - 1] = null;
        }
        try {
            pick.setAccessible(true);
            return (T) pick.newInstance(a);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }

    private static boolean isKotlinDefaults(Constructor<?> k) {
        Class<?>[] p = k.getParameterTypes();
        return p.length > 0 && p[p.length - 1].getName().equals("kotlin.jvm.internal.DefaultConstructorMarker");
    }

    private static Object zero(Class<?> t) {
        if (t == int.class || t == Integer.class) return 0;
        if (t == long.class || t == Long.class) return 0L;
        if (t == boolean.class || t == Boolean.class) return false;
        if (t == float.class || t == Float.class) return 0f;
        if (t == double.class || t == Double.class) return 0d;
        if (t == short.class || t == Short.class) return (short) 0;
        if (t == byte.class || t == Byte.class) return (byte) 0;
        if (t == char.class || t == Character.class) return (char) 0;
        if (t == String.class) return "";
        if (t.isAssignableFrom(ArrayList.class)) return new ArrayList<>();
        if (t.isAssignableFrom(HashMap.class)) return new HashMap<>();
        return null;
    }
}
