/*
 * Lists board posts page by page with banner rows mixed in, and opens a tapped post in its own
 * screen. A full load (getBoards, run on creation, pull-to-refresh, search or listReload) clears
 * all state and fetches the first page, then fetches banners. settingListData rebuilds the rows
 * only after the banner answer or a failed board request. Scrolling near the end fetches the next
 * page from lastSeq; the scroll listener's start, end, restart and finish calls gate further
 * requests. boards holds only the latest page, while listArray accumulates the mixed Board and
 * BoardBanner rows the adapter shows.
 */
package com.dalvera.voj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.BoardActivity_v2;
import com.dalvera.voj.activitys_v2.BoardViewActivity_v2;
import com.dalvera.voj.adapter.BoardAdapter;
import com.dalvera.voj.define.AppDefine;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.listener.OnInfiniteScrollListener;
import com.dalvera.voj.param.GetBannerParam;
import com.dalvera.voj.param.GetBoardParam;
import com.dalvera.voj.result.GetBannerResult;
import com.dalvera.voj.result.GetBoardResult;
import com.dalvera.voj.type.Board;
import com.dalvera.voj.type.BoardBanner;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.volley.VolleyJsonHelper;

import java.util.ArrayList;
import java.util.List;

public class BoardAllFragment extends Fragment {

    //게시물 4개 단위로 배너 1개 삽입
    private final int AD_ROW_STEP = 4;

    private BoardActivity_v2 activity;
    private Context context;

    /**
     * Holds the latest fetched page only; settingListData appends it to listArray without clearing
     * listArray.
     */
    private List<Board> boards;
    /**
     * A raw list mixing Board and BoardBanner rows, shared with the adapter so that
     * notifyDataSetChanged shows its changes.
     */
    private List listArray;
    /**
     * Banners passed to the post view screen; one is picked at random on each tap.
     */
    private List<BoardBanner> inBanners;
    /**
     * Banners inserted as rows between posts.
     */
    private List<BoardBanner> banners;
    private ListView listViewBoard;
    private BoardAdapter boardAdapter;
    /**
     * Sequence number of the last post received, sent as the paging cursor; 0 asks for the first
     * page.
     */
    private long lastSeq = 0;
    private String searchText;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView noDataTextView;

    public BoardAllFragment() {
    }

