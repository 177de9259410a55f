/*
 * Links the app's screens to the match server, the local database and the user module. Public
 * methods either start network tasks or read from DatabaseManager, convert network and database
 * records into Match, Advert and date-grouped display objects, and report the outcome to listener
 * callbacks. The reminder sync methods first get a login token from UserModule, then send or fetch
 * reminder lists and mark, delete or refresh local rows to match the server's answer. Grouping by
 * date uses two helpers. getDate reduces start times to local midnight, and getDateQueue removes
 * duplicate days and orders them by page type. A match's state (not begun, running or finished) is
 * worked out at conversion time from its start time plus a three-hour window.
 */
package com.jalvatec.business.core;

import android.content.Context;

import com.aigo.usermodule.business.UserModule;
import com.velnozo.ln.Ln;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.listener.Listeners;
import com.jalvatec.business.core.obj.Advert;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.core.obj.MatchGroupByDate;
import com.jalvatec.business.database.DatabaseManager;
import com.jalvatec.business.database.obj.DBMatch;
import com.jalvatec.business.database.obj.DBReminder;
import com.jalvatec.business.net.Task.CreateUserReminderListTask;
import com.jalvatec.business.net.Task.DeleteUserReminderList;
import com.jalvatec.business.net.Task.GetAdvertListTask;
import com.jalvatec.business.net.Task.GetMainMatchListTask;
import com.jalvatec.business.net.Task.GetSpecialMatchListTask;
import com.jalvatec.business.net.Task.GetUserReminderTask;
import com.jalvatec.business.net.Task.SearchMatchTask;
import com.jalvatec.business.net.obj.GetAdvertList;
import com.jalvatec.business.net.obj.GetMatchList;
import com.jalvatec.business.net.obj.GetUserReminderList;
import com.jalvatec.business.net.obj.NetAdvert;
import com.jalvatec.business.net.obj.NetMatch;
import com.jalvatec.business.net.obj.NetReminder;
import com.umeng.analytics.MobclickAgent;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no match data of its own. Every call reads from the server, DatabaseManager or Paper
 * storage, so results reflect those stores at the moment of the call.
 */
public class CoreModule {

    private int mWhichPage;

    private static CoreModule mCoreModule;

    /**
     * Used only to build debug log lines in getMatches. SimpleDateFormat formats in the default
     * time zone, so logged times are local times.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * get the framework instance.
     */
    public static CoreModule getInstance(Context context) {
        // The first call creates the instance, and later calls return that same object. The
        // context argument is not used here.
        if (mCoreModule == null) {
            mCoreModule = new CoreModule();
        }
        return mCoreModule;
    }

    /**
     * upload the reminder to server.
     *
     * @param listener the callback listener for upload
     */
    public void uploadReminder(final Listeners.OnUploadReminder listener) {
        // When the user is not logged in, nothing happens and the listener is never called.
        if (UserModule.getInstance().isLogin()) {
            // Only reminders the database reports as not yet synced are sent. An empty list
            // returns at once without calling the listener.
            final List<DBReminder> dbReminder = DatabaseManager.getInstance().getNotSyncReminderList();
            if (dbReminder.isEmpty()) {
                return;
            }
            // The token arrives in a callback. The reminder list captured above is what gets sent,
            // even if the database changes before the callback runs.
            UserModule.getInstance().getToken(new UserModule.OnReceiveTokenListener() {
                @Override
                public void onReceive(String token, String reason) {
                    // reminderDb2Net copies match id, advance time and setting time from each
                    // local reminder into the request.
                    new CreateUserReminderListTask(token, UserModule.getInstance().getUser().getUsername(), reminderDb2Net(dbReminder)) {
                        @Override
                        protected void onSuccess(GetUserReminderList result) throws Exception {
                            super.onSuccess(result);
                            // Success needs both the server flag and a non-null reminder list.
                            // Only the match ids the server echoes back are marked synced.
                            // Reminders the server leaves out stay unsynced and are sent again on
                            // the next call.
                            if (result.getResult().isResult() && result.getReminderList() != null) {
                                List<String> reminderIds = new ArrayList<String>();
                                for (NetReminder net : result.getReminderList()) {
                                    reminderIds.add(net.getMatchId());
                                }
                                DatabaseManager.getInstance().setSync(reminderIds);
                                listener.onSuccess();
                            } else {
                                listener.onFailed(result.getResult().getReason());
                            }
                        }

                        @Override
                        protected void onException(Exception e) throws RuntimeException {
                            // Network or parsing failures reach the listener as the exception's
                            // string form.
                            listener.onFailed(e.toString());
                        }
                    }.execute();
                }

                @Override
                public void onError(String error) {
                    // If no token can be obtained, the flow ends with the error text and no
                    // request is made.
                    listener.onFailed(error);
                }
            });
        }
    }

