/*
 * Searches boards by the keyword typed into etSearch and shows the results in a list that keeps
 * loading pages as the user scrolls. A search, from the button or the keyboard's search action,
 * runs getBoards: it clears the list, resets the paging cursor lastSeq and the scroll listener,
 * then asks for the first page, which getBoardListener appends. Later pages are asked for in
 * onInfiniteScrollListener.onNext with lastSeq and the saved keyword, and getBoard2Listener
 * appends them and moves lastSeq on. When a detail screen opened from a result reports a reload,
 * the search is rerun and this screen later returns reload=true to its own caller.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.adapter.BoardAdapter;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.AppDefine;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.listener.OnInfiniteScrollListener;
import com.dalvera.voj.param.GetBoardParam;
import com.dalvera.voj.result.GetBoardResult;
import com.dalvera.voj.type.Board;
import com.dalvera.volley.VolleyJsonHelper;

import java.util.ArrayList;
import java.util.List;

public class BoardSearchActivity_v2 extends BaseActivity_v2 {
    private ListView listView;
    private BoardAdapter boardAdapter;
    private List<Board> boards;
    private TextView emptyElement;
    private EditText etSearch;
    /**
     * Paging cursor: the seq of the last board received so far, with 0 for the first page of a
     * search.
     */
    private long lastSeq = 0;
    /**
     * Captured when a search runs, so that every later page uses that same keyword.
     */
    private String keyword;
    private CustomActionbar customActionbar;

    /**
     * Set once a detail screen reports a reload; both back paths then hand reload=true to this
     * screen's caller.
     */
    private Boolean isBackRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "BoardSearchActivity_v2");
        setContentView(R.layout.activity_v2_board_search);
        initViewController();
    }

    void initViewController() {
        customActionbar = new CustomActionbar(activity);
        customActionbar.setTitle(getString(R.string.title_activity_board));
        customActionbar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back button takes the same decision as onBackPressed.
                if (isBackRefresh) {
                    finishAndListReload();
                } else {
                    finish();
                }
            }
        });
        boards = new ArrayList<Board>();
        listView = findViewById(R.id.listView);
        boardAdapter = new BoardAdapter(this, boards);
        listView.setAdapter(boardAdapter);
        listView.setOnScrollListener(onInfiniteScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes boards directly, because the adapter was built over this
                // same list.
                Board board = boards.get(i);
                // The seq is a long and is narrowed to int here because moveToBoardDetail takes an
                // int.
                moveToBoardDetail((int) board.getSeq());
            }
        });

        etSearch = findViewById(R.id.etSearch);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBoards();
                hideKeyboard();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                switch (i) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        getBoards();
                        hideKeyboard();
                        break;
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        emptyElement = findViewById(R.id.emptyElement);
    }

    void getBoards() {
        // The listener, cursor and list are reset before the request is sent, so pages from an
        // earlier search are not mixed into the new one.
        onInfiniteScrollListener.restartListener();
        lastSeq = 0;
        boards.clear();
        boardAdapter.notifyDataSetChanged();
        // The keyword is read from the field only here; onNext reuses this value.
        keyword = etSearch.getText().toString();
        GetBoardParam param = new GetBoardParam();
        param.setLastSeq(lastSeq);
        param.setKeyword(keyword);
        new VolleyJsonHelper<GetBoardParam, GetBoardResult>(this).request(UrlDefine.GET_BOARDS,
                                                                          param,
                                                                          GetBoardResult.class,
                                                                          getBoardListener,
                                                                          false,
                                                                          true,
                                                                          true);
    }

    /**
     * getBoards already clears the list and resets lastSeq itself, and it reads the field's
     * current text, so a refresh searches with whatever is typed now.
     */
    void refresh() {
        boards.clear();
        lastSeq = 0;
        getBoards();
    }

    /**
     * Reuses the intent that started this screen and adds reload=true, so the caller can rebuild
     * its own list.
     */
    private void finishAndListReload() {
        Intent intent = getIntent();
        intent.putExtra("reload", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 게시글 상세 화면으로 이동
     * @param boardSeq
     */
    void moveToBoardDetail(int boardSeq) {
        Intent intent = new Intent(activity, BoardViewActivity_v2.class);
        intent.putExtra("boardSeq", boardSeq);
        // The request code is what onActivityResult checks before it reloads.
        activity.startActivityForResult(intent, AppDefine.REQUEST_CODE_RELOAD);
    }

    /**
     * 키보드 숨기기
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // In the reload case the result is set before the default back handling closes the screen.
        if (isBackRefresh) {
            finishAndListReload();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == AppDefine.REQUEST_CODE_RELOAD) {
                    // data is read without a null check, so a RESULT_OK from the detail screen is
                    // expected to carry an intent.
                    boolean isReload = data.getBooleanExtra("reload", false);
                    if (isReload) {
                        isBackRefresh = true;
                        refresh();
                    }
                }
                break;
        }
    }

    /**
     * Board 리스트 가져오기
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult> getBoardListener = new VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult>() {
        @Override
        public void onSuccess(GetBoardParam request, GetBoardResult result) {
            // Handles only the first page of a search. If it holds boards with seqs 120, 118 and
            // 115, lastSeq becomes 115, and onNext sends that value; an empty or null page shows
            // emptyElement instead.
            List<Board> newBoards = result.getBoards();
            if (newBoards != null && newBoards.size() > 0) {
                boards.addAll(newBoards);
                int size = newBoards.size();
                lastSeq = newBoards.get(size - 1).getSeq();
                emptyElement.setVisibility(View.GONE);
            } else {
                emptyElement.setVisibility(View.VISIBLE);
            }
            boardAdapter.notifyDataSetChanged();
        }

        // Messages and errors for the first page do nothing: the list stays cleared and
        // emptyElement keeps its earlier visibility.
        @Override
        public void onMessage(GetBoardParam request, GetBoardResult result) {

        }

        @Override
        public void onError(GetBoardParam request, VolleyError error) {

        }
    };

    /**
     * The value 1000 is passed to the listener as it stands; onNext is where each further page is
     * asked for.
     */
    OnInfiniteScrollListener onInfiniteScrollListener = new OnInfiniteScrollListener(1000) {
        @Override
        public void onNext() {
            // startHttpConnect is called before the request, and every callback of
            // getBoard2Listener calls endHttpConnect.
            onInfiniteScrollListener.startHttpConnect();
            GetBoardParam param = new GetBoardParam();
            param.setLastSeq(lastSeq);
            // The next page keeps the keyword of the last search, not text edited since.
            param.setKeyword(keyword);
            new VolleyJsonHelper<GetBoardParam, GetBoardResult>((FragmentActivity) activity).request(UrlDefine.GET_BOARDS,
                                                                                                    param,
                                                                                                    GetBoardResult.class,
                                                                                                    getBoard2Listener,
                                                                                                    false,
                                                                                                    true,
                                                                                                    true);

        }
    };

    private VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult> getBoard2Listener = new VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult>() {
        @Override
        public void onSuccess(GetBoardParam request, GetBoardResult result) {
            // endHttpConnect runs before the stale check, so it also happens for responses that
            // are dropped.
            onInfiniteScrollListener.endHttpConnect();
            // A page asked before a new search (lastSeq since reset) belongs to the old results.
            if (request.getLastSeq() != lastSeq) return;
            List<Board> newBoards = result.getBoards();
            if (newBoards != null && newBoards.size() > 0) {
                boards.addAll(newBoards);
                int size = newBoards.size();
                lastSeq = newBoards.get(size - 1).getSeq();
                // A page with boards calls restartListener, so a later scroll can ask for the next
                // page.
                onInfiniteScrollListener.restartListener();
            } else {
                // An empty page calls finishListener instead; only getBoards calls restartListener
                // again, when a new search starts.
                onInfiniteScrollListener.finishListener();
            }
            boardAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMessage(GetBoardParam request, GetBoardResult result) {
            // Leaves boards and lastSeq unchanged, so a later request still starts from the same
            // point.
            onInfiniteScrollListener.endHttpConnect();
        }

        @Override
        public void onError(GetBoardParam request, VolleyError error) {
            // As with onMessage, only the connection state is ended; the list and lastSeq stay as
            // they were.
            onInfiniteScrollListener.endHttpConnect();
        }
    };
}