    public BoardAllFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Requests and the adapter use this activity; the field stays null if the host is any
        // other activity.
        if (context instanceof BoardActivity_v2) {
            this.activity = (BoardActivity_v2) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        boards = new ArrayList<>();
        inBanners = new ArrayList<>();
        banners = new ArrayList<>();
        listArray = new ArrayList<>();

        View v = inflater.inflate(R.layout.fragment_board_all, container, false);

        listViewBoard = v.findViewById(R.id.listView);
        listViewBoard.setOnScrollListener(onInfiniteScrollListener);
        listViewBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A banner row opens its link from its own image; a tap elsewhere on it opens nothing.
                if (listArray.get(position) instanceof BoardBanner) return;

                Board board = (Board) listArray.get(position);

                // A post whose enabled flag is "N" opens an alert instead of the view screen.
                if(board.getEnabled().equals("N")){
                    JAlertDialog.showMessage(activity, "삭제된 게시물 입니다.");

                } else {

                    if(inBanners.size() > 0) {

                        // Math.random() is below 1, so the index runs from 0 to size−1; with 3
                        // banners, a draw of 0.9 gives index 2.
                        BoardBanner randBanner = inBanners.get((int) (Math.random() * inBanners.size()));

                        moveToBoardView((int) board.getSeq(), randBanner.getImgUrl(), randBanner.getLinkUrl());
                    } else {

                        // Empty strings are passed when no banner was loaded.
                        moveToBoardView((int) board.getSeq(), "", "");
                    }
                }
            }
        });

        noDataTextView = v.findViewById(R.id.emptyElement);

        boardAdapter = new BoardAdapter(activity, listArray);
        listViewBoard.setAdapter(boardAdapter);

        mSwipeRefreshLayout = v.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The first load starts here because getBoards needs the adapter and listeners set up
        // above.
        getBoards();

        return v;
    }

    private void getBoards() {

        // Resets paging and empties the shown list at once, before the new first page arrives.
        onInfiniteScrollListener.restartListener();
        lastSeq = 0;
        boards.clear();
        banners.clear();
        inBanners.clear();
        listArray.clear();
        boardAdapter.notifyDataSetChanged();

        GetBoardParam param = new GetBoardParam();

        param.setLastSeq(lastSeq);
        param.setKeyword(searchText);

        // On success this chains into getBanners, so the list is drawn after the banner answer.
        new VolleyJsonHelper<GetBoardParam, GetBoardResult>(activity).request(UrlDefine.GET_BOARDS, param, GetBoardResult.class, getBoardListener, false, true, true);
    }

    private void getBanners(){

        GetBannerParam param = new GetBannerParam();
        param.setOsType("android");

        // Its listener finishes the full load in both the success and the error case.
        new VolleyJsonHelper<GetBannerParam, GetBannerResult>(activity).request(UrlDefine.host("http://pms.example") + "/api/getBanners.php", param, GetBannerResult.class, getBannerListener, false, true, true);
    }

    private VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult> getBoardListener = new VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult>() {
        @Override
        public void onMessage(GetBoardParam param, GetBoardResult result) {

        }

        @Override
        public void onSuccess(GetBoardParam param, GetBoardResult result) {

            // A null or empty page leaves lastSeq at 0 but still goes on to the banners.
            List<Board> resultList = result.getBoards();

            if (resultList != null && resultList.size() > 0) {
                boards.addAll(resultList);

                int listLength = resultList.size();
                // The last item of the page becomes the cursor for the next page.
                lastSeq = resultList.get(listLength - 1).getSeq();
            }

            getBanners();
        }

        @Override
        public void onError(GetBoardParam param, VolleyError error) {

            // A failed first page ends the refresh and draws the emptied list.
            mSwipeRefreshLayout.setRefreshing(false);
            settingListData();
        }
    };

    private VolleyJsonHelper.VolleyJsonHelperListener<GetBannerParam, GetBannerResult> getBannerListener = new VolleyJsonHelper.VolleyJsonHelperListener<GetBannerParam, GetBannerResult>() {
        @Override
        public void onMessage(GetBannerParam param, GetBannerResult result) {

        }

        @Override
        public void onSuccess(GetBannerParam param, GetBannerResult result) {

            // The banner answer stops the refresh spinner (a failed board request does too).
            mSwipeRefreshLayout.setRefreshing(false);

            if(result.getListBanners() != null && result.getListBanners().size() > 0) {
                banners.addAll(result.getListBanners());
            }

            if(result.getInBanners() != null && result.getInBanners().size() > 0){
                inBanners.addAll(result.getInBanners());
            }

            settingListData();
        }

        @Override
        public void onError(GetBannerParam param, VolleyError error) {

            // Even when the banner request fails, the spinner stops and the boards are still shown,
            // just without banner rows.
            mSwipeRefreshLayout.setRefreshing(false);
            settingListData();
        }
    };

    private void settingListData(){

        // With banners, each post gets a type code from 0 to 3 for the adapter; without banners it
        // gets only 0 or 1.
        if (banners.size() > 0) {

            int currRowStep = AD_ROW_STEP;

            for (int i = 0; i < boards.size(); i++) {

                // A notice gets 0 at the top of the page and 1 further down.
                if(boards.get(i).getNotice().equals("Y")) {

                    if(i == 0){

                        boards.get(i).setType(0);

                    }else {

                        boards.get(i).setType(1);

                    }
                } else if(i != 0){

                    // Other posts get 2 when their seq is above the previous post's and 3
                    // otherwise; a non-notice first post also gets 3.
                    if(boards.get(i).getSeq() > boards.get(i - 1).getSeq()){

                        boards.get(i).setType(2);

                    } else {

                        boards.get(i).setType(3);
                    }
                } else {
                    boards.get(i).setType(3);
                }

                // The index restarts at 0 for each page, so a banner goes before page positions 4,
                // 8, 12 and so on; a 10-post page gets banners before posts 4 and 8, making 12
                // rows.
                if(currRowStep == i) {
                    currRowStep = currRowStep + AD_ROW_STEP;
                    listArray.add(banners.get((int) (Math.random() * banners.size())));
                    listArray.add(boards.get(i));
                } else {

                    listArray.add(boards.get(i));
                }
            }

        } else {

            // Without banners, the type only tells notices (0) from other posts (1).
            for (int j = 0; j < boards.size(); j++) {
                if(boards.get(j).getNotice().equals("Y")) {
                    boards.get(j).setType(0);
                } else {
                    boards.get(j).setType(1);
                }
            }


            listArray.addAll(boards);
        }

        // The empty text shows only when no rows at all are listed.
        if (listArray.size() > 0) {
            noDataTextView.setVisibility(View.GONE);
        } else {
            noDataTextView.setVisibility(View.VISIBLE);
        }

        boardAdapter.notifyDataSetChanged();
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            // Same reset that getBoards performs; getBoards then also notifies the adapter.
            onInfiniteScrollListener.restartListener();
            lastSeq = 0;

            boards.clear();
            banners.clear();
            inBanners.clear();
            listArray.clear();

            getBoards();
        }
    };

    private OnInfiniteScrollListener onInfiniteScrollListener = new OnInfiniteScrollListener(1000) {
        @Override
        public void onNext() {

            // Marks a request as in flight so the scroll listener doesn't fire again before an
            // answer comes.
            onInfiniteScrollListener.startHttpConnect();
            // Only the new page stays in boards, so settingListData appends it after the rows
            // already shown.
            boards.clear();


            GetBoardParam param = new GetBoardParam();
            param.setLastSeq(lastSeq);

            param.setKeyword(searchText);

            // Later pages reuse the banners loaded with the first page and don't fetch them again.
            new VolleyJsonHelper<GetBoardParam, GetBoardResult>(activity).request(UrlDefine.GET_BOARDS, param, GetBoardResult.class, getBoard2Listener, false, true, true);
        }
    };

    private VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult> getBoard2Listener = new VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult>() {
        @Override
        public void onMessage(GetBoardParam param, GetBoardResult result) {
            onInfiniteScrollListener.endHttpConnect();
        }

        @Override
        public void onSuccess(GetBoardParam param, GetBoardResult result) {

            onInfiniteScrollListener.endHttpConnect();
            // A page asked before a reload (lastSeq since reset) belongs to the old list.
            if (param.getLastSeq() != lastSeq) return;

            List<Board> resultList = result.getBoards();

            if (resultList != null && resultList.size() > 0) {
                boards.addAll(resultList);

                int listLength = resultList.size();
                lastSeq = resultList.get(listLength - 1).getSeq();

                // A non-empty page reopens paging; an empty one finishes it, so further scrolling
                // fetches nothing.
                onInfiniteScrollListener.restartListener();
            } else {

                onInfiniteScrollListener.finishListener();

            }

            settingListData();
        }

        @Override
        public void onError(GetBoardParam param, VolleyError error) {

            // On error, paging is only released and the list stays as it is.
            onInfiniteScrollListener.endHttpConnect();
        }
    };

    /**
     * A new keyword triggers a full reload from the first page.
     */
    public void setSearchText(String text) {

        searchText = text;

        getBoards();
    }

    private void moveToBoardView(int boardSeq, String bannerImgUrl, String bannerLinkUrl) {

        Log.e("dev", bannerImgUrl + " / " + bannerLinkUrl);

        Intent intent = new Intent(activity, BoardViewActivity_v2.class);
        intent.putExtra("boardSeq", boardSeq);

        intent.putExtra("bannerImgUrl", bannerImgUrl);
        intent.putExtra("bannerLinkUrl", bannerLinkUrl);

        // Started from the activity with the reload request code, so the result is delivered to
        // the activity.
        activity.startActivityForResult(intent, AppDefine.REQUEST_CODE_RELOAD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("dev", "BoardAllFragment : onActivityResult");
    }

    /**
     * A full reload from the first page, the same as a pull-to-refresh.
     */
    public void listReload(){

        getBoards();
    }
}