    /**
     * delete the match which need to delete.
     *
     * @param listener the callback listener for delete
     */
    public void deleteReminder(final Listeners.OnDeleteReminder listener) {
        // This uses the same login gate as upload. A logged-out user gets no work and no callback.
        if (UserModule.getInstance().isLogin()) {
            // The rows come from the database's list of reminders marked for deletion. An empty
            // list returns below without calling the listener.
            final List<DBReminder> reminderList = DatabaseManager.getInstance().getDBReminderToDelete();
            Ln.d("CoreModule:deleteReminder:" + reminderList.toString());
            if (reminderList.isEmpty()) {
                return;
            }
            UserModule.getInstance().getToken(new UserModule.OnReceiveTokenListener() {
                @Override
                public void onReceive(String token, String reason) {
                    // The server deletion request carries the same converted reminder fields as
                    // the upload request.
                    new DeleteUserReminderList(token, UserModule.getInstance().getUser().getUsername(), reminderDb2Net(reminderList)) {
                        @Override
                        protected void onSuccess(GetUserReminderList result) throws Exception {
                            super.onSuccess(result);
                            List<String> reminderIds = new ArrayList<String>();
                            // A null result gets a fixed failure message, and otherwise the server
                            // flag decides the outcome. On success, only the match ids the server
                            // returns are removed locally, and those same ids go to the listener.
                            // The caller therefore learns exactly which matches were removed.
                            if (result == null) {
                                listener.onFailed("获取列表失败");
                            } else if (result.getResult().isResult()) {
                                for (NetReminder reminder : result.getReminderList()) {
                                    reminderIds.add(reminder.getMatchId());
                                }
                                DatabaseManager.getInstance().deleteMatches(reminderIds);
                                listener.onSuccess(reminderIds);
                            } else {
                                listener.onFailed(result.getResult().getReason());
                            }
                        }

                        @Override
                        protected void onException(Exception e) throws RuntimeException {
                            super.onException(e);
                            listener.onFailed(e.toString());
                        }
                    }.execute();
                }

                @Override
                public void onError(String error) {
                    listener.onFailed(error);
                }
            });
        }
    }

