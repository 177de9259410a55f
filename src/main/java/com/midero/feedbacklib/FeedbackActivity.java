/*
 * Shows the user's feedback sessions in a list loaded from FeedbackModule in pages of COUNT.
 * initMembers requests the first page, and the adapter is attached to the RecyclerView only when
 * that page arrives. Further pages are appended when scrolling stops with the last row visible.
 * Tapping a row opens FeedbackDetailActivity for that session. The button handler opens
 * CreateFeedbackActivity, and its RESULT_OK makes onActivityResult reload the first page. The
 * adapter and the paging code share mSessionList, so appended pages appear through the same list.
 */
package com.midero.feedbacklib;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnozo.ln.Ln;
import com.midero.feedbacklib.utils.TimeUtils;
import com.midero.feedbacklib.views.HeaderLayoutManagerFixed;
import com.midero.library.feedback_module.FeedbackModule;
import com.midero.library.feedback_module.listener.OnResultListener;
import com.midero.library.feedback_module.ui.FeedbackSession;

import java.util.List;

/**
 * 反馈Activity
 */
public class FeedbackActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;
    /**
     * Page size for every list request; the offset argument advances by the current item count.
     */
    private static final int COUNT = 50;
    private Handler mHandler;
    private List<FeedbackSession> mSessionList;
    /**
     * Request code passed by onFeedbackClick and checked again in onActivityResult.
     */
    public static final int REQUEST_CREATE_FEEDBACK = 10;
    private TextView mEmptyTip;

    public void onFeedbackClick(View view) {
        startActivityForResult(new Intent(this, CreateFeedbackActivity.class), REQUEST_CREATE_FEEDBACK);
    }

    /**
     * Renders sessions from the list given to setData. It keeps that same list object, so changes
     * made to mSessionList appear after notifyDataSetChanged.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<FeedbackSession> mDataList;

        public void setData(List<FeedbackSession> list) {
            this.mDataList = list;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView mHeader;
            TextView mSecondHeader;
            TextView mHeaderTime;
            View mClick;

            public ViewHolder(View itemView) {
                super(itemView);
                mHeader = (TextView) itemView.findViewById(R.id.textViewHeader);
                mHeaderTime = (TextView) itemView.findViewById(R.id.textViewTime);
                mSecondHeader = (TextView) itemView.findViewById(R.id.textViewSecondHeader);
                mClick = itemView.findViewById(R.id.layout_click);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_feedback, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The position and session are captured when the row is bound, so a click opens the
            // detail screen for the session shown in that row.
            final FeedbackSession feedbackSession = mDataList.get(position);
            holder.mHeader.setText(feedbackSession.getContent());
            // The second line shows the session's first message, or is cleared, so a recycled row
            // never keeps text from another session.
            if (feedbackSession.getMessages() != null && feedbackSession.getMessages().size() > 0) {
                holder.mSecondHeader.setText(feedbackSession.getMessages().get(0).getContent());
            }else {
                holder.mSecondHeader.setText("");
            }
            holder.mHeaderTime.setText(TimeUtils.getTimeStr(feedbackSession.getUpdateTime()));
            holder.mClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackActivity.this.onItemClick(position, feedbackSession);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero rows until the first page has been set.
            if(mDataList == null){
                return 0;
            }else {
                return mDataList.size();
            }
        }
    }

    private void onItemClick(int position, FeedbackSession feedbackSession) {
        Intent intent = new Intent(this, FeedbackDetailActivity.class);
        // Only the session id is passed to the detail screen.
        intent.putExtra(FeedbackDetailActivity.ARG_FEEDBACK_ID, feedbackSession.getFeedbackSessionId());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.feedback_actionbar_color)));
        }
        initView();
        initMembers();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mEmptyTip = (TextView) findViewById(R.id.empty_tip);
    }

    private void initMembers() {
        mHandler = new Handler();
        // The scroll listener casts the layout manager back to HeaderLayoutManagerFixed, so both
        // places must use the same type.
        mRecyclerView.setLayoutManager(new HeaderLayoutManagerFixed(this));
        mMyAdapter = new MyAdapter();
        // Requests the first page at offset 0 with COUNT rows. A null or empty result shows the
        // empty tip.
        FeedbackModule.getInstance().getFeedbackList(new OnResultListener<List<FeedbackSession>>() {
            @Override
            public void onResult(List<FeedbackSession> sessions) {
                if (sessions != null && !sessions.isEmpty()) {
                    Ln.d("FeedbackActivity:getFeedbackList:sessions:" + sessions.size());
                    mEmptyTip.setVisibility(View.GONE);
                }else {
                    mEmptyTip.setVisibility(View.VISIBLE);
                }
                mSessionList = sessions;
                mMyAdapter.setData(mSessionList);
                mMyAdapter.notifyDataSetChanged();
                mRecyclerView.setAdapter(mMyAdapter);
            }
        }, 0, COUNT);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // loading blocks a second page request while one is still pending, and the result
            // callback clears it.
            boolean loading = false;
            int oldY = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!loading) {
                        HeaderLayoutManagerFixed linearLayoutManager = (HeaderLayoutManagerFixed) recyclerView.getLayoutManager();
                        // The next page is requested only when scrolling is idle and the last row
                        // is visible. The offset is the current item count, so with 50 rows shown
                        // the request asks for rows starting at 50.
                        if (linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                            loading = true;
                            FeedbackModule.getInstance().getFeedbackList(new OnResultListener<List<FeedbackSession>>() {
                                @Override
                                public void onResult(List<FeedbackSession> sessions) {
                                    loading = false;
                                    // New rows go into mSessionList, the same list the adapter
                                    // holds, so notifyDataSetChanged is enough to show them.
                                    mSessionList.addAll(sessions);
                                    mMyAdapter.notifyDataSetChanged();
                                    if (mSessionList != null && !mSessionList.isEmpty()) {
                                        mEmptyTip.setVisibility(View.GONE);
                                    }else {
                                        mEmptyTip.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, linearLayoutManager.getItemCount(), COUNT);
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful create triggers the reload; a cancelled or failed create leaves the
        // list unchanged.
        if (requestCode == REQUEST_CREATE_FEEDBACK) {
            if (resultCode == RESULT_OK) {
                FeedbackModule.getInstance().getFeedbackList(new OnResultListener<List<FeedbackSession>>() {
                    @Override
                    public void onResult(List<FeedbackSession> sessions) {
                        // Reloads from offset 0 and replaces the list instead of appending to
                        // it; the next pages are appended to this one.
                        mSessionList = sessions;
                        mMyAdapter.setData(mSessionList);
                        mMyAdapter.notifyDataSetChanged();
                        if (sessions != null && !sessions.isEmpty()) {
                            mEmptyTip.setVisibility(View.GONE);
                        }else {
                            mEmptyTip.setVisibility(View.VISIBLE);
                        }
                    }
                }, 0, COUNT);
            }
        }
    }
}
