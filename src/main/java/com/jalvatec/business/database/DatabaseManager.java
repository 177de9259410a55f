/*
 * Stores match reminders in the SQLite table push_list and reads them back, either as full DBMatch
 * records or as DBReminder entries (match id, fixed advance time, and clickTime as the setting
 * time). Each row carries three 0/1 flags that the methods move through a lifecycle. setAlarm
 * inserts a row with isNotify 1, isSync 0 and isDelete 0, or re-enables an existing row;
 * getNotSyncReminderList and setSync handle rows not yet synced. cancelAlarm and delete
 * soft-delete rows with isDelete 1, getDBReminderToDelete lists soft-deleted rows that were
 * synced, deleteMatches removes rows for good, and saveAlarmList merges outside reminders as
 * already synced. Every method that touches the table fetches DatabaseHelper from the static
 * mContext, so init must store a Context before any query.
 */
package com.jalvatec.business.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnozo.ln.Ln;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.database.obj.DBMatch;
import com.jalvatec.business.database.obj.DBReminder;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库管理类.
 */
public class DatabaseManager {
    /**
     * Static helper that the table-reading and table-writing methods fetch again from mContext
     * before they use it, so it is shared by all instances.
     */
    private static DatabaseHelper mHelper;
    /**
     * Static handle reassigned by each table-touching method from the helper; a nested call such
     * as matchIsExist replaces it with its own fetch.
     */
    private static SQLiteDatabase mDB;
    /**
     * Lazily created singleton that getInstance returns; it is created once and then reused.
     */
    private static DatabaseManager mDatabaseManager;

    /**
     * 上下文.
     */
    private static Context mContext;
    /**
     * Gets the helper for the given context; when reached through getInstance, that context is
     * whatever init last stored in the static mContext.
     */
    public DatabaseManager(Context context){
        mHelper = DatabaseHelper.getInstance(context);
    }
    /**
     * The first call builds the instance from mContext; later calls return the same object
     * whatever the context is by then.
     */
    public static DatabaseManager getInstance(){
        if (null == mDatabaseManager){
            mDatabaseManager = new DatabaseManager(mContext);
        }
        return mDatabaseManager;
    }
    /**
     * 初始化上下文.
     */
    public void init(Context context){
        // Stored statically, so it is seen by every instance and by the helper lookup at the start
        // of each database method.
        mContext = context;
    }

    /**
     * 查询所有未删除的match数据.
     * @return DBMatch 列表
     */
    public List<DBMatch> getDBMatchList(){
        // The helper is fetched again from mContext rather than taken from the constructor, so the
        // context given to init governs where queries go.
        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();

        List<DBMatch> dbMatches = new ArrayList<>();
        // When the database is not open, no query runs and an empty list is returned.
        if (mDB.isOpen()){
            // Soft-deleted rows (isDelete = 1, set by delete or cancelAlarm) are left out; rows
            // are returned regardless of isNotify and isSync.
            Cursor cursor = mDB.rawQuery("SELECT * FROM push_list " +
                    "WHERE isDelete = 0", null);
            while (cursor.moveToNext()){
                DBMatch dbMatch = new DBMatch();

                // Columns are looked up by name on each row, so column order in the table does not
                // matter; the names must match those written by saveMatch.
                dbMatch.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                dbMatch.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
                dbMatch.setSportIconUrl(cursor.getString(cursor.getColumnIndex("sportIconUrl")));
                dbMatch.setSportName(cursor.getString(cursor.getColumnIndex("sportName")));
                dbMatch.setHomeTeamLogo(cursor.getString(cursor.getColumnIndex("homeTeamLogo")));
                dbMatch.setHomeTeamName(cursor.getString(cursor.getColumnIndex("homeTeamName")));
                dbMatch.setHomeTeamScore(cursor.getString(cursor.getColumnIndex("homeTeamScore")));
                dbMatch.setVisitingTeamLogo(cursor.getString(cursor.getColumnIndex("visitingTeamLogo")));
                dbMatch.setVisitingTeamName(cursor.getString(cursor.getColumnIndex("visitingTeamName")));
                dbMatch.setVisitingTeamScore(cursor.getString(cursor.getColumnIndex("visitingTeamScore")));
                dbMatch.setMatchState(cursor.getInt(cursor.getColumnIndex("matchState")));
                // The stage name is stored in the column named stateName; saveMatch and
                // updateMatchToDb write the same column, so values round-trip.
                dbMatch.setStageName(cursor.getString(cursor.getColumnIndex("stateName")));
                dbMatch.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                dbMatch.setMatchLogo(cursor.getString(cursor.getColumnIndex("matchLogo")));
                dbMatch.setTournamentId(cursor.getString(cursor.getColumnIndex("tournamentId")));
                dbMatch.setTournamentName(cursor.getString(cursor.getColumnIndex("tournamentName")));
                dbMatch.setTournamentDescUrl(cursor.getString(cursor.getColumnIndex("tournamentDescUrl")));
                dbMatch.setIsNotify(cursor.getInt(cursor.getColumnIndex("isNotify")));
                dbMatch.setIsSync(cursor.getInt(cursor.getColumnIndex("isSync")));
                dbMatch.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
                dbMatch.setClickTime(cursor.getLong(cursor.getColumnIndex("clickTime")));
                dbMatch.setTournamentBriefName(cursor.getString(cursor.getColumnIndex("tournamentBriefName")));
                dbMatch.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                dbMatches.add(dbMatch);
            }
            cursor.close();
        }
        mDB.close();
        Ln.d("DatabaseManager:getDBMatchList:"+dbMatches.toString());
        return dbMatches;
    }

