/*
 * Drives the app's own request helpers against VojServer in one long scenario where each step
 * feeds the next. Registration yields the car seq used for a trip, and the logged-in user object
 * is reused for the journal and spreadsheet requests. The new board post is then found by its
 * title, commented on and read. Every JSON request goes through call, which stores the single
 * listener outcome in a list and polls the main looper until it arrives. When that outcome is not
 * the expected result type, the test fails with the server's message or the Volley error.
 */
package com.dalvera.voj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.dalvera.volley.VolleyJsonHelper;
import com.dalvera.volley.VolleyMultipartHelper;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.param.CreateExcelFileParam;
import com.dalvera.voj.param.GetOperatingJournalParam;
import com.dalvera.voj.param.GetBoardParam;
import com.dalvera.voj.param.SetBoardCommentParam;
import com.dalvera.voj.param.SetOperatingJournalParam;
import com.dalvera.voj.param.SetUserParam;
import com.dalvera.voj.result.BaseResult;
import com.dalvera.voj.result.CreateExcelFileResult;
import com.dalvera.voj.result.GetBoardResult;
import com.dalvera.voj.result.GetOperatingJournalResult;
import com.dalvera.voj.result.SetBoardCommentResult;
import com.dalvera.voj.result.SetBoardResultOrg;
import com.dalvera.voj.result.SetOperatingJournalResult;
import com.dalvera.voj.result.SetUserResult;
import com.dalvera.voj.type.Board;
import com.dalvera.voj.type.OperatingJournal;
import com.dalvera.voj.type.User;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import vojserver.VojServer;

