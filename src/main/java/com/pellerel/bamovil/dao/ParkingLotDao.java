/*
 * Keeps parking lots in a table whose _id is the lot's own id, so rows are matched by that id
 * rather than by a generated key. save updates the row when the id is present and inserts it
 * otherwise. deleteUnused removes every row whose id is not in a given array, so together they can
 * bring the table in line with a fresh list of lots.
 */
package com.pellerel.bamovil.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import model.ParkingLot;

public class ParkingLotDao extends GenericDao<ParkingLot>{

    private static final String _ID="_id";
    private static final String RATE_PER_HOUR = "ratePerHour";
    private static final String AVAILABLE_PLACES = "availablePlaces";
    private static final String RATE_PER_TWELVE_HOURS = "ratePerTwelveHours";
    private static final String TOTAL_PLACES = "totalPlaces";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String CLOSED = "closed";
    private static final String STREET_INFO ="street";

    /**
     * Returned by getColumns, so GenericDao queries read all nine columns; getItemFromCursor looks
     * each one up by name, not by position.
     */
    private static final String[] columns = {_ID, RATE_PER_HOUR, AVAILABLE_PLACES, RATE_PER_TWELVE_HOURS, TOTAL_PLACES, LATITUDE, LONGITUDE, CLOSED,STREET_INFO};

    /**
     * Package-visible so the open helper can drop this table by name on upgrade.
     */
    static final String TABLE_NAME = "parkingLot";

    public static String getTable(){
        // The closed flag is declared BOOLEAN with default 0. SQLite keeps it as an integer, which
        // is why getItemFromCursor reads it with getInt and treats any value above 0 as closed.
        return "CREATE TABLE "+TABLE_NAME+" ("
                +_ID+" INTEGER PRIMARY KEY,"
                +RATE_PER_HOUR+" REAL, "
                +AVAILABLE_PLACES+" INTEGER, "
                +RATE_PER_TWELVE_HOURS+" REAL, "
                +TOTAL_PLACES+" INTEGER, "
                +CLOSED+" BOOLEAN DEFAULT 0, "
                +STREET_INFO+" VARCHAR(50), "
                +LATITUDE+" REAL, "
                +LONGITUDE+" REAL"
                +" );";
    }

    public ParkingLotDao(Context context) {
        super(context);
    }

    @Override
    protected ParkingLot getItemFromCursor(Cursor cursor) {

        ParkingLot parkingLot = new ParkingLot(cursor.getInt(cursor.getColumnIndex(_ID)),
                cursor.getDouble(cursor.getColumnIndex(LATITUDE)),
                cursor.getDouble(cursor.getColumnIndex(LONGITUDE)),
                cursor.getDouble(cursor.getColumnIndex(RATE_PER_HOUR)),
                cursor.getInt(cursor.getColumnIndex(AVAILABLE_PLACES)),
                cursor.getDouble(cursor.getColumnIndex(RATE_PER_TWELVE_HOURS)),
                cursor.getInt(cursor.getColumnIndex(TOTAL_PLACES)),
                cursor.getInt(cursor.getColumnIndex(CLOSED)) > 0);
        parkingLot.setStreetInfo(cursor.getString(cursor.getColumnIndex(STREET_INFO)));
        return parkingLot;
    }

    public void deleteUnused(ParkingLot[] currentParkingLots){
        // Builds "_id not in ( ?,?)" with one placeholder per lot; for lots with ids 3 and 7 the
        // arguments are {"3", "7"}, and every other row is deleted.
        StringBuffer whereClausBuffer = new StringBuffer(_ID);
        whereClausBuffer.append(" not in ( ");

        String[] parameters = new String[currentParkingLots.length];

        for (int i = 0; i < currentParkingLots.length; i++){
            parameters[i] = Long.toString(currentParkingLots[i].getId());
            whereClausBuffer.append("?");
            if(i+1 != currentParkingLots.length)
                whereClausBuffer.append(',');
        }

        whereClausBuffer.append(")");

        database.delete(TABLE_NAME, whereClausBuffer.toString(), parameters);
    }

    public void save(ParkingLot parkingLot)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TOTAL_PLACES, parkingLot.getTotalPlaces());
        contentValues.put(AVAILABLE_PLACES,parkingLot.getAvailablePlaces());
        contentValues.put(RATE_PER_HOUR,parkingLot.getRatePerHour());
        contentValues.put(RATE_PER_TWELVE_HOURS,parkingLot.getRatePerTwelveHours());
        contentValues.put(LATITUDE,parkingLot.getLatitude());
        contentValues.put(LONGITUDE, parkingLot.getLongitude());
        contentValues.put(CLOSED, parkingLot.isClosed());
        contentValues.put(STREET_INFO, parkingLot.getStreetInfo());
        if(exists(parkingLot)){
            // The id sits in the where clause, so it is added to the values only on the insert
            // path below, where it must be given explicitly to keep the lot's own id as the key.
            database.update(TABLE_NAME, contentValues, "_id = ?", new String[] { Long.toString(parkingLot.getId()) });
        }else{
            contentValues.put(_ID,parkingLot.getId());
            database.insert(TABLE_NAME,null, contentValues);
        }

    }

    private boolean exists(ParkingLot parkingLot){
        // Selects only the id column, since just the row count matters.
        Cursor cursor = database.query(TABLE_NAME,new String[] {_ID}, "_id = ?", new String[] { Long.toString(parkingLot.getId()) }, null, null, null);
        boolean result = cursor.getCount()>0;
        cursor.close();
        return result;
    }

    @Override
    protected String[] getColumns() {
        return columns;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
