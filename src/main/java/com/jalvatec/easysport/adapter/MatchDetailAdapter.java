/*
 * Shows a list of matches as RecyclerView rows for one page type, fixed at construction. With a
 * null or empty list, the main and my-matches pages show a single "no match" placeholder row,
 * while the search and other pages show nothing. Each bind shows the row according to its match
 * state. Finished rows hide scores unless the global CoreModule setting or this adapter's own flag
 * allows them, and an eye toggle reveals them per row. Tapping a row opens the detail screen. On
 * the my-matches page, a confirmed long-press cancels the match's alarm, calls the listener's
 * onDeleted and posts the Match on EventBus.
 */
package com.jalvatec.easysport.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnozo.ln.Ln;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.obj.Match;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.activity.MatchDetailActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MatchDetailAdapter extends RecyclerView.Adapter<MatchDetailAdapter.ViewHolder> {
    private List<Match> mMatches;
    private Context mContext;
    /**
     * Formats the start time of not-yet-started matches, e.g. a 19:30 kickoff shows "19:30".
     */
    private SimpleDateFormat mTimeFormat;
    /**
     * Compared with the Constant page ids; it decides the empty-list row count and whether
     * long-press delete is offered.
     */
    private int mWhichPage;
    private RefreshListener mListener;
    /**
     * Per-adapter override: when true, finished rows show real scores even if the global setting
     * is off. Only setData can turn it back to false.
     */
    private boolean mIsShowResult;

    /**
     * The list stays null until setData, so until then getItemCount gives 1 on main and my pages
     * and 0 otherwise.
     */
    public MatchDetailAdapter(int whichPage) {
        mTimeFormat = new SimpleDateFormat("HH:mm");
        mIsShowResult = false;
        mWhichPage = whichPage;
    }

    public void setListener(RefreshListener listener){
        mListener = listener;
    }

    /**
     * Only swaps the list reference and the flag; the caller has to notify the adapter before the
     * rows redraw.
     */
    public void setData(List<Match> matches, boolean isShowResult) {
        mMatches = matches;
        mIsShowResult = isShowResult;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout alarmLayout;
        LinearLayout eyeLayout;
        CheckBox   eyeCheckBox;
        ImageView alarmCheckBox;
        CircleImageView homeTeamLogoImageView;
        TextView homeTeamNameTextView;
        CircleImageView visitingTeamLogoImageView;
        TextView visitingTeamNameTextView;
        ImageView tournamentLogoImageView;
        TextView tournamentNameTextView;
        TextView timeTextView;
        TextView finish;
        TextView state;
        TextView noMatch;
        RelativeLayout matchLayout;
        TextView homeTeamScore;
        TextView visitingTeamScore;

        public ViewHolder(View itemView) {
            super(itemView);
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
            finish = (TextView) itemView.findViewById(R.id.gender);
            state = (TextView) itemView.findViewById(R.id.state);
            noMatch = (TextView) itemView.findViewById(R.id.no_match);
            matchLayout = (RelativeLayout) itemView.findViewById(R.id.match_layout);
            homeTeamScore = (TextView) itemView.findViewById(R.id.home_team_score);
            visitingTeamScore = (TextView) itemView.findViewById(R.id.visiting_team_score);
        }
    }

    @Override
    public MatchDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured on first create; binding, dialogs and the detail intent all use
        // it, and RecyclerView always creates a holder before binding it.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_detail, parent, false);
        return new MatchDetailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MatchDetailAdapter.ViewHolder holder, final int position) {
        // Only a non-empty list is indexed by position; otherwise the single row is the
        // placeholder.
        if (null != mMatches && !mMatches.isEmpty()) {
            Ln.d("MatchDetailAdapter:Matches:" + mMatches.toString());
            // A recycled placeholder row shows the match again.
            holder.matchLayout.setVisibility(View.VISIBLE);
            holder.noMatch.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(mMatches.get(position).getHomeTeamLogo(), holder.homeTeamLogoImageView);
            ImageLoader.getInstance().displayImage(mMatches.get(position).getVisitingTeamLogo(), holder.visitingTeamLogoImageView);
            ImageLoader.getInstance().displayImage(mMatches.get(position).getSportIconUrl(), holder.tournamentLogoImageView);
            holder.tournamentNameTextView.setText(mMatches.get(position).getTournamentBriefName());
            holder.homeTeamNameTextView.setText(mMatches.get(position).getHomeTeamName());
            holder.visitingTeamNameTextView.setText(mMatches.get(position).getVisitingTeamName());
            //状态, 1为未开赛, 2为已开赛，3为已完赛
            int state = mMatches.get(position).getMatchState();
            // Each case sets the visibility of the views it relies on, because a holder may last
            // have shown a match in another state.
            switch (state) {
                case Match.NOT_BEGIN:
                    // Only not-started matches show a clock time; the running and finished cases
                    // put ":" there instead.
                    holder.timeTextView.setText(mTimeFormat.format(mMatches.get(position).getStartTime()));
                    holder.homeTeamScore.setVisibility(View.GONE);
                    holder.visitingTeamScore.setVisibility(View.GONE);
                    // A recycled row of a started match hides its eye area and labels again.
                    holder.eyeLayout.setVisibility(View.INVISIBLE);
                    holder.finish.setVisibility(View.INVISIBLE);
                    break;
                // A running match shows " - " for both scores and a running-state label; the eye
                // box is removed, so its scores cannot be revealed.
                case Match.BEGINNING:
                    holder.homeTeamScore.setVisibility(View.VISIBLE);
                    holder.visitingTeamScore.setVisibility(View.VISIBLE);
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
                    // A recycled row of a running match showed its state and hid the box.
                    holder.eyeCheckBox.setVisibility(View.VISIBLE);
                    holder.state.setVisibility(View.INVISIBLE);
                    holder.alarmCheckBox.setVisibility(View.INVISIBLE);
                    holder.homeTeamScore.setVisibility(View.VISIBLE);
                    holder.visitingTeamScore.setVisibility(View.VISIBLE);
                    holder.finish.setVisibility(View.VISIBLE);
                    // Scores are hidden only when both the global setting and this adapter's flag
                    // are off. E.g. with the setting off and showResult never called, a 2–1 game
                    // shows " - " / " - "; if either is on, it shows "2" and "1".
                    if (!CoreModule.getInstance(mContext).isResultVisible() && !mIsShowResult) {
                        holder.eyeCheckBox.setChecked(false);
                        holder.timeTextView.setText(":");
                        holder.homeTeamScore.setText(" - ");
                        holder.visitingTeamScore.setText(" - ");
                    } else {
                        holder.eyeCheckBox.setChecked(true);
                        holder.timeTextView.setText(":");
                        holder.homeTeamScore.setText("" + mMatches.get(position).getHomeTeamScore());
                        holder.visitingTeamScore.setText("" + mMatches.get(position).getVisitingTeamScore());
                    }
                    // Tapping the eye area only flips the box; the score text changes in the
                    // checked-change listener below.
                    holder.eyeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Ln.d("MatchDetailAdapter:eye_layout");
                            if (holder.eyeCheckBox.isChecked()) {
                                holder.eyeCheckBox.setChecked(false);
                            } else {
                                holder.eyeCheckBox.setChecked(true);
                            }
                        }
                    });
                    // The toggle changes only this holder's text and is not saved, so a later
                    // rebind goes back to the setting-and-flag rule.
                    holder.eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                holder.timeTextView.setText(":");
                                holder.homeTeamScore.setText("" + mMatches.get(position).getHomeTeamScore());
                                holder.visitingTeamScore.setText("" + mMatches.get(position).getVisitingTeamScore());
                            } else {
                                holder.timeTextView.setText(":");
                                holder.homeTeamScore.setText(" - ");
                                holder.visitingTeamScore.setText(" - ");
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            // position is captured at bind time. The detail screen is always opened with whichPage
            // PAGE_MAIN_LIST, whatever this adapter's page is.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MatchDetailActivity.class);
                    // Match must be Serializable or Parcelable for this putExtra overload to
                    // compile.
                    intent.putExtra("match", mMatches.get(position));
                    intent.putExtra("whichPage", Constant.PAGE_MAIN_LIST);
                    mContext.startActivity(intent);
                }
            });
            // Long-press delete exists only on the my-matches page.
            if(mWhichPage == Constant.IS_MY_MATCH){
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要删除这个比赛吗?").setPositiveButton(
                                "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Order on confirm: the alarm for the match's server id is
                                        // cancelled, the listener is told to refresh, then the
                                        // Match itself is posted as an EventBus event.
                                        CoreModule.getInstance(mContext).cancelAlarm(mContext,mMatches.get(position).getServerId());
                                        mListener.onDeleted();
                                        EventBus.getDefault().post(mMatches.get(position));
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cancelling redraws every row.
                                notifyDataSetChanged();
                            }
                        }).show();
                        return true;
                    }
                });
            }
        } else {
            holder.matchLayout.setVisibility(View.INVISIBLE);
            holder.noMatch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Example: an empty list gives 1 on IS_MAIN_MATCH or IS_MY_MATCH (the placeholder row) but
        // 0 on IS_SEARCH_MATCH; a list of 5 gives 5 on any page.
        int count = 0;
        switch (mWhichPage){
            case Constant.IS_MAIN_MATCH:
                count = (mMatches != null && !mMatches.isEmpty()) ? mMatches.size() : 1;
                break;
            case Constant.IS_MY_MATCH:
                count = (mMatches != null && !mMatches.isEmpty()) ? mMatches.size() : 1;
                break;
            case Constant.IS_SEARCH_MATCH:
                count = (mMatches != null && !mMatches.isEmpty()) ? mMatches.size() : 0;
                break;
            default:
                count = (mMatches != null && !mMatches.isEmpty()) ? mMatches.size() : 0;
                break;
        }
        return count;
    }

    /**
     * Sets the override flag but does not notify, so rows already on screen keep their old text
     * until they are rebound.
     */
    public void showResult(){
        Ln.d("MatchDetailAdapter:showResult");
        mIsShowResult = true;
    }

    /**
     * Enlarges a short toast's text by taking the toast's view as a ViewGroup and resizing its
     * first child as a TextView; setTextSize(float) treats the size as sp.
     */
    private void customToast(Context context, String text, int fontSize) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        ViewGroup group = (ViewGroup) toast.getView();
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(fontSize);
        toast.show();
    }

    /**
     * The owner implements this; the delete confirmation calls onDeleted.
     */
    public interface RefreshListener{
        void onDeleted();

        void onCancel();
    }
}