/** 앱의 요청 코드 (VolleyJsonHelper, VolleyMultipartHelper 와 앱의 param/result) 로 대체 서버와 한 바퀴. */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {
    /**
     * Set at the start of the test, before any request; the helpers would show dialogs on it, but
     * every request here turns dialogs off.
     */
    private FragmentActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        // Makes sure VojServer is running before any request is sent.
        VojServer.shared();
    }

    private Object await(List<Object> got) throws InterruptedException {
        // Volley posts results to the main looper, which Robolectric does not run on its own. So
        // each of up to 1000 rounds sleeps 10 ms for the worker thread and then runs the queued
        // main-thread tasks, about 10 seconds in all.
        for (int i = 0; i < 1000 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The "no answer" string is never a result type, so on a timeout answer fails with that
        // text.
        return got.isEmpty() ? "no answer" : got.get(0);
    }

    private <R> R answer(Object got, Class<R> type) {
        // Anything else, such as the message string from onMessage or a VolleyError, fails the
        // test with its text.
        if (!type.isInstance(got)) fail(String.valueOf(got));
        return type.cast(got);
    }

    private <P, R extends BaseResult> R call(String url, P param, Class<R> type) throws InterruptedException {
        final List<Object> got = new ArrayList<>();
        new VolleyJsonHelper<P, R>(activity).request(url, param, type, new VolleyJsonHelper.VolleyJsonHelperListener<P, R>() {
            public void onSuccess(P p, R r) { got.add(r); }
            public void onMessage(P p, R r) { got.add(r.getResultMessage()); }
            public void onError(P p, VolleyError e) { got.add(e); }
        }, false, false, false);
        return answer(await(got), type);
    }

    @Test
    public void registerLogInSendFindExportAndWriteOnTheBoard() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        User user = new User();
        user.setUid("driver@voj.test");
        user.setPassword("c2VjcmV0");
        user.setSnsName("email");
        user.setCarNumber("12가3456");
        user.setCarModel("쏘나타");
        user.setAutoCarApi("Y");
        SetUserParam account = new SetUserParam();
        account.setUser(user);
        // The same SetUserParam first registers and then logs in; the first car in the
        // registration answer supplies the seq used for the trip.
        long carSeq = call(UrlDefine.REGIST_USER, account, SetUserResult.class).getCars().get(0).getSeq();
        SetUserResult login = call(UrlDefine.LOGIN, account, SetUserResult.class);
        assertEquals("12가3456", login.getUser().getCarNumber());

        // GregorianCalendar months count from zero, so index 4 is the month later asked for with
        // setMonth(5). The start and stop times are that day's midnight plus 32,400,000 and
        // 36,000,000 ms, that is, 9 and 10 hours.
        long day = new GregorianCalendar(2024, 4, 15).getTimeInMillis();
        SetOperatingJournalParam trip = new SetOperatingJournalParam();
        trip.setUser(login.getUser());
        trip.setCarSeq(carSeq);
        trip.setStartDate(day);
        trip.setStartTime(day + 9 * 3600000L);
        trip.setStopTime(day + 10 * 3600000L);
        trip.setStartDistance(100);
        trip.setStopDistance(130);
        trip.setDistance(30);
        trip.setPurpose("a");
        trip.setStopAddress("수원시 팔달구");
        // The car's total distance is expected to equal the stop reading of 130, not the trip's
        // own 30.
        assertEquals(130, call(UrlDefine.SET_OPERATING_JOURNAL, trip, SetOperatingJournalResult.class).getCars().get(0).getTotalDistance());
        GetOperatingJournalParam month = new GetOperatingJournalParam();
        month.setUid("driver@voj.test");
        month.setYear(2024);
        month.setMonth(5);
        OperatingJournal found = call(UrlDefine.GET_OPERATING_JOURNALS, month, GetOperatingJournalResult.class).getOperatingJournals().get(0);
        // The shared Gson date format keeps only whole seconds; this start time has no
        // milliseconds, so an exact comparison still holds.
        assertEquals(day + 9 * 3600000L, found.getStartTime().getTime());
        assertEquals("수원시 팔달구", found.getStopAddress());

        CreateExcelFileParam excel = new CreateExcelFileParam();
        excel.setUser(login.getUser());
        excel.setBeginDate("2024-05-01");
        excel.setEndDate("2024-05-31");
        excel.setPurposeList(Arrays.asList("A", ""));
        // The answer carries a URL to an .xls workbook, read with HSSFWorkbook; the test passes
        // only if some cell in the first sheet holds the trip's stop address.
        String fileUrl = call(UrlDefine.CREATE_EXCEL_FILE_V2, excel, CreateExcelFileResult.class).getFileUrl();
        boolean listed = false;
        try (HSSFWorkbook book = new HSSFWorkbook(new URL(fileUrl).openStream())) {
            for (Row row : book.getSheetAt(0)) for (Cell cell : row) listed |= "수원시 팔달구".equals(cell.toString());
        }
        assertTrue(listed);

        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        VolleyMultipartHelper<SetBoardResultOrg> write = new VolleyMultipartHelper<>(activity);
        // Fields are added in this order and the body keeps that order; the three-byte temporary
        // file is the only file part.
        for (String[] part : new String[][]{{"seq", "0"}, {"uid", "driver@voj.test"}, {"title", "첫 운행 후기"}, {"nickName", "길동"},
                {"contents", "잘 됩니다"}, {"notice", "N"}, {"category", "일반"}, {"fileType_0", "LOCAL"}}) write.addParam(part[0], part[1]);
        write.addFile("photo_0", photo.getPath());
        final List<Object> got = new ArrayList<>();
        write.request(UrlDefine.SET_BOARD, SetBoardResultOrg.class, new VolleyMultipartHelper.VolleyMultipartHelperListener<SetBoardResultOrg>() {
            public void onSuccess(SetBoardResultOrg r) { got.add(r); }
            public void onMessage(SetBoardResultOrg r) { got.add(r.getResultMessage()); }
            public void onError(VolleyError e) { got.add(e); }
        }, false, false, false);
        // Only the answer type is checked here; the post itself is located afterwards by a title
        // search.
        answer(await(got), SetBoardResultOrg.class);
        GetBoardParam list = new GetBoardParam();
        list.setKeyword("첫 운행 후기");
        // The first hit of the keyword search is taken as the post just written.
        Board board = call(UrlDefine.GET_BOARDS, list, GetBoardResult.class).getBoards().get(0);

        SetBoardCommentParam comment = new SetBoardCommentParam();
        comment.setUserUid("driver@voj.test");
        comment.setBoardSeq((int) board.getSeq());
        comment.setContents("댓글입니다");
        long commentSeq = call(UrlDefine.SET_BOARD_COMMENT, comment, SetBoardCommentResult.class).getInsertSeq();
        GetBoardParam read = new GetBoardParam();
        read.setSeq((int) board.getSeq());
        read.setReadAccess(true);
        read.setUid("driver@voj.test");
        GetBoardResult view = call(UrlDefine.GET_BOARD, read, GetBoardResult.class);
        assertEquals("길동", view.getBoard().getNickname());
        // The first read with readAccess must count exactly one view, and the new comment's insert
        // seq must come back as the first comment's parentSeq.
        assertEquals(1, view.getBoard().getReadCount());
        assertTrue(view.getBoard().isWriteAuthAvailable());
        assertEquals(commentSeq, view.getBoardComments().get(0).getParentSeq());
        // The stored image is fetched from DATA_SERVER plus its relative path and must be the 3
        // bytes that were uploaded.
        try (InputStream image = new URL(UrlDefine.DATA_SERVER + view.getBoardImages().get(0).getFileUrl()).openStream()) {
            assertEquals(3, image.readAllBytes().length);
        }
    }
}
