/*
 * Drives CoreModule's network calls, and one PublishSwitchTask, against StandInServer, which setUp
 * restarts from its data file so every test sees the same server state. Each listener writes its
 * answer or "failed: reason" into got. await idles the main looper until that happens, then resets
 * got, so a test can issue several calls one after another. The day and state checks depend on the
 * data file's start times, taken relative to now. tearDown clears the app's singletons, and the
 * next setUp points the clients at a fresh server.
 */
package com.jalvatec.business.core;

import android.content.Context;

import com.aigo.usermodule.business.UserModule;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.listener.Listeners;
import com.jalvatec.business.core.obj.Advert;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.core.obj.MatchGroupByDate;
import com.jalvatec.business.database.DatabaseManager;
import com.jalvatec.business.database.obj.DBMatch;
import com.jalvatec.business.net.Task.PublishSwitchTask;
import com.jalvatec.business.net.obj.NetResult;
import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static com.jalvatec.business.core.CoreModuleLocalTest.ids;
import static com.jalvatec.business.core.CoreModuleLocalTest.match;
import static com.jalvatec.business.core.CoreModuleLocalTest.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** CoreModule's network calls against the stand-in server and its data file. */
@RunWith(RobolectricTestRunner.class)
public class CoreModuleServerTest {
    /**
     * One hour in milliseconds, as a long so products such as 365 * 24 * HOUR do not overflow int.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private Context context;
    private CoreModule core;
    /** What the listener got: the answer, or "failed: reason". */
    private final AtomicReference<Object> got = new AtomicReference<>();

    @Before
    public void setUp() {
        // Restarting here drops whatever an earlier test uploaded to the server.
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        core = CoreModule.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /** Idles the main looper until a listener fired, and hands over what it got. */
    @SuppressWarnings("unchecked")
    private <T> T await() throws InterruptedException {
        // Fails with "timed out" after 15 s if no listener fires.
        Host.until(() -> got.get() != null);
        // Clearing got makes the next await wait for a new answer. The unchecked cast means a
        // failure string returned where a List is expected throws ClassCastException at the
        // caller's assignment, so server errors still fail the test.
        return (T) got.getAndSet(null);
    }

    private Listeners.OnGetMatches onMatches() {
        return new Listeners.OnGetMatches() {
            // Both callbacks set got, so await returns whichever way the request ends.
            public void onSuccess(List<MatchGroupByDate> matches) {
                got.set(matches);
            }

            public void onFailed(String errorMsg) {
                got.set("failed: " + errorMsg);
            }
        };
    }

    private Listeners.OnSyncReminder onSync() {
        return new Listeners.OnSyncReminder() {
            public void onSuccess() {
                got.set("ok");
            }

            public void onFailed(String errorMsg) {
                got.set("failed: " + errorMsg);
            }
        };
    }

    private static List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        for (DBMatch match : DatabaseManager.getInstance().getDBMatchList()) {
            // Adding the home team name shows whether the row's content came from the server: rows
            // built by match() carry "Home " plus the id.
            ids.add(match.getServerId() + " " + match.getHomeTeamName());
        }
        return ids;
    }

    @Test
    public void weekGroupedByDayAndFinishedNewestFirst() throws Exception {
        // From today's midnight to midnight seven days ahead.
        core.getMatches(todayAt(0, 0, 0), todayAt(0, 0, 7), Constant.IS_MAIN_MATCH, Constant.NOT_BEGIN_MATCH,
                onMatches());
        List<MatchGroupByDate> week = await();
        // days 0, 1, 2, 3, 5 and 6 of the data; f7 starts at day 7's midnight, outside the range
        assertEquals(6, week.size());
        assertTrue(week.get(0).isToday());
        assertEquals(Arrays.asList("p2", "t2", "f5"), ids(week.get(0).getMatchList()));
        assertEquals(Arrays.asList("t3"), ids(week.get(5).getMatchList()));
        List<Integer> days = new ArrayList<>();
        long now = System.currentTimeMillis();
        // State must follow the start time with a three-hour window: a future start is NOT_BEGIN,
        // a start more than three hours ago is FINISH, and anything between has left NOT_BEGIN.
        // For example, a match that began two hours ago may be anything but NOT_BEGIN.
        for (MatchGroupByDate group : week) {
            days.add(group.getIntervalDays());
            for (Match match : group.getMatchList()) {
                if (match.getStartTime() > now) {
                    assertEquals(Match.NOT_BEGIN, match.getMatchState());
                } else if (match.getStartTime() + 3 * HOUR < now) {
                    assertEquals(Match.FINISH, match.getMatchState());
                } else {
                    assertTrue(match.getMatchState() != Match.NOT_BEGIN);
                }
            }
        }
        // Day 4 has no group: a group exists only for a day with matches, apart from today.
        assertEquals(Arrays.asList(0, 1, 2, 3, 5, 6), days);

        Calendar from = Calendar.getInstance();
        // From one year back to 365 days ahead, so the data's 300-day-old match falls inside and
        // the 400-day-old one falls outside.
        from.add(Calendar.YEAR, -1);
        core.getMatches(from.getTimeInMillis(), now + 365 * 24 * HOUR, Constant.IS_FINISH_MATCH, Constant.FINISH_MATCH,
                onMatches());
        List<MatchGroupByDate> finished = await();
        // newest day first: yesterday's two, then back to f2 300 days ago; f1 (400 days) is out
        MatchGroupByDate yesterday = finished.get(finished.get(0).isToday() ? 1 : 0);
        assertEquals(Arrays.asList("f4", "b2"), ids(yesterday.getMatchList()));
        assertEquals(Arrays.asList("f2"), ids(finished.get(finished.size() - 1).getMatchList()));
        for (MatchGroupByDate group : finished) {
            for (Match match : group.getMatchList()) {
                assertEquals(Match.FINISH, match.getMatchState());
                // Every finished match carries a non-empty home score.
                assertFalse(match.getHomeTeamScore().isEmpty());
            }
        }
    }

