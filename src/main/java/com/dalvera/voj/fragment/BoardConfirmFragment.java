/*
 * Shows a paged list of boards in one fixed category in a ListView, with banner rows mixed in,
 * more rows loaded as the user scrolls and a full reload on a pull. A full load runs getBoards,
 * then getBoardListener, then getBanners, then getBannerListener, then settingListData, so the
 * first page and the banners are drawn together. Later pages run onNext, then getBoard2Listener,
 * then settingListData, and are added after the rows already shown, using the banners already
 * fetched. lastSeq is the paging cursor carried by every request and is reset to 0 on each reload.
 * Nothing loads when the view is created; setSearchText, listReload or a pull to refresh starts
 * the first request.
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

public class BoardConfirmFragment extends Fragment {

    /**
     * Paging cursor: 0 asks for the first page, and after each non-empty page it becomes the seq
     * of that page's last board. getBoard2Listener compares it with the value its request carried.
     */
    private long lastSeq = 0;
    /**
     * Sent as the keyword on every board request; null until setSearchText is called.
     */
    private String searchText;
    private List<Board> boards;
    /**
     * Banners that settingListData inserts between board rows.
     */
    private List<BoardBanner> banners;
    /**
     * One is picked at random and handed to the detail screen each time a board is opened.
     */
    private List<BoardBanner> inBanners;
    /**
     * Number of board rows between inserted banners within one page; with 4, banners go before
     * page indexes 4, 8, 12 and so on.
     */
    private int AD_ROW_STEP = 4;
    /**
     * Raw list because it holds both Board and BoardBanner rows; only settingListData adds to it
     * and only reloads clear it, so loaded pages pile up here.
     */
    private List listArray;
    private TextView noDataTextView;
    private ListView listViewBoard;
    private BoardAdapter boardAdapter;
    private BoardActivity_v2 activity;
    private Context context;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public BoardConfirmFragment() {
        // Required empty public constructor
    }

    public BoardConfirmFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With any other host, activity stays null, yet the adapter, every request and navigation
        // use it.
        if(context instanceof BoardActivity_v2) {
            activity = (BoardActivity_v2)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setSearchText and listReload need this method to have run, because getBoards clears
        // these lists and notifies the adapter made here.
        boards = new ArrayList<Board>();
        inBanners = new ArrayList<BoardBanner>();
        banners = new ArrayList<BoardBanner>();
        listArray = new ArrayList();

        View view = inflater.inflate(R.layout.fragment_board_all, container, false);
        listViewBoard = view.findViewById(R.id.listView);
        listViewBoard.setOnScrollListener(onInfiniteScrollListener);
        listViewBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // A banner row opens its link from its own image; a tap elsewhere on it opens nothing.
                if(listArray.get(pos) instanceof BoardBanner) return;
                Board item = (Board)listArray.get(pos);
                // A board whose enabled flag is "N" is not opened; a message dialog is shown
                // instead.
                if(item.getEnabled().equals("N")) {
                    JAlertDialog.showMessage(activity, "\uc0ad\uc81c\ub41c \uac8c\uc2dc\ubb3c \uc785\ub2c8\ub2e4.");
                } else {
                    if(inBanners.size() > 0) {
                        // Math.random is below 1, so the index runs from 0 to size-1; with 3
                        // banners, 0.7 gives index 2.
                        double radomNumDouble = Math.random();
                        int randomNumInt = (int)(radomNumDouble * inBanners.size());
                        BoardBanner boardData = inBanners.get(randomNumInt);
                        moveToBoardView((int)item.getSeq(), boardData.getImgUrl(), boardData.getLinkUrl());
                    } else {
                        // With no in-list banners, both banner extras are sent as empty strings.
                        moveToBoardView((int)item.getSeq(),"", "");
                    }
                }
            }
        });

        noDataTextView = view.findViewById(R.id.emptyElement);
        boardAdapter = new BoardAdapter(activity, listArray);
        listViewBoard.setAdapter(boardAdapter);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        return view;
    }

    private void getBoards() {
        // Full reset before the first page: paging restarts, the cursor returns to 0 and every
        // list is emptied. Notifying now blanks the view while the request runs.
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
        // Fixed category constant for this fragment; onNext sends the same value, so later pages
        // stay in the same category.
        param.setCategory("\uc778\uc99d");
        VolleyJsonHelper<GetBoardParam, GetBoardResult> vh = new VolleyJsonHelper<GetBoardParam, GetBoardResult>(activity);
        vh.request(UrlDefine.GET_BOARDS, param, GetBoardResult.class, getBoardListener, false, true, true);
    }

    private void getBanners() {
        GetBannerParam param = new GetBannerParam();
        param.setOsType("android");
        VolleyJsonHelper<GetBannerParam, GetBannerResult> vh = new VolleyJsonHelper<GetBannerParam, GetBannerResult>(activity);
        // Banners are asked for the android OS type, and the reply is handled by
        // getBannerListener.
        vh.request(UrlDefine.host("http://banner-server.example") + "/api/getBanners.php", param, GetBannerResult.class, getBannerListener, false, true, true);
    }

    private VolleyJsonHelper.VolleyJsonHelperListener<GetBannerParam, GetBannerResult> getBannerListener
            = new VolleyJsonHelper.VolleyJsonHelperListener<GetBannerParam, GetBannerResult>() {
        @Override
        public void onMessage(GetBannerParam param, GetBannerResult result) {

        }

        @Override
        public void onSuccess(GetBannerParam param, GetBannerResult result) {
            // The refresh indicator is cleared on this path and on either request's error.
            mSwipeRefreshLayout.setRefreshing(false);
            // Missing or empty banner lists are skipped, so settingListData then adds the boards
            // without banner rows.
            if(result.getListBanners() != null && result.getListBanners().size() > 0) {
                banners.addAll(result.getListBanners());
            }
            if(result.getInBanners() != null && result.getInBanners().size() > 0) {
                inBanners.addAll(result.getInBanners());
            }
            settingListData();
        }

        @Override
        public void onError(GetBannerParam param, VolleyError error) {
            mSwipeRefreshLayout.setRefreshing(false);
            settingListData();
        }
    };

    private VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult> getBoardListener
            = new VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult>() {
        @Override
        public void onMessage(GetBoardParam param, GetBoardResult result) {

        }

        // Banners are requested only after boards arrive, so settingListData runs once with both
        // lists filled. If the board request fails, the refresh ends and the emptied list is drawn.
        @Override
        public void onSuccess(GetBoardParam param, GetBoardResult result) {

            // A non-empty first page moves the cursor to its last board's seq. An empty one leaves
            // it at 0, and the banners are still fetched.
            List<Board> boardList = result.getBoards();
            if(boardList != null && boardList.size() > 0) {
                boards.addAll(boardList);
                int lastIndex = boardList.size() - 1;
                Board entityBoard = boardList.get(lastIndex);
                lastSeq = entityBoard.getSeq();
            }
            getBanners();

        }

        @Override
        public void onError(GetBoardParam param, VolleyError error) {
            mSwipeRefreshLayout.setRefreshing(false);
            settingListData();
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // The pull gesture shows the refresh indicator. It stays on until getBannerListener or one
        // of the error handlers turns it off.
        @Override
        public void onRefresh() {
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
            // Every outcome of getBoard2Listener (message, success or error) ends this with
            // endHttpConnect.
            onInfiniteScrollListener.startHttpConnect();
            // boards holds only the page being loaded, so settingListData appends just these new
            // rows to listArray.
            boards.clear();
            GetBoardParam param = new GetBoardParam();
            param.setLastSeq(lastSeq);
            param.setKeyword(searchText);
            param.setCategory("\uc778\uc99d");
            VolleyJsonHelper<GetBoardParam, GetBoardResult> vh = new VolleyJsonHelper<GetBoardParam, GetBoardResult>(activity);
            vh.request(UrlDefine.GET_BOARDS, param, GetBoardResult.class, getBoard2Listener, false, true, true);
        }
    };

    private VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult> getBoard2Listener
            = new VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult>() {
        @Override
        public void onMessage(GetBoardParam param, GetBoardResult result) {

            onInfiniteScrollListener.endHttpConnect();
        }

        @Override
        public void onSuccess(GetBoardParam param, GetBoardResult result) {
            onInfiniteScrollListener.endHttpConnect();
            // A page asked before a reload (lastSeq since reset) belongs to the old list.
            if (param.getLastSeq() != lastSeq) return;
            List<Board> boardList = result.getBoards();
            if (boardList == null || boardList.size() <= 0) {
                // An empty page stops further paging until a reload calls restartListener again.
                onInfiniteScrollListener.finishListener();
            } else {
                boards.addAll(boardList);
                int lastIndex = boardList.size() - 1;
                Board entityBoard = boardList.get(lastIndex);
                lastSeq = entityBoard.getSeq();
                onInfiniteScrollListener.restartListener();
            }

            settingListData();
        }

        @Override
        public void onError(GetBoardParam param, VolleyError error) {
            // A failed page leaves lastSeq unchanged, so a later onNext asks for the same page
            // again.
            onInfiniteScrollListener.endHttpConnect();

        }
    };

    private void settingListData() {
        // Example with banners present and 10 boards: cnt starts at 4, so a random banner goes
        // before boards[4] and cnt becomes 8, then another goes before boards[8]. That gives 12
        // rows: b0-b3, banner, b4-b7, banner, b8, b9. cnt restarts on each call, so positions
        // count from the start of each page.
        if(banners.size() > 0) {
            int cnt = AD_ROW_STEP;
            for(int i=0; i<boards.size(); i++) {
                if(cnt == i) {
                    cnt = cnt + AD_ROW_STEP;
                    listArray.add(banners.get((int)(Math.random() * banners.size())));
                    listArray.add(boards.get(i));
                } else {
                    listArray.add(boards.get(i));
                }
            }
        } else {
            listArray.addAll(boards);
        }

        // The empty-state text is shown only when no row exists across every page loaded so far.
        if(listArray.size() > 0) {
            noDataTextView.setVisibility(View.GONE);
        } else {
            noDataTextView.setVisibility(View.VISIBLE);
        }

        boardAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the keyword and reloads from the first page.
     */
    public void setSearchText(String text) {
        this.searchText = text;
        getBoards();
    }

    private void moveToBoardView(int boardSeq, String bannerImgUrl, String bannerLinkUrl) {
        // The detail screen is started through the activity with REQUEST_CODE_RELOAD, so its
        // result is delivered to the activity's onActivityResult and not to this fragment's.
        Intent intent = new Intent(activity, BoardViewActivity_v2.class);
        intent.putExtra("boardSeq", boardSeq);
        intent.putExtra("bannerImgUrl", bannerImgUrl);
        intent.putExtra("bannerLinkUrl", bannerLinkUrl);
        activity.startActivityForResult(intent, AppDefine.REQUEST_CODE_RELOAD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs; no reload is started here.
        Log.e("kim", "BoardAllFragment : onActivityResult");
    }

    /**
     * Full reload from the first page with the current keyword.
     */
    public void listReload() {
        getBoards();
    }
}
