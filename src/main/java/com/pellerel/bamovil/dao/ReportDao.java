/*
 * Stores two kinds of map report, user reports and traffic reports, in one SQLite table, with a
 * boolean flag column that tells them apart. save maps each subtype's fields onto columns and
 * inserts or updates by id. saveAll wraps many saves in one transaction. getItemFromCursor
 * reverses the mapping: it picks the subtype from the flag and reads back only the columns that
 * subtype writes. Dates are kept as epoch milliseconds in text columns and parsed back with
 * Long.valueOf, and the table name, column list and cursor mapping are supplied to the inherited
 * GenericDao, which also provides the database handle.
 */
package com.pellerel.bamovil.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Poi;
import model.TrafficReport;
import model.UserReport;

public class ReportDao extends GenericDao<Poi> {

	public static final String TABLE_NAME = "trafficReport";
	
	public static final String COLUMN_ID = "_id";
	/**
	 * Set true for TrafficReport rows and false for UserReport rows; getItemFromCursor picks the
	 * subtype from it, so every saved row carries it.
	 */
	public static final String COLUMN_IS_TRAFFIC_REPORT = "isTrafficReport";
	public static final String COLUMN_STREET = "street";
	/**
	 * Holds the traffic report's source or, for user reports, the user name.
	 */
	public static final String COLUMN_SOURCE = "source";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_CREATION_DATE = "creationDate";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_INCIDENCE_STATE = "incidenceState";
	public static final String COLUMN_ORIENTATION = "orientation";
	public static final String COLUMN_BLOCK_TYPE = "blockType";
	public static final String COLUMN_INCIDENCE_TYPE = "incidenceType";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_CERTIFIED = "certified";
	
	public ReportDao(Context context) {
		
		super(context);
	}

	@Override
	protected String[] getColumns() {
		
		// Columns requested by the inherited queries; every name read in getItemFromCursor must be
		// listed here, or getColumnIndex returns -1 for it.
		return new String[]{COLUMN_ID, 
				COLUMN_IS_TRAFFIC_REPORT, 
				COLUMN_STREET,
				COLUMN_SOURCE,
				COLUMN_LATITUDE,
				COLUMN_LONGITUDE,
				COLUMN_CREATION_DATE,
				COLUMN_DELETED,
				COLUMN_INCIDENCE_STATE,
				COLUMN_ORIENTATION,
				COLUMN_BLOCK_TYPE,
				COLUMN_INCIDENCE_TYPE,
				COLUMN_COMMENT,
				COLUMN_DATE,
				COLUMN_CERTIFIED				
		};
	}

	@Override
	protected String getTableName() {
		
		return TABLE_NAME;
	}
	
	
	/**
	 * Builds the CREATE TABLE statement. VARCHAR columns get SQLite text affinity, so coordinates
	 * and millisecond dates written as numbers are stored as text, which is why dates are parsed
	 * from strings on read.
	 */
	public static String getTable()
	{
		StringBuffer table = new StringBuffer("CREATE TABLE ");
		table.append(TABLE_NAME);
		table.append(" (");
		table.append(COLUMN_ID + " INTEGER PRIMARY KEY, ");
		table.append(COLUMN_IS_TRAFFIC_REPORT + " BOOLEAN DEFAULT 0, ");
		table.append(COLUMN_STREET + " VARCHAR(50), ");
		table.append(COLUMN_SOURCE + " VARCHAR(50), ");
		table.append(COLUMN_LATITUDE + " VARCHAR(25), ");
		table.append(COLUMN_LONGITUDE + " VARCHAR(25), ");
		table.append(COLUMN_CREATION_DATE + " VARCHAR(25), ");
		table.append(COLUMN_DELETED + " BOOLEAN DEFAULT 0, ");
		table.append(COLUMN_INCIDENCE_STATE + " VARCHAR(50), ");
		table.append(COLUMN_ORIENTATION + " VARCHAR(25), ");
		table.append(COLUMN_BLOCK_TYPE + " VARCHAR(50), ");
		table.append(COLUMN_INCIDENCE_TYPE + " VARCHAR(50), ");
		table.append(COLUMN_COMMENT + " VARCHAR(50), ");
		table.append(COLUMN_DATE + " VARCHAR(25), ");
		table.append(COLUMN_CERTIFIED + "  BOOLEAN DEFAULT 0 ");
		table.append(");");
		
		return 		table.toString();	
	
	}
	