    @Test
    public void searchGroupsHitsByDayWithTotal() throws Exception {
        // An array holder, because the anonymous listener can only capture effectively final
        // locals but must report the total.
        final Object[] total = new Object[1];
        Listeners.OnSearchMatch listener = new Listeners.OnSearchMatch() {
            public void onSuccess(List<MatchGroupByDate> matches, int amount) {
                total[0] = amount;
                got.set(matches);
            }

            public void onFailed(String errorMsg) {
                got.set("failed: " + errorMsg);
            }
        };
        core.searchMatch("青龙", 0, 1000, Constant.IS_SEARCH_MATCH, listener);
        List<MatchGroupByDate> hits = await();
        // Five hits on five days: each day group holds one match.
        assertEquals(5, total[0]);
        assertEquals(5, hits.size());
        assertEquals(Arrays.asList("f1"), ids(hits.get(0).getMatchList()));
        assertEquals("江城青龙", hits.get(4).getMatchList().get(0).getHomeTeamName());

        core.searchMatch("city open", 1, 1, Constant.IS_SEARCH_MATCH, listener);
        hits = await();
        // The total is 3 for this query, while the assertion reads only the first group's match.
        assertEquals(3, total[0]);
        assertEquals(Arrays.asList("t2"), ids(hits.get(0).getMatchList()));

        core.searchMatch("没有这个队", 0, 1000, Constant.IS_SEARCH_MATCH, listener);
        // No hit is still a success: an empty list with a total of 0, not onFailed.
        assertTrue(((List<?>) await()).isEmpty());
        assertEquals(0, total[0]);
    }

    @Test
    public void specialMatchByIdAndUnknownIdFails() throws Exception {
        Listeners.OnGetSpecialMatch listener = new Listeners.OnGetSpecialMatch() {
            public void onSuccess(Match match) {
                got.set(match);
            }

            public void onFailed(String errorMsg) {
                got.set("failed: " + errorMsg);
            }
        };
        core.getSpecialMatch("b3", listener);
        Match match = await();
        assertEquals("北海巨浪", match.getHomeTeamName());
        assertEquals("东湖猎豹", match.getVisitingTeamName());
        assertEquals("男篮联赛", match.getTournamentBriefName());
        assertEquals(Match.NOT_BEGIN, match.getMatchState());
        assertEquals(Match.MALE, match.getGender());
        assertEquals("http://m.sportsapp.example/desc/basketball_league.html", match.getTournamentDescUrl());

        core.getSpecialMatch("nothing", listener);
        // An unknown id ends in onFailed with the same fixed reason as the failing server below.
        assertEquals("failed: 获取失败", await());

        // a server that fails and sends no match list
        StandInServer failing = new StandInServer(new File("stubs/host/standin/data.json"));
        failing.route("/d/easySports/GetSpecialMatchList.json", call -> call.json(StandInServer.answer("维护中")));
        // The app is re-pointed at the failing server's own free port; setUp's server keeps
        // running but gets no requests.
        TestServer.pointAppAt(failing, failing.start(0));
        core.getSpecialMatch("b3", listener);
        assertEquals("failed: 获取失败", await());
        // The app's proxies still name this stopped port until the next setUp's TestServer.start
        // points them back.
        failing.stop();
    }

    @Test
    public void advertsWithBannerTypeAndTarget() throws Exception {
        core.getAdverts(new Listeners.OnGetAdverts() {
            public void onSuccess(List<Advert> adverts) {
                got.set(adverts);
            }

            public void onFailed(String errorMsg) {
                got.set("failed: " + errorMsg);
            }
        });
        List<Advert> adverts = await();
        assertEquals(3, adverts.size());
        // Type 1 links to a match through its id and banner image.
        assertEquals(1, adverts.get(0).getType());
        assertEquals("b3", adverts.get(0).getMatchId());
        assertEquals("http://m.sportsapp.example/img/banner_playoffs.png", adverts.get(0).getBannerUrl());
        // Type 2 carries a page address in getAdvert and a brief title instead of a match id.
        assertEquals(2, adverts.get(1).getType());
        assertEquals("http://m.sportsapp.example/desc/tennis_open.html", adverts.get(1).getAdvert());
        assertEquals("City Open 网球公开赛", adverts.get(1).getBrief());
    }

