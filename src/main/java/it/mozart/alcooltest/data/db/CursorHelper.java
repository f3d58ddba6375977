/*
 * Static shortcuts that read one column of the cursor's current row by column name instead of by
 * index; a missing column throws instead of returning -1.
 */
package it.mozart.alcooltest.data.db;

import android.database.Cursor;

public class CursorHelper
{
	public static int getColumnIndex(Cursor cur, String name)
	{
		return cur.getColumnIndexOrThrow(name);
	}
	
	
	public static String getString(Cursor cur, String name)
	{
		return cur.getString(getColumnIndex(cur, name));
	}
	
	
	public static int getInt(Cursor cur, String name)
	{
		return cur.getInt(getColumnIndex(cur, name));
	}
	
	
	public static Integer getIntOrNull(Cursor cur, String name)
	{
		int value = cur.getInt(getColumnIndex(cur, name));
		// A stored 0 is reported as null, so 0 cannot be told apart from an absent value.
		return value == 0 ? null : value;
	}
	

	public static boolean getBoolean(Cursor cur, String name)
	{
		// Any positive number reads as true; zero and negatives read as false.
		return cur.getInt(getColumnIndex(cur, name)) > 0;
	}
	

	public static float getFloat(Cursor cur, String name)
	{
		return cur.getFloat(getColumnIndex(cur, name));
	}
}
