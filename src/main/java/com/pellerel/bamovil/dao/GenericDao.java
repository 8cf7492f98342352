package com.pellerel.bamovil.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * GenericDao.java
 * 
 * Custom class to perform specific operations in the database
 *
 * @param <E> class to be persisted
 */
public abstract class GenericDao<E>
{

	/**
	 * Every DAO shares the one connection from DatabaseRegistry. synchronized methods lock only
	 * their own DAO instance, not other DAOs.
	 */
	protected SQLiteDatabase database;

	protected abstract E getItemFromCursor(Cursor cursor);

	protected abstract String getTableName();

	protected abstract String[] getColumns();

	/**
	 * Constructor of the GenericDao class
	 * 
	 * @param context
	 * 		Context of the application
	 */
	public GenericDao(Context context)
	{
		this.database = DatabaseRegistry.getInstance().getWritableDB();
	}

	/**
	 * Method that gets all the saved elements in the database
	 * 
	 *
	 * @return	Listof elements stored in the database
	 */
	public synchronized List<E> getAll()
	{
		// Null when there is no database, and an empty list when the table has no rows.
		List<E> items = null;
		if (database != null)
		{
			Cursor cursor = database.query(getTableName(), getColumns(), null, null, null, null, null);
			items = new ArrayList<E>();
			if (cursor.getCount() > 0)
			{
				// A fresh cursor sits before the first row, so moveToNext visits every row.
				while (cursor.moveToNext())
				{
					E item = getItemFromCursor(cursor);
					items.add(item);
				}
			}
			cursor.close();
		}
		return items;
	}

	/**
	 * Method that borra elementos de la base de datos
	 * 
	 * @param column	Nombre de la columna donde validar los datos a borrar
	 * @param values	Valores a considerar para el borrado
	 * @return	True si borro datos, false de lo contrario
	 */
	public synchronized boolean delete(String column, List<String> values)
	{
		// Deletes the rows whose column holds one of the values.
		return delete(column, values, true);
	}

	/**
	 * Method that borra elementos de la base de datos
	 * 
	 * @param column	Nombre de la columna donde validar los datos a borrar
	 * @param values	Valores a considerar para el borrado
	 * @param except	true para borrar los registros con los valores dados, false para borrar los demas
	 * @return	True si borro datos, false de lo contrario
	 */
	public synchronized boolean delete(String column, List<String> values, boolean except)
	{
		boolean result = false;
		if (database != null)
		{
			StringBuffer whereClauseBuffer = new StringBuffer(column);
			// except true gives "in", deleting the listed values; false gives "not in", keeping
			// them. For column "name", ["A", "B"] and except=false the clause is "name not in (?,
			// ?)". An empty list deletes nothing with "in ()" and everything with "not in ()".
			if (except)
				whereClauseBuffer.append(" in ");
			else
				whereClauseBuffer.append(" not in ");
			whereClauseBuffer.append("(");
			String[] whereArgs = new String[values.size()];
			int index = 1;
			for (String code : values)
			{
				whereClauseBuffer.append("?");
				whereArgs[index - 1] = String.valueOf(code);
				if (index != values.size())
					whereClauseBuffer.append(", ");
				index++;
			}
			whereClauseBuffer.append(")");
			int deletedRegistries = database.delete(getTableName(), whereClauseBuffer.toString(), whereArgs);
			if (deletedRegistries > 0)
				result = true;
		}
		return result;
	}

	/**
	 * Method that indica si existe un registro en la BD con cierto valor en una columna
	 * 
	 * @param column	Nombre de la columna donde se debe validar el valor
	 * @param value	Valor a evaluar
	 * @return	True si existe al menos un elemento con el valor dado
	 */
	public synchronized Boolean exist(String column, String value)
	{
		// Stays null when there is no database, so callers that unbox the result must check for
		// the database first.
		Boolean result = null;
		if (database != null)
		{
			StringBuffer whereClauseBuffer = new StringBuffer(column);
			whereClauseBuffer.append(" = ?");
			Cursor cursor = database.query(getTableName(), getColumns(), whereClauseBuffer.toString(),
					new String[]
					{ value }, null, null, null);
			result = false;
			if (cursor.getCount() > 0)
				result = true;
			cursor.close();
		}
		return result;
	}

}