    /**
     * 存入离线数据库.
     * @param dbMatches db数据模型
     */
    public void saveMatch(List<DBMatch> dbMatches){
        // A null list does nothing; an empty list opens the database but inserts no rows.
        if (null != dbMatches){
            Ln.d("DatabaseManager:saveMatch:"+dbMatches.toString());
            mHelper = DatabaseHelper.getInstance(mContext);
            mDB = mHelper.getWritableDatabase();
            if (mDB.isOpen()){
                // Each element becomes one new row; there is no check here for an existing
                // serverId, and setAlarm does that check before it calls this method.
                for (DBMatch dbMatch : dbMatches) {
                    ContentValues values = new ContentValues();
                    values.put("serverId", dbMatch.getServerId());
                    values.put("sportIconUrl", dbMatch.getSportIconUrl());
                    values.put("sportName", dbMatch.getSportName());
                    values.put("homeTeamLogo", dbMatch.getHomeTeamLogo());
                    values.put("homeTeamName", dbMatch.getHomeTeamName());
                    values.put("homeTeamScore", dbMatch.getHomeTeamScore());
                    values.put("visitingTeamLogo", dbMatch.getVisitingTeamLogo());
                    values.put("visitingTeamName", dbMatch.getVisitingTeamName());
                    values.put("visitingTeamScore", dbMatch.getVisitingTeamScore());
                    values.put("matchState", dbMatch.getMatchState());
                    values.put("stateName", dbMatch.getStageName());
                    values.put("startTime", dbMatch.getStartTime());
                    values.put("matchLogo", dbMatch.getMatchLogo());
                    values.put("tournamentId", dbMatch.getTournamentId());
                    values.put("tournamentName", dbMatch.getTournamentName());
                    values.put("tournamentDescUrl", dbMatch.getTournamentDescUrl());
                    // The flags are fixed rather than copied: a saved match is always stored as
                    // notifying, unsynced and not deleted, whatever isNotify native2Db set on the
                    // DBMatch.
                    values.put("isNotify", 1);
                    values.put("isSync", 0);
                    values.put("isDelete", 0);
                    // clickTime becomes the settingTime of the reminders built from this row; when
                    // the row comes through setAlarm, native2Db has set it to the current time.
                    values.put("clickTime", dbMatch.getClickTime());
                    values.put("tournamentBriefName", dbMatch.getTournamentBriefName());
                    values.put("gender", dbMatch.getGender());
                    mDB.insert("push_list", null, values);
                }
            }
        }
    }

    /**
     * 标记删除.
     */
    public void delete(String id){
        // A null id is skipped before the database is opened.
        if(null != id){
            mHelper = DatabaseHelper.getInstance(mContext);
            mDB = mHelper.getWritableDatabase();
            if (mDB.isOpen()) {
                ContentValues values = new ContentValues();
                // Only isDelete changes; isNotify and isSync keep their values. A row that was
                // already synced (isSync 1) therefore appears next in getDBReminderToDelete, and a
                // row with isNotify still 1 stays in getAlarmMatches.
                values.put("isDelete", 1);
                // Every row with this serverId is marked; an unknown id updates nothing.
                mDB.update("push_list",values, "serverId = ?", new String[]{id});
            }
            mDB.close();
        }

    }

