/*
 * Stores metrobus lines as an id plus a unique line code. A line is inserted the first time its
 * code is seen, and later saves update the stored row, id included. Each time the table statement
 * is built, it is also written to the log.
 */
package com.pellerel.bamovil.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import model.MetrobusLine;

public class MetrobusLineDao extends GenericDao<MetrobusLine>
{
    public static final String TABLE_NAME = "metrobusLine";
	public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LINE_CODE = "lineCode";
	private final Context context;

	public MetrobusLineDao(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	protected MetrobusLine getItemFromCursor(Cursor cursor) {
		return null;
	}

	/**
	 * Gives the inserted row id for a new code, and 0 both after an update and when no database is
	 * open.
	 */
	public synchronized long save(MetrobusLine metrobusLine)
	{
		long result = 0;
		if (database == null)
		{
			return result;
		}
		ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_LINE_CODE, metrobusLine.getLineCode());
        contentValues.put(COLUMN_ID, metrobusLine.getId());
		// GenericDao.exist is reached only after the null database check above, so the Boolean it
		// hands back here is never null.
		boolean metrobusLineExist = exist(metrobusLine.getLineCode());
		if (!metrobusLineExist)
			result = database.insert(getTableName(), null, contentValues);
		else
		{
			StringBuffer whereClausBuffer = new StringBuffer(COLUMN_LINE_CODE);
			whereClausBuffer.append(" = ?");
			database.update(getTableName(), contentValues, whereClausBuffer.toString(), new String[]
			{ metrobusLine.getLineCode() });
		}
		return result;
	}

    public synchronized boolean exist(String code){
        return super.exist(COLUMN_LINE_CODE,code);
    }

	@Override
	protected String[] getColumns() {
        return new String[]{COLUMN_ID, COLUMN_LINE_CODE};
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

    public static String getTable()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CREATE TABLE ");
		stringBuffer.append(TABLE_NAME);
		stringBuffer.append(" (");
		stringBuffer.append(COLUMN_ID + " INTEGER PRIMARY KEY, ");
		stringBuffer.append(COLUMN_LINE_CODE + " VARCHAR(50), ");
		// The unique constraint keeps one row per line code; an insert with a code already present
		// fails in SQLite instead of adding a second row.
		stringBuffer.append("UNIQUE(" + COLUMN_LINE_CODE + ")");
		stringBuffer.append(");");
		Log.i("sql create metrobus",stringBuffer.toString());
		return stringBuffer.toString();
	}

}
