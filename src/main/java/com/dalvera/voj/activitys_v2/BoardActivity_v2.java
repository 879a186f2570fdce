/*
 * Shows the board screen: a ViewPager of tabbed post lists filled by BoardPagerAdapter, with
 * action-bar buttons for search and writing. The search and write screens are started for a result
 * under the shared reload request code. onActivityResult refreshes only the tab on screen, and
 * only when the returned result asks for it.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dalvera.voj.R;
import com.dalvera.voj.adapter.BoardPagerAdapter;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.AppDefine;

/**
 * 게시판: 탭별 게시글 목록(BoardPagerAdapter), 검색과 글쓰기 버튼.
 * 목록, 검색, 글쓰기에서 연 화면은 요청 코드 1005로 돌아오고, "reload"가 있으면 지금 탭을 다시 읽는다.
 */
public class BoardActivity_v2 extends BaseActivity_v2 {

    private ViewPager viewPager;
    private BoardPagerAdapter boardPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_board);

        // CustomActionbar is built from the activity field, which BaseActivity_v2.onCreate sets,
        // so this must stay after super.onCreate.
        CustomActionbar customActionbar = new CustomActionbar(activity);
        customActionbar.setTitle(getString(R.string.title_activity_board));
        customActionbar.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(activity, BoardSearchActivity_v2.class), AppDefine.REQUEST_CODE_RELOAD);
            }
        });
        customActionbar.setOnWriteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(activity, BoardWriteActivity_v2.class), AppDefine.REQUEST_CODE_RELOAD);
            }
        });

        viewPager = findViewById(R.id.viewPager);
        boardPagerAdapter = new BoardPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(boardPagerAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppDefine.REQUEST_CODE_RELOAD && resultCode == RESULT_OK && data.getBooleanExtra("reload", false)) {
            // Only the visible page is reloaded and the other tabs keep their loaded lists; e.g.
            // on the second tab getCurrentItem() returns 1, so listReload(1) runs.
            boardPagerAdapter.listReload(viewPager.getCurrentItem());
        }
    }
}