    /**
     * 获取所有需要删除的reminder.
     * @return DBReminder 集合
     */
    public List<DBReminder> getDBReminderToDelete(){

        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();

        List<DBReminder> dbReminders = new ArrayList<>();
        if (mDB.isOpen()){
            // Only rows that are both soft-deleted and already synced are selected; a deleted row
            // that was never synced has isSync 0 and is listed by getNotSyncReminderList instead.
            Cursor cursor = mDB.rawQuery("SELECT * FROM push_list " +
                    "WHERE isDelete = 1 AND isSync = 1", null);
            while (cursor.moveToNext()) {
                DBReminder dbReminder = new DBReminder();
                // The advance time is the same constant for every entry and does not come from the
                // row.
                dbReminder.setAdvanceTime(Constant.ADVANCE_TIME);
                dbReminder.setMatchId(cursor.getString(cursor.getColumnIndex("serverId")));
                dbReminder.setSettingTime(cursor.getLong(cursor.getColumnIndex("clickTime")));
                dbReminders.add(dbReminder);
            }
            cursor.close();
        }
        Ln.d("DatabaseManager:getDBReminderToDelete:"+dbReminders.toString());
        return dbReminders;
    }

    /**
     * 删除数据库数据.
     * @param serverIds serverId 集合
     */
    public void deleteMatches(List<String> serverIds){
        // A null or empty list returns before the database is opened.
        if(null != serverIds && !serverIds.isEmpty()){
            Ln.d("DatabaseManager:deleteMatches:"+serverIds.toString());
            mHelper = DatabaseHelper.getInstance(mContext);
            mDB = mHelper.getWritableDatabase();
            if (mDB.isOpen()){
                for (String serverId : serverIds) {
                    // a null id matches no row
                    if (null != serverId) {
                        // A hard delete: it removes every row with this serverId, whatever its
                        // flags.
                        mDB.delete("push_list", "serverId = ?", new String[]{serverId});
                    }
                }
            }
            mDB.close();
        }
    }

