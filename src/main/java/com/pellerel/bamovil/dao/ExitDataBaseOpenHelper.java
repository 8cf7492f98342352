package com.pellerel.bamovil.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.pellerel.bamovil.service.PersistenceService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExitDataBaseOpenHelper extends SQLiteOpenHelper
{
    private static final String TAG = "ExitDataBaseOpenHelper";
	// The Android's default system path of your application database.
	private String dbPath;
	private static final String DATABASE_NAME = "exitDB2";
	private final Context context;
	/**
	 * Raising this drops and recreates every table through onUpgrade, and makes createDatabase
	 * copy the bundled file again, because the stored version is now lower.
	 */
	private static final int DATABASE_VERSION = 14;

	public ExitDataBaseOpenHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Getting to /data/data/<package>/databases/exitDB2, the file SQLiteOpenHelper opens under
		// DATABASE_NAME, which copyDataBase overwrites.
		StringBuffer pathBuffer = new StringBuffer(Environment.getDataDirectory().toString());
		pathBuffer.append("/data/");
		pathBuffer.append(context.getPackageName());
		pathBuffer.append(("/databases/"));
		pathBuffer.append(DATABASE_NAME);
		this.dbPath = pathBuffer.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// Every DAO table must be created here and dropped again in onUpgrade.
		database.execSQL(BikePathDao.getTable());
		database.execSQL(RouteDao.getTable());
		database.execSQL(BicycleStationDao.getTable());
		database.execSQL(SubwayLineDao.getTable());
		database.execSQL(SubwayStationDao.getTable());
		database.execSQL(ReportDao.getTable());
        database.execSQL(ParkingLotDao.getTable());
        database.execSQL(MetrobusLineDao.getTable());
	}

    public void createDatabase(){
        int currentDBVersion = PersistenceService.getDBCurrentVersion();
        // The asset is copied when the stored version is older than DATABASE_VERSION or the file
        // cannot be opened.
        boolean dbExist = currentDBVersion >= DATABASE_VERSION && checkDataBase();
        if (!dbExist)
        {
            try
            {
                // Creates the file and its databases directory so the FileOutputStream in
                // copyDataBase has a path to write to.
                this.getWritableDatabase();
                copyDataBase();
                // Saved only after a copy with no exception; after an IOException the version
                // stays old and the next call tries again.
                PersistenceService.saveDBCurrentVersion(DATABASE_VERSION);

            }
            catch (IOException e)
            {
                Log.d(TAG,"Error copying database.");
            }
        }
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every table is dropped and recreated empty whatever oldVersion is, so stored rows do not
		// survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + BikePathDao.TABLE_NAME);
		// Literal names must match the TABLE_NAME of the matching DAO, or the old table survives
		// and the CREATE in onCreate fails.
		db.execSQL("DROP TABLE IF EXISTS route");
		db.execSQL("DROP TABLE IF EXISTS " + BicycleStationDao.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS subwayLine");
		db.execSQL("DROP TABLE IF EXISTS subwayStation");
		db.execSQL("DROP TABLE IF EXISTS trafficReport");
        db.execSQL("DROP TABLE IF EXISTS " + ParkingLotDao.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MetrobusLineDao.TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase()
	{

		SQLiteDatabase checkDB = null;
		try
		{
			checkDB = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{
			// database doesn't exist yet.
			Log.e(TAG, "error = " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "error = " + e.getMessage());
		}
		if (checkDB != null)
		{
			checkDB.close();
		}

		// True only if the file could be opened read-only.
		return checkDB == null ? false : true;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder,
	 * from where it can be accessed and handled. This is done by transferring byte stream.
	 * */
	private void copyDataBase() throws IOException
	{

		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DATABASE_NAME);

		// There is a file to copy: close the open connection so the file is not overwritten under it
		this.close();

		// Path to the just created empty db
		String outFileName = dbPath;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

}
