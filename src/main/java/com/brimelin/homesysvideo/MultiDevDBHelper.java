/*
 * Opens the group database at VERSION 2. On first creation it runs the two CREATE statements that
 * MultiDevDB passes in. On a version-1 file it adds the mdChTitle column inside a transaction.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MultiDevDBHelper extends SQLiteOpenHelper 
{
    public static final int VERSION = 2;
    String MainTable;
    String CreateMainTableSQL;
    String SubTable;
    String CreateSubTableSQL;

    public MultiDevDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
    {
        super(context, name, factory, version);
    }
    
    public MultiDevDBHelper(Context context, String name, 
    		String tableMain, String createMain, 
    		String tableSub, String createSub)
    {
    	// The table names and SQL are stored after the super call; onCreate and onUpgrade run only
    	// when a database is first requested, so they are already set by then.
    	this(context, name, null, VERSION);
        MainTable = tableMain;
    	CreateMainTableSQL = createMain;
        SubTable = tableSub;
        CreateSubTableSQL = createSub;
    }

    @Override
	public void onCreate(SQLiteDatabase db) 
	{
    	db.execSQL(CreateMainTableSQL);
		db.execSQL(CreateSubTableSQL);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only the step from version 1 is handled. From any other older version isSuccess stays
		// false, endTransaction rolls back, and the schema is left unchanged.
		if (newVersion > oldVersion) {
			db.beginTransaction();
			boolean isSuccess = false;

			if (oldVersion == 1)
			{
				// DEFAULT 0 gives every existing group the value 0, which QueryMain reads as
				// false.
				db.execSQL("ALTER TABLE " + MainTable + " ADD COLUMN mdChTitle integer DEFAULT 0");
				isSuccess = true;
			}

			if (isSuccess)
			{
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
		else
		{
			onCreate(db);
		}
	}
	
	@Override
	public synchronized void close() {
		super.close();
	}
}