    /**
     * 根据matchId获取dbMatch.
     * @param id server id
     * @return DBMatch
     */
    public DBMatch getDBMatchById(String id){
        // A null id returns null. Any other id returns a DBMatch, and when no row matches or the
        // database is not open, that DBMatch is the freshly constructed object with only its
        // default values.
        if (id == null){
            return null;
        }else{
            mHelper = DatabaseHelper.getInstance(mContext);
            mDB = mHelper.getWritableDatabase();
            DBMatch dbMatch = new DBMatch();
            if (mDB.isOpen()){
                // isDelete is not filtered here, so a soft-deleted row is still returned; when
                // several rows share the serverId, only the first one the cursor yields is read.
                Cursor cursor = mDB.rawQuery("SELECT * FROM push_list WHERE serverId = ? "
                        ,new String[]{id});
                if (cursor.moveToNext()){
                    dbMatch.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    dbMatch.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
                    dbMatch.setSportIconUrl(cursor.getString(cursor.getColumnIndex("sportIconUrl")));
                    dbMatch.setSportName(cursor.getString(cursor.getColumnIndex("sportName")));
                    dbMatch.setHomeTeamLogo(cursor.getString(cursor.getColumnIndex("homeTeamLogo")));
                    dbMatch.setHomeTeamName(cursor.getString(cursor
                            .getColumnIndex("homeTeamName")));
                    dbMatch.setHomeTeamScore(cursor.getString(cursor
                            .getColumnIndex("homeTeamScore")));
                    dbMatch.setVisitingTeamLogo(cursor.getString(cursor
                            .getColumnIndex("visitingTeamLogo")));
                    dbMatch.setVisitingTeamName(cursor.getString(cursor
                            .getColumnIndex("visitingTeamName")));
                    dbMatch.setVisitingTeamScore(cursor.getString(cursor
                            .getColumnIndex("visitingTeamScore")));
                    dbMatch.setMatchState(cursor.getInt(cursor.getColumnIndex("matchState")));
                    dbMatch.setStageName(cursor.getString(cursor.getColumnIndex("stateName")));
                    dbMatch.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                    dbMatch.setMatchLogo(cursor.getString(cursor.getColumnIndex("matchLogo")));
                    dbMatch.setTournamentId(cursor.getString(cursor.getColumnIndex("tournamentId")));
                    dbMatch.setTournamentName(cursor.getString(cursor
                            .getColumnIndex("tournamentName")));
                    dbMatch.setTournamentDescUrl(cursor.getString(cursor
                            .getColumnIndex("tournamentDescUrl")));
                    dbMatch.setIsNotify(cursor.getInt(cursor.getColumnIndex("isNotify")));
                    dbMatch.setIsSync(cursor.getInt(cursor.getColumnIndex("isSync")));
                    dbMatch.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
                    dbMatch.setClickTime(cursor.getLong(cursor.getColumnIndex("clickTime")));
                    dbMatch.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                    dbMatch.setTournamentBriefName(cursor.getString(cursor
                            .getColumnIndex("tournamentBriefName")));
                }
                cursor.close();
            }
            mDB.close();
            Ln.d("DatabaseManager:getDBMatchById:"+dbMatch.toString());
            return dbMatch;
        }
    }
    /**
     * 获取已经设置提醒的比赛列表.
     * @return 已经设置提醒的比赛列表
     */
    public List<DBMatch> getAlarmMatches(){
        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();

        List<DBMatch> dbMatches = new ArrayList<>();
        if (mDB.isOpen()){
            // The only condition is isNotify = 1, so a row soft-deleted by delete, which leaves
            // isNotify at 1, is still listed; a row cancelled by cancelAlarm has isNotify 0 and is
            // not.
            Cursor cursor = mDB.rawQuery("SELECT * FROM push_list "+
                    "WHERE isNotify = 1",null);
            while (cursor.moveToNext()){
                DBMatch dbMatch = new DBMatch();
                dbMatch.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                dbMatch.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
                dbMatch.setSportIconUrl(cursor.getString(cursor.getColumnIndex("sportIconUrl")));
                dbMatch.setSportName(cursor.getString(cursor.getColumnIndex("sportName")));
                dbMatch.setHomeTeamLogo(cursor.getString(cursor.getColumnIndex("homeTeamLogo")));
                dbMatch.setHomeTeamName(cursor.getString(cursor.getColumnIndex("homeTeamName")));
                dbMatch.setHomeTeamScore(cursor.getString(cursor.getColumnIndex("homeTeamScore")));
                dbMatch.setVisitingTeamLogo(cursor.getString(cursor
                        .getColumnIndex("visitingTeamLogo")));
                dbMatch.setVisitingTeamName(cursor.getString(cursor
                        .getColumnIndex("visitingTeamName")));
                dbMatch.setVisitingTeamScore(cursor.getString(cursor
                        .getColumnIndex("visitingTeamScore")));
                dbMatch.setMatchState(cursor.getInt(cursor.getColumnIndex("matchState")));
                dbMatch.setStageName(cursor.getString(cursor.getColumnIndex("stateName")));
                dbMatch.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
                dbMatch.setMatchLogo(cursor.getString(cursor.getColumnIndex("matchLogo")));
                dbMatch.setTournamentId(cursor.getString(cursor.getColumnIndex("tournamentId")));
                dbMatch.setTournamentName(cursor.getString(cursor.getColumnIndex("tournamentName")));
                dbMatch.setTournamentDescUrl(cursor.getString(cursor
                        .getColumnIndex("tournamentDescUrl")));
                dbMatch.setIsNotify(cursor.getInt(cursor.getColumnIndex("isNotify")));
                dbMatch.setIsSync(cursor.getInt(cursor.getColumnIndex("isSync")));
                dbMatch.setIsDelete(cursor.getInt(cursor.getColumnIndex("isDelete")));
                dbMatch.setClickTime(cursor.getLong(cursor.getColumnIndex("clickTime")));
                dbMatch.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                dbMatch.setTournamentBriefName(cursor.getString(cursor
                        .getColumnIndex("tournamentBriefName")));
                dbMatches.add(dbMatch);
            }
            cursor.close();
        }
        Ln.d("DatabaseManager:getAlarmMatches:"+dbMatches.toString());
        return dbMatches;
    }
    /**
     * match must be non-null. For a stored serverId, setAlarmIsNotify sets isNotify to 1 and
     * isDelete to 0 and leaves isSync and clickTime as they were. Otherwise the match is converted
     * and inserted as a new unsynced row stamped with the current time.
     */
    public void setAlarm(Match match){
        if (matchIsExist(match.getServerId())){
            setAlarmIsNotify(match.getServerId());
        }else{
            List<Match> matches = new ArrayList<>();
            matches.add(match);
            saveMatch(native2Db(matches));
        }
    }
    /**
     * Clears isNotify and soft-deletes in a single update; isSync is left alone, so a synced row
     * moves into the getDBReminderToDelete set.
     */
    public void cancelAlarm(String serverId){
        Ln.d("DatabaseManager:cancelAlarm:"+serverId);
        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();
        // a null id matches no row
        if (mDB.isOpen() && null != serverId){
            ContentValues values = new ContentValues();
            // With isNotify 0 the row drops out of getAlarmMatches and getNotifyStateById, and
            // with isDelete 1 it drops out of getDBMatchList and getNotifyReminderList.
            values.put("isNotify",0);
            values.put("isDelete",1);
            mDB.update("push_list",values, "serverId = ?", new String[]{serverId});
        }
    }

