/*
 * Shows a paged list of posts from one fixed board category, optionally filtered by a keyword,
 * with banner rows mixed in between posts. Tapping a post opens the post screen and passes along
 * one randomly chosen top banner. A full load (setSearchText, listReload or pull-to-refresh)
 * clears the cursor and every list, asks for the first page and then for banners; only the banner
 * reply, or an error from either request, rebuilds the rows. When the infinite scroll listener
 * calls onNext, the page after lastSeq is requested through a separate listener that appends only
 * that page's rows. All callbacks share boards, banners, inBanners and listArray, and listArray is
 * the list the adapter draws.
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

public class BoardQuestionFragment extends Fragment {
    private BoardActivity_v2 activity;
    private Context context;

    private ListView listViewBoard;
    private List<Board> boards;
    private BoardAdapter boardAdapter;
    /**
     * Mixed rows of Board and BoardBanner objects, in display order; the adapter holds this same
     * list, so it is changed in place and followed by notifyDataSetChanged.
     */
    private List listArray;
    private TextView noDataTextView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Paging cursor: the seq of the last post received so far, with 0 meaning the first page is
     * asked for.
     */
    private long lastSeq = 0;
    private String searchText;
    /**
     * A banner row is put before every fourth post of a batch, at batch indexes 4, 8, 12 and so
     * on.
     */
    private int AD_ROW_STEP = 4;
    private List<BoardBanner> inBanners; //상단 배너
    /**
     * Banners mixed into the list between posts, picked at random for each slot.
     */
    private List<BoardBanner> banners;

    public BoardQuestionFragment() {
    }

    public BoardQuestionFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set only when the host is BoardActivity_v2; the adapter, requests, dialog
        // and intents all use it.
        if (context instanceof BoardActivity_v2) {
            activity = (BoardActivity_v2) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lists are created fresh each time the view is built, so the adapter built below
        // wraps the new listArray.
        boards = new ArrayList<>();
        inBanners = new ArrayList<>();
        banners = new ArrayList<>();
        listArray = new ArrayList();

        View view = inflater.inflate(R.layout.fragment_board_all, container, false);
        listViewBoard = view.findViewById(R.id.listView);
        // 무한 스크롤 리스너 등록
        listViewBoard.setOnScrollListener(onInfiniteScrollListener);

        //리스트 아이템 클릭 부분
        listViewBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A banner row opens its link from its own image; a tap elsewhere on it opens nothing.
                if (listArray.get(position) instanceof BoardBanner) return;
                Board board = (Board) listArray.get(position);
                // Posts whose enabled flag is "N" only show a dialog and never open the post
                // screen.
                if (board.getEnabled().equals("N")) {
                    JAlertDialog.showMessage(activity, "삭제된 게시물 입니다.");
                } else {
                    if (inBanners.size() > 0) { //상단 배너 있을 때
                        // Math.random() is in [0,1), so the floored product is a valid index; with
                        // 3 banners, 0.7 * 3 = 2.1 gives index 2.
                        BoardBanner inBoardBanner = inBanners.get((int) (Math.random() * inBanners.size()));
                        moveToBoardView((int) board.getSeq(), inBoardBanner.getImgUrl(), inBoardBanner.getLinkUrl());
                    } else { //상단 배너 없을 때
                        moveToBoardView((int) board.getSeq(), "", "");
                    }
                }
            }
        });

        noDataTextView = view.findViewById(R.id.emptyElement);
        boardAdapter = new BoardAdapter(activity, listArray);
        listViewBoard.setAdapter(boardAdapter);
        //새로고침 리스너 등록
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        return view;
    }


    /**
     * Full reload that resets the cursor and every list before asking for the first page. The list
     * is drawn only after the banner request answers, whether it succeeds or fails, or after the
     * post request fails.
     */
    private void getBoards() {

        onInfiniteScrollListener.restartListener();
        lastSeq = 0;
        boards.clear();
        banners.clear();
        inBanners.clear();
        listArray.clear();
        // Notifying right after the clear empties the visible list at once, before any reply
        // arrives.
        boardAdapter.notifyDataSetChanged();

        GetBoardParam param = new GetBoardParam();
        param.setLastSeq(lastSeq);
        // searchText is null until setSearchText is called, and it stays in use for every later
        // page and reload.
        param.setKeyword(searchText);
        param.setCategory("질문");
        VolleyJsonHelper<GetBoardParam, GetBoardResult> helper = new VolleyJsonHelper<>(activity);
        helper.request(UrlDefine.GET_BOARDS, param, GetBoardResult.class, getBoardListener, false, true, true);
    }

    //배너
    private void getBanners() {
        GetBannerParam param = new GetBannerParam();

        param.setOsType("android");
        VolleyJsonHelper<GetBannerParam, GetBannerResult> helper = new VolleyJsonHelper<>(activity);

        helper.request(UrlDefine.host("http://pms.example") + "/api/getBanners.php", param, GetBannerResult.class, getBannerListener, false, true, true);
    }

    private VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult> getBoardListener = new VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult>() {
        @Override
        public void onSuccess(GetBoardParam param, GetBoardResult result) {

            // Posts are only collected here; the rows are built after the banner request answers,
            // so banners can be mixed into them.
            List<Board> mBoardList = result.getBoards();
            if (mBoardList != null && mBoardList.size() > 0) {
                boards.addAll(mBoardList);
                int size = mBoardList.size();
                // The last post of the page becomes the cursor; a page ending with seq 1200 makes
                // the next request ask for posts after 1200.
                lastSeq = mBoardList.get(size - 1).getSeq();

            }

            //배너
            getBanners();
        }

        @Override
        public void onMessage(GetBoardParam param, GetBoardResult result) {
        }

        @Override
        public void onError(GetBoardParam param, VolleyError error) {
            // On failure the rows are still rebuilt from the cleared lists, so the empty-list text
            // is shown.
            mSwipeRefreshLayout.setRefreshing(false);
            settingListData();
        }
    };

    private VolleyJsonHelper.VolleyJsonHelperListener<GetBannerParam, GetBannerResult> getBannerListener = new VolleyJsonHelper.VolleyJsonHelperListener<GetBannerParam, GetBannerResult>() {
        @Override
        public void onSuccess(GetBannerParam param, GetBannerResult result) {
            // The pull-to-refresh spinner is stopped here, once banners arrive, and on either
            // request's error.
            mSwipeRefreshLayout.setRefreshing(false);
            List<BoardBanner> bannerList = result.getListBanners();
            if (bannerList != null && bannerList.size() > 0) {
                banners.addAll(bannerList);
            }
            //상단 배너
            if (result.getInBanners() != null && result.getInBanners().size() > 0) {
                inBanners.addAll(result.getInBanners());
            }

            settingListData();
        }

        @Override
        public void onMessage(GetBannerParam param, GetBannerResult result) {
        }

        @Override
        public void onError(GetBannerParam param, VolleyError error) {
            mSwipeRefreshLayout.setRefreshing(false);
            settingListData();
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 새로고침 코드
            onInfiniteScrollListener.restartListener();
            // getBoards, called below, repeats this same reset before it makes its request.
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
            // 다음 글 가져오기
            onInfiniteScrollListener.startHttpConnect();

            // boards is cleared so that it holds only the page being fetched, and settingListData
            // appends just that page to the rows already in listArray.
            boards.clear();
            GetBoardParam param = new GetBoardParam();
            param.setLastSeq(lastSeq);
            param.setKeyword(searchText);
            param.setCategory("질문");
            new VolleyJsonHelper<GetBoardParam, GetBoardResult>(activity).request(UrlDefine.GET_BOARDS, param, GetBoardResult.class, getBoard2Listener, false, true, true);

        }
    };

    // next 리스너
    private VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult> getBoard2Listener = new VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult>() {
        @Override
        public void onSuccess(GetBoardParam param, GetBoardResult result) {

            // The connection is ended before the stale check, so even a discarded page clears the
            // in-flight state set by startHttpConnect.
            onInfiniteScrollListener.endHttpConnect();
            // A page asked before a reload (lastSeq since reset) belongs to the old list.
            if (param.getLastSeq() != lastSeq) return;

            List<Board> mBoardList = result.getBoards();
            if (mBoardList != null && mBoardList.size() > 0) {
                boards.addAll(mBoardList);
                int size = mBoardList.size();
                // The cursor moves on only when posts arrive; an empty page leaves it unchanged.
                lastSeq = mBoardList.get(size - 1).getSeq();

                // 가져왔으면 다시 시작
                onInfiniteScrollListener.restartListener();
            } else { // 마지막 데이터면... 정지
                // An empty page means there are no older posts. Paging stays stopped until a
                // reload or refresh calls restartListener.
                onInfiniteScrollListener.finishListener();
            }
            // Runs for both a full and an empty page; with no new posts nothing is appended, but
            // the empty-list text is updated again.
            settingListData();
        }

        @Override
        public void onMessage(GetBoardParam param, GetBoardResult result) {
            onInfiniteScrollListener.endHttpConnect();
        }

        @Override
        public void onError(GetBoardParam param, VolleyError error) {
            // On a message reply or an error nothing is appended and the listener is not restarted
            // here.
            onInfiniteScrollListener.endHttpConnect();
        }
    };

    private void settingListData() {
        if (banners.size() > 0) { //게시물 사이에 배너 광고
            // row counts within the current batch only, so each appended page restarts the banner
            // spacing from index 4. For example, 10 posts give: posts 0–3, a banner, posts 4–7, a
            // banner, posts 8–9.
            int row = AD_ROW_STEP;
            for (int r = 0; r < boards.size(); r++) {
                if (row == r) {
                    row = row + AD_ROW_STEP;
                    // Each slot draws its own random banner, so the same banner can appear more
                    // than once.
                    listArray.add(banners.get((int) (Math.random() * banners.size())));
                    listArray.add(boards.get(r));
                } else {
                    listArray.add(boards.get(r));
                }
            }
        } else { // 배너 없으면 게시물만
            listArray.addAll(boards);
        }

        //아이템 값 적용
        if (listArray.size() > 0) {
            // The empty-list text is visible only when listArray holds no rows at all, counting
            // banner rows.
            noDataTextView.setVisibility(View.GONE);
        } else {
            noDataTextView.setVisibility(View.VISIBLE);
        }
        boardAdapter.notifyDataSetChanged();
    }

    public void setSearchText(String searchText) {
        // The keyword is stored before the reload, so the first page and all later pages use it.
        this.searchText = searchText;
        getBoards();
    }


    private void moveToBoardView(int boardSeq, String bannerImgUrl, String bannerLinkUrl) {

        Log.e("kim", bannerImgUrl + " / " + bannerLinkUrl);

        Intent intent = new Intent(activity, BoardViewActivity_v2.class);
        // boardSeq is cast to int by the caller; the post screen also receives the banner image
        // and link, which are empty strings when no top banner was loaded.
        intent.putExtra("boardSeq", boardSeq);
        intent.putExtra("bannerImgUrl", bannerImgUrl);
        intent.putExtra("bannerLinkUrl", bannerLinkUrl);
        // The host activity starts the screen for the result, so the reload request code is
        // delivered to the activity and not to this fragment.
        activity.startActivityForResult(intent, AppDefine.REQUEST_CODE_RELOAD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("kim", "BoardAllFragment : onActivityResult");
    }

    public void listReload() {
        // Public entry for a full reload that keeps the current search keyword.
        getBoards();
    }
}
