/*
 * Robolectric tests that drive the board screens against a local server, acting as several users
 * who write posts with images, search, like, comment, reply, edit, page through lists, refresh
 * past banners and delete. Each screen is built from the intent its predecessor started (next),
 * and results are handed back by hand (back), because Robolectric starts no activities itself.
 * Server answers arrive on the main looper, so await repeatedly idles it until a condition holds.
 * Titles and tags carry System.nanoTime(), so lookups by title match only the posts made by that
 * run. user() switches the stored login, so the order of user() calls decides who acts.
 */
package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvera.voj.R;
import com.dalvera.voj.widget.AttachImageView;
import com.dalvera.voj.preference.RegisterPreference_v2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import vojserver.VojServer;

/** 게시판을 두 사용자가 쓰듯이: 글쓰기(그림 두 장), 검색, 좋아요, 댓글, 답글과 그 수정, 목록의 수, 글 지우기. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test, so every test talks to the same server.
        VojServer.shared();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds plus idle
     * time. The condition is checked once more at the end, so a timeout fails the test instead of
     * letting it carry on.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    // 다른 사용자가 있으면 프로필에서 로그아웃하고, 서버에 가입된 사용자로 런처에서 로그인해 주 화면의 메뉴에서 게시판을 연다
    private static BoardActivity_v2 user(String uid, String nickname) throws Exception {
        // Logs out only when a user is already stored, so the first call skips the profile screen.
        // It confirms the logout dialog's positive button before logging the next user in.
        if (RegisterPreference_v2.getUser(RuntimeEnvironment.getApplication()) != null) {
            ProfileSingleActivity_v2 profile = Robolectric.buildActivity(ProfileSingleActivity_v2.class).setup().get();
            profile.findViewById(android.R.id.content).findViewWithTag("logout").performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The returned main screen's menu button opens a popup whose board item starts the board
        // screen, which next builds.
        MainActivity_v2 main = WayInTest.member(uid, nickname);
        menu(main.findViewById(R.id.buttonMenu), R.id.menuBoard);
        return next(main, BoardActivity_v2.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // can be built only once. setup() creates, starts and resumes the screen with that intent.
        T to = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        // Runs the work that setup posted, such as the first list request, before the caller looks
        // at views.
        shadowOf(Looper.getMainLooper()).idle();
        return to;
    }

    private static void menu(View button, int item) {
        // Popup clicks are not simulated, so the listener from the shadow is called directly with
        // the item found in the popup's menu.
        button.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    // 연 화면이 닫히며 남긴 결과를 연 화면에 돌려준다
    private static void back(Activity to, Activity from) {
        // receiveResult finds the request code by the intent that started from. That intent is the
        // one next() passed in, so from.getIntent() matches it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // Fails with a ClassCastException if the view is not a TextView, or a NullPointerException
        // if the id is absent.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // 목록에서 제목이 title 인 줄, 없으면 null
    private static View row(ListView list, String title) {
        int i = position(list, title);
        // getView with a null convertView inflates a fresh row, so the result is a snapshot for
        // reading text, not a view attached to the list.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    private static String counts(ListView list, String title) {
        View r = row(list, title);
        // Gives the comment, like and view counts as "c/l/v". For a post with a comment and a
        // reply, one like and two reads it gives "2/1/2".
        return r == null ? null : text(r, R.id.textViewCommentCount) + "/" + text(r, R.id.textViewLikeCount) + "/" + text(r, R.id.textViewCount);
    }

    private static int position(ListView list, String title) {
        // Linear scan that inflates every row and returns the first title match, or -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.textViewTitle))) return i;
        }
        return -1;
    }

    private static View comment(BoardViewActivity_v2 view, int index) {
        ListView list = view.findViewById(R.id.listViewComment);
        // Adapter position 0 is not a comment, so comment index 0 is adapter position 1.
        return list.getAdapter().getView(index + 1, null, list);
    }

    // 댓글 목록이 아직 그 줄까지 오지 않았으면 null
    private static String commentText(BoardViewActivity_v2 view, int index) {
        ListView list = view.findViewById(R.id.listViewComment);
        // The bounds check lets await poll before the comments arrive without an index error.
        return index + 1 < list.getAdapter().getCount() ? text(comment(view, index), R.id.tvComment) : null;
    }

    private static void send(BoardViewActivity_v2 view, String contents) {
        ((EditText) view.findViewById(R.id.editTextComment)).setText(contents);
        // In reply or edit mode, set by an earlier tap, the same button posts a reply or saves the
        // edit.
        view.findViewById(R.id.buttonAddComment).performClick();
    }

    private static BoardWriteActivity_v2 write(BoardActivity_v2 board, String title) throws Exception {
        board.findViewById(R.id.customActionbarWrite).performClick();
        BoardWriteActivity_v2 write = next(board, BoardWriteActivity_v2.class);
        // The category field opens a choice dialog, and its first item is picked.
        write.findViewById(R.id.etCategory).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) write.findViewById(R.id.etTitle)).setText(title);
        ((EditText) write.findViewById(R.id.etContents)).setText("내용입니다");
        // Returns before sending, so callers can first attach images or check the empty-title
        // case.
        return write;
    }

    private static void send(BoardWriteActivity_v2 write) throws Exception {
        write.findViewById(R.id.btnSend).performClick();
        // Only waits for the write screen to close; callers still need back() to pass its result
        // to the board.
        await(write::isFinishing);
    }

    // 새 댓글이 보이는 긴 화면: 댓글로 스크롤하는 ListView.smoothScrollToPosition 은 Robolectric 에서 끝나지 않을 수 있다
    @Test
    @Config(qualifiers = "h2000dp")
    public void twoUsersWriteFindLikeCommentReplyEditAndRemove() throws Exception {
        // A 4×4 PNG on disk serves as both chosen images.
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String title = "세차 후기 " + System.nanoTime();
        // Granted before picking, so the image slots can start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        BoardActivity_v2 board = user("writer@board.test", "글쓴이");
        BoardWriteActivity_v2 write = write(board, title);
        for (int slot : new int[]{R.id.imageAddButton01, R.id.imageAddButton02}) {
            // Each slot click starts a picker; answering it with RESULT_OK and the file URI stands
            // in for the user's choice.
            write.findViewById(slot).performClick();
            shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        }
        write.findViewById(R.id.btnSend).performClick();
        await(write::isFinishing);
        back(board, write);
        ListView list = board.findViewById(R.id.listView);
        // The list reloads after the result from back(), and the new row shows up asynchronously.
        await(() -> row(list, title) != null);

        BoardActivity_v2 board2 = user("reader@board.test", "읽는이");
        board2.findViewById(R.id.customActionbarSearch).performClick();
        BoardSearchActivity_v2 search = next(board2, BoardSearchActivity_v2.class);
        ((EditText) search.findViewById(R.id.etSearch)).setText(title);
        search.findViewById(R.id.btnSearch).performClick();
        ListView found = search.findViewById(R.id.listView);
        // The nanoTime title makes this run's post the only match.
        await(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        BoardViewActivity_v2 view = next(search, BoardViewActivity_v2.class);
        await(() -> title.equals(text(view, R.id.tvTitle)));
        // The reader is the first to open the post; the writer never opened it before.
        assertEquals("1", text(view, R.id.tvCount));
        assertEquals(2, ((ViewGroup) view.findViewById(R.id.layoutImages)).getChildCount());
        // The like label toggles: one like shows "1", none shows the text label, so three taps end
        // on "1".
        for (String like : new String[]{"1", " 좋아요", "1"}) { // 좋아요, 취소, 다시 좋아요
            view.findViewById(R.id.frameLikeBox).performClick();
            await(() -> like.equals(text(view, R.id.tvLike)));
        }
        send(view, "멋지네요");
        // The header count shows the one comment just sent.
        await(() -> "댓글 1".equals(text(view, R.id.tvCommentCount)));

        BoardActivity_v2 board3 = user("writer@board.test", "글쓴이");
        ListView list3 = board3.findViewById(R.id.listView);
        await(() -> row(list3, title) != null);
        list3.performItemClick(null, position(list3, title), 0);
        BoardViewActivity_v2 mine = next(board3, BoardViewActivity_v2.class);
        await(() -> "멋지네요".equals(commentText(mine, 0)));
        // The writer's open is the second read.
        assertEquals("2", text(mine, R.id.tvCount));
        // Tapping reply on the first comment sets the next send to post a reply to it.
        comment(mine, 0).findViewById(R.id.tvReComment).performClick();
        send(mine, "고마워요");
        await(() -> "댓글 2".equals(text(mine, R.id.tvCommentCount)));
        // The reply sits right after its comment, at index 1.
        View reply = comment(mine, 1);
        assertEquals("글쓴이", text(reply, R.id.tvNickName));
        // Choosing edit in the reply's menu makes the next send replace that reply's text.
        menu(reply.findViewById(R.id.ivMore), R.id.edit);
        send(mine, "정말 고마워요");
        await(() -> "정말 고마워요".equals(commentText(mine, 1)));

        mine.onBackPressed();
        // The board's row counts change only after a pull-to-refresh.
        pull(board3.findViewById(R.id.swipe_layout));
        // Two comments (the comment and the reply), one like and two reads.
        await(() -> "2/1/2".equals(counts(list3, title))); // 댓글/좋아요/읽음

        list3.performItemClick(null, position(list3, title), 0);
        BoardViewActivity_v2 last = next(board3, BoardViewActivity_v2.class);
        await(() -> title.equals(text(last, R.id.tvTitle)));
        last.findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(last::isFinishing);
        back(board3, last);

        BoardActivity_v2 board4 = user("reader@board.test", "읽는이"); // 지운 글은 읽는이의 목록에 회색으로 남고, 누르면 알린다
        ListView list2 = board4.findViewById(R.id.listView);
        pull(board4.findViewById(R.id.swipe_layout));
        // A deleted post keeps its row for the other user, with its title drawn in #9D9D9D.
        await(() -> row(list2, title) != null && ((TextView) row(list2, title).findViewById(R.id.textViewTitle)).getCurrentTextColor() == Color.parseColor("#9D9D9D"));
        list2.performItemClick(null, position(list2, title), 0);
        // Tapping the deleted row shows a dialog instead of opening the post.
        assertEquals("삭제된 게시물 입니다.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    // 세 색 그림 (빨강, 파랑, 노랑) 의 글을 고쳐 첫 그림을 빼면 남은 두 그림이 그 순서로 남는다
    @Test
    public void editingAPostKeepsTheImagesLeftOnScreenInOrder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String title = "세 색 " + System.nanoTime();
        // Three colors and three slots, indexed together.
        int[] colors = {Color.RED, Color.BLUE, Color.YELLOW}, slots = {R.id.imageAddButton01, R.id.imageAddButton02, R.id.imageAddButton03};
        File[] pngs = new File[3];
        BoardActivity_v2 board = user("colors@board.test", "색");
        BoardWriteActivity_v2 write = write(board, title);
        for (int i = 0; i < 3; i++) {
            pngs[i] = File.createTempFile("color", ".png");
            // Widths 8, 9 and 10, as well as the colors, give each file different bytes.
            Bitmap color = Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888);
            color.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(pngs[i])) {
                color.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            write.findViewById(slots[i]).performClick();
            shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pngs[i])));
        }
        send(write);
        back(board, write);
        ListView list = board.findViewById(R.id.listView);
        await(() -> row(list, title) != null);
        list.performItemClick(null, position(list, title), 0);
        BoardViewActivity_v2 view = next(board, BoardViewActivity_v2.class);
        await(() -> title.equals(text(view, R.id.tvTitle)));
        view.findViewById(R.id.tvEdit).performClick();
        BoardWriteActivity_v2 edit = next(view, BoardWriteActivity_v2.class);
        // The edit screen fills its slots from the saved post asynchronously, and the third slot
        // is set last in order.
        await(() -> ((AttachImageView) edit.findViewById(slots[2])).getImageUrl() != null);
        // A long click on the first slot removes the red image.
        edit.findViewById(slots[0]).performLongClick();
        send(edit);

        // A second user reads the saved post from the server.
        BoardActivity_v2 board2 = user("looker@board.test", "보는이");
        ListView list2 = board2.findViewById(R.id.listView);
        await(() -> row(list2, title) != null);
        list2.performItemClick(null, position(list2, title), 0);
        BoardViewActivity_v2 post = next(board2, BoardViewActivity_v2.class);
        ViewGroup images = post.findViewById(R.id.layoutImages);
        await(() -> images.getChildCount() == 2);
        for (int i = 0; i < 2; i++) { // 그림을 누르면 서버의 그 파일을 연다: 파랑, 노랑
            images.getChildAt(i).performClick();
            // The click starts a viewer whose data is the image's server URL, and the bytes
            // fetched from it must equal blue then yellow (pngs[1], pngs[2]).
            try (InputStream in = new URL(shadowOf(post).getNextStartedActivity().getDataString()).openStream()) {
                assertTrue(Arrays.equals(Files.readAllBytes(pngs[i + 1].toPath()), in.readAllBytes()));
            }
        }
    }

    @Test
    public void removingAPhotoMovesTheNextOnesUpOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BoardWriteActivity_v2 write = write(user("photos@board.test", "사진"), "사진");
        int[] slots = {R.id.imageAddButton01, R.id.imageAddButton02, R.id.imageAddButton03};
        for (int i = 0; i < 3; i++) {
            write.findViewById(slots[i]).performClick();
            // The files need not exist; only the stored paths are checked.
            shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/tmp/p" + i + ".png"))));
        }
        // Removing slot 0 shifts p1 and p2 up by exactly one slot and leaves the last slot empty.
        write.findViewById(slots[0]).performLongClick();
        assertEquals("/tmp/p1.png", ((AttachImageView) write.findViewById(slots[0])).getImageUrl());
        assertEquals("/tmp/p2.png", ((AttachImageView) write.findViewById(slots[1])).getImageUrl());
        assertEquals(null, ((AttachImageView) write.findViewById(slots[2])).getImageUrl());
    }

    @Test
    public void aPostWithoutTitleShowsTheMessageAndIsNotSent() throws Exception {
        // The title is left empty.
        BoardWriteActivity_v2 write = write(user("untitled@board.test", "무제"), "");
        write.findViewById(R.id.btnSend).performClick();
        // Sending without a title shows a message dialog instead of sending.
        assertEquals("제목을 입력해 주십시오", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // Waits and idles so any delayed send would have run, then checks the screen is still
        // open.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(write.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String tag = "쪽 " + System.nanoTime() + " ";
        BoardActivity_v2 board = user("pages@board.test", "넘김");
        BoardWriteActivity_v2 write = null;
        // Each post is sent and waited for before the next write screen opens, so next() always
        // takes that screen's intent.
        for (int i = 0; i < 25; i++) {
            write = write(board, tag + i);
            write.findViewById(R.id.btnSend).performClick();
            BoardWriteActivity_v2 sent = write;
            await(sent::isFinishing);
        }
        // Only the last write screen's result is delivered, which is enough to reload the list.
        back(board, write);
        ListView list = board.findViewById(R.id.listView);
        // Newest first, so the last post tops the list.
        await(() -> position(list, tag + 24) == 0);
        // With 25 posts and 20 per page, the oldest one is not on the first page.
        assertEquals(-1, position(list, tag + 0)); // 첫 쪽은 20개
        // Selecting the last row loads the next page, which puts the oldest post at position 24.
        list.setSelection(list.getAdapter().getCount() - 1);
        await(() -> position(list, tag + 0) == 24);

        end(list); // 끝까지 넘긴 뒤 글을 쓰면 목록이 다시 읽히고, 넘기면 다시 이어 받는다
        BoardWriteActivity_v2 more = write(board, tag + 25);
        send(more);
        back(board, more);
        // After a post, the list reloads from the first page, so the new post is at position 0.
        await(() -> position(list, tag + 25) == 0);
        list.setSelection(list.getAdapter().getCount() - 1);
        // Paging still works after the reload, now with 26 posts above the oldest.
        await(() -> position(list, tag + 0) == 25);

        BoardActivity_v2 board2 = user("searcher@board.test", "찾는이"); // 검색도: 끝까지 넘긴 뒤 다시 찾아도 넘기면 이어 받는다
        board2.findViewById(R.id.customActionbarSearch).performClick();
        BoardSearchActivity_v2 search = next(board2, BoardSearchActivity_v2.class);
        ((EditText) search.findViewById(R.id.etSearch)).setText(tag);
        ListView found = search.findViewById(R.id.listView);
        // The search runs twice, and each time the first page has 20 results and paging to the end
        // gives all 26.
        for (int i = 0; i < 2; i++) {
            search.findViewById(R.id.btnSearch).performClick();
            // Changing the box after the second search must not change the term used for paging,
            // so the count stays 26.
            if (i == 1) ((EditText) search.findViewById(R.id.etSearch)).setText("고치기만 한 말"); // 찾지 않은 검색어로는 넘기지 않는다
            await(() -> found.getAdapter().getCount() == 20);
            end(found);
            assertEquals(26, found.getAdapter().getCount());
        }
        // The server answers list requests with unparsable bytes.
        VojServer.putFile("/api/board/getBoards.php", "끊김".getBytes(StandardCharsets.UTF_8)); // 다시 찾는데 서버가 답하지 못해도 목록을 움직일 수 있다
        try {
            search.findViewById(R.id.btnSearch).performClick();
            // Waits until the layout settles after the failed search, then scrolls with no answer;
            // the test passes if nothing throws.
            await(() -> !found.isLayoutRequested());
            found.scrollListBy(-200); // 답이 없는 채 목록을 올려 본다
        } finally {
            // A null body restores the normal answer, even if the test fails.
            VojServer.putFile("/api/board/getBoards.php", null);
        }
    }

    // 다시 만든 (돌린) 게시판도 글을 쓰고 돌아오면 목록을 다시 읽는다
    @Test
    public void aRecreatedBoardReloadsAfterAPost() throws Exception {
        String title = "돌린 뒤 " + System.nanoTime();
        BoardActivity_v2 first = user("turner@board.test", "돌림");
        // recreate() rebuilds the board as on a configuration change, and the test uses that new
        // instance.
        BoardActivity_v2 board = Robolectric.buildActivity(BoardActivity_v2.class, first.getIntent()).setup().recreate().get();
        BoardWriteActivity_v2 write = write(board, title);
        send(write);
        back(board, write);
        ListView list = board.findViewById(R.id.listView);
        await(() -> row(list, title) != null);
    }

    // 배너 서버가 배너를 주면 목록에 배너 줄이 끼고, 그 줄을 눌러도 글을 열지 않는다. 배너나 글 요청이 실패해도 당김은 끝난다
    @Test
    public void bannerRowsAndFailedAnswersLeaveTheListUsable() throws Exception {
        String tag = "배너 " + System.nanoTime() + " ";
        BoardActivity_v2 board = user("banners@board.test", "배너");
        // Five posts, so the first page puts the banner row among them.
        for (int i = 0; i < 5; i++) send(write(board, tag + i));
        ListView list = board.findViewById(R.id.listView);
        SwipeRefreshLayout swipe = board.findViewById(R.id.swipe_layout);
        // A banner answer with one list banner and no inline banners.
        VojServer.putFile("/api/getBanners.php", "{\"resultCode\":0,\"listBanners\":[{\"imgUrl\":\"banner.png\"}],\"inBanners\":[]}".getBytes(StandardCharsets.UTF_8));
        try {
            pull(swipe);
            await(() -> row(list, tag + 0) != null && !swipe.isRefreshing());
            list.performItemClick(null, 4, 0); // b0..b3 다음의 배너 줄
            // A tap on the banner row starts no screen.
            assertNull(shadowOf(board).getNextStartedActivity());
            // Breaks the banner answer, then also the list answer; each pull must start refreshing
            // and then stop.
            for (String path : new String[]{"/api/getBanners.php", "/api/board/getBoards.php"}) {
                VojServer.putFile(path, "끊김".getBytes(StandardCharsets.UTF_8));
                pull(swipe);
                assertTrue(swipe.isRefreshing());
                await(() -> !swipe.isRefreshing());
            }
            // With the list request failing, the empty view is shown.
            assertEquals(View.VISIBLE, board.findViewById(R.id.emptyElement).getVisibility());
        } finally {
            VojServer.putFile("/api/getBanners.php", null);
            VojServer.putFile("/api/board/getBoards.php", null);
        }
    }

    // 목록을 끝까지 넘긴다: 더 받을 것이 없어 (빈 쪽) 늘지 않을 때까지
    private static void end(ListView list) throws InterruptedException {
        // n starts at -1, so there is at least one pass. Each pass selects the last row, idles for
        // about 300 ms and stops once the count did not grow, e.g. 20, then 26, then 26.
        for (int n = -1; n != list.getAdapter().getCount(); ) {
            n = list.getAdapter().getCount();
            list.setSelection(n - 1);
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    // 목록을 아래로 당긴다
    private static void pull(View swipe) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; the drag goes from y=5 down to 600 in 25-pixel steps,
        // then lifts.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 25; y <= 600; y += 25) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
        // Robolectric 은 화면을 그리지 않아 당김 애니메이션이 끝나지 않는다: 애니메이션을 끝내고 두 번 그린다
        ((ViewGroup) swipe).getChildAt(1).getAnimation().setDuration(0);
        // The layout must already be measured, since a zero width or height makes createBitmap
        // throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        swipe.draw(canvas);
        swipe.draw(canvas);
    }
}
