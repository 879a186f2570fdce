/*
 * Tests the main journal list screen against VojServer from start to finish. setUp restarts the
 * server empty on the same port, creates an account with two cars and five server trips through
 * account, logs in, and chooses the car ending 3456. The tests then act through the side menu, the
 * popup menu, list rows and dialogs, and read the list back as short strings with rows. unsentTrip
 * uses endsWhileServerIsDown to leave one local row that was never sent; JournalScreensTest reuses
 * that helper. Most waiting goes through waitFor, which alternates looper drains with short sleeps
 * because loading runs off the main thread.
 */
package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;
import com.dalvera.voj.R;
import com.dalvera.voj.define.AppDefine;
import com.dalvera.voj.dialog.ExcelSaveNoneDataDialogActivity;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.service.DrivingLogService_v2;
import com.dalvera.voj.type.Car;
import com.dalvera.volley.VolleyQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import vojserver.VojServer;

/**
 * 로그인한 새 사용자의 메인 화면: 차량 두 대, 이번 달 서버 운행일지 (쏘나타 3건, 모닝 1건), 지난달 1건; 몇 테스트엔 미전송 로컬 1건.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivity_v2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;
    private int port;
    /**
     * The cars as setUser returned them. Index 0 is the car ending 3456 and index 1 the car ending
     * 5678, which trip and the expected rows rely on.
     */
    private List<Car> cars;
    /**
     * Some tests replace main or list with a newly built MainActivity_v2. rows, row, check, menu
     * and chooseCar always read these fields.
     */
    private MainActivity_v2 main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // VojServer.shared() returns the server URL. The greedy ".*:" strips everything up to the
        // last colon, leaving the port.
        port = Integer.parseInt(VojServer.shared().replaceAll(".*:", ""));
        // 빈 서버에서 시작한다: 미전송 운행을 만드는 테스트는 서버를 다시 띄워 (비워져) 같은 차례로 같은 seq 를 다시 만든다
        VojServer.stop();
        VojServer.start(port);
        uid = "main" + System.nanoTime() + "@voj.test";
        account();

        // 런처에서 로그인해 메인 화면으로, 옆 메뉴에서 쏘나타를 고른다
        main = WayInTest.logIn(uid, "secret1");
        list = main.findViewById(R.id.list);
        // Adapter position 0 is never read as a row (rows and row start at 1), so a count above 1
        // means at least one row has loaded.
        waitFor(() -> list.getCount() > 1);
        chooseCar("3456");
    }

    private void account() throws Exception {
        // registUser creates the account with its first car. setUser with a new car number then
        // adds a second car and returns both.
        post("/api/registUser.php", "{'user':{'uid':'" + uid + "','password':'" + WayInTest.hash("secret1") + "','name':'김운전','carNumber':'12가3456','carModel':'쏘나타'}}");
        JsonObject second = post("/api/setUser.php", "{'user':{'uid':'" + uid + "','carNumber':'34나5678','carModel':'모닝'}}");
        cars = new Gson().fromJson(second.get("cars"), new TypeToken<List<Car>>() {}.getType());
        // Car 0 gets 10, 15 and 15 km on days 1 to 3 of this month, car 1 gets 33 km on day 2, and
        // car 0 gets 50 km on day 10 of last month. Newest first, car 0 this month reads [이번달, 15,
        // 15, 10].
        trip(0, 1, 100, 110);
        trip(0, 2, 110, 125);
        trip(0, 3, 125, 140);
        trip(1, 2, 7000, 7033);
        trip(0, -10, 50, 100);
    }

    /** 서버에 닿지 않는 동안 쏘나타로 4km 운행을 마친다: 보내지 못해 기기에 남는다. 다시 뜬 서버에 계정을 다시 만들고 목록을 다시 읽는다. */
    private void unsentTrip() throws Exception {
        // The service is created first so it exists when the start and stop broadcasts are sent.
        Robolectric.buildService(DrivingLogService_v2.class).create();
        app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_START").putExtra("param_distance", 140));
        idle();
        // 140 → 144 km becomes the local row "4 미전송" above the month header.
        endsWhileServerIsDown(port, () -> app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_STOP").putExtra("param_distance", 144)));
        // endsWhileServerIsDown leaves the server empty, so the account and its trips are made
        // again and chooseCar reloads the list.
        account();
        chooseCar("3456");
    }

    /** 서버를 내린 채 운행을 끝내고 (tripEnds), 앱이 그 운행일지를 보내려다 실패하면 같은 포트에 서버를 다시 띄운다 (비어 있다). */
    public static void endsWhileServerIsDown(int port, Runnable tripEnds) throws Exception {
        // Counts down once Volley finishes the network dispatch of any setOperatingJournal.php
        // request, whether it succeeded or failed.
        CountDownLatch tried = new CountDownLatch(1);
        RequestQueue.RequestEventListener upload = (r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && r.getUrl().endsWith("/api/setOperatingJournal.php")) tried.countDown();
        };
        // The queue is shared with the app, so the listener sees the app's own upload.
        VolleyQueue.getRequestQueue().addRequestEventListener(upload);
        VojServer.stop();
        tripEnds.run();
        // Waits up to 100 rounds of 50 ms, advancing the looper one second each time so delayed
        // tasks can fire. It stops as soon as the attempt is seen.
        for (int i = 0; i < 100 && !tried.await(50, TimeUnit.MILLISECONDS); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Removed so that listeners do not pile up on the shared queue across calls.
        VolleyQueue.getRequestQueue().removeRequestEventListener(upload);
        VojServer.start(port);
    }

    @Test
    public void sidewaysTheListScrollsAndChecksRows() {
        // "+land" adds the landscape qualifier to the current configuration, and the activity
        // built next uses it.
        RuntimeEnvironment.setQualifiers("+land");
        main = Robolectric.buildActivity(MainActivity_v2.class).setup().get();
        list = main.findViewById(R.id.list);
        waitFor(() -> list.getCount() > 1);
        // 멈춰 있을 때 세로 화면처럼: 위 줄 (차량, 메뉴), 파란 영역의 시작 단추, 그 아래 달, 파란 영역 밑의 흰 목록 배경, 겹치는 것 없이
        int[] top = span(R.id.top), button = span(R.id.buttonStart), month = span(R.id.textViewMonth), background = span(R.id.list_background);
        // Each span is [top, bottom] in window pixels. The chain checks that the four areas stack
        // from top to bottom without overlapping.
        assertTrue(top[1] <= button[0] && button[1] <= month[0] && month[1] <= background[0]);
        // The white list background must start exactly at the flexible-space height.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height), background[0]);
        // After scrolling, opening and cancelling the bottom action bar must leave the same rows
        // in the same order.
        list.scrollListBy(50);
        main.findViewById(R.id.buttonFab).performClick();
        main.findViewById(R.id.textViewBottomCancel).performClick();
        idle();
        assertEquals("[이번달, 15, 15, 10]", rows().toString());
    }

    @Test
    public void carChangedInTheProfileIsMarkedAndChosenInTheSideMenu() {
        menu(R.id.menuProfile);
        ProfileSingleActivity_v2 profile = next(main, ProfileSingleActivity_v2.class);
        profile.findViewById(R.id.textViewCarNumber).performClick();
        CarNumberActivity_v2 number = next(profile, CarNumberActivity_v2.class);
        // Waits until the screen has filled in the current number, so the new parts are not
        // overwritten by that load.
        waitFor(() -> ((EditText) number.findViewById(R.id.et_car_number1)).length() > 0);
        ((EditText) number.findViewById(R.id.et_car_number1)).setText("56");
        ((EditText) number.findViewById(R.id.et_car_number2)).setText("다");
        ((EditText) number.findViewById(R.id.et_car_number3)).setText("7890");
        number.findViewById(R.id.btn_choose).performClick();
        CarInfoActivity_v2 info = next(number, CarInfoActivity_v2.class);
        // Waits for the looked-up model to appear before confirming.
        waitFor(() -> ((TextView) info.findViewById(R.id.tv_car_model)).getText().toString().startsWith("포터"));
        info.findViewById(R.id.btn_confirm).performClick();
        waitFor(info::isFinishing);
        // 열린 메인 화면의 옆 메뉴가 곧바로 바뀐 차량을 센다
        assertEquals("(2/3)", ((TextView) main.findViewById(R.id.textViewCarCountr)).getText().toString());
        // 옆 메뉴의 차량 수 "(표시/전체)" 를 눌러 새 차를 메뉴에 둔다
        main.findViewById(R.id.textViewCarCountr).performClick();
        AlertDialog marks = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 in the marking list is the third car, the one just added.
        marks.getListView().performItemClick(null, 2, 2);
        marks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("(3/3)", ((TextView) main.findViewById(R.id.textViewCarCountr)).getText().toString());
        chooseCar("7890");
        assertEquals("포터2 7890", ((TextView) main.findViewById(R.id.buttonLeftMenu)).getText().toString());
        // The new car has no journals, so only the month header row is left.
        assertEquals("[이번달]", rows().toString());
    }

    /** 고른 차 (쏘나타) 를 옆 메뉴에서 빼면 차를 고르지 않은 새 메인 화면이 보이는 목록을 다시 읽는다. */
    @Test
    public void untickingTheChosenCarReloadsTheListWithNoCarChosen() {
        main.findViewById(R.id.textViewCarCountr).performClick();
        AlertDialog marks = (AlertDialog) ShadowDialog.getLatestDialog();
        idle(); // 목록이 그려져야 표시된 차가 체크된다
        // Position 0 is the chosen car ending 3456, and clicking it removes its mark.
        marks.getListView().performItemClick(null, 0, 0);
        marks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.layoutProgressBar).getVisibility() != View.VISIBLE);
        assertEquals(main.getString(R.string.label_choice_car), ((TextView) main.findViewById(R.id.buttonLeftMenu)).getText().toString());
        List<String> shown = rows();
        // A newly created main screen must show the same rows, so the reload after unticking must
        // match a fresh start.
        list = Robolectric.buildActivity(MainActivity_v2.class).setup().get().findViewById(R.id.list);
        waitFor(() -> list.getCount() > 1);
        assertEquals(rows(), shown);
    }

    @Test
    public void boardEntryShowsTheCountOfNewPosts() throws Exception {
        String other = "other" + System.nanoTime();
        post("/api/registUser.php", "{'user':{'uid':'" + other + "'}}");
        post("/api/board/setBoard.php", "{'uid':'" + other + "','title':'안녕하세요','contents':'반갑습니다'}");
        // The expected count is read from the server for this uid rather than assumed to be 1.
        int count = post("/api/getOperatingJournals.php", "{'uid':'" + uid + "'}").get("newPostCount").getAsInt();
        // Choosing the other car makes main load from the server before the menu is opened.
        chooseCar("5678");
        main.findViewById(R.id.buttonMenu).performClick();
        assertEquals(main.getString(R.string.title_activity_board) + " (" + count + ")",
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menuBoard).getTitle().toString());
    }

    @Test
    public void clientKeyIsSavedFromTheMenu() throws Exception {
        menu(R.id.menuApikey);
        SetApikeyActivity_v2 screen = next(main, SetApikeyActivity_v2.class);
        ((EditText) screen.findViewById(R.id.editTextClientKey)).setText("CK-31");
        screen.findViewById(R.id.customActionbarSave).performClick();
        // The same value must be found both in the stored user on the device and in getUser on the
        // server.
        waitFor(() -> "CK-31".equals(RegisterPreference_v2.getUser(app).getClientKey()));
        assertEquals("CK-31", post("/api/getUser.php", "{'uid':'" + uid + "'}").getAsJsonObject("user").get("clientKey").getAsString());
    }

    @Test
    public void listShowsChosenCarsMonthFromServerAndLocalRows() throws Exception {
        unsentTrip();
        // The unsent 4 km trip is listed first, above the month header, and carries the 미전송 mark.
        assertEquals("[4 미전송, 이번달, 15, 15, 10]", rows().toString());
        // 회사 정보가 없는 새 사용자에게 추가 정보 안내
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AdditionalInfoDialogFragment") != null);
    }

    @Test
    public void anotherMonthAndAnotherCarLoad() {
        ((TextView) main.findViewById(R.id.textViewMonth)).performClick();
        idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DatePickerDialogFragment");
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        ((DatePicker) picker.getView().findViewById(R.id.datePicker)).updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        picker.getView().findViewById(R.id.buttonOk).performClick();
        waitFor(() -> rows().size() == 2);
        // rows labels every header 이번달, even for last month. The single 50 km row is the trip
        // created with day -10.
        assertEquals("[이번달, 50]", rows().toString());
        // Calendar.MONTH starts at 0, hence the +1. The label is the year, a dot, and the month
        // padded to two digits.
        assertEquals(String.format("%d.%02d", last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1), ((TextView) main.findViewById(R.id.textViewMonth)).getText().toString());

        chooseCar("5678");
        assertEquals("모닝 5678", ((TextView) main.findViewById(R.id.buttonLeftMenu)).getText().toString());
        assertEquals("[이번달]", rows().toString());
    }

    @Test
    public void rowOpensItsJournalAndTheEditShowsInTheList() {
        // row(1) is the first trip under the header, the 15 km trip from 125 to 140.
        row(1).findViewById(R.id.layoutList).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ModifyActivity_v2 modify = Robolectric.buildActivity(ModifyActivity_v2.class, opened.intent).setup().get();
        EditText stop = modify.findViewById(R.id.editTextStopDistance);
        waitFor(() -> stop.getText().length() > 0);
        stop.setText("150");
        modify.findViewById(R.id.customActionbarSave).performClick();
        waitFor(modify::isFinishing);
        // Each activity here is built on its own, so the edit screen's result is handed to main by
        // hand.
        shadowOf(main).receiveResult(opened.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        // With the new stop distance, 150 − 125 gives 25 km for that trip.
        waitFor(() -> rows().get(1).equals("25"));
        assertEquals("150km", ((TextView) row(1).findViewById(R.id.textViewStopDistance)).getText().toString());
    }

    @Test
    public void removeTwoThenMergeTwoAdjacent() throws Exception {
        unsentTrip();
        main.findViewById(R.id.buttonFab).performClick();
        main.findViewById(R.id.textViewBottomRemove).performClick();
        // With nothing checked, remove only shows this message.
        assertEquals("선택된 운행일지가 없습니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Rows 0 and 2 are the unsent 4 km trip and the first 15 km trip, which leaves [이번달, 15,
        // 10].
        check(0);
        check(2);
        main.findViewById(R.id.textViewBottomRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows().size() == 3);
        assertEquals("[이번달, 15, 10]", rows().toString());

        main.findViewById(R.id.buttonFab).performClick();
        // Rows 1 and 2 are the remaining adjacent trips, 110→125 and 100→110. Merged they run
        // 100→125, which is 25 km.
        check(1);
        check(2);
        main.findViewById(R.id.textViewBottomMerge).performClick();
        waitFor(() -> rows().size() == 2);
        assertEquals("[이번달, 25]", rows().toString());
    }

    @Test
    public void excelExportOfTheMonthOpensAsSpreadsheet() throws Exception {
        DialogFragment excel = excelDialog();
        excel.getView().findViewById(R.id.buttonSavePhone).performClick();
        File dir = new File(AppDefine.DRIVING_LOG_DIR);
        // Waits until the export folder holds a file and the dialog has closed.
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length > 0 && excel.getDialog() == null);

        List<String> cells = new ArrayList<>();
        // The first file in the folder is opened as an old-format .xls workbook, and every cell of
        // the first sheet is collected as text.
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(dir.listFiles()[0]))) {
            for (Row r : book.getSheetAt(0)) for (Cell c : r) cells.add(c.toString());
        }
        // Numbers may be read back as integers or as doubles, so both spellings are accepted. 140
        // is a stop distance of car 3456 and 7033 one of car 5678, so the sheet holds both cars'
        // trips.
        assertTrue(cells.toString(), cells.contains("140") || cells.contains("140.0"));
        assertTrue(cells.toString(), cells.contains("7033") || cells.contains("7033.0"));

        // 다시 저장하고, 내려받는 동안 진행 표시를 (뒤로 가기로) 닫고 엑셀 창도 닫는다: 파일은 저장되고 메인 화면은 그대로
        DialogFragment closed = excelDialog();
        closed.getView().findViewById(R.id.buttonSavePhone).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        closed.getView().findViewById(R.id.imageButtonClose).performClick();
        // Saved means two .xls files exist and no live thread's class is named DownLoadFileThread,
        // so the save whose dialogs were closed still wrote its file.
        BooleanSupplier saved = () -> xls(dir) == 2 && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("DownLoadFileThread"));
        waitFor(saved);
        assertTrue(saved.getAsBoolean());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ExcelSaveDialogFragment") == null && !main.isFinishing());
    }

    private static int xls(File dir) {
        // listFiles returns null when the folder is missing or cannot be read, and that case
        // counts as 0.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".xls"));
        return files == null ? 0 : files.length;
    }

    /** 메뉴의 엑셀: 회사 정보가 비어 있어 먼저 알린다, 그대로 저장하면 엑셀 창. */
    private DialogFragment excelDialog() {
        menu(R.id.menuExcel);
        // The menu first starts ExcelSaveNoneDataDialogActivity for a result, and its answer is
        // handed back to main by hand.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExcelSaveNoneDataDialogActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity none = Robolectric.buildActivity(ExcelSaveNoneDataDialogActivity.class, asked.intent).setup().get();
        none.findViewById(R.id.btn_save).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
        idle();
        // Returns null if the excel dialog fragment was never added.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ExcelSaveDialogFragment");
    }

    @Test
    public void startAndStopButtonsDriveTheService() {
        // The service must exist for the start and stop buttons to change
        // DrivingLogService_v2.state.
        Robolectric.buildService(DrivingLogService_v2.class).create();
        // 설정에서 "운행 중 화면 켜두기" 를 켠다
        menu(R.id.menuSetting);
        // The settings screen is built only to flip the keep-screen-on switch. It is not closed.
        next(main, SettingActivity_v2.class).findViewById(R.id.switchScreenOn).performClick();
        main.findViewById(R.id.buttonStart).performClick();
        idle();
        DialogFragment start = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DriveStartDialogFragment");
        purposesReadable(start);
        start.getView().findViewById(R.id.buttonStart).performClick();
        idle();
        // The static state reads 1 after start and 0 after stop.
        assertEquals(1, DrivingLogService_v2.state);
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonStop).getVisibility());
        // Keep-screen-on is set on main's window only while a trip runs, and it is cleared again
        // after stop.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        main.findViewById(R.id.buttonStop).performClick();
        idle();
        DialogFragment stop = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DriveStopDialogFragment");
        purposesReadable(stop);
        stop.getView().findViewById(R.id.buttonStop).performClick();
        idle();
        assertEquals(0, DrivingLogService_v2.state);
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonStart).getVisibility());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // 목적 단추의 글자는 흰 창 위에서 읽히는 어두운 색 (다른 글자처럼 #222222)
    private static void purposesReadable(DialogFragment dialog) {
        for (int id : new int[]{R.id.radioPurpose_e, R.id.radioPurpose_a, R.id.radioPurpose_g}) {
            // 0xFF222222 is #222222 with full alpha, as getCurrentTextColor reports it.
            assertEquals(0xFF222222, ((TextView) dialog.getView().findViewById(id)).getCurrentTextColor());
        }
    }

    // 화면의 행: 거리 (로컬이면 "미전송" 표시), 달 머리 행은 "이번달"
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Adapter position 0 is skipped. A row whose layoutList is hidden is a month header and is
        // reported as 이번달, whatever its month.
        for (int i = 1; i < list.getCount(); i++) {
            View v = row(i - 1);
            TextView distance = v.findViewById(R.id.textViewDistance);
            rows.add(v.findViewById(R.id.layoutList).getVisibility() != View.VISIBLE ? "이번달"
                    : distance.getText() + (v.findViewById(R.id.layoutLocalData).getVisibility() == View.VISIBLE ? " 미전송" : ""));
        }
        return rows;
    }

    // 창 안에서 뷰의 위와 아래
    private int[] span(int id) {
        View v = main.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // getLocationInWindow fills [x, y]; only y and the view's height are used.
        return new int[]{at[1], at[1] + v.getHeight()};
    }

    private View row(int index) {
        // Row indexes are one less than adapter positions. Passing null as the convert view makes
        // the adapter build a view for that position, which need not be the instance on screen.
        return list.getAdapter().getView(index + 1, null, list);
    }

    private void check(int index) {
        // Passes position and id as index + 1 to match the adapter, so in checking mode the row at
        // that index is toggled.
        list.performItemClick(row(index), index + 1, index + 1);
    }

    private void menu(int item) {
        main.findViewById(R.id.buttonMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item, rather than clicking a drawn menu
        // entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void chooseCar(String number) {
        main.findViewById(R.id.buttonLeftMenu).performClick();
        ViewGroup menu = main.findViewById(R.id.layoutCars);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Matches the car number at the end of each label, such as 3456. The first match wins,
            // and if nothing matches no car is clicked.
            if (((TextView) menu.getChildAt(i)).getText().toString().endsWith(number)) {
                menu.getChildAt(i).performClick();
                break;
            }
        }
        // The progress bar is hidden again once the chosen car's list has loaded.
        waitFor(() -> main.findViewById(R.id.layoutProgressBar).getVisibility() != View.VISIBLE);
    }

    private long day(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // A negative value means that day in the previous month: -10 gives day 10 of last month at
        // 09:00 local, with minutes and seconds left as now.
        if (dayOfMonth < 0) {
            c.add(Calendar.MONTH, -1);
        }
        c.set(Calendar.DAY_OF_MONTH, Math.abs(dayOfMonth));
        c.set(Calendar.HOUR_OF_DAY, 9);
        return c.getTimeInMillis();
    }

    private void trip(int car, int dayOfMonth, int start, int stop) throws Exception {
        // Times are sent as epoch milliseconds. The stop is one hour after the start, and the
        // distance is stop − start: 125 → 140 gives 15.
        post("/api/setOperatingJournal.php", "{'user':{'uid':'" + uid + "'},'seq':0,'carSeq':" + cars.get(car).getSeq() + ",'startDate':" + day(dayOfMonth)
                + ",'startTime':" + day(dayOfMonth) + ",'stopTime':" + (day(dayOfMonth) + 3600000) + ",'startDistance':" + start + ",'stopDistance':" + stop
                + ",'distance':" + (stop - start) + ",'purpose':'a','startAddress':'','stopAddress':''}");
    }

    private static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(VojServer.url() + path).openConnection();
        c.setDoOutput(true);
        // The body stream is closed before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps and gives up without failing. The final drain runs
     * even after success, so callbacks queued by the last change are delivered.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }
}
