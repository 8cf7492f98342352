package com.pellerel.bamovil.dao;

import android.database.sqlite.SQLiteDatabase;

import com.pellerel.bamovil.activity.ExitApplication;

/**
 * DatabaseRegistry.java
 * <p>
 * Class used for accesing a single instance of teh DataBaseHelper
 *
 */
public class DatabaseRegistry
{

	/**
	 * Built when the class first loads. The constructor opens the writable database, so the first
	 * DAO constructed opens it and needs ExitApplication.get() to be usable by then.
	 */
	private static final DatabaseRegistry _instance = new DatabaseRegistry();
	private ExitDataBaseOpenHelper dBOpenHelper;
	private SQLiteDatabase database;

	/**
	 * Constructor for the DatabaseRegistry class
	 */
	private DatabaseRegistry()
	{
		this.dBOpenHelper = new ExitDataBaseOpenHelper(ExitApplication.get());
		this.database = this.dBOpenHelper.getWritableDatabase();
	}

	/**
	 * Copies the bundled database when needed; see ExitDataBaseOpenHelper.createDatabase. A copy
	 * closes the helper's connection, so the writable database is opened again.
	 */
	public void createDataBase(){
        this.dBOpenHelper.createDatabase();
        this.database = this.dBOpenHelper.getWritableDatabase();
    }

	/**
	 * Method that returns the current instance of DatabaseRegistry
	 *
	 *
	 * @return	DatabaseRegistry, the current instance
	 */
	public static DatabaseRegistry getInstance()
	{
		return _instance;
	}

	/**
	 * Method that returns writable database
	 *
	 *
	 * @return	SQLiteDatabase, the current writable database
	 */
	public SQLiteDatabase getWritableDB()
	{
		return database;
	}

}