    /**
     * get all the adverts.
     * <p>Include:</p>
     * <u><li>
     * banner picture url,bannerUrl.
     * </li><li>
     * The advert picture url, advertUrl.
     * </li><li>
     * match id, matchId.
     * </li><li>
     * brief
     * </li><li>
     * advert type.
     * </li></u>
     *
     * @param listener the callback listener to get adverts
     */
    public void getAdverts(final Listeners.OnGetAdverts listener) {
        // No login or token is needed here; the advert task takes no arguments.
        new GetAdvertListTask() {
            @Override
            protected void onSuccess(GetAdvertList result) throws Exception {
                super.onSuccess(result);
                if (result.getResult().isResult()) {
                    // The server list is mapped field by field into Advert objects. A null list
                    // from the server is passed on to the listener as null.
                    listener.onSuccess(advertNet2native(result.getAdvertList()));
                } else {
                    listener.onFailed(result.getResult().getReason());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                listener.onFailed(e.toString());
            }
        }.execute();
    }

    /**
     * get all the matches which in special begin time ro end time, grouped by date.
     * <p>Include:</p>
     * <u><li>
     * match id - serverId.
     * </li><li>
     * sport icon url - sportIconUrl.
     * </li><li>
     * sport name - sportName.
     * </li><li>
     * home team logo url - homeTeamLogo.
     * </li><li>
     * home team name - homeTeamName.
     * </li><li>
     * home team score - homeTeamScore.
     * </li><li>
     * visiting team logo url - visitingTeamLogo.
     * </li><li>
     * visiting team name - visitingTeamName.
     * </li><li>
     * visiting team score - visitingTeamScore.
     * </li><li>
     * match state name - stateName.
     * </li><li>
     * match name icon url - matchLogo.
     * </li><li>
     * tournament id - tournamentId.
     * </li><li>
     * tournament name - tournamentName.
     * </li><li>
     * tournament brief name - tournamentBriefName.
     * </li><li>
     * tournament description url - tournamentDescUrl.
     * </li><li>
     * gender -  The gender of the tournament.
     * </li></u>
     *
     * @param beginTime the begin time of matches
     * @param endTime   the end time of matches
     * @param whichPage the page of matches
     * @param isFinish  dhe finish of matches
     * @param listener  the callback listener to get matches
     */
    public void getMatches(final long beginTime, final long endTime, final int whichPage, final int isFinish, final Listeners.OnGetMatches listener) {

        // The server returns a flat list for the time range and finish filter, and it is regrouped
        // here by local calendar day. whichPage only decides the order of the days and whether
        // today is added when it has no matches.
        new GetMainMatchListTask(beginTime, endTime, isFinish) {
            @Override
            protected void onSuccess(GetMatchList result) throws Exception {
                super.onSuccess(result);
                if (result.getResult().isResult()) {
                    Ln.d("CoreModule:getMatches:getMatchList:" + result.toString());
                    List<MatchGroupByDate> matchGroupByDateList = new ArrayList<>();
                    List<Long> timeList = new ArrayList<>();
                    // Every start time is collected so getDateQueue can reduce them to one entry
                    // per distinct day.
                    for (NetMatch netMatch : result.getMatchList()) {
                        timeList.add(netMatch.getStartTime());
                    }
                    // The queue holds one value per day. For a day with matches it is the first
                    // start time seen that day, not midnight, while an added today entry is
                    // today's midnight. For example, starts at 09:00 and 14:00 on one day and
                    // 10:00 on the next give a queue of those 09:00 and 10:00 values.
                    List<Long> dateQueue = getDateQueue(timeList, whichPage);
                    for (long time : dateQueue) {
                        MatchGroupByDate matchGroupByDate = new MatchGroupByDate();
                        matchGroupByDate.setDate(time);
                        List<NetMatch> matchList = new ArrayList<>();
                        // Both sides are reduced to local midnight before comparing, so any two
                        // times within the same day count as equal. Comparing the raw queue value
                        // would miss most days.
                        if (getDate(time).getTimeInMillis() == getDate(System.currentTimeMillis()).getTimeInMillis()) {
                            matchGroupByDate.setToday(true);
                        } else {
                            matchGroupByDate.setToday(false);
                        }
                        // Each day scans the whole match list, so the work grows as days times
                        // matches. Every match lands in exactly one group, because its own day was
                        // put into the queue from timeList.
                        for (NetMatch match : result.getMatchList()) {
                            Ln.d("CoreModule:getMatches:date: " + mTimeFormat.format(time) + " ,startTime : " + mTimeFormat.format(match.getStartTime()));
                            if (getDate(time).getTimeInMillis() == getDate(match.getStartTime()).getTimeInMillis()) {
                                matchList.add(match);
                            }
                        }
                        // matchNet2native also sorts the day's matches by start time and looks up
                        // each match's local notify flag.
                        matchGroupByDate.setMatchList(matchNet2native(matchList));
                        matchGroupByDateList.add(matchGroupByDate);
                    }
                    Ln.d("CoreModule:getMatches:" + matchGroupByDateList.toString());
                    // A today entry added only by getDateQueue carries an empty match list.
                    listener.onSuccess(matchGroupByDateList);
                } else {
                    listener.onFailed(result.getResult().getReason());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                listener.onFailed(e.toString());
            }
        }.execute();
    }

    /**
     * get the special match, informations the same as above.
     *
     * @param serverId the server id of match
     * @param listener the callback listener to get match
     */
    public void getSpecialMatch(final String serverId, final Listeners.OnGetSpecialMatch listener) {
        // The special-match task takes a list, so the single id is wrapped in a one-element list.
        List<String> idList = new ArrayList<>();
        idList.add(serverId);
        new GetSpecialMatchListTask(idList) {
            @Override
            protected void onSuccess(GetMatchList result) throws Exception {
                super.onSuccess(result);
                // A null result or a missing or empty match list fails before the result flag is
                // checked. Only the first match is returned, since a single id was requested.
                if (result == null || result.getMatchList() == null || result.getMatchList().isEmpty()) {
                    listener.onFailed("获取失败");
                } else if (result.getResult().isResult()) {
                    listener.onSuccess(matchNet2native(result.getMatchList()).get(0));
                } else {
                    listener.onFailed(result.getResult().getReason());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                listener.onFailed(e.toString());
            }
        }.execute();
    }

    /**
     * search the matches with the search content, grouped by date.
     * <p>Include:</p>
     * <u><li>
     * search offset, if want next page, to add count
     * </li><li>
     * search count, it's the count of matches which you want to search
     * </li><li>
     * search match content, it's the match name which search
     * </li></u>
     *
     * @param searchContent String of the search content
     * @param offset        int of the offset of the search match set
     * @param count         int of the count of matches need to display
     * @param which         int of the page
     * @param listener      the callback listener to search match
     */
    public void searchMatch(final String searchContent, final int offset, final int count, final int which, final Listeners.OnSearchMatch listener) {
        // This groups results the same way getMatches does. The difference is that a true server
        // flag with a null match list goes to the failure branch with the server's reason.
        new SearchMatchTask(searchContent, offset, count) {
            @Override
            protected void onSuccess(GetMatchList result) throws Exception {
                super.onSuccess(result);
                if (result.getResult().isResult() && result.getMatchList() != null) {
                    List<MatchGroupByDate> matchGroupByDateList = new ArrayList<>();
                    List<Long> timeList = new ArrayList<>();
                    for (NetMatch netMatch : result.getMatchList()) {
                        timeList.add(netMatch.getStartTime());
                    }
                    // With Constant.IS_SEARCH_MATCH the days are sorted ascending and today is not
                    // added. Other values of which follow the getDateQueue rules for that page.
                    List<Long> dateQueue = getDateQueue(timeList, which);
                    for (long time : dateQueue) {
                        MatchGroupByDate matchGroupByDate = new MatchGroupByDate();
                        matchGroupByDate.setDate(time);
                        List<NetMatch> matchList = new ArrayList<>();
                        if (getDate(time).getTimeInMillis() == getDate(System.currentTimeMillis()).getTimeInMillis()) {
                            matchGroupByDate.setToday(true);
                        } else {
                            matchGroupByDate.setToday(false);
                        }
                        for (NetMatch match : result.getMatchList()) {
                            if (getDate(time).getTimeInMillis() == getDate(match.getStartTime()).getTimeInMillis()) {
                                matchList.add(match);
                            }
                        }
                        matchGroupByDate.setMatchList(matchNet2native(matchList));
                        matchGroupByDateList.add(matchGroupByDate);
                    }
                    // The groups are delivered together with the result's amount value. offset and
                    // count are passed only to the request and take no part in grouping.
                    listener.onSuccess(matchGroupByDateList, result.getAmount());
                } else {
                    listener.onFailed(result.getResult().getReason());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                listener.onFailed(e.toString());
            }
        }.execute();
    }

    /**
     * get the matches which have saved in database, grouped by date.
     * <p>Include:</p>
     * <u><li>
     * match id - serverId.
     * </li><li>
     * sport icon url - sportIconUrl.
     * </li><li>
     * sport name - sportName.
     * </li><li>
     * home team logo url - homeTeamLogo.
     * </li><li>
     * home team name - homeTeamName.
     * </li><li>
     * home team score - homeTeamScore.
     * </li><li>
     * visiting team logo url - visitingTeamLogo.
     * </li><li>
     * visiting team name - visitingTeamName.
     * </li><li>
     * visiting team score - visitingTeamScore.
     * </li><li>
     * match state name - stateName.
     * </li><li>
     * match name icon url - matchLogo.
     * </li><li>
     * tournament id - tournamentId.
     * </li><li>
     * tournament name - tournamentName.
     * </li><li>
     * tournament brief name - tournamentBriefName.
     * </li><li>
     * tournament description url - tournamentDescUrl.
     * </li><li>
     * gender -  The gender of the tournament.
     * </li></u>
     *
     * @param whichPage int of page
     * @return a list of matches
     */
    public List<MatchGroupByDate> getMyMatches(int whichPage) {
        // Runs synchronously on the calling thread from the database match list, using the same
        // day grouping as the network methods.
        List<MatchGroupByDate> matchGroupByDateList = new ArrayList<>();
        List<DBMatch> dbMatches = DatabaseManager.getInstance().getDBMatchList();
        List<Long> timeList = new ArrayList<>();
        for (DBMatch dbMatch : dbMatches) {
            timeList.add(dbMatch.getStartTime());
        }
        List<Long> dateQueue = getDateQueue(timeList, whichPage);
        for (long time : dateQueue) {
            MatchGroupByDate matchGroupByDate = new MatchGroupByDate();
            matchGroupByDate.setDate(time);
            List<DBMatch> matchList = new ArrayList<>();
            // Both sides are reduced to local midnight, so a stored match belongs to the group of
            // whatever day it starts on.
            if (getDate(time).getTimeInMillis() == getDate(System.currentTimeMillis()).getTimeInMillis()) {
                matchGroupByDate.setToday(true);
            } else {
                matchGroupByDate.setToday(false);
            }
            for (DBMatch match : dbMatches) {
                Ln.d("CoreModule:getMyMatches:date:" + time + "==" + match.getStartTime());
                if (getDate(time).getTimeInMillis() == getDate(match.getStartTime()).getTimeInMillis()) {
                    matchList.add(match);
                }
            }
            // matchDb2native returns null for an empty list. A day with no stored matches, such as
            // a today entry added under Constant.IS_MY_MATCH, therefore gets a null match list
            // rather than an empty one.
            matchGroupByDate.setMatchList(matchDb2native(matchList));
            matchGroupByDateList.add(matchGroupByDate);
        }
        Ln.d("CoreModule:getMyMatches:" + matchGroupByDateList.toString());
        return matchGroupByDateList;
    }

    /**
     * set the reminder for the match.
     *
     * @param match the match will set the reminder
     */
    public void setAlarm(Context context, Match match) {
        // Only the local database is changed, and nothing is sent to the server here. An analytics
        // event carrying the match's server id is then reported through MobclickAgent.
        DatabaseManager.getInstance().setAlarm(match);
        HashMap<String, String> map = new HashMap<>();
        map.put("matchId", match.getServerId());
        MobclickAgent.onEvent(context, "add_notify", map);
    }

    /**
     * cancel the reminder for the match.
     *
     * @param matchId the server Id of match
     */
    public void cancelAlarm(Context context, final String matchId) {
        // A logged-in user's alarm is cancelled through the database, while a guest's match is
        // removed outright by id. The double-brace list is an anonymous ArrayList subclass that
        // holds the single id.
        if (UserModule.getInstance().isLogin()) {
            DatabaseManager.getInstance().cancelAlarm(matchId);
        } else {
            DatabaseManager.getInstance().deleteMatches(new ArrayList<String>() {{
                add(matchId);
            }});
        }
        // The cancel event is reported in both branches, after the database change.
        HashMap<String, String> map = new HashMap<>();
        map.put("matchId", matchId);
        MobclickAgent.onEvent(context, "cancel_notify", map);
    }

    /**
     * set the match result visible.
     *
     * @param v true is on
     */
    public void setResultVisible(boolean v) {
        // The flag is kept in Paper's default book under the key isNotify.
        Paper.book().write("isNotify", v);
    }

    /**
     * get the match result visible.
     *
     * @return true if visible
     */
    public boolean isResultVisible() {
        // The value reads as false until setResultVisible has written it.
        return Paper.book().read("isNotify", false);
    }

    /**
     * set the shake notify is on.
     *
     * @param v true is on
     */
    public void setShakeOn(boolean v) {
        // The value is stored in Paper's default book under the key isShake.
        Paper.book().write("isShake", v);
    }

    /**
     * get the shake notify is on.
     *
     * @return true if shake is on
     */
    public boolean isShakeOn() {
        // Unlike the result flag, this one defaults to true when nothing has been written.
        return Paper.book().read("isShake", true);
    }

    /**
     * get all the matches which set the reminder.
     *
     * @return the match list
     */
    public List<Match> getAlarmMatches() {
        // matchDb2native returns null, not an empty list, when the database has no alarm matches,
        // so callers must handle null.
        return matchDb2native(DatabaseManager.getInstance().getAlarmMatches());
    }

    /**
     * update the local data, if the reminder exit,
     * update the match information through the matchId.
     *
     * @param listener the callback listener for the update
     */
    public void updateLocalData(final Listeners.OnSyncMyMatches listener) {
        // An empty reminder list is reported as a failure with a fixed message, and no request is
        // made.
        final List<DBReminder> dbReminderList = DatabaseManager.getInstance().getNotifyReminderList();
        if (dbReminderList.isEmpty()) {
            listener.onFailed("本地无可以更新数据");
        } else {
            // The ids of all notify reminders are sent in one request, so one response refreshes
            // every stored match.
            List<String> matchIds = new ArrayList<>();
            for (DBReminder dbReminder : dbReminderList) {
                matchIds.add(dbReminder.getMatchId());
            }
            new GetSpecialMatchListTask(matchIds) {
                @Override
                protected void onSuccess(GetMatchList result) throws Exception {
                    super.onSuccess(result);
                    // A null result fails with a fixed message before the server flag is read.
                    if (result == null) {
                        listener.onFailed("获取失败");
                    } else if (result.getResult().isResult()) {
                        // Local match rows are overwritten with server data, and matchNet2Db sets
                        // their notify and delete flags; their sync state stays as it was.
                        DatabaseManager.getInstance().updateMatchToDb(matchNet2Db(result.getMatchList()));
                        listener.onSuccess();
                    } else {
                        listener.onFailed(result.getResult().getReason());
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    listener.onFailed(e.toString());
                }
            }.execute();
        }
    }

    /**
     * Unlike upload and delete, there is no login check before asking for a token. Two requests
     * run in sequence: first the user's reminders are fetched and saved, then full match data is
     * fetched for their ids.
     */
    public void downloadReminder(final Listeners.OnSyncReminder listener) {
        UserModule.getInstance().getToken(new UserModule.OnReceiveTokenListener() {
            @Override
            public void onReceive(String token, String reason) {
                new GetUserReminderTask(token, UserModule.getInstance().getUser().getUsername()) {
                    @Override
                    protected void onSuccess(GetUserReminderList result) throws Exception {
                        super.onSuccess(result);
                        // An empty or missing reminder list counts as success, and nothing is
                        // written locally.
                        if (result.getReminderList() == null || result.getReminderList().isEmpty()) {
                            listener.onSuccess();
                            return;
                        }
                        List<String> matchIdList = new ArrayList<>();
                        // Reminders are saved before the match request, so they stay stored even
                        // if the second request then fails.
                        DatabaseManager.getInstance().saveAlarmList(reminderNet2Db(result.getReminderList()));
                        for (NetReminder net : result.getReminderList()) {
                            matchIdList.add(net.getMatchId());
                        }
                        // The second request asks for exactly the match ids named by the
                        // downloaded reminders, and its results are written back through
                        // matchNet2Db.
                        new GetSpecialMatchListTask(matchIdList) {
                            @Override
                            protected void onSuccess(GetMatchList result) throws Exception {
                                super.onSuccess(result);
                                if (result.getResult().isResult()) {
                                    DatabaseManager.getInstance().updateMatchToDb(matchNet2Db(result.getMatchList()));
                                    listener.onSuccess();
                                } else {
                                    listener.onFailed(result.getResult().getReason());
                                }
                            }

                            @Override
                            protected void onException(Exception e) throws RuntimeException {
                                // A failure in either request reaches the same listener as the
                                // exception's string form.
                                listener.onFailed(e.toString());
                            }
                        }.execute();
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        listener.onFailed(e.toString());
                    }
                }.execute();
            }

            @Override
            public void onError(String error) {
                listener.onFailed(error);
            }
        });
    }

    private List<MatchGroupByDate> getMatches(List<NetMatch> matches, int which) {
        List<MatchGroupByDate> matchGroupByDateList = null;

        if (matches != null && !matches.isEmpty()) {
            Ln.d("CoreModule:getMatches:" + matches.toString());
            matchGroupByDateList = new ArrayList<>();
            Date date = new Date();
            List<Long> timeList = new ArrayList<>();
            for (NetMatch netMatch : matches) {
                timeList.add(netMatch.getStartTime());
            }
            List<Long> dateQueue = getDateQueue(timeList, which);
            for (long time : dateQueue) {
                MatchGroupByDate matchGroupByDate = new MatchGroupByDate();
                matchGroupByDate.setDate(time);
                List<NetMatch> matchList = new ArrayList<>();
                date.setTime(time);
                Ln.d("CoreModule:date:" + date.getDate() + "==" + new Date().getDate());
                if (date.getDate() == new Date().getDate()) {
                    matchGroupByDate.setToday(true);
                } else {
                    matchGroupByDate.setToday(false);
                }
                for (NetMatch match : matches) {
                    if (time == match.getStartTime() / 1000 / 60 / 60 / 24) {
                        matchList.add(match);
                    }
                }
                matchGroupByDate.setMatchList(matchNet2native(matchList));
            }
            Ln.d("CoreModule:getMatches:" + matchGroupByDateList.toString());
        }

        return matchGroupByDateList;
    }

    /**
     * Removes duplicate days by comparing each time's local midnight against a cache list, and
     * keeps the first original time seen for each day in input order. The contains check makes
     * this quadratic in the number of times. For example, inputs 09:00 day A, 14:00 day A and
     * 10:00 day B give a queue of the day A 09:00 value and the day B 10:00 value, with cacheTime
     * holding both midnights.
     */
    private List<Long> getDateQueue(List<Long> timeList, int which) {

        List<Long> cacheTime = new ArrayList<>();
        List<Long> dateQueue = new ArrayList<>();
        for (long time : timeList) {
            // Despite its name, now holds the midnight of this time's day, not the current time.
            long now = getDate(time).getTimeInMillis();
            if (!cacheTime.contains(now)) {
                dateQueue.add(time);
                cacheTime.add(now);
            }
        }

        Ln.d("CoreModule:getDataQueue:mWhichPage: " + which);

        // the main and my-matches pages always contain today, the finished page lists the newest
        // date first
        switch (which) {
            case Constant.IS_MAIN_MATCH:
                // Today's midnight is appended only when no input time falls today. If a match
                // exists today, its own start time already stands for today. Sorting follows so
                // that today sits in date order.
                if (!cacheTime.contains(getDate(System.currentTimeMillis()).getTimeInMillis())) {
                    dateQueue.add(getDate(System.currentTimeMillis()).getTimeInMillis());
                }
                Collections.sort(dateQueue, new Comparator<Long>() {
                    @Override
                    public int compare(Long lhs, Long rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                break;

            case Constant.IS_MY_MATCH:
                // My-matches pages follow the same rule as the main page: today is added if
                // missing, and days run ascending.
                if (!cacheTime.contains(getDate(System.currentTimeMillis()).getTimeInMillis())) {
                    dateQueue.add(getDate(System.currentTimeMillis()).getTimeInMillis());
                }
                Collections.sort(dateQueue, new Comparator<Long>() {
                    @Override
                    public int compare(Long lhs, Long rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                break;

            case Constant.IS_SEARCH_MATCH:
                // Search results list only days that have matches, earliest first.
                Collections.sort(dateQueue, new Comparator<Long>() {
                    @Override
                    public int compare(Long lhs, Long rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                break;

            case Constant.IS_FINISH_MATCH:
                // The comparator is reversed, so the latest day comes first.
                Collections.sort(dateQueue, new Comparator<Long>() {
                    @Override
                    public int compare(Long lhs, Long rhs) {
                        return rhs.compareTo(lhs);
                    }
                });
                break;

            default:
                // Any other page value gets ascending days without adding today.
                Collections.sort(dateQueue, new Comparator<Long>() {
                    @Override
                    public int compare(Long lhs, Long rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                break;
        }
        Ln.d("CoreModule:getDataQueue:" + dateQueue);
        return dateQueue;

    }

    /**
     * Converts server matches to display objects and derives each match's state from the clock.
     * For example, with a start at 19:00: at 18:00 the state is NOT_BEGIN; at 20:30 it is
     * BEGINNING, or FINISH if status code is 3; at 22:30 it is FINISH.
     */
    private List<Match> matchNet2native(List<NetMatch> matchList) {
        List<Match> nativeMatchList = new ArrayList<>();
        Match match;
        for (NetMatch netMatch : matchList) {
            match = new Match();
            match.setServerId(netMatch.getMatchId());
            match.setSportIconUrl(netMatch.getSportIconUrl());
            match.setSportName(netMatch.getSportName());
            match.setHomeTeamLogo(netMatch.getHostTeamIconUrl());
            match.setHomeTeamName(netMatch.getHostTeamName());
            match.setHomeTeamScore(netMatch.getHostTeamScore());
            match.setVisitingTeamLogo(netMatch.getGuestTeamIconUrl());
            match.setVisitingTeamName(netMatch.getGuestTeamName());
            match.setVisitingTeamScore(netMatch.getGuestTeamScore());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(netMatch.getStartTime());
            // Calendar.add moves the time forward three hours and rolls over into the next day
            // when needed. This sets the end of the running window.
            calendar.add(Calendar.HOUR_OF_DAY, 3);
            if ((System.currentTimeMillis() > netMatch.getStartTime()) && (System.currentTimeMillis() <= calendar.getTimeInMillis())) {
                if (netMatch.getStatusCode() == 3) {
                    match.setMatchState(Match.FINISH);
                } else {
                    match.setMatchState(Match.BEGINNING);
                }
            } else if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
                // Past the 3-hour window the state is FINISH whatever the server reports. Before
                // the start time it is always NOT_BEGIN.
                match.setMatchState(Match.FINISH);
            } else {
                match.setMatchState(Match.NOT_BEGIN);
            }
            match.setStateName(netMatch.getStageName());
            match.setStartTime(netMatch.getStartTime());
            match.setMatchLogo(netMatch.getTournamentIconUrl());
            match.setTournamentId(netMatch.getTournamentId());
            match.setTournamentName(netMatch.getTournamentName());
            match.setTournamentDescUrl(netMatch.getTournamentDescUrl());
            match.setStateName(netMatch.getStageName());
            match.setTournamentBriefName(netMatch.getTournamentBriefName());
            // The notify flag comes from one database lookup per match, keyed by the server match
            // id.
            match.setNotify(DatabaseManager.getInstance().getNotifyStateById(netMatch.getMatchId()));
            match.setGender(netMatch.getGender());
            nativeMatchList.add(match);
        }
        // The output is sorted by start time ascending. Collections.sort is stable, so matches
        // with equal start times keep the server's order.
        Collections.sort(nativeMatchList, new Comparator<Match>() {
            @Override
            public int compare(Match lhs, Match rhs) {
                Long l = lhs.getStartTime();
                Long r = rhs.getStartTime();
                return l.compareTo(r);
            }
        });
        Ln.d("CoreModule:matchNet2native:" + nativeMatchList.toString());
        return nativeMatchList;
    }

    /**
     * Returns null for a null or empty input. Unlike the network conversion, the local row id is
     * copied as well.
     */
    private List<Match> matchDb2native(List<DBMatch> dbMatches) {
        List<Match> nativeMatchList = null;
        if (dbMatches != null && !dbMatches.isEmpty()) {
            Ln.d("CoreModule:matchDb2native:dbMatches:" + dbMatches.toString());
            nativeMatchList = new ArrayList<>();
            for (DBMatch dbInfo : dbMatches) {
                Match match = new Match();
                match.setId(dbInfo.getId());
                match.setServerId(dbInfo.getServerId());
                match.setSportIconUrl(dbInfo.getSportIconUrl());
                match.setSportName(dbInfo.getSportName());
                match.setHomeTeamLogo(dbInfo.getHomeTeamLogo());
                match.setHomeTeamName(dbInfo.getHomeTeamName());
                match.setHomeTeamScore(dbInfo.getHomeTeamScore());
                match.setVisitingTeamLogo(dbInfo.getVisitingTeamLogo());
                match.setVisitingTeamName(dbInfo.getVisitingTeamName());
                match.setVisitingTeamScore(dbInfo.getVisitingTeamScore());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dbInfo.getStartTime());
                calendar.add(Calendar.HOUR_OF_DAY, 3);
                // Inside the three-hour window the state is always BEGINNING, whatever is stored.
                // Before the start time, the stored match state is kept.
                if ((System.currentTimeMillis() > dbInfo.getStartTime()) && (System.currentTimeMillis() <= calendar.getTimeInMillis())) {
                    match.setMatchState(Match.BEGINNING);
                } else if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
                    match.setMatchState(Match.FINISH);
                } else {
                    match.setMatchState(dbInfo.getMatchState());
                }
                match.setStateName(dbInfo.getStageName());
                match.setStartTime(dbInfo.getStartTime());
                match.setMatchLogo(dbInfo.getMatchLogo());
                match.setTournamentId(dbInfo.getTournamentId());
                match.setTournamentName(dbInfo.getTournamentName());
                match.setTournamentDescUrl(dbInfo.getTournamentDescUrl());
                // Only a stored value of 1 means notify is on; any other value reads as off.
                match.setNotify(dbInfo.getIsNotify() == 1);
                match.setTournamentBriefName(dbInfo.getTournamentBriefName());
                match.setGender(dbInfo.getGender());
                nativeMatchList.add(match);
            }
            Collections.sort(nativeMatchList, new Comparator<Match>() {
                @Override
                public int compare(Match lhs, Match rhs) {
                    Long l = lhs.getStartTime();
                    Long r = rhs.getStartTime();
                    return l.compareTo(r);
                }
            });
            Ln.d("CoreModule:matchDb2native:" + nativeMatchList.toString());
        }


        return nativeMatchList;
    }

    private List<Advert> advertNet2native(List<NetAdvert> netAdverts) {
        // A null input returns null, and an empty input returns an empty list.
        List<Advert> advertList = netAdverts == null ? null : new ArrayList<Advert>();
        if (netAdverts == null) {
            return null;
        }
        for (NetAdvert netAdvert : netAdverts) {
            Advert advert = new Advert();
            advert.setAdvert(netAdvert.getAdvertUrl());
            advert.setBannerUrl(netAdvert.getBannerUrl());
            advert.setMatchId(netAdvert.getMatchId());
            advert.setType(netAdvert.getType());
            advert.setBrief(netAdvert.getBrief());
            advertList.add(advert);
        }
        Ln.d("CoreModule:advertNet2native:" + advertList.toString());
        return advertList;
    }

    /**
     * The server status code is stored unchanged as the match state. matchDb2native later uses
     * that state only for matches that have not yet started.
     */
    private List<DBMatch> matchNet2Db(List<NetMatch> netMatches) {
        List<DBMatch> list = new ArrayList<>();
        DBMatch dbInfo;
        for (NetMatch match : netMatches) {
            dbInfo = new DBMatch();
            dbInfo.setServerId(match.getMatchId());
            dbInfo.setSportIconUrl(match.getSportIconUrl());
            dbInfo.setSportName(match.getSportName());
            dbInfo.setHomeTeamLogo(match.getHostTeamIconUrl());
            dbInfo.setHomeTeamName(match.getHostTeamName());
            dbInfo.setHomeTeamScore(match.getHostTeamScore());
            dbInfo.setVisitingTeamLogo(match.getGuestTeamIconUrl());
            dbInfo.setVisitingTeamName(match.getGuestTeamName());
            dbInfo.setVisitingTeamScore(match.getGuestTeamScore());
            // No local row id is set on the new rows; only the server id identifies the match.
            dbInfo.setMatchState(match.getStatusCode());
            dbInfo.setStageName(match.getStageName());
            dbInfo.setStartTime(match.getStartTime());
            dbInfo.setMatchLogo(match.getTournamentIconUrl());
            dbInfo.setTournamentId(match.getTournamentId());
            dbInfo.setTournamentName(match.getTournamentName());
            dbInfo.setTournamentDescUrl(match.getTournamentDescUrl());
            // Every converted match is stored as notified and not deleted; its sync state stays
            // as it was. Both callers pass matches whose ids came from reminders.
            dbInfo.setIsNotify(1);
            dbInfo.setIsDelete(0);
            dbInfo.setTournamentBriefName(match.getTournamentBriefName());
            dbInfo.setGender(match.getGender());
            list.add(dbInfo);
        }
        Ln.d("DatabaseManager:matchNet2Db:" + list.toString());
        return list;
    }

    /**
     * A null input returns null. Each reminder copies its match id, advance time and setting time.
     */
    private List<DBReminder> reminderNet2Db(List<NetReminder> netReminderList) {
        List<DBReminder> dbReminderList = netReminderList == null ? null : new ArrayList<DBReminder>();
        if (netReminderList == null) {
            return null;
        }
        for (NetReminder net : netReminderList) {
            DBReminder db = new DBReminder();
            db.setMatchId(net.getMatchId());
            db.setAdvanceTime(net.getAdvanceTime());
            db.setSettingTime(net.getSettingTime());
            dbReminderList.add(db);
        }
        Ln.d("CoreModule:reminderNet2Db:" + dbReminderList.toString());
        return dbReminderList;
    }

    /**
     * This is the reverse mapping of reminderNet2Db, with the same three fields and the same null
     * handling.
     */
    private List<NetReminder> reminderDb2Net(List<DBReminder> dbReminderList) {
        List<NetReminder> netReminderList = dbReminderList == null ? null : new ArrayList<NetReminder>();
        if (dbReminderList == null) {
            return null;
        }
        for (DBReminder db : dbReminderList) {
            NetReminder net = new NetReminder();
            net.setMatchId(db.getMatchId());
            net.setAdvanceTime(db.getAdvanceTime());
            net.setSettingTime(db.getSettingTime());
            netReminderList.add(net);
        }
        Ln.d("CoreModule:reminderDb2Net:" + netReminderList.toString());
        return netReminderList;
    }

    /**
     * Returns a new Calendar at local midnight of the given time's day, in the default time zone.
     * For example, 14:35:20.500 on some day becomes 00:00:00.000 of that same day. Every day
     * comparison in this class compares these values, so times on the same local day are equal.
     */
    private Calendar getDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }
}
