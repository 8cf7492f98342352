/*
 * Stores the points of subway-line and bike-path routes as latitude/longitude rows tagged with the
 * code of the owning line or path. save for a BikePath or a SubwayLine inserts one row per route
 * point through savePoi. The delete methods remove every point for a code, and getByCode reads a
 * code's points back as plain Poi objects. savePoi only inserts, so saving a route again without
 * first deleting by its code adds a second copy of its points.
 */
package com.pellerel.bamovil.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import model.BikePath;
import model.Poi;
import model.SubwayLine;

public class RouteDao extends GenericDao<Poi>{

	public static final String TABLE_NAME 			= "route";
	
	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_LATITUDE 		= "latitude";
	public static final String COLUMN_LONGITUDE 	= "longitude";
	public static final String COLUMN_SUBWAY_CODE 		= "subwayCode";
	public static final String COLUMN_BIKE_PATH_CODE 		= "bikePathCode";

	public RouteDao(Context context) {
		super(context);
	}

	/**
	 * Inserts one point tagged with whichever codes are non-null; with both codes null nothing is
	 * written and 0 is returned. Otherwise it returns the insert's row id, or -1 on an insert
	 * error.
	 */
	public synchronized long savePoi(Poi value,String bikePathCode, String subwayCode) {
		long create = 0;
		if (database!= null) {
			ContentValues values = new ContentValues();
			boolean save = false;
			if (subwayCode != null) {
				values.put(COLUMN_SUBWAY_CODE, subwayCode);
				save = true;
			}
			if (bikePathCode != null) {
				values.put(COLUMN_BIKE_PATH_CODE, bikePathCode);
				save = true;
			}
			if (save) {
				values.put(COLUMN_LATITUDE, value.getLatitude());	
				values.put(COLUMN_LONGITUDE, value.getLongitude());
				create=database.insert(TABLE_NAME, null, values);
			}
		}
		return create;
	}

	/**
	 * Each point of the path is stored under the path's code, with the subway code left null.
	 */
	public synchronized void save(BikePath value) {
		String bikePathCode = value.getCode();
		for (Poi poi : value.getRoute()) {
			savePoi(poi, bikePathCode, null);
		}
	}

	public synchronized void save(SubwayLine value) {
		String subwayCode = value.getLineCode();
		for (Poi poi : value.getRoute()) {
			savePoi(poi, null, subwayCode);
		}
	}
	
	/**
	 * Returns true when at least one point was removed for this subway code, and false without a
	 * database.
	 */
	public synchronized boolean deleteBySubwayCode(String subwayCode) {
		
		boolean isDeleted = false;
		
		if (database!=null) {
			
			// remove route points by subway code
			StringBuffer where = new StringBuffer(COLUMN_SUBWAY_CODE)
				.append(" = ?");
			int deleted = database.delete(TABLE_NAME, where.toString(), new String[] {subwayCode}); 
			if (deleted > 0){
				isDeleted = true;
			}
		}
		return isDeleted;
	}

	public synchronized boolean deleteByBikePathCode(String bikePathCode) {
		
		boolean isDeleted = false;
		
		if (database!=null) {
			
			// remove route points by bike path code
			StringBuffer where = new StringBuffer(COLUMN_BIKE_PATH_CODE)
				.append(" = ?");
			int deleted = database.delete(TABLE_NAME, where.toString(), new String[] {bikePathCode}); 
			if (deleted > 0){
				isDeleted = true;
			}
		}
		return isDeleted;
	}
	
	/**
	 * Retrieves route points by bike path code
	 * @param bikePathCode bikePathCode to search
	 * @return Array of PoI
	 */
	public synchronized Poi[] getByBikePathCode(String bikePathCode) {
		
		return getByCode(COLUMN_BIKE_PATH_CODE, bikePathCode);
		
	}
	
	/**
	 * Retrieves route points by subway code
	 * @param subwayCode subwayCode to search
	 * @return Array of PoI
	 */
	public synchronized Poi[] getBySubwayCode(String subwayCode) {
		
		return getByCode(COLUMN_SUBWAY_CODE, subwayCode);
		
	}

	/**
	 * Retrieves route points whose given column matches the code
	 * @param column column to filter by
	 * @param code value to search
	 * @return Array of PoI
	 */
	public synchronized Poi[] getByCode(String column, String code) {
		
		// The array is sized from getCount, so an unknown code gives an empty array; null comes
		// back only when there is no database.
		Poi[] route = null;
		
		if (database==null) return null;
		
		// Only the value is bound as an argument; the column name goes into the SQL text, so it
		// must be a real column of this table, such as one of the two code constants.
		StringBuffer where = new StringBuffer(column)
			.append(" = ? ");	
		
		Cursor cursor = database.query(TABLE_NAME,
				getColumns(), where.toString(), new String[] {code}, null, null, null);
		
		route  = new Poi[cursor.getCount()];
		
		if (cursor.getCount()>0) {
			while (cursor.moveToNext()) {
				
				double lat = cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE));
				double lon = cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE));
				
				// getPosition runs from 0 to count-1 as moveToNext advances, so each point lands
				// in its own slot in the order the query returns rows.
				route[cursor.getPosition()] = new  Poi(lat,lon);
			} 
		} 
		
		cursor.close();

		
		return route;
		
	}
	
	
	@Override
	protected String[] getColumns() {

		return new String[]{
				COLUMN_ID,
				COLUMN_LATITUDE, 
				COLUMN_LONGITUDE,
				COLUMN_BIKE_PATH_CODE,
				COLUMN_SUBWAY_CODE
		};
	}

	/**
	 * The UNIQUE pair does not limit points per code: each row leaves the other code null, and
	 * SQLite treats NULLs as distinct in unique constraints, so pairs like (L, null) never clash.
	 */
	public static String getTable() {
		
		StringBuffer table = new StringBuffer("CREATE TABLE ");
		table.append(TABLE_NAME);
		table.append(" (");
		table.append(COLUMN_ID + " INTEGER PRIMARY KEY, ");
		table.append(COLUMN_LATITUDE + " VARCHAR(25), ");
		table.append(COLUMN_LONGITUDE + " VARCHAR(25), ");
		table.append(COLUMN_SUBWAY_CODE + " VARCHAR(50), ");
		table.append(COLUMN_BIKE_PATH_CODE + " VARCHAR(50), ");
		table.append("UNIQUE(" + COLUMN_SUBWAY_CODE + ", " + COLUMN_BIKE_PATH_CODE +") ");
		table.append(");");
				
		return 		table.toString();
	}

	/**
	 * Builds a bare Poi from the coordinates only, the same mapping getByCode does inline.
	 */
	@Override
	protected Poi getItemFromCursor(Cursor cursor) {

		double lat = cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE));
		double lon = cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE));
			
		Poi poi = new  Poi(lat,lon);
		
		return poi;
	}

	@Override
	protected String getTableName() {
		
		return TABLE_NAME;
	}

}
