/*
 * Runs the main screen, which lists driving logs for one month and the chosen car. loadList() asks
 * the server through Volley. Each outcome of its listener ends in showList(), which places a month
 * header row first, then any server journals, then adds unsent local journals from DBHelper_v2 for
 * the same month and car. The start and stop buttons send broadcasts and swap button visibility
 * through showDriving(). Multi-select mode from BottomMenuHelper sets the isCheckableMode flag,
 * which stops rows from opening editors. A successful remove or merge reloads the list.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.dialog.AdditionalInfoDialogFragment;
import com.dalvera.voj.dialog.BatterySaveDialogFragment;
import com.dalvera.voj.dialog.HyundaiConnectedDistanceDialogFragment;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiConnectedCarPreference;
import com.dalvera.voj.dialog.DatePickerDialogFragment;
import com.dalvera.voj.dialog.DriveStartDialogFragment;
import com.dalvera.voj.dialog.DriveStopDialogFragment;
import com.dalvera.voj.dialog.ExcelSaveDialogFragment;
import com.dalvera.voj.dialog.ExcelSaveNoneDataDialogActivity;
import com.dalvera.voj.helper.BottomMenuHelper;
import com.dalvera.voj.helper.DBHelper_v2;
import com.dalvera.voj.helper.LocationHelper;
import com.dalvera.voj.manager.CarManager;
import com.dalvera.voj.manager.DrivingManager;
import com.dalvera.voj.manager.ProgressBarManager;
import com.dalvera.voj.param.GetOperatingJournalParam;
import com.dalvera.voj.param.SetMultipleProcParam;
import com.dalvera.voj.preference.RegisterPreference;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.GetOperatingJournalResult;
import com.dalvera.voj.result.SetOperatingJournalResult;
import com.dalvera.voj.service.DrivingLogService_v2;
import com.dalvera.voj.type.Car;
import com.dalvera.voj.type.OperatingJournal;
import com.dalvera.voj.type.User;
import com.dalvera.voj.util.JAlertConfirm;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.volley.VolleyJsonHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 메인 화면: 선택한 달, 선택한 차량의 운행일지 (서버 + 미전송 로컬), 운행 시작/종료, 여러 건 삭제/병합, 메뉴.
 */