	/**
	 * Deletes the row with this id and reports whether any row was removed; it also returns false
	 * when there is no open database.
	 */
	public synchronized boolean delete(long id) {
		
		boolean isDeleted = false;
		
		if (database!=null) {
			
			// remove report by id
			StringBuffer where = new StringBuffer(COLUMN_ID)
				.append(" = ?");
			int deleted = database.delete(TABLE_NAME, where.toString(), new String[] {String.valueOf(id)}); 
			if (deleted > 0){
				isDeleted = true;
			}
		}
		return isDeleted;
	}
	
	/**
	 * Turns each report's id into a string and hands the list, with the clear flag, to the
	 * inherited column-based delete; without a database nothing happens.
	 */
	public synchronized void deleteReports(List<Poi> reports, boolean clear) {
		
		if (database!=null) {
						
			//Collecting ids
			ArrayList<String> idsToDelete = new ArrayList<String>();
			for (Poi report : reports) {
				idsToDelete.add(String.valueOf(report.getId()));
			}	
		
			delete(COLUMN_ID,idsToDelete,clear);
		} 
	}
	
	/**
	 * Inserts the report if no row has its id, otherwise updates that row. Returns the insert's
	 * row id (-1 on an insert error), the number of rows changed by update, or 0 when there is no
	 * database or the Poi is neither subtype.
	 */
	public synchronized long save(Poi poi) {
		long create = 0;
		if (database!=null) {
			ContentValues values = new ContentValues();
			// The id is written explicitly, so the row key is the report's own id rather than one
			// chosen by SQLite.
			values.put(COLUMN_ID, poi.getId());
			values.put(COLUMN_LATITUDE, poi.getLatitude());
			values.put(COLUMN_LONGITUDE, poi.getLongitude());			
			values.put(COLUMN_STREET, poi.getStreetInfo());
			if (poi instanceof UserReport) {
				values.put(COLUMN_IS_TRAFFIC_REPORT, false);
				values.put(COLUMN_SOURCE, ((UserReport)poi).getUserName());
				// A null report date is left out of values; on update this keeps the stored date,
				// since update only sets the columns present.
				if (((UserReport)poi).getDate()!=null) {
					values.put(COLUMN_DATE, ((UserReport)poi).getDate().getTime());
				}
				values.put(COLUMN_CERTIFIED, ((UserReport)poi).getCertified());
				// getCreationDate must be non-null for both subtypes, because getTime is called on
				// it directly.
				values.put(COLUMN_CREATION_DATE, ((UserReport)poi).getCreationDate().getTime());
				values.put(COLUMN_DELETED, ((UserReport)poi).isDeleted());
				values.put(COLUMN_INCIDENCE_TYPE, ((UserReport)poi).getIncidenceType());
				values.put(COLUMN_BLOCK_TYPE, ((UserReport)poi).getBlockType());
			} else if (poi instanceof TrafficReport) {
				// Traffic reports never write date or certified, and user reports never write
				// comment, orientation or incidence state; getItemFromCursor reads back only the
				// matching set.
				values.put(COLUMN_IS_TRAFFIC_REPORT, true);
				values.put(COLUMN_SOURCE, ((TrafficReport)poi).getSource());
				values.put(COLUMN_ORIENTATION, ((TrafficReport)poi).getOrientation());
				values.put(COLUMN_COMMENT, ((TrafficReport)poi).getComment());
				values.put(COLUMN_INCIDENCE_STATE, ((TrafficReport)poi).getIncidenceState());
				values.put(COLUMN_CREATION_DATE, ((TrafficReport)poi).getCreationDate().getTime());
				values.put(COLUMN_DELETED, ((TrafficReport)poi).isDeleted());
				values.put(COLUMN_INCIDENCE_TYPE, ((TrafficReport)poi).getIncidenceType());
				values.put(COLUMN_BLOCK_TYPE, ((TrafficReport)poi).getBlockType());
			} else {
				// Any other Poi type is not stored and returns 0 without touching the table.
				return create;
			}
			String poiId = String.valueOf(poi.getId()); 
			// The inherited lookup on the id column decides between insert and update, so saving
			// the same report twice leaves one row.
			if(!exist(COLUMN_ID, poiId)){
				create=database.insert(TABLE_NAME, null, values);		
			} else {
				StringBuffer where = new StringBuffer(COLUMN_ID)
				.append(" = ?");				
				create=database.update(TABLE_NAME, values, where.toString(), new String[] {poiId});			
			}
			
		}
		return create;
	}
	
