/*
 * Drives MainActivity through Robolectric: each test builds the activity with open(), finds a
 * tab's fragment view by its class, and reads the rows of its RecyclerView by view id or by
 * home-team name. Match data comes from TestServer, started before every test, and from
 * DatabaseManager and CoreModule, which remind() writes before open() so those reminders exist at
 * start-up. Loads run asynchronously, so results are awaited through Host.until conditions rather
 * than read right after an action. pull() fires a tab's refresh listener directly, and
 * serverReminders() asks the server what it holds for a user.
 */
package com.jalvatec.easysport.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aigo.usermodule.business.UserModule;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.CoreModuleLocalTest;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.database.DatabaseManager;
import com.jalvatec.business.net.Task.GetUserReminderTask;
import com.jalvatec.business.net.obj.NetReminder;
import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;
import com.jalvatec.easysport.alarm_service.AlarmService;
import com.jalvatec.easysport.fragment.FinishFragment;
import com.jalvatec.easysport.fragment.MatchFragment;
import com.jalvatec.easysport.fragment.MyMatchFragment;
import com.jalvatec.easysport.util.SimpleImageBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its three tabs against the stand-in server; a tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class MainActivityTest {
    /**
     * One day in milliseconds, 86,400,000; the long factor keeps days * DAY in remind() a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Kept so a test can pause, stop and destroy the activity and then open a fresh one, as the
     * finished-tab test does.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity from the latest open(); page(), startedActivity() and the tests all read it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Started before every test; a test that needs a failing server stops it itself and may
        // start it again.
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passed or failed.
        Singletons.reset();
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible, so the tabs'
        // fragments have views before page() looks for them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Returns the view of the first attached fragment of that class, in the manager's order.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Throwing instead of returning null makes a missing tab fail here, with the class as
        // message, rather than in a later findViewById.
        throw new AssertionError(type);
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        // Every tab uses the same list id, so the fragment class alone picks which list.
        return (RecyclerView) page(type).findViewById(R.id.match_list);
    }

    /** The shown views of that id in the list's rows, top down. */
    private static List<TextView> views(RecyclerView list, int id) {
        List<TextView> views = new ArrayList<>();
        // Only rows currently attached as children are visited, so rows scrolled off or not yet
        // bound are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Row types without that id give null and hidden views are skipped, so headers and
            // match rows can share one list.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                views.add((TextView) view);
            }
        }
        return views;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(list, id)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The row of the match with that home team, or null. */
    private static View row(RecyclerView list, String homeTeam) {
        // Matches the exact text of the home-team view; if two rows share a home team, the top one
        // is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView home = (TextView) list.getChildAt(i).findViewById(R.id.home_team_name);
            if (home != null && homeTeam.equals(home.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private Intent startedActivity(Class<?> type) {
        // Pops the next recorded start, so two calls in a row read two successive starts; with
        // none recorded the intent is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Compared by class name, so the started intent must carry an explicit component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger drawn up the view, as a user scrolls on to the end of a list. */
    private static void swipeUp(View view) {
        // All three events share one down time; the finger goes down at (100, 600), moves 50 ms
        // later to (100, 300) and lifts there, a 300 px drag upward.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /**
     * Pulls the tab down (the gesture's part: the spinner and the fragment's listener) and waits
     * until its load or sync has ended and every reminder it sends has been answered.
     */
    private void pull(Class<? extends Fragment> tab) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page(tab).findViewById(R.id.main_refresh);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first, as the gesture would, so the wait below sees the spinner stop only after the
        // fragment's load clears it.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Both conditions are needed: the spinner can stop while reminder uploads are still
        // queued, and serverReminders() must read the server after they land.
        Host.until(() -> !refresh.isRefreshing() && DatabaseManager.getInstance().getNotSyncReminderList().isEmpty());
    }

    /** The match ids of the user's reminders that the server holds, sorted. */
    private static String serverReminders(String user) throws Exception {
        TreeSet<String> ids = new TreeSet<>();
        // The task runs synchronously with the token form the tests log in with, "token-" plus the
        // user name.
        for (NetReminder reminder : new GetUserReminderTask("token-" + user, user).call().getReminderList()) {
            ids.add(reminder.getMatchId());
        }
        // A TreeSet sorts and drops duplicates, so the string reads like [b3, d2, w2] whatever
        // order the server answers in.
        return ids.toString();
    }

    @Test
    public void startShowsThreeTabsStartsAlarmsAsksForStorageAndExitsOnSecondBack() {
        open();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // All three tabs must carry custom views, with the first one selected at start.
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(tabs.getTabAt(i).getCustomView());
        }
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());
        // Opening the activity alone starts AlarmService and asks only for read access to external
        // storage.
        assertTrue(Host.startedServices(activity).contains(AlarmService.class.getName()));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The first back press only shows a toast and keeps the activity; a second one right after
        // finishes it.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void matchesTabListsTheWeekWithItsBannerSearchAndOfflineImage() throws Exception {
        open();
        final RecyclerView list = list(MatchFragment.class);
        final SimpleImageBanner banner = (SimpleImageBanner) page(MatchFragment.class).findViewById(R.id.banner);
        // Waits for at least six day headers and a banner of more than one page, since both arrive
        // after open() returns.
        Host.until(() -> views(list, R.id.section).size() >= 6 && banner.getViewPager().getChildCount() > 1);
        // The first header is today's, with its suffix and the blue colour; the second carries
        // tomorrow's suffix.
        TextView today = views(list, R.id.section).get(0);
        assertTrue(today.getText().toString().endsWith(" (今天)"));
        assertEquals(ContextCompat.getColor(activity, R.color.color_0cb4ef_blue), today.getCurrentTextColor());
        assertTrue(texts(list, R.id.section).get(1).endsWith(" (明天)"));

        assertEquals(3, banner.getViewPager().getAdapter().getCount());
        // findViewById on the list returns the first brief view in its tree, the banner entry for
        // b3.
        assertEquals("季后赛 北海巨浪 vs 东湖猎豹", ((TextView) list.findViewById(R.id.brief)).getText().toString());
        // The first banner page opens match detail by id with the banner page marker; the second
        // opens a description URL instead, so an entry can target either screen.
        banner.getViewPager().getChildAt(0).performClick();
        Intent match = startedActivity(MatchDetailActivity.class);
        assertEquals("b3", match.getStringExtra("matchId"));
        assertEquals(Constant.PAGE_MAIN_BANNER, match.getIntExtra("whichPage", 0));
        banner.getViewPager().getChildAt(1).performClick();
        assertEquals("http://m.sportsapp.example/desc/tennis_open.html",
                startedActivity(MatchDescActivity.class).getStringExtra("matchDetailUrl"));

        page(MatchFragment.class).findViewById(R.id.search).performClick();
        startedActivity(SearchActivity.class);

        // Going offline shows the offline image and makes the list INVISIBLE rather than GONE.
        Host.network(false);
        assertEquals(View.VISIBLE, page(MatchFragment.class).findViewById(R.id.net_disconnect).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void alarmIconOfARowSetsAndCancelsTheReminder() throws Exception {
        open();
        final RecyclerView matches = list(MatchFragment.class);
        final RecyclerView mine = list(MyMatchFragment.class);
        Host.until(() -> row(matches, "北海巨浪") != null);
        Host.startedServices(activity);
        View row = row(matches, "北海巨浪");
        // A click on an unreminded row stores the reminder for b3, turns the icon blue and starts
        // AlarmService; the row then shows up on the my-matches tab.
        row.findViewById(R.id.alarm_layout).performClick();
        assertTrue(DatabaseManager.getInstance().getNotifyStateById("b3"));
        assertEquals(R.drawable.alarm_no_frame_blue,
                shadowOf(row.findViewById(R.id.alarm).getBackground()).getCreatedFromResId());
        assertTrue(Host.startedServices(activity).contains(AlarmService.class.getName()));
        Host.until(() -> row(mine, "北海巨浪") != null);

        // A second click undoes all of it: flag off, gray icon, and the row leaves the my-matches
        // tab.
        row.findViewById(R.id.alarm_layout).performClick();
        assertFalse(DatabaseManager.getInstance().getNotifyStateById("b3"));
        assertEquals(R.drawable.alarm_no_frame_gray,
                shadowOf(row.findViewById(R.id.alarm).getBackground()).getCreatedFromResId());
        Host.until(() -> row(mine, "北海巨浪") == null);
    }

    @Test
    public void finishedTabListsFinishedMatchesNewestFirstWithScoresOnDemand() throws Exception {
        open();
        final RecyclerView finished = list(FinishFragment.class);
        // 南城闪电 played yesterday, 周扬/林菲 two days ago, 山城火焰 300 days ago; 北海巨浪 plays tomorrow
        Host.until(() -> row(finished, "山城火焰") != null);
        // Home-team names top down; the index checks prove newest first, and the match still to
        // come must be absent.
        List<String> homes = texts(finished, R.id.home_team_name);
        assertTrue(homes.indexOf("南城闪电") < homes.indexOf("周扬/林菲"));
        assertTrue(homes.indexOf("周扬/林菲") < homes.indexOf("山城火焰"));
        assertFalse(homes.contains("北海巨浪"));
        // Scores read " - " until the eye checkbox is clicked, after which the home score 102
        // loads.
        assertEquals(" - ", ((TextView) row(finished, "南城闪电").findViewById(R.id.home_team_score)).getText());
        page(FinishFragment.class).findViewById(R.id.show_result).performClick();
        Host.until(() -> "102".equals(((TextView) row(finished, "南城闪电").findViewById(R.id.home_team_score)).getText()));
        // Destroyed before the second open so only one MainActivity is alive.
        controller.pause().stop().destroy();

        // With result visibility stored as on, a fresh activity shows scores at once and its eye
        // checkbox is checked and disabled.
        CoreModule.getInstance(activity).setResultVisible(true);
        open();
        final RecyclerView shown = list(FinishFragment.class);
        Host.until(() -> row(shown, "南城闪电") != null);
        assertEquals("102", ((TextView) row(shown, "南城闪电").findViewById(R.id.home_team_score)).getText());
        CheckBox eye = (CheckBox) page(FinishFragment.class).findViewById(R.id.show_result);
        assertTrue(eye.isChecked());
        assertFalse(eye.isEnabled());
    }

    @Test
    public void myMatchesTabListsRemindersByDayAndDeletesOnLongPress() throws Exception {
        // Reminders two and three days ahead are stored before open() so the tab lists them from
        // the start.
        remind("m2", "Lions", 2);
        remind("m3", "Bears", 3);
        open();
        final RecyclerView mine = list(MyMatchFragment.class);
        Host.until(() -> row(mine, "Bears") != null);
        List<String> days = texts(mine, R.id.section);
        // Three headers, for today and two and three days ahead; today's is shown though no
        // reminder falls on it.
        assertEquals(3, days.size());
        // The header text follows this date pattern with the default locale's day name.
        assertEquals(new SimpleDateFormat("MM月dd日 E").format(System.currentTimeMillis()), days.get(0));
        // today's group has no row: the next day's header follows at once
        assertNotNull(mine.getChildAt(1).findViewById(R.id.section));

        // A long press asks for confirmation; the positive button deletes only that reminder and
        // clears its stored flag.
        row(mine, "Lions").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> row(mine, "Lions") == null);
        assertNotNull(row(mine, "Bears"));
        assertFalse(DatabaseManager.getInstance().getNotifyStateById("m2"));

        page(MyMatchFragment.class).findViewById(R.id.setting).performClick();
        startedActivity(SettingActivity.class);
    }

    /**
     * Builds a match starting days * DAY from now, e.g. 3 days gives now + 259,200,000 ms, and
     * sets its alarm through CoreModule as the app does.
     */
    private static void remind(String id, String homeTeam, int days) {
        Match match = CoreModuleLocalTest.match(id, System.currentTimeMillis() + days * DAY);
        match.setHomeTeamName(homeTeam);
        CoreModule.getInstance(RuntimeEnvironment.getApplication()).setAlarm(RuntimeEnvironment.getApplication(), match);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void recycledRowsOfUpcomingMatchesShowNoState() throws Exception {
        open();
        final RecyclerView list = list(MatchFragment.class);
        // today's 张昊天 match has started: its row shows a state, and scrolling hands it on
        Host.until(() -> row(list, "张昊天") != null);
        assertTrue(((TextView) row(list, "张昊天").findViewById(R.id.state)).isShown());
        // Fifteen scrolls of 150 px, 2,250 px in all; after each, every row with a visible alarm
        // icon must keep its state label hidden, so a reused row from the started match cannot
        // pass its state on.
        for (int step = 0; step < 15; step++) {
            list.scrollBy(0, 150);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                View alarm = row.findViewById(R.id.alarm);
                if (alarm != null && alarm.getVisibility() == View.VISIBLE) {
                    // The home-team name is the failure message, naming the row that showed a
                    // state.
                    assertFalse(((TextView) row.findViewById(R.id.home_team_name)).getText().toString(),
                            row.findViewById(R.id.state).isShown());
                }
            }
        }
        // Finding this row proves the scrolling reached six days ahead.
        assertNotNull(row(list, "王思琪"));
    }

    @Test
    public void endOfTheListLoadsTheNextWeekAlsoAfterAReconnect() throws Exception {
        open();
        final RecyclerView list = list(MatchFragment.class);
        // 王思琪 plays in six days, 西山骑士 in ten
        Host.until(() -> row(list, "王思琪") != null);
        assertNull(row(list, "西山骑士"));
        // the list comes to rest at its end twice before the first answer: next week comes once
        Method rest = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        rest.setAccessible(true);
        rest.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        rest.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        Host.until(() -> row(list, "西山骑士") != null);
        // One more second after the row appears gives a duplicate load time to land before the
        // count.
        long answered = System.currentTimeMillis() + 1000;
        Host.until(() -> System.currentTimeMillis() > answered);
        assertEquals(1, Collections.frequency(texts(list, R.id.home_team_name), "西山骑士"));

        // Off then on again reloads only the first week, dropping the next week's rows until a
        // swipe up at the end loads it again.
        Host.network(false);
        Host.network(true);
        Host.until(() -> row(list, "西山骑士") == null);
        swipeUp(list);
        Host.until(() -> row(list, "西山骑士") != null);
    }

    @Test
    public void aFailedFirstLoadLeavesTheTabsUsableAndAPullLoadsTheWeek() throws Exception {
        // With the server down, open() must still leave no progress dialog showing.
        TestServer.stop();
        open();
        // the progress dialogs of the matches and finished tabs close on the failure
        Host.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        TestServer.start();
        pull(MatchFragment.class);
        Host.until(() -> row(list(MatchFragment.class), "北海巨浪") != null);
    }

    @Test
    public void aNetworkChangeBeforeTheTabsHaveTheirViewsChangesNothing() {
        // A bare FragmentActivity, only created, hosts the two fragments without MainActivity
        // around them.
        FragmentActivity created = Robolectric.buildActivity(FragmentActivity.class).create().get();
        created.getSupportFragmentManager().beginTransaction().add(new MatchFragment(), "match")
                .add(new FinishFragment(), "finish").commitNow();
        // The network broadcast must pass without error while the finish fragment still has no
        // view.
        Host.network(false);
        assertNull(created.getSupportFragmentManager().findFragmentByTag("finish").getView());
    }

    @Test
    public void reminderSetAndCancelledBeforeAPullStaysOffTheServer() throws Exception {
        // bob has no reminders on the server; a reminder set and then cancelled before any sync
        // must leave nothing to upload.
        UserModule.getInstance().login("bob", "token-bob");
        open();
        final RecyclerView matches = list(MatchFragment.class);
        Host.until(() -> row(matches, "北海巨浪") != null);
        View alarm = row(matches, "北海巨浪").findViewById(R.id.alarm_layout);
        alarm.performClick();
        alarm.performClick();
        pull(MyMatchFragment.class);
        assertEquals("[]", serverReminders("bob"));
        assertNull(row(list(MyMatchFragment.class), "北海巨浪"));
    }

    @Test
    public void reminderSetBeforeARestartIsUploadedAndADownloadedOneCancelled() throws Exception {
        // alice's server list holds b3 and d2; w2 was set in an earlier run of the app, unsynced
        UserModule.getInstance().login("alice", "token-alice");
        // Stored with a home name that the start-up load replaces with the server's, which is how
        // the test knows the load ran.
        remind("w2", "旧名", 3);
        open();
        Host.until(() -> "云岭飞燕".equals(DatabaseManager.getInstance().getDBMatchById("w2").getHomeTeamName()));
        pull(MyMatchFragment.class);
        // After the pull, the locally set w2 joins the two the server already held.
        assertEquals("[b3, d2, w2]", serverReminders("alice"));

        final RecyclerView mine = list(MyMatchFragment.class);
        Host.until(() -> row(mine, "何帆/吴悦") != null);
        // Deleting this row and pulling removes d2 from the server as well.
        row(mine, "何帆/吴悦").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> row(mine, "何帆/吴悦") == null);
        pull(MyMatchFragment.class);
        assertEquals("[b3, w2]", serverReminders("alice"));
    }
}
