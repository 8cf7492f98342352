/*
 * Stores subway stations as rows of coordinates and name, tagged with their line code, and reads
 * them back per line. SubwayLineDao.save clears a line's stations with deleteBySubwayCode and then
 * calls save, which inserts each station through saveStation. getBySubwayCode returns a line's
 * stations as an array ordered by _id. Rows are only inserted or deleted here, never updated.
 */
package com.pellerel.bamovil.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import model.SubwayLine;
import model.SubwayStation;

public class SubwayStationDao extends GenericDao<SubwayStation>{

	public static final String TABLE_NAME 			= "subwayStation";
	
	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_LATITUDE 		= "latitude";
	public static final String COLUMN_LONGITUDE 	= "longitude";
	public static final String COLUMN_SUBWAY_CODE 		= "subwayCode";
	public static final String COLUMN_NAME 		= "stationName";

	public SubwayStationDao(Context context) {
		super(context);
	}

	/**
	 * Inserts one station only when a line code is given; a null code writes nothing and returns
	 * 0. Otherwise it returns the new row id, or -1 when the insert fails, as when a second
	 * station with the same name on the same line hits the UNIQUE constraint.
	 */
	public synchronized long saveStation(SubwayStation value,String subwayCode) {
		long create = 0;
		if (database!= null) {
			ContentValues values = new ContentValues();
			if (subwayCode != null) {
				values.put(COLUMN_SUBWAY_CODE, subwayCode);	
				values.put(COLUMN_NAME, value.getName());	
				values.put(COLUMN_LATITUDE, value.getLatitude());	
				values.put(COLUMN_LONGITUDE, value.getLongitude());
				create=database.insert(TABLE_NAME, null, values);
			}
		}
		return create;
	}

	public synchronized void save(SubwayLine value) {
		String subwayCode = value.getLineCode();
		// A line without a station list saves no stations instead of failing.
		if (value.getStations() != null) {
			for (SubwayStation station : value.getStations()) {
				saveStation(station, subwayCode);
			}
		}
	}
	
	/**
	 * Returns true if at least one station of this line was removed; it also returns false without
	 * a database.
	 */
	public synchronized boolean deleteBySubwayCode(String subwayCode) {
		
		boolean isDeleted = false;
		
		if (database!=null) {
			
			// remove stations by code
			StringBuffer where = new StringBuffer(COLUMN_SUBWAY_CODE)
				.append(" = ?");
			int deleted = database.delete(TABLE_NAME, where.toString(), new String[] {subwayCode}); 
			if (deleted > 0){
				isDeleted = true;
			}
		}
		return isDeleted;
	}
	
	/**
	 * Retrieves subway Station by subway code
	 * @param subwayCode subwayCode to search
	 * @return Array of subwayStation 
	 */
	public synchronized SubwayStation[] getBySubwayCode(String subwayCode) {
		
		return getByCode(COLUMN_SUBWAY_CODE, subwayCode);
		
	};
	
	/**
	 * Retrieves stations whose given column matches the value, ordered by id
	 * @param key column to filter by
	 * @param value value to search
	 * @return Array of subwayStation
	 */
	public synchronized SubwayStation[] getByCode(String key, String value) {
		
		// Null is returned only when there is no database; otherwise the array length equals the
		// number of matches, so an unknown code gives an empty array.
		SubwayStation[] subways = null;
		
		if (database!=null) {
			StringBuffer where = new StringBuffer(key)
				.append(" = ? ");	

			// Ordering by _id returns stations by ascending row id, which for rows inserted
			// without an explicit id normally follows the order save inserted them.
			Cursor cursor = database.query(TABLE_NAME,
					getColumns(), where.toString(), new String[] {value},null,null,COLUMN_ID);
			
			subways  = new SubwayStation[cursor.getCount()];
			
			if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					// Each slot is filled at the cursor's position, which runs from 0 to count-1.
					subways[cursor.getPosition()] = getItemFromCursor(cursor);
				} 
			}
			cursor.close();
		}
	
		return subways;
	}
	
	
	@Override
	protected String[] getColumns() {

		return new String[]{
				COLUMN_ID, 
				COLUMN_LATITUDE, 
				COLUMN_LONGITUDE,
				COLUMN_NAME,
				COLUMN_SUBWAY_CODE
		};
	}

	public static String getTable() {
		
		StringBuffer table = new StringBuffer("CREATE TABLE ");
		table.append(TABLE_NAME);
		table.append(" (");
		table.append(COLUMN_ID + " INTEGER PRIMARY KEY, ");
		table.append(COLUMN_LATITUDE + " VARCHAR(25), ");
		table.append(COLUMN_LONGITUDE + " VARCHAR(25), ");
		table.append(COLUMN_SUBWAY_CODE + " VARCHAR(50), ");
		table.append(COLUMN_NAME + " VARCHAR(50), ");
		// Station names must be unique within one line code, so two rows with the same code and
		// name cannot both be stored; rows with a null name do not clash, since SQLite treats
		// NULLs as distinct.
		table.append("UNIQUE(" + COLUMN_SUBWAY_CODE + ", " + COLUMN_NAME +") ");
		table.append(");");
				
		return 		table.toString();
	}

	/**
	 * Maps one row to a SubwayStation, passing the stored line code along with the coordinates and
	 * name.
	 */
	@Override
	protected SubwayStation getItemFromCursor(Cursor cursor) {

		double lat = cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE));
		double lon = cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE));
		String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		String subway = cursor.getString(cursor.getColumnIndex(COLUMN_SUBWAY_CODE));
			
		SubwayStation station = new  SubwayStation(lat,lon,name,subway);
		
		return station;
	}

	@Override
	protected String getTableName() {
		
		return TABLE_NAME;
	}

}