    /**
     * 添加提醒.
     */
    private void setAlarmIsNotify(String serverId){
        // Called from setAlarm only after matchIsExist has found the serverId, so the update below
        // reaches at least one row.
        Ln.d("DatabaseManager:setAlarmIsNotify:"+serverId);
        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();
        if (mDB.isOpen()){
            ContentValues values = new ContentValues();
            values.put("isNotify", 1);
            // Clearing isDelete undoes an earlier delete or cancelAlarm, so the row shows again in
            // getDBMatchList and getNotifyReminderList.
            values.put("isDelete", 0);
            mDB.update("push_list",values, "serverId = ?", new String[]{serverId});
        }
    }
    /**
     * 查询所有未同步好的match
     */
    public List<DBReminder> getNotSyncReminderList() {
        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();
        List<DBReminder> dbReminders  = new ArrayList<>();
        if (mDB.isOpen()){
            // Only isSync = 0 is tested, so rows that were soft-deleted or cancelled before they
            // synced are listed as well.
            Cursor cursor = mDB.rawQuery("SELECT * FROM push_list "+
                    "WHERE isSync = 0",null);
            while (cursor.moveToNext()){
                DBReminder dbReminder = new DBReminder();
                dbReminder.setMatchId(cursor.getString(cursor.getColumnIndex("serverId")));
                // The advance time is fixed at Constant.ADVANCE_TIME in all three reminder lists
                // rather than read from the table. settingTime comes from clickTime.
                dbReminder.setAdvanceTime(Constant.ADVANCE_TIME);
                dbReminder.setSettingTime(cursor.getLong(cursor.getColumnIndex("clickTime")));
                dbReminders.add(dbReminder);
            }
            cursor.close();
        }
        mDB.close();
        Ln.d("DatabaseManager:getNotSyncMatchList:"+dbReminders.toString());
        return dbReminders;
    }
    /**
     * 设置match为同步状态.
     * @param serverIds serverId 集合
     */
    public void setSync(List<String> serverIds){
        if (null != serverIds && !serverIds.isEmpty()){
            // A null or empty list returns before the database is opened and logs nothing.
            Ln.d("DatabaseManager:setSync"+serverIds.toString());
            mHelper = DatabaseHelper.getInstance(mContext);
            mDB = mHelper.getWritableDatabase();
            if (mDB.isOpen()){
                for (String serverId : serverIds) {
                    ContentValues values = new ContentValues();
                    // Only isSync changes; for a row that is already soft-deleted, this moves it
                    // into the getDBReminderToDelete set.
                    values.put("isSync", 1);
                    // One update per id; every row sharing that serverId is marked, and an id with
                    // no row changes nothing.
                    mDB.update("push_list",values, "serverId = ?", new String[]{serverId});
                }
            }
            mDB.close();
        }
    }

