/*
 * Shows matches grouped by date in a RecyclerView, where each date row holds its own vertical
 * RecyclerView driven by a new MatchDetailAdapter. On the main page, position 0 is an extra header
 * row whose advert banner is filled from CoreModule.getAdverts, so every date row there reads
 * group position-1. On the other pages, positions map straight to groups. Callers set the page in
 * the constructor, then call setListener and setData before binding. Cancel and delete callbacks
 * from every nested adapter come back here and are forwarded to the RefreshListListener.
 */
package com.jalvatec.easysport.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.flyco.pageindicator.anim.select.ZoomInEnter;
import com.flyco.pageindicator.indicator.FlycoPageIndicaor;
import com.velnozo.ln.Ln;
import com.jalvatec.business.constants.Constant;
import com.jalvatec.business.core.CoreModule;
import com.jalvatec.business.core.listener.Listeners;
import com.jalvatec.business.core.obj.Advert;
import com.jalvatec.business.core.obj.MatchGroupByDate;
import com.jalvatec.easysport.R;
import com.jalvatec.easysport.activity.MatchDescActivity;
import com.jalvatec.easysport.activity.MatchDetailActivity;
import com.jalvatec.easysport.util.SimpleImageBanner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MatchListAdapter extends RecyclerView.Adapter<MatchListAdapter.ViewHolder>
        implements MatchDetailAdapter.RefreshListener {

    /**
     * View type codes; getItemViewType returns IS_HEADER only for position 0 on the main page.
     */
    private static final int IS_HEADER = 0;
    private static final int IS_NORMAL = 1;

    private List<MatchGroupByDate> mDateMatchList;
    /**
     * The pattern gives month, day and short weekday in the default locale, e.g. "03月05日 周四" in a
     * Chinese locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM月dd日 E");
    /**
     * Holds the detail adapter of whichever row was bound last, since each bind replaces it.
     */
    private MatchDetailAdapter mMatchDetailAdapter;
    private boolean mIsShowResult;
    private RefreshListListener mListener;
    /**
     * Captured in onCreateViewHolder and later used for colours, CoreModule, and starting
     * activities from banner clicks.
     */
    private Context mContext;
    private List<String> mAdList = new ArrayList<>();

    /**
     * One of the Constant page codes; it picks the layouts, whether a header row exists, and the
     * position-to-group offset.
     */
    private int mWhichPage;

    public MatchListAdapter(int whichPage) {
        this.mWhichPage = whichPage;
    }

    public void setListener(RefreshListListener listener) {
        this.mListener = listener;
    }

    /**
     * Only stores the references and does not notify, so the caller must refresh the adapter after
     * calling this.
     */
    public void setData(List<MatchGroupByDate> matchList, boolean isShowResult) {
        this.mDateMatchList = matchList;
        this.mIsShowResult = isShowResult;
    }


    /**
     * On the main page the view type picks the header or the date-list layout. The three other
     * known pages always inflate the date-list layout, and any other page value returns null.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        if (mWhichPage == Constant.IS_MAIN_MATCH) {
            if (viewType == IS_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_header, parent, false);
                return new ViewHolder(view, viewType);
            } else if (viewType == IS_NORMAL) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_date_list, parent, false);
                return new ViewHolder(view, viewType);
            }

        } else if (mWhichPage == Constant.IS_MY_MATCH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_date_list, parent, false);
            return new ViewHolder(view, viewType);

        } else if (mWhichPage == Constant.IS_SEARCH_MATCH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_date_list, parent, false);
            return new ViewHolder(view, viewType);

        } else if (mWhichPage == Constant.IS_FINISH_MATCH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_date_list, parent, false);
            return new ViewHolder(view, viewType);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Ln.d("matchListAdapter:onBindViewHolder: ,whichPage:" + mWhichPage + " ,position:" + position + " ,type:" + holder.getItemViewType());

        if (mWhichPage == Constant.IS_MAIN_MATCH) {
            // The header takes position 0, so position 3 binds group index 2.
            if (position != 0 && holder.getItemViewType() == IS_NORMAL ) {

                // Intervals 0 to 7 get a relative label; anything else, negative included, shows
                // only the date. Cases 3 to 7 fall to default, so 3 reads "(3天后)".
                if (mDateMatchList.get(position-1).getIntervalDays() >= 0 && mDateMatchList.get(position-1).getIntervalDays() <= 7){

                    switch (mDateMatchList.get(position-1).getIntervalDays()) {
                    case 0 :
                        holder.dateTextView.setText(mDateFormat.format(mDateMatchList.get(position-1).getDate()) + " (今天)");
                        holder.dateTextView.setTextColor(mContext.getResources().getColor(R.color.color_0cb4ef_blue));
                        break;
                    case 1 :
                        holder.dateTextView.setText(mDateFormat.format(mDateMatchList.get(position-1).getDate()) + " (明天)");
                        holder.dateTextView.setTextColor(mContext.getResources().getColor(R.color.color_bfbfbf_gray));
                        break;
                    case 2 :
                        holder.dateTextView.setText(mDateFormat.format(mDateMatchList.get(position-1).getDate()) + " (后天)");
                        holder.dateTextView.setTextColor(mContext.getResources().getColor(R.color.color_bfbfbf_gray));
                        break;
                    default :
                        holder.dateTextView.setText(mDateFormat.format(mDateMatchList.get(position-1).getDate()) + " (" + mDateMatchList.get(position-1).getIntervalDays() + "天后)");
                        holder.dateTextView.setTextColor(mContext.getResources().getColor(R.color.color_bfbfbf_gray));
                        break;
                    }
                } else {
                    holder.dateTextView.setText(mDateFormat.format(mDateMatchList.get(position-1).getDate()));
                    holder.dateTextView.setTextColor(mContext.getResources().getColor(R.color.color_bfbfbf_gray));
                }

                // A fresh adapter per bind, with this class as listener, so cancel or delete from
                // any row's matches reaches onCancel or onDeleted here.
                mMatchDetailAdapter = new MatchDetailAdapter(mWhichPage);
                mMatchDetailAdapter.setListener(this);
                mMatchDetailAdapter.setData(mDateMatchList.get(position-1).getMatchList(), mIsShowResult);
                holder.dateMatchList.setAdapter(mMatchDetailAdapter);
            }


            // The adverts are requested again each time the header is bound. The banner is built
            // only when the result is non-null and non-empty; on failure the header stays as
            // inflated.
            if (position == 0 && holder.getItemViewType() == IS_HEADER) {

                CoreModule.getInstance(mContext).getAdverts(new Listeners.OnGetAdverts() {
                    @Override
                    public void onSuccess(List<Advert> adverts) {
                        if (adverts != null && !adverts.isEmpty()) {
                            Ln.d("MatchListAdapter:advert:" + adverts.toString());
                            initViewBanner(holder, adverts);

                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                    }
                });
            }


        } else if(holder.getItemViewType() == IS_NORMAL){

            // Off the main page there is no header offset and no relative-day label or colour,
            // only the formatted date.
            holder.dateTextView.setText(mDateFormat.format(mDateMatchList.get(position).getDate()));
            mMatchDetailAdapter = new MatchDetailAdapter(mWhichPage);
            mMatchDetailAdapter.setListener(this);
            mMatchDetailAdapter.setData(mDateMatchList.get(position).getMatchList(), mIsShowResult);
            holder.dateMatchList.setAdapter(mMatchDetailAdapter);
        }

    }

    /**
     * The main page always has at least the header row: null data gives 1, and 4 date groups give
     * 5 rows. Other pages give 0 for null data.
     */
    @Override
    public int getItemCount() {

        if (mWhichPage == Constant.IS_MAIN_MATCH) {
            return mDateMatchList == null ? 1 : mDateMatchList.size()+1;

        } else {
            return mDateMatchList == null ? 0 : mDateMatchList.size();
        }

    }

    /**
     * Off the main page every row is IS_NORMAL, so only the date-list layout is inflated there.
     */
    @Override
    public int getItemViewType(int position) {

        if (mWhichPage == Constant.IS_MAIN_MATCH) {
            if (position == 0) {
                return IS_HEADER;
            } else {
                return IS_NORMAL;
            }
        }

        return IS_NORMAL ;

    }





    /**
     * Only the fields for the holder's view type are looked up; the others stay null. The
     * briefListener is kept so a later banner setup can detach it.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView dateTextView;
        RecyclerView dateMatchList;

        SimpleImageBanner banner;
        FlycoPageIndicaor indicator;
        ViewPager.OnPageChangeListener briefListener;
        TextView brief;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            Ln.d("MatchListAdapter:viewHolder : " + this.getItemViewType() + " viewType : " + viewType);


            if (viewType == IS_HEADER) {
                banner = (SimpleImageBanner) itemView.findViewById(R.id.banner);
                indicator = (FlycoPageIndicaor) itemView.findViewById(R.id.indicator_circle_anim);
                brief = (TextView) itemView.findViewById(R.id.brief);

            } else {

                dateTextView = (TextView)itemView.findViewById(R.id.date);
                dateMatchList = (RecyclerView) itemView.findViewById(R.id.item_match_list);
                // Each date row's nested list stacks its match items vertically.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                dateMatchList.setLayoutManager(linearLayoutManager);
            }


        }
    }

    /**
     * Fills the header banner from the adverts. Banner URLs are added in list order, so banner
     * page i, brief i and click target i all come from list element i.
     */
    public void initViewBanner(final ViewHolder holder, final List<Advert> list) {

        List<String> adList = new ArrayList<>();
        for (Advert item : list) {
            adList.add(item.getBannerUrl());
        }

        holder.banner.setSource(adList).startScroll();


        // The caller only passes a non-empty list, so element 0 exists and its brief shows before
        // any page change.
        holder.brief.setText(list.get(0).getBrief());

        // The listener of this row's earlier bind goes, so only this list's briefs show.
        holder.banner.getViewPager().removeOnPageChangeListener(holder.briefListener);
        holder.briefListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // The brief text follows the selected page, so 3 adverts give pages 0 to 2, each
                // showing its own brief.
                holder.brief.setText(list.get(position).getBrief());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        holder.banner.addOnPageChangeListener(holder.briefListener);



        // Type 1 opens MatchDetailActivity with the advert's matchId and the main-banner page
        // code. Type 2 opens MatchDescActivity with the advert field as "matchDetailUrl". Any
        // other type does nothing on click.
        holder.banner.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {

                switch (list.get(position).getType()) {
                case 1:
                    //比赛详情
                    Intent matchIntent = new Intent(mContext, MatchDetailActivity.class);
                    matchIntent.putExtra("matchId", list.get(position).getMatchId());
                    matchIntent.putExtra("whichPage", Constant.PAGE_MAIN_BANNER);
                    mContext.startActivity(matchIntent);
                    break;

                case 2:
                    //网页
                    Intent urlIntent = new Intent(mContext, MatchDescActivity.class);
                    urlIntent.putExtra("matchDetailUrl", list.get(position).getAdvert());
                    mContext.startActivity(urlIntent);
                    break;
                }

            }
        });


        // The indicator dot count equals the number of banner URLs and is tied to the same
        // ViewPager that the brief listener watches.
        holder.indicator.setIsSnap(true)
                .setSelectAnimClass(ZoomInEnter.class)
                .setViewPager(holder.banner.getViewPager(), adList.size());

    }

    /**
     * Forwarded from a nested MatchDetailAdapter; it is dropped when no listener is set.
     */
    @Override
    public void onCancel() {
        Ln.d("MatchListAdapter:onCancel");
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * Maps the nested adapter's onDeleted to the listener's onDelete, dropped when no listener is
     * set.
     */
    @Override
    public void onDeleted() {
        Ln.d("MatchListAdapter:onCancel");
        if (mListener != null) {
            mListener.onDelete();
        }
    }


    public void showResult() {
        if (mMatchDetailAdapter != null) {
        }
    }

    private Calendar getDate(long timeInMillis) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInMillis);
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.HOUR_OF_DAY, 0);
        return date;
    }

    /**
     * Implemented by the screen that owns the list, so it can react after a match is cancelled or
     * deleted in a nested row.
     */
    public interface RefreshListListener {
        void onDelete();
        void onCancel();
    }

}