public class MainActivity_v2 extends FillGapBaseActivity_v2<ObservableListView> implements
        DriveStartDialogFragment.DriveStartDialogFragmentListener, DriveStopDialogFragment.DriveStopDialogFragmentListener,
        DatePickerDialogFragment.DatePickerDialogFragmentListener, CarManager.CarManagerListener, BottomMenuHelper.OnBottomMenuHelperListener {

    /**
     * Request codes for the journal editors and for the empty-profile notice shown before Excel
     * export.
     */
    private static final int REQUEST_MODIFY = 1;
    private static final int REQUEST_EXCEL = 2;
    /**
     * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, held in a long because it
     * is larger than the int maximum.
     */
    private static final long DAYS_30 = 30L * 24 * 60 * 60 * 1000;

    private DrawerLayout drawerLayout;
    private TextView textViewMonth;
    private View buttonStart;
    private View buttonStop;
    private ProgressBarManager progressBarManager;
    private BottomMenuHelper bottomMenuHelper;
    private DBHelper_v2 dbHelper;
    /**
     * year and month start at today and change only through onChoiceDate; month is one-based,
     * unlike Calendar.MONTH.
     */
    private int year;
    private int month; // 1..12
    /**
     * True while multi-select is on; row taps then check rows instead of opening the editors.
     */
    private boolean isCheckableMode;
    /**
     * New-post count from the last successful journal load, appended to the board menu title.
     */
    private int newPostCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = new DBHelper_v2(this);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added; e.g. March gives 2 + 1 = 3.
        month = calendar.get(Calendar.MONTH) + 1;

        drawerLayout = findViewById(R.id.drawerLayout);
        textViewMonth = findViewById(R.id.textViewMonth);
        buttonStart = findViewById(R.id.buttonStart);
        buttonStop = findViewById(R.id.buttonStop);
        progressBarManager = new ProgressBarManager(this);
        bottomMenuHelper = new BottomMenuHelper(this, this);

        findViewById(R.id.buttonLeftMenu).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        // The picker is given the displayed yyyy.MM text, so it opens at the month being shown.
        textViewMonth.setOnClickListener(v -> DatePickerDialogFragment.showDialog(this, textViewMonth.getText().toString(), "yyyy.MM"));
        buttonStart.setOnClickListener(v -> DriveStartDialogFragment.showDialog(this));
        buttonStop.setOnClickListener(v -> {
            // Distance accumulated by DrivingManager, rounded to a whole number; e.g. 12.5 rounds
            // to 13.
            int distance = (int) Math.round(DrivingManager.getTotalDistance());
            // With the end popup turned off, the stop is sent at once with no purpose.
            if (RegisterPreference.isDriveEndPopupEnable(this)) {
                DriveStopDialogFragment.showDialog(this, distance, DrivingManager.getPurpose());
            } else {
                onPopupStop(distance, null);
            }
        });
        findViewById(R.id.buttonMenu).setOnClickListener(this::showMenu);

        // 표시할 차량을 고른 적이 없으면 모든 차량을 메뉴에 둔다
        CarManager.setCarManagerListener(this);
        List<Car> cars = CarManager.getCars(this);
        // Before any selection has been saved (getMarkCars returns null), every car is marked and
        // that selection is saved, so the first run shows all cars.
        if (RegisterPreference_v2.getMarkCars(this) == null) {
            for (Car car : cars) {
                car.setMark(true);
            }
            CarManager.setMarks(this, cars);
        }
        CarManager.setCars(this, cars);
        findViewById(R.id.textViewCarCountr).setOnClickListener(v -> showMarks());

        if (!DrivingLogService_v2.isServiceRunning(this)) {
            startService(new Intent(this, DrivingLogService_v2.class));
        }
        loadList();

        // 프로필에 빠진 정보는 30일에 한 번 알리고, 아니면 배터리 절전 예외가 아닐 때 안내한다
        if (isProfileMissing() && System.currentTimeMillis() - RegisterPreference_v2.getAdditionalDelay(this) > DAYS_30) {
            // The timestamp is stored before the dialog shows, so the next reminder waits another
            // 30 days whatever the user does in it.
            RegisterPreference_v2.putAdditionalDelay(this, System.currentTimeMillis());
            AdditionalInfoDialogFragment.showDialog(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
            BatterySaveDialogFragment.showDialog(this);
        } else if (HyundaiConnectedCarPreference.getHyundaiConnectedToken(this).getAccess_token() != null && HyundaiConnectedCarPreference.isHyundaiDistancePopup(this)) {
            // 커넥티드카에서 가져온 누적 주행거리의 시각
            HyundaiConnectedDistanceDialogFragment.showDialog(this, HyundaiConnectedCarPreference.getHyundaiConnectedOdometer(this).getTimestamp());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Driving state is read from preferences on every resume, so the buttons follow changes
        // made while another screen was in front.
        showDriving(RegisterPreference.isDrivingState(this));
    }

    // 운행 중이면 종료 버튼, 아니면 시작 버튼
    private void showDriving(boolean driving) {
        buttonStart.setVisibility(driving ? View.GONE : View.VISIBLE);
        buttonStop.setVisibility(driving ? View.VISIBLE : View.GONE);
        // 운행 중 화면 켜두기
        if (driving && RegisterPreference.isScreenOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // 메뉴에 둘 차량을 고른다 (모든 차량 가운데)
    private void showMarks() {
        List<Car> cars = CarManager.getCars(this);
        String[] labels = new String[cars.size()];
        boolean[] marks = new boolean[cars.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = CarManager.getCarLabel(cars.get(i));
            marks[i] = cars.get(i).isMark();
        }
        // Checking a box edits the Car objects in this list directly; the marks are saved through
        // setMarks and setCars only when OK is pressed.
        new AlertDialog.Builder(this).setMultiChoiceItems(labels, marks, (dialog, which, checked) -> cars.get(which).setMark(checked))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    CarManager.setMarks(this, cars);
                    CarManager.setCars(this, cars);
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected void onDestroy() {
        // The listener is registered statically on CarManager, so it is cleared here to keep
        // callbacks from reaching a destroyed screen.
        CarManager.setCarManagerListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer; otherwise it leaves the screen only when BottomMenuHelper
        // reports no open menu.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (!bottomMenuHelper.isOpenedMenu()) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_v2_main;
    }

    @Override
    protected ObservableListView createScrollable() {
        ObservableListView list = findViewById(R.id.list);
        // The list reports its scrolling to this activity, and its header is sized from
        // mFlexibleSpaceImageHeight.
        list.setScrollViewCallbacks(this);
        setHeader(list, mFlexibleSpaceImageHeight);
        return list;
    }

    private void loadList() {
        // The month is zero-padded to two digits; e.g. month 3 is shown as .03 after the year, the
        // same yyyy.MM shape the date picker receives.
        textViewMonth.setText(String.format("%d.%02d", year, month));
        progressBarManager.start(ProgressBarManager.STATE_LOADING);

        GetOperatingJournalParam param = new GetOperatingJournalParam();
        param.setUid(RegisterPreference_v2.getUid(this));
        // The request uses the chosen car; showList reads the same preference for the local rows,
        // so both sources show the same car.
        param.setCarSeq(RegisterPreference_v2.getChoiceCar(this));
        param.setYear(year);
        param.setMonth(month);
        new VolleyJsonHelper<GetOperatingJournalParam, GetOperatingJournalResult>(this).request(UrlDefine.GET_OPERATING_JOURNALS, param, GetOperatingJournalResult.class, getOperatingJournalsListener, false, true, true);
    }

    /**
     * 달 머리 행, 서버 운행일지, 그 위에 이 달의 미전송 로컬 운행일지.
     */
    private void showList(List<OperatingJournal> journals) {
        // A header row carrying the month label leads the list even when the server returned
        // nothing.
        OperatingJournal header = new OperatingJournal();
        header.setHeader(true);
        header.setThisMonth(year + getString(R.string.year) + " " + month + getString(R.string.month));
        List<OperatingJournal> list = new ArrayList<>();
        list.add(header);
        if (journals != null) {
            list.addAll(journals);
        }
        // setData takes the header and server rows first; local rows are then passed one by one to
        // setDataForLocal.
        setData(list, false);

        for (OperatingJournal local : dbHelper.getOperatingJournals(year, month, RegisterPreference_v2.getChoiceCar(this))) {
            // Tagged as local so that onRemove deletes these from the device database rather than
            // sending them to the server.
            local.setLocalData(true);
            setDataForLocal(local);
        }
        progressBarManager.stop();
    }

    private VolleyJsonHelper.VolleyJsonHelperListener<GetOperatingJournalParam, GetOperatingJournalResult> getOperatingJournalsListener = new VolleyJsonHelper.VolleyJsonHelperListener<GetOperatingJournalParam, GetOperatingJournalResult>() {
        @Override
        public void onSuccess(GetOperatingJournalParam param, GetOperatingJournalResult result) {
            // The count changes only on a successful load; onMessage and onError keep the previous
            // value.
            newPostCount = result.getNewPostCount();
            showList(result.getOperatingJournals());
        }

        @Override
        public void onMessage(GetOperatingJournalParam param, GetOperatingJournalResult result) {
            // A server message or a network error still shows the header and the local rows, so
            // unsent journals stay visible offline.
            showList(null);
        }

        @Override
        public void onError(GetOperatingJournalParam param, VolleyError error) {
            showList(null);
        }
    };

    private VolleyJsonHelper.VolleyJsonHelperListener<SetMultipleProcParam, SetOperatingJournalResult> multipleProcListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetMultipleProcParam, SetOperatingJournalResult>() {
        @Override
        public void onSuccess(SetMultipleProcParam param, SetOperatingJournalResult result) {
            // The server returns the updated cars after a removal or merge, and they replace the
            // stored cars before the list reloads.
            CarManager.setCars(getApplicationContext(), result.getCars());
            bottomMenuHelper.cancel();
            loadList();
        }

        // Nothing happens on a message or an error: multi-select stays on and the checked rows
        // remain, so the user can try again.
        @Override
        public void onMessage(SetMultipleProcParam param, SetOperatingJournalResult result) {
        }

        @Override
        public void onError(SetMultipleProcParam param, VolleyError error) {
        }
    };

    private void requestMultipleProc(String url, String mode, List<Long> seqList) {
        SetMultipleProcParam param = new SetMultipleProcParam();
        param.setMode(mode);
        param.setCheckableSeqList(seqList);
        param.setUid(RegisterPreference_v2.getUid(this));
        new VolleyJsonHelper<SetMultipleProcParam, SetOperatingJournalResult>(this).request(url, param, SetOperatingJournalResult.class, multipleProcListener, true, true, true);
    }

    @Override
    protected void onItemSelected(long seq) {
        // 다른 직원의 운행일지는 seq -1
        if (seq > 0 && !isCheckableMode) {
            // Only positive seq values outside multi-select open the editor, and its result comes
            // back under REQUEST_MODIFY.
            startActivityForResult(new Intent(this, ModifyActivity_v2.class).putExtra("seq", seq), REQUEST_MODIFY);
        }
    }

    @Override
    protected void onItemSelectedForLocal(long seq) {
        if (!isCheckableMode) {
            // Local rows open the local editor under the same request code, so both editors share
            // the same reload handling.
            startActivityForResult(new Intent(this, ModifyLocalActivity_v2.class).putExtra("seq", seq), REQUEST_MODIFY);
        }
    }

    /**
     * 길게 누르면 여러 건 선택으로 들어가고 그 행을 체크한다.
     */
    @Override
    protected void onItemLongClick(long seq) {
        if (seq > 0 && !isCheckableMode) {
            bottomMenuHelper.setMultipleChoiceMode();
            // Journal i is checked at list position i + 1, one past its index in
            // operatingJournals; every row with the matching seq is checked.
            for (int i = 0; i < operatingJournals.size(); i++) {
                if (operatingJournals.get(i).getSeq() == seq) {
                    listView.setItemChecked(i + 1, true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one with no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // An edit reloads the list only when the editor sets reload_list.
        if (requestCode == REQUEST_MODIFY && data.getBooleanExtra("reload_list", false)) {
            loadList();
        } else if (requestCode == REQUEST_EXCEL) {
            // Coming back from the empty-profile notice, the user either goes to fill in the
            // profile or continues straight to export.
            if (data.getBooleanExtra("additional_input", false)) {
                startActivity(new Intent(this, ProfileSingleActivity_v2.class));
            } else {
                ExcelSaveDialogFragment.showDialog(this);
            }
        }
    }

    private void showMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.main_menu);
        // 새 게시물 수
        if (newPostCount > 0) {
            MenuItem board = popupMenu.getMenu().findItem(R.id.menuBoard);
            board.setTitle(board.getTitle() + " (" + newPostCount + ")");
        }
        popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);
        popupMenu.show();
    }

    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuBoard:
                startActivity(new Intent(this, BoardActivity_v2.class));
                break;
            case R.id.menuExcel:
                saveExcel();
                break;
            case R.id.menuProfile:
                startActivity(new Intent(this, ProfileSingleActivity_v2.class));
                break;
            case R.id.menuConnected:
                startActivity(new Intent(this, SetConnectedActivity_v2.class));
                break;
            case R.id.menuApikey:
                startActivity(new Intent(this, SetApikeyActivity_v2.class));
                break;
            case R.id.menuSetting:
                startActivity(new Intent(this, SettingActivity_v2.class));
                break;
            case R.id.menuGuide:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlDefine.GUIDE)));
                break;
            case R.id.menuFaq:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlDefine.FAQ)));
                break;
        }
        // Every click is reported as handled, including ids that match no case.
        return true;
    }

    /**
     * 프로필에 빈 항목이 있으면 (30일 안에 "다시 묻지 않기" 를 고르지 않았을 때) 먼저 빈 항목을 알린다.
     */
    private void saveExcel() {
        // Same 30-day rule as the profile reminder in onCreate, but timed by its own getExcelDelay
        // value; the notice reports back under REQUEST_EXCEL.
        if (isProfileMissing() && System.currentTimeMillis() - RegisterPreference_v2.getExcelDelay(this) > DAYS_30) {
            startActivityForResult(new Intent(this, ExcelSaveNoneDataDialogActivity.class), REQUEST_EXCEL);
        } else {
            ExcelSaveDialogFragment.showDialog(this);
        }
    }

    // 회사, 사업자등록번호, 직책, 부서, 이름, 차량번호 가운데 빈 것이 있는지
    private boolean isProfileMissing() {
        User user = RegisterPreference_v2.getUser(this);
        return TextUtils.isEmpty(user.getCompanyName()) || TextUtils.isEmpty(user.getCorporateNumber()) || TextUtils.isEmpty(user.getDuty())
                || TextUtils.isEmpty(user.getDepartment()) || TextUtils.isEmpty(user.getName()) || TextUtils.isEmpty(user.getCarNumber());
    }

    // 운행 시작 팝업: GPS 가 꺼져 있으면 GpsCheckActivity 를 거쳐 같은 값으로 시작한다
    @Override
    public void onPopupStart(int totalDistance, String purposeTxt) {
        // GPS availability decides the path: a direct start broadcast now, or the GPS dialog from
        // LocationHelper carrying the same distance and purpose.
        if (LocationHelper.isGpsProviderAvailable(this)) {
            Intent intent = new Intent("com.dalvera.voj.v2.ACTION_START");
            intent.putExtra("param_auto", false);
            intent.putExtra("param_purpose", purposeTxt);
            intent.putExtra("param_distance", totalDistance);
            sendBroadcast(intent);
        } else {
            LocationHelper.showHighGpsDialog(this, false, totalDistance, purposeTxt);
        }
        // The buttons switch to the driving state on both paths, without waiting for the service.
        showDriving(true);
    }

    @Override
    public void onPopupStop(int totalDistance, String purposeTxt) {
        // Stop mirrors start: distance and purpose travel in the broadcast, and the buttons switch
        // back at once.
        Intent intent = new Intent("com.dalvera.voj.v2.ACTION_STOP");
        intent.putExtra("param_distance", totalDistance);
        intent.putExtra("param_purpose", purposeTxt);
        sendBroadcast(intent);
        showDriving(false);
        // 서비스가 닫은 운행일지 (서버의 답이 오기 전에 로컬에 남는다) 까지 다시 읽는다
        loadList();
    }

    @Override
    public void onChoiceDate(String date, String formatText, long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        // The picked time is reduced to a year and a month; e.g. a time in December gives MONTH
        // 11, which is stored as 12.
        calendar.setTimeInMillis(timeInMillis);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        loadList();
    }

    @Override
    public void onChangeCar() {
        // A car change only refreshes the car shown in the drawer; the list reloads when a car is
        // chosen or unchosen.
        CarManager.setLeftMenuCar(this);
    }

    @Override
    public void onChoiceCar() {
        // Choosing a car closes the drawer, then loads that car's journals for the current month.
        drawerLayout.closeDrawers();
        loadList();
    }

    @Override
    public void unChoiceCar() {
        loadList();
    }

    @Override
    public void onCheckAll(boolean isChecked) {
        setCheckAll(isChecked);
    }

    @Override
    public void onMultiChoiceMode() {
        isCheckableMode = true;
        setCheckableMode(true);
    }

    @Override
    public void onCancel() {
        isCheckableMode = false;
        setCheckableMode(false);
    }

    /**
     * 체크한 행 가운데 로컬 운행일지는 기기에서, 서버 운행일지는 MULTIPLE_REMOVE 로 지운다. 달 머리 행은 건너뛴다.
     */
    @Override
    public void onRemove() {
        // The checked seq values are matched against operatingJournals to split them into local
        // and server rows.
        List<Long> seqList = getCheckableRemoveSeqList();
        final List<OperatingJournal> locals = new ArrayList<>();
        final List<Long> serverSeqList = new ArrayList<>();
        for (OperatingJournal journal : operatingJournals) {
            if (!journal.isHeader() && seqList.contains(journal.getSeq())) {
                if (journal.isLocalData()) {
                    locals.add(journal);
                } else {
                    serverSeqList.add(journal.getSeq());
                }
            }
        }
        // When no journal matches the checked values, an empty-selection message is shown instead
        // of the confirm dialog.
        if (locals.isEmpty() && serverSeqList.isEmpty()) {
            JAlertDialog.showMessage(activity, getString(R.string.empty_checked_item));
            return;
        }
        new JAlertConfirm(this, getString(R.string.confirm_remove)) {
            @Override
            public void onYes() {
                // Local rows are deleted before the server request is sent, so they stay deleted
                // even if that request fails.
                for (OperatingJournal local : locals) {
                    dbHelper.removeOperatingJournal(local.getSeq());
                }
                // With only local rows, multipleProcListener is never called, so the mode is
                // closed and the list reloaded here.
                if (serverSeqList.isEmpty()) {
                    bottomMenuHelper.cancel();
                    loadList();
                } else {
                    requestMultipleProc(UrlDefine.REMOVE_OPERATING_JOURNAL, SetMultipleProcParam.MODE_MULTIPLE_REMOVE, serverSeqList);
                }
            }

            @Override
            public void onCancel() {
            }
        };
    }

    @Override
    public void onMerge() {
        List<Long> seqList = getCheckableMergeSeqList();
        // A null selection ends without any message.
        if (seqList == null) {
            return;
        }
        // A merge needs at least two journals; e.g. one checked row shows the merge error.
        if (seqList.size() < 2) {
            JAlertDialog.showMessage(activity, getString(R.string.sort_error_item_to_merge));
            return;
        }
        // On success, multipleProcListener closes multi-select and reloads the list, just as after
        // a removal.
        requestMultipleProc(UrlDefine.MERGE_OPERATING_JOURNAL, SetMultipleProcParam.MODE_MERGE, seqList);
    }
}
