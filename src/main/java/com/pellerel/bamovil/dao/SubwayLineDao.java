/*
 * Stores subway lines keyed by line code and rebuilds them together with their route points and
 * stations. save first replaces the line's route rows through RouteDao and its stations through
 * SubwayStationDao, deleting by code and then inserting, and only then inserts or updates the line
 * row itself. getItemFromCursor does the reverse, with two extra queries per line to fetch the
 * route and the stations by the same code. The context is kept so these helper DAOs can be created
 * when needed.
 */
package com.pellerel.bamovil.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.Date;

import model.Poi;
import model.SubwayLine;
import model.SubwayStation;

public class SubwayLineDao extends GenericDao<SubwayLine> {

	public static final String TABLE_NAME 			= "subwayLine";
	
	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_LINE_CODE 	= "lineCode";
	public static final String COLUMN_STATUS 		= "status";
	public static final String COLUMN_COLOR 		= "color";
	public static final String COLUMN_FREQUENCY 	= "frequency";
	public static final String COLUMN_LINE_STATE 	= "lineState";
	public static final String COLUMN_INTERRUPTED 	= "interrupted";
	private final Context context;

	public SubwayLineDao(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Returns the new row id when the line code was not stored yet, and 0 when an existing row was
	 * updated or there is no database, since the update count is discarded.
	 */
	public synchronized long save(SubwayLine value) {
		long create = 0;
		if (database==null) return create;
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_LINE_CODE, value.getLineCode());	
		values.put(COLUMN_STATUS, value.getSubwayStatus());
		values.put(COLUMN_COLOR, value.getColor());
		values.put(COLUMN_INTERRUPTED, value.isInterrupted());
		values.put(COLUMN_LINE_STATE, value.getLineState());
		Date frequency = value.getFrequency();
		// Frequency is written as its millisecond value in text; when it is absent the column is
		// left out, so an update keeps the previous frequency.
		if (frequency != null) {
			values.put(COLUMN_FREQUENCY, String.valueOf(frequency.getTime()));
		}
		RouteDao routeDao = new RouteDao(context);
		// Deleting before saving stops the child tables from gaining a second copy of the route
		// and stations each time a line is saved.
		routeDao.deleteBySubwayCode(value.getLineCode());
		routeDao.save(value);
		
		SubwayStationDao stationDao = new SubwayStationDao(context);
		stationDao.deleteBySubwayCode(value.getLineCode());
		stationDao.save(value);

		// Existence is checked by line code, not _id, matching the UNIQUE constraint on lineCode
		// in getTable.
		boolean isExist = exist(value.getLineCode());
		
		if (!isExist) {
			create=database.insert(TABLE_NAME, null, values);
		} else {
			StringBuffer where = new StringBuffer(COLUMN_LINE_CODE)
			.append(" = ?");			
			database.update(TABLE_NAME, values, where.toString(), new String[] {value.getLineCode()});			
		}
		return create;
	}
	
	/**
	 * Narrows the inherited existence check to the line-code column.
	 */
	public synchronized boolean exist(String value) {
		return super.exist(COLUMN_LINE_CODE, value);
	}

	
	@Override
	protected String[] getColumns() {

		return new String[]{
				COLUMN_ID, 
				COLUMN_LINE_CODE, 
				COLUMN_FREQUENCY,
				COLUMN_STATUS, 
				COLUMN_COLOR,
				COLUMN_LINE_STATE, 
				COLUMN_INTERRUPTED
		};
	}

	public static String getTable() {
		
		StringBuffer table = new StringBuffer("CREATE TABLE ");
		table.append(TABLE_NAME);
		table.append(" (");
		table.append(COLUMN_ID + " INTEGER PRIMARY KEY, ");
		table.append(COLUMN_LINE_CODE + " VARCHAR(50), ");
		table.append(COLUMN_STATUS + " VARCHAR(50), ");
		table.append(COLUMN_COLOR + " VARCHAR(25), ");
		table.append(COLUMN_FREQUENCY + " VARCHAR(25), ");
		table.append(COLUMN_INTERRUPTED + " BOOLEAN DEFAULT 0, ");
		table.append(COLUMN_LINE_STATE + " VARCHAR(50), ");		
		table.append("UNIQUE(" + COLUMN_LINE_CODE + ") ");
		table.append(");");
		
		// Logs the generated statement at info level each time the schema text is built.
		Log.i("sql creste subway", table.toString());
		
		return 		table.toString();
	}

	@Override
	protected SubwayLine getItemFromCursor(Cursor cursor) {

		String lineCode = cursor.getString(cursor.getColumnIndex(COLUMN_LINE_CODE));
		String color = cursor.getString(cursor.getColumnIndex(COLUMN_COLOR));
		String status = cursor.getString(cursor.getColumnIndex(COLUMN_STATUS));
		String frequencyDate = cursor.getString(cursor.getColumnIndex(COLUMN_FREQUENCY));
		boolean interrupted = (cursor.getInt(cursor.getColumnIndex(COLUMN_INTERRUPTED)) > 0) ? true : false;
		String lineState = cursor.getString(cursor.getColumnIndex(COLUMN_LINE_STATE));
		
		RouteDao routeDao = new RouteDao(context);
		Poi[] route = routeDao.getBySubwayCode(lineCode);

		SubwayStationDao stationDao = new SubwayStationDao(context);
		SubwayStation[] stations = stationDao.getBySubwayCode(lineCode);

		// Null or one-character text gives a null frequency; otherwise the stored milliseconds are
		// parsed into a Date.
		Date frequency = null;
		if (frequencyDate != null && frequencyDate.length() > 1) {
			frequency = new Date(Long.valueOf(frequencyDate));
		}
		
		SubwayLine line = new SubwayLine(lineCode, 
				frequency, null, status, 
				route, color,stations);
		
		line.setInterrupted(interrupted);
		line.setLineState(lineState);
		return line;
		
	}

	@Override
	protected String getTableName() {
		
		return TABLE_NAME;
	}

}