    @Test
    public void uploadDeleteAndDownloadForSignedInUser() throws Exception {
        // Signed in, setAlarm records both reminders as unsynced, which is what uploadReminder
        // sends.
        UserModule.getInstance().login("bob", "token-bob");
        core.setAlarm(context, match("f6", System.currentTimeMillis() + 48 * HOUR));
        core.setAlarm(context, match("t3", System.currentTimeMillis() + 72 * HOUR));
        core.uploadReminder(new Listeners.OnUploadReminder() {
            public void onSuccess() {
                got.set("ok");
            }

            public void onFailed(String errorMsg) {
                got.set("failed: " + errorMsg);
            }
        });
        assertEquals("ok", await());
        assertTrue(DatabaseManager.getInstance().getNotSyncReminderList().isEmpty());

        // f6 is synced now, so cancelling queues it for deletion; deleteReminder reports the ids
        // it deleted and empties the queue.
        core.cancelAlarm(context, "f6");
        core.deleteReminder(new Listeners.OnDeleteReminder() {
            public void onSuccess(List<String> matchList) {
                got.set(matchList);
            }

            public void onFailed(String errorMsg) {
                got.set("failed: " + errorMsg);
            }
        });
        assertEquals(Arrays.asList("f6"), await());
        assertTrue(DatabaseManager.getInstance().getDBReminderToDelete().isEmpty());

        // the server keeps t3 only: a fresh device downloads it with its match row
        DatabaseManager.getInstance().cleanData();
        core.downloadReminder(onSync());
        assertEquals("ok", await());
        // The home name is the server's, not the "Home t3" that match() set, so the match row came
        // down with the reminder.
        assertEquals(Arrays.asList("t3 王思琪"), storedIds());
    }

    @Test
    public void updateLocalDataRefreshesStoredMatches() throws Exception {
        Listeners.OnSyncMyMatches listener = new Listeners.OnSyncMyMatches() {
            public void onSuccess() {
                got.set("ok");
            }

            public void onFailed(String errorMsg) {
                got.set("failed: " + errorMsg);
            }
        };
        core.updateLocalData(listener);
        // With no stored match the call fails with a reason before any request is made.
        assertEquals("failed: 本地无可以更新数据", await());

        // A start time of 0 makes it plain whether the update replaced the row's fields.
        core.setAlarm(context, match("w2", 0));
        core.updateLocalData(listener);
        assertEquals("ok", await());
        assertEquals(Arrays.asList("w2 云岭飞燕"), storedIds());
        // After the update, the row carries the server's start time, more than three days ahead.
        assertTrue(DatabaseManager.getInstance().getDBMatchById("w2").getStartTime() > todayAt(0, 0, 3));
    }

    @Test
    public void wrongTokenFailsWithServerReason() throws Exception {
        UserModule.getInstance().login("alice", "stale-token");
        core.setAlarm(context, match("f6", System.currentTimeMillis() + 48 * HOUR));
        core.uploadReminder(new Listeners.OnUploadReminder() {
            public void onSuccess() {
                got.set("ok");
            }

            public void onFailed(String errorMsg) {
                got.set("failed: " + errorMsg);
            }
        });
        assertEquals("failed: token错误", await());
        // A rejected upload leaves the reminder unsynced, so a later upload sends it again.
        assertEquals(1, DatabaseManager.getInstance().getNotSyncReminderList().size());
    }

    @Test
    public void publishSwitchOfVersion() throws Exception {
        for (final String version : new String[]{"0.5.0", "0.4.0"}) {
            new PublishSwitchTask(version) {
                protected void onSuccess(NetResult result) {
                    got.set(result.isResult() + " " + result.getReason());
                }
            }.execute();
            // 0.5.0 is published and answers true; 0.4.0 answers false with a reason naming that
            // version.
            assertEquals(version.equals("0.5.0") ? "true " : "false 版本0.4.0未发布", await());
        }
    }

    @Test
    public void stoppedServerEndsInOnFailed() throws Exception {
        // Stopped without a restart; the next setUp starts the server again on the same port.
        TestServer.stop();
        long start = System.currentTimeMillis();
        core.getMatches(todayAt(0, 0, 0), todayAt(0, 0, 7), Constant.IS_MAIN_MATCH, Constant.NOT_BEGIN_MATCH,
                onMatches());
        assertTrue(((String) await()).startsWith("failed: "));
        // A refused connection must reach onFailed within 5 s rather than wait out a long timeout.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
