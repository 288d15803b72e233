package com.garralia.ormdroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the stored models: each subclass is a table named after the class, made on first use
 * from its public fields (static and transient ones left out), with the int field id as key.
 */
public abstract class Entity {

	/** One mapping for each field type the models use; booleans are stored as 1 and 0. */
	private static final TypeMapping[] MAPPINGS = {
		new TypeMapping() {
			public Class<?> javaType() { return int.class; }
			public String sqlType(Class<?> t) { return "INTEGER"; }
			public String encodeValue(SQLiteDatabase db, Object val) { return String.valueOf(val); }
			public <T extends Entity> Object decodeValue(SQLiteDatabase db, Field f, Cursor c, int colIdx, ArrayList<T> vals) { return c.getInt(colIdx); }
		},
		new TypeMapping() {
			public Class<?> javaType() { return String.class; }
			public String sqlType(Class<?> t) { return "TEXT"; }
			public String encodeValue(SQLiteDatabase db, Object val) { return (String) val; }
			public <T extends Entity> Object decodeValue(SQLiteDatabase db, Field f, Cursor c, int colIdx, ArrayList<T> vals) { return c.getString(colIdx); }
		},
		new TypeMapping() {
			public Class<?> javaType() { return boolean.class; }
			public String sqlType(Class<?> t) { return "INTEGER"; }
			public String encodeValue(SQLiteDatabase db, Object val) { return ((Boolean) val) ? "1" : "0"; }
			public <T extends Entity> Object decodeValue(SQLiteDatabase db, Field f, Cursor c, int colIdx, ArrayList<T> vals) { return c.getInt(colIdx) != 0; }
		}
	};

	private static SQLiteDatabase madeIn;
	private static final Set<Class<?>> made = new HashSet<Class<?>>();

	private static TypeMapping mapping(Class<?> type) {
		for (TypeMapping m : MAPPINGS) {
			// The match is on the exact class. An Integer, long or double field has no mapping and
			// is never a column.
			if (m.javaType() == type) return m;
		}
		return null;
	}

	/** The public instance fields that have a mapping, in a stable order. */
	private static List<Field> columns(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getFields()) {
			int mod = f.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && mapping(f.getType()) != null) list.add(f);
		}
		return list;
	}

	/** The open database, with the table of cls made if it is not there yet. */
	private static synchronized SQLiteDatabase db(Class<?> cls) {
		// A reopened database is a new object. The made set is then reset so each table is checked
		// again in it.
		SQLiteDatabase db = ORMDroidApplication.getDefaultDatabase();
		if (db != madeIn) {
			madeIn = db;
			made.clear();
		}
		// add is false once the class was handled for this database. Because of IF NOT EXISTS, an
		// existing table is kept as is, and fields added to the class later get no column.
		if (made.add(cls)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + cls.getSimpleName() + "\" (");
			List<Field> cols = columns(cls);
			for (int i = 0; i < cols.size(); i++) {
				Field f = cols.get(i);
				sql.append(i > 0 ? ", \"" : "\"").append(f.getName()).append("\" ").append(mapping(f.getType()).sqlType(f.getType()));
				// Only a field named id is the key. As INTEGER PRIMARY KEY it is SQLite's rowid,
				// so a row inserted without id gets the next free number.
				if (f.getName().equals("id")) sql.append(" PRIMARY KEY");
			}
			db.execSQL(sql.append(")").toString());
		}
		return db;
	}

	/** Inserts the object (taking the new id when id is 0) or replaces the row with its id. */
	public void save() {
		try {
			SQLiteDatabase db = db(getClass());
			ContentValues values = new ContentValues();
			Field key = null;
			for (Field f : columns(getClass())) {
				Object val = f.get(this);
				if (f.getName().equals("id")) {
					key = f;
					// An id of 0 is left out so SQLite assigns one. The cast requires id to be an
					// int.
					if (((Integer) val) == 0) continue;
				}
				values.put(f.getName(), mapping(f.getType()).encodeValue(db, val));
			}
			// CONFLICT_REPLACE removes any row with the same id before inserting. A failed insert
			// returns -1, which is then written to id.
			long rowId = db.insertWithOnConflict(getClass().getSimpleName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			// Every entity needs a public int field named id; without one, key is still null here.
			key.setInt(this, (int) rowId);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void delete() {
		try {
			// An id with no row deletes nothing.
			db(getClass()).delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(getClass().getField("id").get(this))});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Empties this entity's table. */
	public void deleteAll() {
		db(getClass()).delete(getClass().getSimpleName(), null, null);
	}

	public static <T extends Entity> Query<T> query(Class<T> cls) {
		return new Query<T>(cls);
	}

	public static class Query<T extends Entity> {
		private final Class<T> cls;
		private String where;
		private String orderBy;

		Query(Class<T> cls) {
			this.cls = cls;
		}

		/** The clause goes into the SQL as given. */
		public Query<T> where(String where) {
			// String values in the clause must be quoted by the caller.
			this.where = where;
			return this;
		}

		public Query<T> orderBy(String... columns) {
			this.orderBy = TextUtils.join(", ", columns);
			return this;
		}

		public Query<T> orderBy(boolean descending, String column) {
			this.orderBy = column + (descending ? " DESC" : "");
			return this;
		}

		/** The first row, or null. */
		public T execute() {
			// LIMIT 1 is applied in SQL, so only one row is read.
			List<T> list = run("1");
			return list.isEmpty() ? null : list.get(0);
		}

		public List<T> executeMulti() {
			return run(null);
		}

		private List<T> run(String limit) {
			SQLiteDatabase db = db(cls);
			List<Field> cols = columns(cls);
			List<T> list = new ArrayList<T>();
			Cursor c = db.query(cls.getSimpleName(), null, where, null, null, null, orderBy, limit);
			try {
				while (c.moveToNext()) {
					// Each entity needs an accessible no-argument constructor.
					T obj = cls.getDeclaredConstructor().newInstance();
					for (Field f : cols) {
						// Throws when the table lacks a column for a field, as happens when a
						// field is added to a class whose table already exists.
						f.set(obj, mapping(f.getType()).decodeValue(db, f, c, c.getColumnIndexOrThrow(f.getName()), null));
					}
					list.add(obj);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				// The cursor is closed even when a row fails to map.
				c.close();
			}
			return list;
		}
	}
}
