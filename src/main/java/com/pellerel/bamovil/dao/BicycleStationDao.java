package com.pellerel.bamovil.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import model.BicycleStation;

/**
 * BicycleStationDao.java
 * 
 *  Clase para acceder a datos de la tabla 'bicycleStation'
 */
public class BicycleStationDao extends GenericDao<BicycleStation>
{
	/** Constantes que pueden servir para acceder a los datos deseados */
	public static final String TABLE_NAME = "bicycleStation";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_STREET = "street";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_BIKES_AVAILABLE = "bikesAvailable";

	/**
	 * Metodo implementado para crear un nuevo objeto BicycleStation
	 * 
	 * @param	cursor	Cursor de la base de datos
	 * @return	BicycleStation con los datos obtenidos
	 */
	@Override
	protected synchronized BicycleStation getItemFromCursor(Cursor cursor)
	{
		double latitude = 0;
		double longitude = 0;
		cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
		String stationName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		String street = cursor.getString(cursor.getColumnIndex(COLUMN_STREET));
		int bikesAvailable = cursor.getInt(cursor.getColumnIndex(COLUMN_BIKES_AVAILABLE));
		// The column is declared VARCHAR(25), so SQLite keeps the coordinate as text and getDouble
		// parses it back into a double.
		latitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE));
		longitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE));
		// The constructor takes position, name and bike count only; the street is set afterwards.
		BicycleStation bicycleStation = new BicycleStation(latitude, longitude, stationName, bikesAvailable);
		bicycleStation.setStreetInfo(street);
		return bicycleStation;
	}

	/**
	 * Metodo implementado para obtener las columnas a trabajar de la tabla
	 * 
	 * @return	Arreglo con las columnas a trabajar de la tabla BicycleStation
	 */
	@Override
	protected String[] getColumns()
	{
		// getItemFromCursor looks every column up by name, so the order here is free, but each
		// column it reads must be listed or getColumnIndex returns -1.
		return new String[]
		{ COLUMN_ID, COLUMN_NAME, COLUMN_STREET, COLUMN_BIKES_AVAILABLE, COLUMN_LATITUDE, COLUMN_LONGITUDE };
	}

	/**
	 * Metodo implementado para obtener la sentencia de creacion de la tabla
	 * 
	 * @return	Sentencia SQL que crea la tabla BicycleStation
	 */
	public static String getTable()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CREATE TABLE ");
		stringBuffer.append(TABLE_NAME);
		stringBuffer.append(" (");
		// An INTEGER PRIMARY KEY aliases the rowid, so inserts without an id get one assigned and
		// insert() returns it.
		stringBuffer.append(COLUMN_ID + " INTEGER PRIMARY KEY, ");
		stringBuffer.append(COLUMN_NAME + " VARCHAR(50), ");
		stringBuffer.append(COLUMN_STREET + " VARCHAR(50), ");
		stringBuffer.append(COLUMN_BIKES_AVAILABLE + " INTEGER, ");
		stringBuffer.append(COLUMN_LATITUDE + " VARCHAR(25), ");
		stringBuffer.append(COLUMN_LONGITUDE + " VARCHAR(25), ");
		// The name is the key used by deleteByName, exist and update; inserting a second row with
		// the same name is rejected.
		stringBuffer.append("UNIQUE(" + COLUMN_NAME + ") ");
		stringBuffer.append(");");
		return stringBuffer.toString();
	}

	/**
	 * Metodo implementado para obtener el nombre de la tabla a trabajar
	 * 
	 * @return	Nombre de la tabla a trabajar
	 */
	@Override
	protected String getTableName()
	{
		return TABLE_NAME;
	}

	/**
	 * Constructor de la clase BicycleStationDao.
	 * 
	 * @param context
	 * 		Contexto de la aplicación.
	 */
	public BicycleStationDao(Context context)
	{
		super(context);
	}

	/**
	 * Metodo que guarda un objeto de tipo BicycleStation en la BD
	 * 
	 * @param bicycleStation	Objeto a guardar en la BD
	 * @return	Codigo del nuevo registro, 0 si ocurrio error
	 */
	public synchronized long save(BicycleStation bicycleStation)
	{
		// Stays 0 only when there is no database. Otherwise insert() returns the new row id, or -1
		// if the row was rejected, for example by the UNIQUE name constraint.
		long result = 0;
		if (database == null)
		{
			return result;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_NAME, bicycleStation.getName());
		contentValues.put(COLUMN_BIKES_AVAILABLE, bicycleStation.getBikesAvailables());
		contentValues.put(COLUMN_LATITUDE, bicycleStation.getLatitude());
		contentValues.put(COLUMN_LONGITUDE, bicycleStation.getLongitude());
		contentValues.put(COLUMN_STREET, bicycleStation.getStreetInfo());
		return database.insert(TABLE_NAME, null, contentValues);
	}

	/**
	 * Metodo que borra una estacion del sistema
	 * 
	 * @param stationName	Nombre de la estacion a borrar
	 * @return	boolean indicando si se pudo borrar
	 */
	public synchronized boolean deleteByName(String stationName)
	{
		boolean result = false;
		if (database != null)
		{
			StringBuffer whereClauseBuffer = new StringBuffer(COLUMN_NAME);
			whereClauseBuffer.append(" = ?");
			// The name is bound as an argument, so quotes in it are not read as SQL.
			int deleteResult = database.delete(TABLE_NAME, whereClauseBuffer.toString(), new String[]
			{ stationName });
			if (deleteResult > 0)
				result = true;
		}
		return result;
	}

	/**
	 * Metodo que borra las estaciones que no se mantienen en el sistema
	 * 
	 * @param stationsTosave	Lista de nombres de las estaciones que se mantienen
	 * @return	True si logro borrar los datos
	 */
	public synchronized boolean deleteStations(List<String> stationsTosave)
	{
		boolean result = false;
		if (database != null)
		{
			StringBuffer whereClauseBuffer = new StringBuffer(COLUMN_NAME);
			whereClauseBuffer.append(" not in ");
			whereClauseBuffer.append("(");
			// Keeps the listed names and deletes every other row. For ["A", "B"] the clause is
			// "name not in (?, ?)" with args {"A", "B"}. An empty list gives "not in ()", which
			// SQLite accepts and which deletes every row.
			String[] whereArgs = new String[stationsTosave.size()];
			int index = 1;
			for (String stationName : stationsTosave)
			{
				whereClauseBuffer.append("?");
				// String.valueOf turns a null name into the text "null".
				whereArgs[index - 1] = String.valueOf(stationName);
				if (index != stationsTosave.size())
					whereClauseBuffer.append(", ");
				index++;
			}
			whereClauseBuffer.append(")");
			int deleteResult = database.delete(TABLE_NAME, whereClauseBuffer.toString(), whereArgs);
			if (deleteResult > 0)
				result = true;
		}
		else
		{
			return result;
		}
		return result;
	}

	/**
	 * Metodo que indica si existe una estacion con un cierto nombre
	 * 
	 * @param stationName	Nombre a evaluar
	 * @return	Boolean que indica si existe una estacion con el nombre especificado
	 */
	public synchronized Boolean exist(String stationName)
	{
		boolean result = false;
		if (database == null)
		{
			return result;
		}
		StringBuffer whereClauseBuffer = new StringBuffer(COLUMN_NAME);
		whereClauseBuffer.append(" = ?");
		Cursor cursor = database.query(TABLE_NAME, getColumns(), whereClauseBuffer.toString(), new String[]
		{ stationName }, null, null, null);
		// Returns a boxed Boolean, but here it is never null: false without a database or on no
		// match.
		if (cursor.getCount() > 0)
		{
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Metodo que actualiza la informacion de una estacion en la BD
	 * 
	 * @param newData	Objeto con la nueva informacion
	 * @return	Boolean que indica si se produjo algún cambio en la BD
	 */
	public synchronized boolean update(BicycleStation newData)
	{
		boolean result = false;
		if (database != null)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_NAME, newData.getName());
			contentValues.put(COLUMN_BIKES_AVAILABLE, newData.getBikesAvailables());
			contentValues.put(COLUMN_LATITUDE, newData.getLatitude());
			contentValues.put(COLUMN_LONGITUDE, newData.getLongitude());
			contentValues.put(COLUMN_STREET, newData.getStreetInfo());
			StringBuffer whereClauseBuffer = new StringBuffer(COLUMN_NAME);
			whereClauseBuffer.append(" = ?");
			// Rows are matched by the same name that is written back, so this method can change
			// every field but the name. It returns false when no row has that name.
			int updateResult = database.update(TABLE_NAME, contentValues, whereClauseBuffer.toString(), new String[]
			{ newData.getName() });
			if (updateResult > 0)
				result = true;
		}
		return result;
	}
}
