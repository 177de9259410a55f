/*
 * Checks, under Robolectric, how SectionAdapter splits days of matches into sections for each page
 * type, and how MatchListAdapter and MatchDetailAdapter bind the same fixtures. The day helper
 * builds MatchGroupByDate fixtures relative to the current time. The header and label helpers
 * create a header holder with view type -2 and read its text and colour. Each test passes a list
 * of days through setData before it checks the counts of sections, rows and view types. Every
 * holder is inflated into the one shared FrameLayout, and Singletons is reset after each test.
 */
package com.jalvatec.easysport.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.obj.Advert;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.core.obj.MatchGroupByDate;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.Singletons;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {
    /**
     * Milliseconds in one day, used to move fixtures by whole days from the current instant.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Parent handed to every onCreateViewHolder and createViewHolder call so the layouts can
     * inflate; label also uses its context to resolve colour resources.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /**
     * Builds one day that lies offset days from now and holds the given number of NOT_BEGIN
     * matches, each starting at the day's own timestamp. A negative count leaves the match list
     * null rather than empty, so day(0, -1) gives a group whose getMatchList() is null.
     */
    private static MatchGroupByDate day(int offset, int matches) {
        MatchGroupByDate group = new MatchGroupByDate();
        group.setDate(System.currentTimeMillis() + offset * DAY);
        List<Match> list = new ArrayList<>();
        for (int i = 0; i < matches; i++) {
            Match match = new Match();
            match.setStartTime(group.getDate());
            match.setMatchState(Match.NOT_BEGIN);
            list.add(match);
        }
        group.setMatchList(matches < 0 ? null : list);
        return group;
    }

    /**
     * View type -2 makes the adapter create a header holder, which is then bound to the given
     * section.
     */
    private SectionAdapter.ViewHolder header(SectionAdapter adapter, int section) {
        SectionAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, -2);
        adapter.onBindHeaderViewHolder(holder, section);
        return holder;
    }

    /** The header's relative label, or its date when it has none; checks its colour. */
    private String label(SectionAdapter adapter, int section, int color) {
        SectionAdapter.ViewHolder holder = header(adapter, section);
        assertEquals(ContextCompat.getColor(parent.getContext(), color), holder.section.getCurrentTextColor());
        String text = holder.section.getText().toString();
        // A relative label is cut from its opening parenthesis onward, so only the bracketed
        // suffix is compared. A plain date has no parenthesis and is returned whole.
        return text.contains("(") ? text.substring(text.indexOf('(')) : text;
    }

    @Test
    public void mainPageHasTheBannerSectionEmptyDayRowsAndRelativeLabels() {
        SectionAdapter adapter = new SectionAdapter(Constant.IS_MAIN_MATCH);
        // Even before any data is set, the main page reports two sections and two items.
        assertEquals(2, adapter.getSectionCount());
        assertEquals(2, adapter.getItemCount());

        adapter.setData(Arrays.asList(day(0, 0), day(1, 2), day(2, 1), day(3, 1), day(7, 1), day(8, 1)));
        // Six days plus the leading banner section make seven sections. Section 0 holds the banner
        // row, and today's empty day still gets one placeholder row.
        assertEquals(7, adapter.getSectionCount());
        assertEquals(1, adapter.getItemCount(0));
        assertEquals(1, adapter.getItemCount(1));
        assertEquals(2, adapter.getItemCount(2));
        // Seven headers plus rows of 1 (banner), 1 (today's placeholder), 2, 1, 1, 1 and 1 give 15
        // flat positions.
        assertEquals(7 + 1 + 1 + 2 + 1 + 1 + 1 + 1, adapter.getItemCount());
        // The flat positions run header 0, banner, header 1, placeholder, so position 1 has the
        // banner type 0 and position 3 the empty-day type -1.
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(-1, adapter.getItemViewType(3));

        // The banner section's header text is hidden.
        assertEquals(View.GONE, header(adapter, 0).section.getVisibility());
        // Only today's label is blue. Tomorrow, the day after, and days up to seven ahead get
        // relative labels in gray, while eight days ahead falls back to the formatted date.
        assertEquals("(今天)", label(adapter, 1, R.color.color_0cb4ef_blue));
        assertEquals("(明天)", label(adapter, 2, R.color.color_bfbfbf_gray));
        assertEquals("(后天)", label(adapter, 3, R.color.color_bfbfbf_gray));
        assertEquals("(3天后)", label(adapter, 4, R.color.color_bfbfbf_gray));
        assertEquals("(7天后)", label(adapter, 5, R.color.color_bfbfbf_gray));
        assertEquals(new SimpleDateFormat("MM月dd日 E").format(System.currentTimeMillis() + 8 * DAY),
                label(adapter, 6, R.color.color_bfbfbf_gray));

        // A holder of type -1 bound to section 1, row 0 (today's empty day) shows the no-match
        // view and keeps the match layout INVISIBLE, so its space stays in place.
        SectionAdapter.ViewHolder empty = adapter.onCreateViewHolder(parent, -1);
        adapter.onBindViewHolder(empty, 1, 0, 0);
        assertEquals(View.VISIBLE, empty.noMatch.getVisibility());
        assertEquals(View.INVISIBLE, empty.matchLayout.getVisibility());

        // no adverts: an empty banner
        SectionAdapter.ViewHolder banner = adapter.onCreateViewHolder(parent, 0);
        // An empty advert list leaves the banner's brief text empty.
        adapter.initViewBanner(banner, Collections.<Advert>emptyList());
        assertEquals("", banner.brief.getText().toString());

        // the date-list adapter labels a day the same way
        MatchListAdapter dates = new MatchListAdapter(Constant.IS_MAIN_MATCH);
        dates.setData(Arrays.asList(day(0, 1), day(3, 1)), false);
        // The holder of type 1 bound at position 2 is expected to carry the day three days ahead,
        // so its date text ends with the same relative label that section 4 showed above.
        MatchListAdapter.ViewHolder third = dates.createViewHolder(parent, 1);
        dates.onBindViewHolder(third, 2);
        assertTrue(third.dateTextView.getText().toString().endsWith(" (3天后)"));
    }

    @Test
    public void detailRowsRebindFromThePlaceholderAndFromOtherStates() {
        // Before setData is called, a detail row binds to the no-match placeholder.
        MatchDetailAdapter adapter = new MatchDetailAdapter(Constant.IS_MAIN_MATCH);
        MatchDetailAdapter.ViewHolder row = adapter.createViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.noMatch.getVisibility());

        List<Match> match = day(0, 1).getMatchList();
        adapter.setData(match, false);
        // The state is changed after setData and on a row that is already bound, so each following
        // bind must undo the visibilities the previous state left behind.
        match.get(0).setMatchState(Match.BEGINNING);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.matchLayout.getVisibility());
        assertEquals(View.INVISIBLE, row.noMatch.getVisibility());
        assertEquals(View.VISIBLE, row.state.getVisibility());

        match.get(0).setMatchState(Match.FINISH);
        adapter.onBindViewHolder(row, 0);
        // A finished match hides the state view and shows the eye checkbox.
        assertEquals(View.INVISIBLE, row.state.getVisibility());
        assertEquals(View.VISIBLE, row.eyeCheckBox.getVisibility());

        match.get(0).setMatchState(Match.NOT_BEGIN);
        adapter.onBindViewHolder(row, 0);
        // Once the match is back to not started, the eye layout is hidden again, although the
        // previous bind had shown it.
        assertEquals(View.INVISIBLE, row.eyeLayout.getVisibility());
    }

    @Test
    public void otherPagesCountOnlyTheirDaysAndLabelThemWithTheDate() {
        // None of these page types has a banner section, so a fresh adapter has zero sections.
        for (int page : new int[]{Constant.IS_MY_MATCH, Constant.IS_SEARCH_MATCH, Constant.IS_FINISH_MATCH}) {
            SectionAdapter adapter = new SectionAdapter(page);
            assertEquals(0, adapter.getSectionCount());
            // day(0, -1) gives today a null match list: it still counts as a section, but it has
            // no rows.
            adapter.setData(Arrays.asList(day(0, -1), day(1, 2)));
            assertEquals(2, adapter.getSectionCount());
            assertEquals(0, adapter.getItemCount(0));
            assertEquals(2, adapter.getItemCount(1));
            // an empty day shows no header unless the page asks for it
            assertEquals(1 + 2, adapter.getItemCount());
            // Without relative labels, a day's header is its formatted date in gray, with no
            // bracketed suffix.
            adapter.setData(Collections.singletonList(day(1, 1)));
            assertEquals(new SimpleDateFormat("MM月dd日 E").format(System.currentTimeMillis() + DAY),
                    label(adapter, 0, R.color.color_bfbfbf_gray));
        }
    }
}
