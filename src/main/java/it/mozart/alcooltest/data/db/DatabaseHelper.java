/*
 * Wraps SQLiteOpenHelper for a database whose schema and data come from a SQL script in the
 * assets, named after the database. The first getReadableDatabase call creates the file and
 * triggers onCreate, which runs the script one statement at a time; later opens reuse the file.
 * query and rawQuery pass straight through to the readable database.
 */
package it.mozart.alcooltest.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the named database. On first open it is built from the script assets/NAME.sql, whose
 * statements end with ';'.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * With onUpgrade empty, raising this number would leave an existing database as it is.
	 */
	private static final int VERSION = 1;
	
	private Context mContext;
	private String mName;
	
	
	public DatabaseHelper(Context context, String name)
	{
		super(context, name, null, VERSION);
		mContext = context;
		mName = name;
	}
	
	
	public void openDataBase()
	{
		// Called for its side effect: on first use it creates the database from the script.
		getReadableDatabase();
	}
	
	
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy)
	{
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	
	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		return getReadableDatabase().rawQuery(sql, selectionArgs);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// execSQL takes one statement at a time, hence the split. For example, "CREATE ...; INSERT
		// ...;\n" yields two statements and a blank piece, which the length check skips.
		for(String statement : readScript().split(";"))
		{
			if(statement.trim().length() > 0)
				db.execSQL(statement);
		}
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	
	private String readScript()
	{
		try
		{
			InputStream in = mContext.getAssets().open(mName + ".sql");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for(int n = in.read(buf); n > 0; n = in.read(buf))
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		}
		catch(IOException e)
		{
			// A missing or unreadable script aborts creation with an unchecked exception that
			// carries the cause.
			throw new RuntimeException("cannot read the script of database " + mName, e);
		}
	}
}