    /**
     * 查询isNotify字段.
     * @param serverId server id
     * @return boolean
     */
    public boolean getNotifyStateById(String serverId){
        // Returns true as soon as any row with this serverId has isNotify 1. For example, rows
        // with isNotify 0 and 1 give true, and no row or a database that is not open gives false.
        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();
        if (mDB.isOpen()){
            Cursor cursor = mDB.rawQuery("SELECT * FROM push_list WHERE serverId = ? "
                    ,new String[]{serverId});
            while (cursor.moveToNext()){
                if (cursor.getInt(cursor.getColumnIndex("isNotify")) == 1){
                    // The cursor is closed before the early return so that the true path also
                    // releases it.
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
            return false;
        }else{
            return false;
        }
    }
    /**
     * 获取所有需要想要提醒的reminder数据.
     * @return dbReminders DBReminder 集合
     */
    public List<DBReminder> getNotifyReminderList(){
        List<DBReminder> dbReminders = new ArrayList<>();
        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();
        if (mDB.isOpen()){
            // Rows are selected by isDelete = 0 only, so a row whose isNotify is 0 but which is
            // not soft-deleted is still listed.
            Cursor cursor = mDB.rawQuery("SELECT * FROM push_list WHERE "+
                    "isDelete = 0",null);
            while (cursor.moveToNext()){
                DBReminder dbReminder = new DBReminder();
                dbReminder.setMatchId(cursor.getString(cursor.getColumnIndex("serverId")));
                dbReminder.setAdvanceTime(Constant.ADVANCE_TIME);
                dbReminder.setSettingTime(cursor.getLong(cursor.getColumnIndex("clickTime")));
                dbReminders.add(dbReminder);
            }
            cursor.close();
        }
        Ln.d("DatabaseManager:getNotifyReminderList:"+dbReminders.toString());
        return dbReminders;
    }
    /**
     * 保存提醒列表.
     * @param dbReminders DBReminder 集合
     */
    public void saveAlarmList(List<DBReminder> dbReminders){
        // A null or empty list returns before the database is opened.
        if (null != dbReminders && !dbReminders.isEmpty()){
            mHelper = DatabaseHelper.getInstance(mContext);
            mDB = mHelper.getWritableDatabase();
            if (mDB.isOpen()){
                for (DBReminder dbReminder : dbReminders) {
                    // Only serverId, clickTime, isNotify and isSync are written: the server holds
                    // these reminders, so they count as synced. An update leaves isDelete as it
                    // was, so a soft-deleted row stays hidden from getDBMatchList. An insert
                    // leaves every other column to the table default.
                    ContentValues values = new ContentValues();
                    values.put("serverId", dbReminder.getMatchId());
                    values.put("clickTime", dbReminder.getSettingTime());
                    values.put("isNotify", 1);
                    values.put("isSync", 1);
                    // matchIsExist also finds soft-deleted rows, so a reminder for a deleted match
                    // updates that row instead of adding a second row with the same serverId.
                    if (matchIsExist(dbReminder.getMatchId())){
                        mDB.update("push_list", values, "serverId = ?"
                                ,new String[]{dbReminder.getMatchId()});
                    }else{
                        mDB.insert("push_list" ,null ,values);
                    }
                }
            }
            mDB.close();
        }
    }

    /**
     * 查询数据库是否已经存在.
     * @param id server id
     * @return boolean
     */
    private boolean matchIsExist(String id){
        // Returns true when at least one row has this serverId, whatever its flags, and false when
        // none has or when the database is not open.
        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();
        if (mDB.isOpen()){
            Cursor cursor = mDB.rawQuery("SELECT * FROM push_list WHERE serverId = ? "
                    ,new String[]{id});
            // Only the presence of a first row is checked; no column is read.
            if (cursor.moveToNext()){
                cursor.close();
                return true;
            }else {
                cursor.close();
                return false;
            }
        }
        return false;
    }
    /**
     * Refreshes the details of matches that are already stored, keyed by serverId; each element of
     * the list needs a serverId for the update to reach its row.
     */
    public void updateMatchToDb(List<DBMatch> dbMatches) {

        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();

        if (mDB.isOpen()){
            for (DBMatch dbMatch : dbMatches) {
                // Unlike saveMatch, isNotify and isDelete are copied from the DBMatch as given;
                // isSync, clickTime and serverId are not changed, so refreshing a match's
                // information leaves its sync state as it was. A serverId with no row updates
                // nothing, and nothing is inserted. A null list throws.
                ContentValues values = new ContentValues();
                values.put("sportIconUrl",dbMatch.getSportIconUrl());
                values.put("sportName",dbMatch.getSportName());
                values.put("homeTeamLogo",dbMatch.getHomeTeamLogo());
                values.put("homeTeamName",dbMatch.getHomeTeamName());
                values.put("homeTeamScore",dbMatch.getHomeTeamScore());
                values.put("visitingTeamLogo",dbMatch.getVisitingTeamLogo());
                values.put("visitingTeamName",dbMatch.getVisitingTeamName());
                values.put("visitingTeamScore",dbMatch.getVisitingTeamScore());
                values.put("matchState",dbMatch.getMatchState());
                values.put("stateName",dbMatch.getStageName());
                values.put("startTime",dbMatch.getStartTime());
                values.put("matchLogo",dbMatch.getMatchLogo());
                values.put("tournamentId",dbMatch.getTournamentId());
                values.put("tournamentName",dbMatch.getTournamentName());
                values.put("tournamentDescUrl",dbMatch.getTournamentDescUrl());
                values.put("isNotify",dbMatch.getIsNotify());
                values.put("isDelete",dbMatch.getIsDelete());
                values.put("tournamentBriefName",dbMatch.getTournamentBriefName());
                values.put("gender",dbMatch.getGender());
                // Every row sharing the serverId receives the same values.
                mDB.update("push_list", values, "serverId = ?", new String[]{dbMatch.getServerId()});
            }
            mDB.close();
        }
    }
    /**
     * 清理数据库.
     */
    public void cleanData(){
        // Removes every row whatever its flags, including reminders not yet synced, so nothing
        // remains for getNotSyncReminderList or getDBReminderToDelete.
        mHelper = DatabaseHelper.getInstance(mContext);
        mDB = mHelper.getWritableDatabase();
        if (mDB.isOpen()){
            mDB.delete("push_list",null,null);
        }
    }

    /**
     * native to db.
     * @param matches 本地模型
     * @return 数据库模型
     */
    private List<DBMatch> native2Db(List<Match> matches){
        // Copies the display fields one to one from Match to DBMatch; the stage name comes from
        // getStateName on the Match side.
        List<DBMatch> dbMatches = new ArrayList<>();
        for (Match match : matches) {
            DBMatch dbMatch = new DBMatch();
            dbMatch.setServerId(match.getServerId());
            dbMatch.setSportIconUrl(match.getSportIconUrl());
            dbMatch.setSportName(match.getSportName());
            dbMatch.setHomeTeamLogo(match.getHomeTeamLogo());
            dbMatch.setHomeTeamName(match.getHomeTeamName());
            dbMatch.setHomeTeamScore(match.getHomeTeamScore());
            dbMatch.setVisitingTeamLogo(match.getVisitingTeamLogo());
            dbMatch.setVisitingTeamName(match.getVisitingTeamName());
            dbMatch.setVisitingTeamScore(match.getVisitingTeamScore());
            dbMatch.setMatchState(match.getMatchState());
            dbMatch.setStageName(match.getStateName());
            dbMatch.setStartTime(match.getStartTime());
            dbMatch.setMatchLogo(match.getMatchLogo());
            dbMatch.setTournamentId(match.getTournamentId());
            dbMatch.setTournamentName(match.getTournamentName());
            dbMatch.setTournamentDescUrl(match.getTournamentDescUrl());
            // true maps to 1 and false to 0, but saveMatch writes isNotify 1 whatever this value
            // is.
            dbMatch.setIsNotify(match.isNotify()? 1:0);
            dbMatch.setIsSync(0);
            dbMatch.setIsDelete(0);
            // Each converted match is stamped with the moment of conversion, in epoch
            // milliseconds; this later becomes clickTime and then the reminder's settingTime.
            dbMatch.setClickTime(System.currentTimeMillis());
            dbMatch.setTournamentBriefName(match.getTournamentBriefName());
            dbMatch.setGender(match.getGender());
            dbMatches.add(dbMatch);
        }
        Ln.d("DatabaseManager:native2Db:"+dbMatches.toString());
        return dbMatches;
    }


}
