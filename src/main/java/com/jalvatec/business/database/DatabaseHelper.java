/*
 * Stores push list entries in a local SQLite database, one row per sports match with team, score,
 * state, tournament and flag columns. The app obtains the shared helper through getInstance, and
 * SQLiteOpenHelper then calls onCreate for a new database file or onUpgrade when the stored
 * version is below Constant.DATABASE_VERSION. Both paths build the same push_list table, so after
 * either one every install has an identical, empty schema.
 */
package com.jalvatec.business.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatec.business.constants.Constant;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared helper handed out by getInstance; it stays null until the first call creates it.
     */
    private static DatabaseHelper mDatabaseHelper;

    public DatabaseHelper(Context context) {
        // Raising the version number is what makes SQLiteOpenHelper call onUpgrade on existing
        // installs.
        super(context, Constant.DATABASE_NAME,null,Constant.DATABASE_VERSION);
    }

    /**
     * Only the first caller's Context reaches the constructor; later calls return that same object
     * and ignore the context they pass in.
     */
    public static DatabaseHelper getInstance(Context context){
        if(mDatabaseHelper == null){
            mDatabaseHelper = new DatabaseHelper(context);
        }

        return mDatabaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // onCreate runs only when the database file has no version yet, so this drop normally
        // finds nothing; it makes sure the create below always starts with no push_list table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS push_list");
        // VARCHAR columns get TEXT affinity in SQLite; LONG contains none of the names SQLite maps
        // to other affinities, so startTime and clickTime get NUMERIC affinity, and the is-flags
        // are stored as INTEGER values.
        String SQL_CREATE_PUSH_LIST = "CREATE TABLE IF NOT EXISTS push_list (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "serverId VARCHAR," +
                "sportIconUrl VARCHAR," +
                "sportName VARCHAR," +
                "homeTeamLogo VARCHAR," +
                "homeTeamName VARCHAR," +
                "homeTeamScore VARCHAR," +
                "visitingTeamLogo VARCHAR," +
                "visitingTeamName VARCHAR," +
                "visitingTeamScore VARCHAR," +
                "matchState INTEGER," +
                "stateName VARCHAR," +
                "startTime LONG," +
                "matchLogo VARCHAR," +
                "tournamentId VARCHAR," +
                "tournamentName VARCHAR," +
                "tournamentBriefName VARCHAR," +
                "tournamentDescUrl VARCHAR," +
                "isNotify INTEGER," +
                "isSync INTEGER," +
                "isDelete INTEGER," +
                "clickTime LONG," +
                "gender INTEGER)";

        sqLiteDatabase.execSQL(SQL_CREATE_PUSH_LIST);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The switch tests the target version, not oldVersion: an upgrade from 1 to 3 runs only
        // case 3, and a newVersion with no matching case leaves the old schema and data in place.
        switch (newVersion){
            case 2:
                // Dropping before creating throws away every stored row, so an upgrade to version
                // 2 leaves an empty push_list with the same columns that onCreate builds.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS push_list");
                String version_3 = "CREATE TABLE IF NOT EXISTS push_list (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                        "serverId VARCHAR," +
                        "sportIconUrl VARCHAR," +
                        "sportName VARCHAR," +
                        "homeTeamLogo VARCHAR," +
                        "homeTeamName VARCHAR," +
                        "homeTeamScore VARCHAR," +
                        "visitingTeamLogo VARCHAR," +
                        "visitingTeamName VARCHAR," +
                        "visitingTeamScore VARCHAR," +
                        "matchState INTEGER," +
                        "stateName VARCHAR," +
                        "startTime LONG," +
                        "matchLogo VARCHAR," +
                        "tournamentId VARCHAR," +
                        "tournamentName VARCHAR," +
                        "tournamentBriefName VARCHAR," +
                        "tournamentDescUrl VARCHAR," +
                        "isNotify INTEGER," +
                        "isSync INTEGER," +
                        "isDelete INTEGER," +
                        "clickTime LONG," +
                        "gender INTEGER)";

                sqLiteDatabase.execSQL(version_3);
            break;
            // Same rebuild as case 2, so an upgrade to version 3 also clears all existing push
            // entries rather than migrating them.
            case 3:
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS push_list");
                String SQL_CREATE_PUSH_LIST = "CREATE TABLE IF NOT EXISTS push_list (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                        "serverId VARCHAR," +
                        "sportIconUrl VARCHAR," +
                        "sportName VARCHAR," +
                        "homeTeamLogo VARCHAR," +
                        "homeTeamName VARCHAR," +
                        "homeTeamScore VARCHAR," +
                        "visitingTeamLogo VARCHAR," +
                        "visitingTeamName VARCHAR," +
                        "visitingTeamScore VARCHAR," +
                        "matchState INTEGER," +
                        "stateName VARCHAR," +
                        "startTime LONG," +
                        "matchLogo VARCHAR," +
                        "tournamentId VARCHAR," +
                        "tournamentName VARCHAR," +
                        "tournamentBriefName VARCHAR," +
                        "tournamentDescUrl VARCHAR," +
                        "isNotify INTEGER," +
                        "isSync INTEGER," +
                        "isDelete INTEGER," +
                        "clickTime LONG," +
                        "gender INTEGER)";

                sqLiteDatabase.execSQL(SQL_CREATE_PUSH_LIST);
            break;
        }
    }
}
