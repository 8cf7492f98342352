/*
 * Persists bike paths in a table keyed by a unique code, while their point sequences are stored
 * through RouteDao. Saving a path first replaces its route rows and then inserts or updates the
 * path row by code. Reading a row loads its points back from RouteDao by the same code, so each
 * row read through getAll costs one more route lookup.
 */
package com.pellerel.bamovil.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import model.BikePath;
import model.Poi;

public class BikePathDao extends GenericDao<BikePath>
{

	public static final String TABLE_NAME = "bikePath";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CODE = "code";
	/**
	 * Kept so that save and getItemFromCursor can build the RouteDao instances they need.
	 */
	private final Context context;

	@Override
	protected String getTableName()
	{
		return TABLE_NAME;
	}

	public BikePathDao(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * Matches on the name column, not the code: each path's name is collected and passed to
	 * GenericDao.delete, where except true deletes rows with those names and false deletes every
	 * other row.
	 */
	public synchronized void deleteBikePaths(List<BikePath> ciclopaths, boolean except)
	{
		if (database != null)
		{
			ArrayList<String> codes = new ArrayList<String>();
			for (BikePath bikePath : ciclopaths)
			{
				codes.add(String.valueOf(bikePath.getName()));
			}
			super.delete(COLUMN_NAME, codes, except);
		}
	}

	/**
	 * Returns the new row id only when a row was inserted; an update, or a missing database,
	 * returns 0.
	 */
	public synchronized long save(BikePath bikePath)
	{
		long result = 0;
		if (database == null)
		{
			return result;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_NAME, bikePath.getName());
		contentValues.put(COLUMN_CODE, bikePath.getCode());

		RouteDao routeDao = new RouteDao(this.context);
		// Old points for this code are removed before the new ones are saved, so repeated saves of
		// one path do not pile up route rows.
		routeDao.deleteByBikePathCode(bikePath.getCode());
		
		routeDao.save(bikePath);
		Boolean bikePathExist = exist(bikePath.getCode());
		if (!bikePathExist)
			result = database.insert(TABLE_NAME, null, contentValues);
		else
		{
			StringBuffer whereClausBuffer = new StringBuffer(COLUMN_CODE);
			whereClausBuffer.append(" = ?");
			database.update(TABLE_NAME, contentValues, whereClausBuffer.toString(), new String[]
			{ bikePath.getCode() });
		}
		return result;
	}

	public synchronized Boolean exist(String code)
	{
		boolean result = false;
		if (database == null)
		{
			return result;
		}
		StringBuffer whereClausBuffer = new StringBuffer(COLUMN_CODE);
		whereClausBuffer.append(" = ?");
		Cursor cursor = database.query(TABLE_NAME, getColumns(), whereClausBuffer.toString(), new String[]
		{ code }, null, null, null);
		if (cursor.getCount() > 0)
		{
			result = true;
		}
		cursor.close();
		return result;
	}

	@Override
	protected String[] getColumns()
	{
		return new String[]
		{ COLUMN_ID, COLUMN_NAME, COLUMN_CODE };
	}

	public static String getTable()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CREATE TABLE ");
		stringBuffer.append(TABLE_NAME);
		stringBuffer.append(" (");
		stringBuffer.append(COLUMN_ID + " INTEGER PRIMARY KEY, ");
		stringBuffer.append(COLUMN_NAME + " VARCHAR(50), ");
		stringBuffer.append(COLUMN_CODE + " VARCHAR(50), ");
		stringBuffer.append("UNIQUE(" + COLUMN_CODE + ") ");
		stringBuffer.append(");");
		return stringBuffer.toString();
	}

	@Override
	protected BikePath getItemFromCursor(Cursor cursor)
	{
		cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
		String code = cursor.getString(cursor.getColumnIndex(COLUMN_CODE));
		String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		RouteDao routeDao = new RouteDao(this.context);
		Poi[] path = routeDao.getByBikePathCode(code);
		return new BikePath(path, code, name);
	}

}