	/**
	 * All saves run in one transaction, so the batch is committed at once at endTransaction. A
	 * save that throws rolls the batch back, and the transaction still ends.
	 */
	public synchronized void saveAll(List<Poi> reports){
		database.beginTransaction();	
		try {
			for (Poi poi : reports) {	
				save(poi);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Rebuilds a report from the current cursor row: shared columns are read first, then the flag
	 * decides whether a TrafficReport or a UserReport is built and which extra columns are read.
	 */
	@Override
	protected Poi getItemFromCursor(Cursor cursor) {
		
		long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
		String street = cursor.getString(cursor.getColumnIndex(COLUMN_STREET));
		double latitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE));
		double longitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE));
		String blockType = cursor.getString(cursor.getColumnIndex(COLUMN_BLOCK_TYPE));
		String incidenceType = cursor.getString(cursor.getColumnIndex(COLUMN_INCIDENCE_TYPE));
		String source = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE));
		// Booleans were stored as integers, so any positive value counts as true.
		boolean deleted = (cursor.getInt(cursor.getColumnIndex(COLUMN_DELETED)) > 0) ? true : false;		
		String creationDateString = cursor.getString(cursor.getColumnIndex(COLUMN_CREATION_DATE));
		
		Date creationDate = null;
		// The length check turns null or one-character text into a null date; for example, a
		// stored 0 milliseconds reads back as "0" and gives null rather than the epoch.
		if(creationDateString!=null && creationDateString.length() > 1){
			creationDate = new Date(Long.valueOf(creationDateString));
		}
		
		boolean isTrafficReport = (cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TRAFFIC_REPORT)) > 0) ? true : false;	
		Poi poi;
		if (isTrafficReport) {
			String comment = cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT));
			String state = cursor.getString(cursor.getColumnIndex(COLUMN_INCIDENCE_STATE));
			String orientation = cursor.getString(cursor.getColumnIndex(COLUMN_ORIENTATION));
			TrafficReport report = new TrafficReport(id, latitude,longitude, blockType);
			report.setStreetInfo(street);
			report.setIncidenceType(incidenceType);
			report.setSource(source);
			report.setDeleted(deleted);
			report.setCreationDate(creationDate);
			report.setComment(comment);
			report.setIncidenceState(state);
			report.setOrientation(orientation);
			poi = report;
		} else {
			String date = cursor.getString(cursor.getColumnIndex(COLUMN_DATE));
			Date reportDate = null;
			if(date != null && date.length() > 1){
				reportDate = new Date(Long.valueOf(date));
			}
			boolean certified = (cursor.getInt(cursor.getColumnIndex(COLUMN_CERTIFIED)) > 0) ? true : false;	
			UserReport report = new UserReport(id, latitude,longitude, blockType);
			report.setStreetInfo(street);
			report.setIncidenceType(incidenceType);
			// The source column doubles as the user name for user reports, matching save.
			report.setUserName(source);
			report.setDeleted(deleted);
			report.setCreationDate(creationDate);
			report.setCertified(certified);
			report.setDate(reportDate);
			poi = report;
		}
		return poi;
	}

}
