/*
 * Contract for one Java type's SQLite mapping: its SQL column type, encoding a value to text, and
 * decoding a cursor column back.
 */
package com.garralia.ormdroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;

public interface TypeMapping {
	public Class<?> javaType();	
	public String sqlType(Class<?> t);
	public String encodeValue(SQLiteDatabase db, Object val);
	public <T extends Entity> Object decodeValue(SQLiteDatabase db, Field f, Cursor c, int colIdx, ArrayList<T> vals);
}
