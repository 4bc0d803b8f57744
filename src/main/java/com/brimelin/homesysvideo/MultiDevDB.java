/*
 * Stores groups of devices in SQLite. Each group is a main-table row holding an id, a title and a
 * channel-title flag stored as an int. Each member is a sub-table row linked to its group only by
 * the shared mdId value, and holds a sub id, a uuid, a channel number and an audio flag. The
 * constructor builds both CREATE statements and hands them to MultiDevDBHelper, which runs them
 * when the database file is first created. The handle stays open for every read and write until
 * closeDB. QueryMain lists the groups, and QuerySub fills one group's members.
 */
package com.brimelin.homesysvideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MultiDevDB 
{
	String db_name = "EagleEyes";
	String mainTable = "MultiDevMainTable";
	String subTable = "MultiDevSubTable";
	
	String M_ID = "mdId";
	String M_TITLE = "mdTitle";
    String M_CH_TITLE = "mdChTitle";
    String S_ID = "subId";
    String S_UUID = "uuid";
    String S_CH = "chNo";
    String S_AUDIO = "audioEn";
	
    SQLiteDatabase db;

    private void LOG(TypeDefine.LL level, String log)
	{
		PelmetraLib.LOG(level, "MultiDevDB", log);
	}

    public MultiDevDB(Context context) {
    	String maintCreate = "create table " + mainTable + "("
		                + M_ID + " INTEGER PRIMARY KEY NOT NULL,"
		                + M_TITLE + " VARCHAR,"
		                + M_CH_TITLE + " INT)";

        // There is no key or foreign key on this table; rows belong to a group only through a
        // matching mdId, so removing a group's rows is done by hand in DelMain.
        String subCreate = "create table " + subTable + "("
                + M_ID + " INT NOT NULL,"
                + S_ID + " INT NOT NULL,"
                + S_UUID + " VARCHAR,"
                + S_CH + " INT,"
                + S_AUDIO + " INT)";

        MultiDevDBHelper dbHelper = new MultiDevDBHelper(context, db_name,
                mainTable, maintCreate, subTable, subCreate);
        // This handle also serves the inserts, updates and deletes; SQLiteOpenHelper hands back a
        // writable database from this call unless the file cannot be opened for writing.
        db = dbHelper.getReadableDatabase();
    }

	public void AddMain(int id, String t, int ichTitle) {
		ContentValues values = new ContentValues();
		values.put(M_ID, id);
        values.put(M_TITLE, t);
        values.put(M_CH_TITLE, ichTitle);

		db.insert(mainTable, null, values);
	}

	public void AddSub(int id, int subId, String uuid, int ch, int audio) {
        ContentValues values = new ContentValues();
        values.put(M_ID, id);
        values.put(S_ID, subId);
        values.put(S_UUID, uuid);
        values.put(S_CH, ch);
        values.put(S_AUDIO, audio);

        db.insert(subTable, null, values);
    }

	public void UpdateMain(int id, String t, int ichTitle) {
		ContentValues values = new ContentValues();
        values.put(M_TITLE, t);
        values.put(M_CH_TITLE, ichTitle);

        // The id is concatenated into the WHERE clause; it is an int, so only a numeric value can
        // appear there.
        db.update(mainTable, values, M_ID + "=" + id, null);
	}

    /**
     * The same ContentValues works for both tables because both have an mdId column, so a group
     * and all of its members move to chgId together.
     */
    public void ChangeMainId(int currId, int chgId) {
        ContentValues values = new ContentValues();
        values.put(M_ID, chgId);

        db.update(mainTable, values, M_ID + "=" + currId, null);
        db.update(subTable, values, M_ID + "=" + currId, null);
    }

    public void ChangeSubUUID(String old_uuid, String new_uuid) {
        ContentValues values = new ContentValues();
        values.put(S_UUID, new_uuid);

        db.update(subTable, values, S_UUID + "=?", new String[] { old_uuid });
    }
	
	public void DelSubUUID(String uuid) {
        db.delete(subTable, S_UUID + "=?", new String[] { uuid });
    }

    /**
     * LIKE '%-%' matches, and deletes, every sub row whose uuid contains at least one hyphen,
     * across all groups.
     */
    public void DelAllCloud() {
        db.delete(subTable, S_UUID + " like '%-%'", null);
    }

	/**
	 * Both deletes are needed because the tables are not linked; the group row goes first, then
	 * all of its member rows.
	 */
	public void DelMain(int id) {
		db.delete(mainTable, M_ID + "=" + id, null);
        db.delete(subTable, M_ID + "=" + id, null);
	}

    /**
     * Deletes every member row of group id, not a single member; the group row itself stays.
     */
    public void DelSub(int id) {
        db.delete(subTable, M_ID + "=" + id, null);
    }

	/**
	 * Returns null rather than an empty array when there are no groups, so callers must check. The
	 * flag becomes true only when the stored value is exactly 1, for example 0 gives false.
	 */
	public MultiDevItemOO[] QueryMain() {
		MultiDevItemOO[] moo;

		Cursor cursor = db.query(mainTable, new String[] { M_ID, M_TITLE, M_CH_TITLE },
				null, null, null, null, M_ID + " ASC");

		int count = cursor.getCount();
        LOG(TypeDefine.LL.D, "QueryMain() rows_num = " + count);

        if (count != 0) {
            moo = new MultiDevItemOO[count];
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                moo[i] = new MultiDevItemOO();
                moo[i].id = cursor.getInt(0);
                moo[i].Title = cursor.getString(1);
                moo[i].IsDisplayChTitle = cursor.getInt(2)==1? true:false;

                LOG(TypeDefine.LL.D, "QueryMain() moo[" + i + "] = " + moo[i].Title + ", id=" + moo[i].id +
                    ", chTitle=" + moo[i].IsDisplayChTitle);
                cursor.moveToNext();
            }
        } else {
            moo = null;
        }
        cursor.close();

        return moo;
    }

    /**
     * Fills childNo and MDO on the passed object and returns that same object, with members in
     * ascending subId order. When the group has no rows, both fields are left as they were.
     */
    public MultiDevItemOO QuerySub(MultiDevItemOO moo) {
        Cursor cursor = db.query(subTable, new String[] { S_ID, S_UUID, S_CH, S_AUDIO },
              M_ID + " = ?", new String[] {Integer.toString(moo.id)}, null, null, S_ID + " ASC");
        int count = cursor.getCount();
        LOG(TypeDefine.LL.D, "QuerySub(" + moo.id + ") sub rows_num = " + count);

        if (count != 0) {
            moo.childNo = count;
            moo.MDO = new MultiDevOO[moo.childNo];
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                moo.MDO[i] = new MultiDevOO();
                moo.MDO[i].subId = cursor.getInt(0);
                moo.MDO[i].uuid = cursor.getString(1);
                moo.MDO[i].chNo = cursor.getInt(2);
                moo.MDO[i].AudioEn = cursor.getInt(3)==1? true:false;

                LOG(TypeDefine.LL.D, "s[" + i + "].uuid = " + moo.MDO[i].uuid);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return moo;
	}

	public synchronized void closeDB(){
		db.close();
	}

}
