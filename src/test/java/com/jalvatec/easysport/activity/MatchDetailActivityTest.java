/*
 * Opens MatchDetailActivity in its two entry modes: with a whole Match in the intent, as from a
 * list row, and with only a match id, as from the banner, where the activity fetches the match
 * from TestServer. The row test checks the header texts for each match state, that only a match
 * not yet begun can take a reminder, the reminder checkbox itself, and the link to the description
 * page.
 */
package com.jalvatec.easysport.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.database.DatabaseManager;
import com.jalvatec.easysport.Host;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.Singletons;
import com.jalvatec.easysport.TestServer;
import com.jalvatec.easysport.alarm_service.AlarmService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailActivityTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /**
     * The server id is "m" plus the state, so each state gets its own id; the reminder checks
     * below read m1 for the NOT_BEGIN match.
     */
    private static Match match(int state, long startTime) {
        Match match = new Match();
        match.setServerId("m" + state);
        match.setHomeTeamName("Lions");
        match.setVisitingTeamName("Tigers");
        match.setHomeTeamScore("2");
        match.setVisitingTeamScore("1");
        match.setMatchState(state);
        match.setStartTime(startTime);
        match.setTournamentName("Cup");
        match.setTournamentDescUrl("http://m.sportsapp.example/cup.html");
        return match;
    }

    private static MatchDetailActivity open(Match match) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class)
                .putExtra("match", match).putExtra("whichPage", Constant.PAGE_MAIN_LIST);
        return Robolectric.buildActivity(MatchDetailActivity.class, intent).setup().get();
    }

    private static String text(MatchDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fromRowShowsStateSetsReminderAndOpensDescription() {
        long now = System.currentTimeMillis();
        // Each entry holds a state, a start time, the expected centre text and the expected line
        // under the tournament: three days ahead gives a countdown of 3, started an hour ago (DAY
        // / 24) reads as in progress, and finished a day ago puts the score 2 : 1 in place of VS.
        Object[][] states = {
                {Match.NOT_BEGIN, now + 3 * DAY, "VS", "距开赛还有3天"},
                {Match.BEGINNING, now - DAY / 24, "VS", "比赛中"},
                {Match.FINISH, now - DAY, "2 : 1", "已完赛"}};
        for (Object[] state : states) {
            Match match = match((Integer) state[0], (Long) state[1]);
            MatchDetailActivity activity = open(match);
            assertEquals("Lions", text(activity, R.id.home_team_name));
            assertEquals("Tigers", text(activity, R.id.visiting_team_name));
            assertEquals(state[2], text(activity, R.id.match_state));
            assertEquals(state[3], text(activity, R.id.tournament_desc));
            // The time line uses the default locale's day name.
            assertEquals(new SimpleDateFormat("yyyy年MM月dd日 E HH:mm").format(match.getStartTime()),
                    text(activity, R.id.time));
            // The alarm checkbox is enabled only for the match that has not begun.
            assertEquals(match.getMatchState() == Match.NOT_BEGIN, activity.findViewById(R.id.alarm).isEnabled());
        }

        MatchDetailActivity activity = open(match(Match.NOT_BEGIN, now + 3 * DAY));
        CheckBox alarm = (CheckBox) activity.findViewById(R.id.alarm);
        // The first click stores the reminder for m1, changes the label and starts AlarmService;
        // the second click clears the flag and restores the label.
        alarm.performClick();
        assertTrue(DatabaseManager.getInstance().getNotifyStateById("m1"));
        assertEquals("已设置", text(activity, R.id.alarm_state));
        assertTrue(Host.startedServices(activity).contains(AlarmService.class.getName()));
        alarm.performClick();
        assertFalse(DatabaseManager.getInstance().getNotifyStateById("m1"));
        assertEquals("提醒我", text(activity, R.id.alarm_state));

        // A tap on the detail block opens the description screen with the tournament's URL.
        activity.findViewById(R.id.match_detail_layout).performClick();
        Intent desc = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDescActivity.class.getName(), desc.getComponent().getClassName());
        assertEquals("http://m.sportsapp.example/cup.html", desc.getStringExtra("matchDetailUrl"));
    }

    @Test
    public void fromBannerFetchesTheMatchById() throws Exception {
        // Only this test needs the server, since the match must be fetched by its id.
        TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class)
                .putExtra("matchId", "b3").putExtra("whichPage", Constant.PAGE_MAIN_BANNER);
        final MatchDetailActivity activity = Robolectric.buildActivity(MatchDetailActivity.class, intent).setup().get();
        Host.until(() -> "北海巨浪".equals(text(activity, R.id.home_team_name)));
        assertEquals("东湖猎豹", text(activity, R.id.visiting_team_name));
        // b3 starts one day ahead, so the countdown reads 1.
        assertEquals("距开赛还有1天", text(activity, R.id.tournament_desc));
    }
}
