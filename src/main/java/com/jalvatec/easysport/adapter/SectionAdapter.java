/*
 * Feeds a sectioned RecyclerView with matches grouped by date, and the page value given to the
 * constructor picks how sections, rows and clicks behave. On the main-match page a banner section
 * comes first, so every date section reads list entry section - 1; other pages read entry section
 * directly. The library asks for counts and view types, then creates holders (capturing the
 * Context every later call uses) and binds headers and items. Item binds end in setupMatchState,
 * which fills one row from a Match and wires its alarm, score-toggle and click handlers, some of
 * which call the core module, post EventBus messages and start AlarmService. setData, showResult
 * and hideResult only store state; none of them refreshes the list.
 */
package com.jalvatec.easysport.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.flyco.pageindicator.anim.select.ZoomInEnter;
import com.flyco.pageindicator.indicator.FlycoPageIndicaor;
import com.velnozo.ln.Ln;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.listener.Listeners;
import com.jalvatec.business.core.obj.Advert;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.business.core.obj.MatchGroupByDate;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.activity.MatchDescActivity;
import com.jalvatec.easysport.activity.MatchDetailActivity;
import com.jalvatec.easysport.alarm_service.AlarmService;
import com.jalvatec.easysport.util.RefreshMyMatchMessage;
import com.jalvatec.easysport.util.SimpleImageBanner;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SectionAdapter extends SectionedRecyclerViewAdapter<SectionAdapter.ViewHolder> {

    /**
     * The banner row's type; the sections' own types are VIEW_TYPE_HEADER (-2) and VIEW_TYPE_ITEM
     * (-1).
     */
    private static final int VIEW_TYPE_BANNER = 0x00;

    /**
     * Scratch slot overwritten by every item bind; click handlers re-read the list with their
     * captured section and position instead, because by click time this holds whichever row was
     * bound last.
     */
    private Match mMatch;
    /**
     * Null until the first onCreateViewHolder call, which takes it from the parent view; every
     * dialog, toast, intent and analytics call here depends on it.
     */
    private Context mContext;
    private List<MatchGroupByDate> mMatchList;
    /**
     * Header date: two-digit month and day plus the weekday name, in the default locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM月dd日 E");
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Set by showResult and hideResult and read only when a finished match is bound, so rows
     * already on screen change only after they are bound again.
     */
    private boolean mIsShowResult;
    /**
     * Compared against the Constant page values in every switch below; it never changes after
     * construction.
     */
    private int mWhichPage;
    public SectionAdapter(int whichPage) {
        mWhichPage = whichPage;
    }
    /**
     * Stores the list reference only and does not notify, so the caller must refresh the adapter
     * after calling it.
     */
    public void setData(List<MatchGroupByDate> matchList) {
        this.mMatchList = matchList;
    }

    @Override
    public int getSectionCount() {

        // Main page: one banner section plus one section per day, so 3 days give 4 sections and a
        // null list still gives 2 (banner plus one section with 0 items). Other pages: one per
        // day, or 0 when null.
        int count;
        switch (mWhichPage) {
        case Constant.IS_MAIN_MATCH:
            count = mMatchList == null ? 2 : mMatchList.size() + 1;
            break;
        default:
            count = mMatchList == null ? 0 : mMatchList.size();
            break;
        }
        return count;
    }

    @Override
    public int getItemCount(int section) {
        Ln.d("SectionAdapter:getItemCount:section:" +section);
        // Main page section 0 is the single banner row; later sections read day section - 1. For
        // days holding 0, 3 and 2 matches the sections count 1, 1, 1, 3, 2.
        int itemCount = 0;

        switch (mWhichPage) {
        case Constant.IS_MAIN_MATCH:
            if (section == 0) {
                itemCount = 1;
            } else if (mMatchList == null) {
                itemCount = 0;
            } else if (mMatchList.get(section - 1).getMatchList().size() == 0) {
                // an empty day still shows one "no match" row
                itemCount = 1;
            } else {
                itemCount = mMatchList.get(section - 1).getMatchList().size();
            }

            break;
        default:
            // Other pages have no placeholder row, so an empty or null match list simply gives a
            // section with no items.
            itemCount = mMatchList == null || mMatchList.get(section).getMatchList() == null ? 0 : mMatchList
                    .get(section).getMatchList().size();
            break;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        Ln.d("SectionAdapter:getItemViewType: "  + ",section:"+section+" ,relativePosition:"+relativePosition+" ,absolutePosition:"+absolutePosition);
        // Starts as the banner type so that only the main page's section 0 keeps it; every other
        // row takes the library's type.
        int result = VIEW_TYPE_BANNER;
        switch (mWhichPage) {
        case Constant.IS_MAIN_MATCH:
            // On page 2, section 0 returns VIEW_TYPE_BANNER, which onCreateViewHolder inflates as
            // the banner.
            if (section == 0) {
                Ln.d("SectionAdapter:getItemViewType:VIEW_TYPE_BANNER:" +absolutePosition);
            } else {
                Ln.d("SectionAdapter:getItemViewType:absolutePosition:"+absolutePosition);
                result = super.getItemViewType(section, relativePosition, absolutePosition);
            }
            break;
        default:
            result = super.getItemViewType(section, relativePosition, absolutePosition);
            break;
        }

        return result;
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder viewHolder, int section) {
        Ln.d("SectionAdapter:onBindHeaderViewHolder: ,whichPage:" +mWhichPage+" ,section:" + section+" ,getItemViewType:"+viewHolder.getItemViewType());

        // With no data the header is not touched, so it keeps its inflated or last-bound text.
        if (mMatchList != null) {
            switch (mWhichPage) {
            case Constant.IS_MAIN_MATCH:
                setupMainMatchPageSection(viewHolder, section, mMatchList);
                break;
            default:
                setupOtherPageSection(viewHolder, section, mMatchList);
                break;
            }
        }
    }

    private void setupOtherPageSection(ViewHolder viewHolder, int section, List<MatchGroupByDate> matchList) {
        // Other pages have no banner section, so the header index is the list index, and the date
        // is always shown in gray.
        viewHolder.section.setText(mDateFormat.format(matchList.get(section).getDate()));
        viewHolder.section.setTextColor(mContext.getResources().getColor(R.color.color_bfbfbf_gray));
    }

    private void setupMainMatchPageSection(ViewHolder viewHolder, int section, List<MatchGroupByDate> matchList) {
        // Section 0 belongs to the banner; hiding its header with GONE keeps the banner at the
        // very top without an empty header gap.
        if (section == 0) {
            viewHolder.section.setVisibility(View.GONE);
        } else {
            viewHolder.section.setVisibility(View.VISIBLE);

            // Days in the past (negative interval) or more than a week ahead show the bare date;
            // for example an interval of -1 or 8 gets no suffix, while 0 to 7 get a relative
            // label.
            if (matchList.get(section - 1).getIntervalDays() < 0 || matchList.get(section - 1).getIntervalDays() > 7) {
                viewHolder.section.setText(mDateFormat.format(matchList.get(section - 1).getDate()));
                viewHolder.section.setTextColor(mContext.getResources().getColor(R.color.color_bfbfbf_gray));
            } else {
                switch (matchList.get(section - 1).getIntervalDays()) {
                case 0:
                    // Interval 0 adds "today", 1 adds "tomorrow" and 2 adds "the day after
                    // tomorrow".
                    viewHolder.section.setText(mDateFormat.format(matchList.get(section - 1).getDate()) + " (今天)");
                    viewHolder.section.setTextColor(mContext.getResources().getColor(R.color.color_0cb4ef_blue));
                    break;
                case 1:
                    viewHolder.section.setText(mDateFormat.format(matchList.get(section - 1).getDate()) + " (明天)");
                    viewHolder.section.setTextColor(mContext.getResources().getColor(R.color.color_bfbfbf_gray));
                    break;
                case 2:
                    viewHolder.section.setText(mDateFormat.format(matchList.get(section - 1).getDate()) + " (后天)");
                    viewHolder.section.setTextColor(mContext.getResources().getColor(R.color.color_bfbfbf_gray));
                    break;
                // intervalDays 3 shows (3天后), and 7 shows (7天后). Only today is blue.
                default:
                    viewHolder.section.setText(mDateFormat.format(matchList.get(section - 1).getDate()) + " ("
                            + matchList.get(section - 1).getIntervalDays() + "天后)");
                    viewHolder.section.setTextColor(mContext.getResources().getColor(R.color.color_bfbfbf_gray));
                    break;
                }
            }
        }

    }

    private void setupMainMatchPageItem(ViewHolder viewHolder, final int section, final int position) {
        // The banner holder is recognised by its view type, not by section, because only the
        // banner layout is created with that type.
        if (viewHolder.getItemViewType() == VIEW_TYPE_BANNER) {
            initBanner(viewHolder);
        } else if (mMatchList != null) {
            // An empty day's placeholder row: INVISIBLE rather than GONE keeps the row at the
            // match layout's height, and the row is made unclickable because there is no match to
            // open.
            if (mMatchList.get(section - 1).getMatchList().size() == 0) {
                viewHolder.matchLayout.setVisibility(View.INVISIBLE);
                viewHolder.noMatch.setVisibility(View.VISIBLE);
                viewHolder.itemView.setClickable(false);
            } else {
                viewHolder.matchLayout.setVisibility(View.VISIBLE);
                viewHolder.noMatch.setVisibility(View.INVISIBLE);
                viewHolder.itemView.setClickable(true);
                // position is safe here because getItemCount returns the match count for non-empty
                // days.
                mMatch = mMatchList.get(section - 1).getMatchList().get(position);
                setupMatchState(viewHolder, mMatch, Constant.IS_MAIN_MATCH);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext,MatchDetailActivity.class);
                        // The match is read from the list at click time with the section and
                        // position captured at bind, not from mMatch.
                        intent.putExtra("match", mMatchList.get(section - 1).getMatchList().get(position));
                        intent.putExtra("whichPage",Constant.PAGE_MAIN_LIST);
                        mContext.startActivity(intent);
                    }
                });

            }
        }
    }

    /**
     * Used for every page except 2 and 3. Passing IS_MY_MATCH below shows the eye toggle for
     * finished matches.
     */
    private void setupOtherPageItem(ViewHolder viewHolder, final int section, final int position) {
        // Here the section index is the list index and there is no empty-day placeholder, so
        // position always points at a real match.
        mMatch = mMatchList.get(section).getMatchList().get(position);
        setupMatchState(viewHolder, mMatch, Constant.IS_MY_MATCH);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,MatchDetailActivity.class);
                intent.putExtra("match", mMatchList.get(section).getMatchList().get(position));
                intent.putExtra("whichPage",Constant.PAGE_MAIN_LIST);
                mContext.startActivity(intent);
            }
        });
    }

    private void setupMyMatchPageItem(ViewHolder viewHolder, final int section, final int position) {
        // Same binding and click as the other pages, plus a long press that offers to remove the
        // match.
        mMatch = mMatchList.get(section).getMatchList().get(position);
        setupMatchState(viewHolder, mMatch, Constant.IS_MY_MATCH);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,MatchDetailActivity.class);
                intent.putExtra("match", mMatchList.get(section).getMatchList().get(position));
                intent.putExtra("whichPage",Constant.PAGE_MAIN_LIST);
                mContext.startActivity(intent);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Captured before the dialog opens, so confirming acts on the match that was
                // pressed.
                final Match pressed = mMatchList.get(section).getMatchList().get(position);
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要删除这个比赛吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Confirm cancels the match's alarm by server id, posts a refresh
                                // message and the match itself on the EventBus, then starts
                                // AlarmService again.
                                CoreModule.getInstance(mContext).cancelAlarm(mContext, pressed.getServerId());
                                EventBus.getDefault().post(new RefreshMyMatchMessage());
                                EventBus.getDefault().post(pressed);
                                mContext.startService(new Intent(mContext, AlarmService.class));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Cancelling rebinds every row.
                                notifyDataSetChanged();
                            }
                        }).show();

                // Returning true consumes the long press, so the normal click does not also open
                // the detail page.
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int section, int position, int absolutePosition) {
        Ln.d("SectionAdapter:onBindViewHolder: " + ",section:"+section+" ,relativePosition:"+position+" ,absolutePosition:"+absolutePosition+" ,getItemViewType:"+viewHolder.getItemViewType());
        // Banner and match rows both come here; headers go to onBindHeaderViewHolder instead.
        switch (mWhichPage) {
        case Constant.IS_MAIN_MATCH:
            setupMainMatchPageItem(viewHolder, section, position);
            break;
        case Constant.IS_MY_MATCH:
            setupMyMatchPageItem(viewHolder, section, position);
            break;
        default:
            setupOtherPageItem(viewHolder, section, position);
            break;
        }
    }

    /**
     * Holders are recycled, so each state branch sets the visibility of every view it shows or
     * hides. A match state outside the three cases leaves the views as the last bind set them.
     */
    private void setupMatchState(final ViewHolder holder, final Match match, final int whichPage) {
        ImageLoader.getInstance().displayImage(match.getHomeTeamLogo(), holder.homeTeamLogoImageView);
        ImageLoader.getInstance().displayImage(match.getVisitingTeamLogo(), holder.visitingTeamLogoImageView);
        ImageLoader.getInstance().displayImage(match.getSportIconUrl(), holder.tournamentLogoImageView);
        holder.tournamentNameTextView.setText(match.getTournamentBriefName());
        holder.homeTeamNameTextView.setText(match.getHomeTeamName());
        holder.visitingTeamNameTextView.setText(match.getVisitingTeamName());
        // Only female and mixed matches show a gender label; any other value hides it with
        // INVISIBLE, so the label's space stays.
        switch (match.getGender()) {
        case Match.FEMALE:
            holder.gender.setVisibility(View.VISIBLE);
            holder.gender.setText("女子");
            break;
        case Match.MIX:
            holder.gender.setVisibility(View.VISIBLE);
            holder.gender.setText("混合");
            break;
        default:
            holder.gender.setVisibility(View.INVISIBLE);
            break;
        }
        switch (match.getMatchState()) {
        case Match.NOT_BEGIN:
            holder.timeTextView.setText(mTimeFormat.format(match.getStartTime()));
            holder.homeTeamScore.setVisibility(View.GONE);
            holder.visitingTeamScore.setVisibility(View.GONE);

            // 未开始时才有提醒
            holder.alarmCheckBox.setVisibility(View.VISIBLE);
            // The alarm icon shows the match's notify flag: blue when on, gray when off.
            if (match.isNotify()) {
                holder.alarmCheckBox.setBackgroundResource(R.drawable.alarm_no_frame_blue);
            } else {
                holder.alarmCheckBox.setBackgroundResource(R.drawable.alarm_no_frame_gray);
            }
            holder.eyeLayout.setVisibility(View.INVISIBLE);
            holder.alarmLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every tap posts a refresh message first, whichever way the alarm is toggled.
                    EventBus.getDefault().post(new RefreshMyMatchMessage());
                    if (!match.isNotify()) {
                        holder.alarmCheckBox.setBackgroundResource(R.drawable.alarm_no_frame_blue);
                        CoreModule.getInstance(mContext).setAlarm(mContext, match);
                        match.setNotify(true);
                        customToast(mContext, "比赛提醒 (" + match.getHomeTeamName() + "vs" + match.getVisitingTeamName()
                                + ") 已设置",12);
                        match.setNotify(true);
                        mContext.startService(new Intent(mContext, AlarmService.class));
                    } else {
                        // The flag and icon are cleared before any page-specific step, so the icon
                        // is already gray while the confirm dialog on the my-match page is open.
                        // On any page other than the three below, only the flag and icon change.
                        match.setNotify(false);
                        holder.alarmCheckBox.setBackgroundResource(R.drawable.alarm_no_frame_gray);

                        switch (mWhichPage) {
                        case Constant.IS_MAIN_MATCH:
                            customToast(mContext,"比赛提醒 (" + match.getHomeTeamName() + "vs" + match.getVisitingTeamName()
                                    + ") 已取消",12);
                            CoreModule.getInstance(mContext).cancelAlarm(mContext, match.getServerId());
                            break;
                        case Constant.IS_MY_MATCH:
                            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("本场比赛将不再为您提醒")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            EventBus.getDefault().post(match);
                                            // The match is posted on the EventBus even without a
                                            // server id, but the alarm is cancelled and the
                                            // service restarted only when there is one.
                                            if (match.getServerId()!=null) {
                                                EventBus.getDefault().post(new RefreshMyMatchMessage());
                                                CoreModule.getInstance(mContext).cancelAlarm(mContext, match.getServerId());
                                                mContext.startService(new Intent(mContext, AlarmService.class));
                                            }
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                            break;
                        case Constant.IS_SEARCH_MATCH:
                            customToast(mContext, "比赛提醒 (" + match.getHomeTeamName() + "vs" + match.getVisitingTeamName()
                                    + ") 已取消",12);
                            CoreModule.getInstance(mContext).cancelAlarm(mContext, match.getServerId());
                            mContext.startService(new Intent(mContext, AlarmService.class));
                            break;
                        }
                    }
                }
            });
            break;
        case Match.BEGINNING:
            holder.homeTeamScore.setVisibility(View.VISIBLE);
            holder.visitingTeamScore.setVisibility(View.VISIBLE);
            // While a match is in play the scores are dashes and the eye toggle is hidden, so no
            // result is shown.
            holder.timeTextView.setText(":");
            holder.homeTeamScore.setText(" - ");
            holder.visitingTeamScore.setText(" - ");
            holder.eyeLayout.setVisibility(View.VISIBLE);
            holder.eyeCheckBox.setVisibility(View.GONE);
            holder.state.setText("比赛中");
            holder.state.setVisibility(View.VISIBLE);
            holder.alarmCheckBox.setVisibility(View.INVISIBLE);
            break;
        case Match.FINISH:
            holder.eyeLayout.setVisibility(View.VISIBLE);
            holder.alarmCheckBox.setVisibility(View.INVISIBLE);
            holder.homeTeamScore.setVisibility(View.VISIBLE);
            holder.visitingTeamScore.setVisibility(View.VISIBLE);
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setText("完赛");

            if (whichPage == Constant.IS_MAIN_MATCH) {
                holder.eyeCheckBox.setVisibility(View.GONE);
                holder.eyeLayout.setClickable(false);
            } else {
                holder.eyeLayout.setClickable(true);
                holder.eyeCheckBox.setVisibility(View.VISIBLE);
            }



            // 初始化比赛结果
            if (CoreModule.getInstance(mContext).isResultVisible() || mIsShowResult) {
                holder.eyeCheckBox.setChecked(true);
                if (match.getHomeTeamScore() != null && match.getVisitingTeamScore() != null ) {
                    holder.timeTextView.setText(":");
                    holder.homeTeamScore.setText(match.getHomeTeamScore() + "");
                    holder.visitingTeamScore.setText(match.getVisitingTeamScore() + "");
                } else {
                    holder.timeTextView.setText(":");
                    holder.homeTeamScore.setText(" - ");
                    holder.visitingTeamScore.setText(" - ");
                }
            } else {
                holder.eyeCheckBox.setChecked(false);
                holder.timeTextView.setText(":");
                holder.homeTeamScore.setText(" - ");
                holder.visitingTeamScore.setText(" - ");
            }

            // Tapping the area flips the checkbox and logs an analytics event; the score text is
            // then changed by the checkbox listener.
            holder.eyeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Ln.d("MatchDetailAdapter:eye_layout");
                    if (holder.eyeCheckBox.isChecked()) {
                        holder.eyeCheckBox.setChecked(false);
                        MobclickAgent.onEvent(mContext,"close_score_on_item");
                    } else {
                        MobclickAgent.onEvent(mContext,"open_score_on_item");
                        holder.eyeCheckBox.setChecked(true);
                    }
                }
            });
            // Setting the listener made the area clickable again: page 2 keeps the toggle off.
            holder.eyeLayout.setClickable(whichPage != Constant.IS_MAIN_MATCH);

            // Checked shows the real scores when both exist, otherwise dashes; unchecked always
            // shows dashes.
            holder.eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (match.getHomeTeamScore() != null && match.getVisitingTeamScore() != null ) {
                            holder.timeTextView.setText(":");
                            holder.homeTeamScore.setText(match.getHomeTeamScore() + "");
                            holder.visitingTeamScore.setText(match.getVisitingTeamScore() + "");
                        } else {
                            holder.timeTextView.setText(":");
                            holder.homeTeamScore.setText(" - ");
                            holder.visitingTeamScore.setText(" - ");
                        }
                    } else {
                        holder.timeTextView.setText(":");
                        holder.homeTeamScore.setText(" - ");
                        holder.visitingTeamScore.setText(" - ");
                    }
                }
            });
            break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Ln.d("SectionAdapter:onCreateViewHolder:viewType:"+viewType);
        ViewHolder holder = null;
        // The Context is captured here, before any bind, so every later call has it.
        mContext = parent.getContext();
        switch (mWhichPage) {
        case Constant.IS_MAIN_MATCH:
            // Only the section header, the match item and, on page 2, the banner get a holder. Any
            // other type returns null.
            if (viewType == VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_layout, parent, false);
                holder = new ViewHolder(view, viewType);
            } else if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_detail, parent, false);
                holder = new ViewHolder(view, viewType);
            }else if (viewType == VIEW_TYPE_BANNER){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_header, parent, false);
                holder = new ViewHolder(view, viewType);
            }
            break;

        default:
            // Other pages never get the banner type from getItemViewType, so only header and item
            // layouts are needed here.
            if (viewType == VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_layout, parent, false);
                holder = new ViewHolder(view, viewType);
            } else if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_detail, parent, false);
                holder = new ViewHolder(view, viewType);
            }
            break;
        }

        return holder;
    }

    /**
     * Also logs an analytics event, which needs mContext to be set.
     */
    public void showResult() {
        mIsShowResult = true;
        MobclickAgent.onEvent(mContext,"open_score_on_finish_page");
    }

    public void hideResult() {
        mIsShowResult = false;
        MobclickAgent.onEvent(mContext,"close_score_on_finish_page");
    }

    /**
     * One holder class serves the header, match and banner layouts. findViewById returns null for
     * ids a layout lacks, so each holder has only its own layout's fields set, and bind code
     * touches only those.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView homeTeamLogoImageView;
        TextView homeTeamNameTextView;
        CircleImageView visitingTeamLogoImageView;
        TextView visitingTeamNameTextView;
        ImageView tournamentLogoImageView;
        TextView tournamentNameTextView;
        TextView gender;
        TextView timeTextView;
        TextView homeTeamScore;
        TextView visitingTeamScore;
        TextView state;
        ImageView alarmCheckBox;
        TextView noMatch;
        RelativeLayout matchLayout;
        TextView section;
        TextView brief;

        LinearLayout eyeLayout;
        CheckBox eyeCheckBox;
        FrameLayout alarmLayout;

        SimpleImageBanner banner;
        FlycoPageIndicaor indicator;
        /**
         * Kept on the holder so a later banner bind can remove it before adding a new one.
         */
        ViewPager.OnPageChangeListener briefListener;
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            Ln.d("SectionAdapter:viewHolder : "+getItemViewType()+" viewType : "+viewType);
            banner = (SimpleImageBanner) itemView.findViewById(R.id.banner);
            indicator = (FlycoPageIndicaor) itemView.findViewById(R.id.indicator_circle_anim);
            brief = (TextView) itemView.findViewById(R.id.brief);
            section = (TextView) itemView.findViewById(R.id.section);
            eyeLayout = (LinearLayout) itemView.findViewById(R.id.eye_layout);
            eyeCheckBox = (CheckBox) itemView.findViewById(R.id.eye);
            alarmCheckBox = (ImageView) itemView.findViewById(R.id.alarm);
            homeTeamLogoImageView = (CircleImageView) itemView.findViewById(R.id.home_team_logo);
            homeTeamNameTextView = (TextView) itemView.findViewById(R.id.home_team_name);
            visitingTeamLogoImageView = (CircleImageView) itemView.findViewById(R.id.visiting_team_logo);
            visitingTeamNameTextView = (TextView) itemView.findViewById(R.id.visiting_team_name);
            tournamentLogoImageView = (ImageView) itemView.findViewById(R.id.tournament_logo);
            tournamentNameTextView = (TextView) itemView.findViewById(R.id.tournament_name);
            timeTextView = (TextView) itemView.findViewById(R.id.time);
            gender = (TextView) itemView.findViewById(R.id.gender);
            state = (TextView) itemView.findViewById(R.id.state);
            noMatch = (TextView) itemView.findViewById(R.id.no_match);
            matchLayout = (RelativeLayout) itemView.findViewById(R.id.match_layout);
            homeTeamScore = (TextView) itemView.findViewById(R.id.home_team_score);
            visitingTeamScore = (TextView) itemView.findViewById(R.id.visiting_team_score);
            alarmLayout = (FrameLayout) itemView.findViewById(R.id.alarm_layout);
        }

    }
    /**
     * Each bind of the banner row starts a new advert request; the result is applied to the holder
     * captured when the request was made, and a failure leaves the banner as it was.
     */
    public void initBanner(final SectionAdapter.ViewHolder holder){
        CoreModule.getInstance(mContext).getAdverts(new Listeners.OnGetAdverts() {

            @Override
            public void onSuccess(List<Advert> adverts) {
                Ln.d("MatchListAdapter:advert:" + adverts.toString());
                initViewBanner(holder, adverts);
            }

            @Override
            public void onFailed(String reason) {

            }
        });
    }
    /**
     * Does nothing when the holder or the list is null; an empty list leaves the banner empty.
     */
    public void initViewBanner(final SectionAdapter.ViewHolder holder, final List<Advert> adList) {
        if (holder != null&&adList!=null) {
            // Banner images are taken in list order, so page index i matches advert i for the
            // brief text and the click handling.
            List<String> ads = new ArrayList<>();
            for (Advert advert : adList) {
                ads.add(advert.getBannerUrl());
            }
            Ln.d("SectionAdapter:viewHolder : " + ""+"holder.banner : "+holder.banner);
            holder.banner.setSource(ads).startScroll();

            // The first advert's brief is shown before any page change; an empty list shows no
            // brief.
            holder.brief.setText(adList.isEmpty() ? "" : adList.get(0).getBrief());

            // The listener of this row's earlier bind goes, so only this list's briefs show.
            holder.banner.getViewPager().removeOnPageChangeListener(holder.briefListener);
            holder.briefListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    holder.brief.setText(adList.get(position).getBrief());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            holder.banner.addOnPageChangeListener(holder.briefListener);

            holder.banner.setOnItemClickL(new BaseBanner.OnItemClickL() {
                @Override
                public void onItemClick(int position) {
                    //自定义事件统计，点击banner
                    MobclickAgent.onEvent(mContext, "banner_click");

                    // Type 1 opens the match detail page by match id, type 2 opens the description
                    // page with the advert's URL, and any other type only logs the click.
                    switch (adList.get(position).getType()) {
                        case 1:
                            Intent matchIntent = new Intent(mContext, MatchDetailActivity.class);
                            matchIntent.putExtra("matchId", adList.get(position).getMatchId());
                            matchIntent.putExtra("whichPage",Constant.PAGE_MAIN_BANNER);
                            mContext.startActivity(matchIntent);
                            break;
                        case 2:
                            Intent intent = new Intent(mContext, MatchDescActivity.class);
                            intent.putExtra("matchDetailUrl", adList.get(position).getAdvert());
                            mContext.startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            });




            holder.indicator.setIsSnap(true);
            holder.indicator.setSelectAnimClass(ZoomInEnter.class);
            // setup with viewpager
            holder.indicator.setViewPager(holder.banner.getViewPager(), adList.size());
        }



    }

    /**
     * Enlarges the default toast text; it takes the toast view's first child as its message
     * TextView, and setTextSize(float) reads the size as scaled pixels, so 12 gives 12sp.
     */
    private void customToast(Context context,String content,int textSize) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        ViewGroup group = (ViewGroup)toast.getView();
        TextView messageTextView = (TextView)group.getChildAt(0);
        messageTextView.setTextSize(textSize);
        toast.show();


    }
}
