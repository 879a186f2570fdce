/*
 * Exports the driving log for a chosen date range as an Excel file, which is either saved on the
 * phone or shared through another app. The dialog opens on the first and last day of the current
 * month, and the date pickers rewrite six int fields that both the labels and saveExcel read.
 * saveExcel checks the purpose checkboxes and posts a CreateExcelFileParam to the form URL or the
 * list URL. On success, DownLoadFileThread streams the returned file into
 * AppDefine.DRIVING_LOG_DIR under a name that does not clash with existing files. The thread then
 * posts the saved path to downloadCompleteHandler, which reads submitMail to choose between a
 * share chooser and a notification.
 */
package com.dalvera.voj.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.define.AppDefine;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.param.CreateExcelFileParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.CreateExcelFileResult;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.voj.util.UriUtils;
import com.dalvera.volley.VolleyJsonHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExcelSaveDialogFragment extends BaseDialogFragment {

    private ImageButton imageButtonClose;
    private Button buttonSavePhone;
    private Button buttonSubmit;
    private TextView textViewBeginYear;
    private TextView textViewBeginDate;
    private TextView textViewEndYear;
    private TextView textViewEndDate;
    private LinearLayout layoutBeginDate;
    private LinearLayout layoutEndDate;
    private RadioGroup radioGroupDocType;
    private RadioButton radioDocTypeForm;
    private RadioButton radioDocTypeList;
    private AppCompatCheckBox checkboxPurposeA;
    private AppCompatCheckBox checkboxPurposeE;
    private AppCompatCheckBox checkboxPurposeG;
    private AppCompatCheckBox checkboxPurposeX;
    /**
     * Set by whichever button started the export and read only when the download finishes, so it
     * reflects the last button pressed.
     */
    private boolean submitMail;
    /**
     * Base name of the exported file in the form begin~end, each part in yyyy-MM-dd form, with no
     * extension; DownLoadFileThread adds any "(n)" suffix and ".xls".
     */
    private String saveFileName;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Each picker listener stores the chosen date, with the month zero-based as DatePicker reports
     * it, then redraws all four date labels.
     */
    private DatePickerDialog.OnDateSetListener beginDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            beginYear = year;
            beginMonth = monthOfYear;
            beginDay = dayOfMonth;
            updateDateDisplay();
        }
    };
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            updateDateDisplay();
        }
    };
    /**
     * Only onSuccess acts. The returned file URL is downloaded on a new thread, because Volley
     * delivers this callback on the main thread, where network I/O is not allowed. onMessage and
     * onError do nothing here.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<CreateExcelFileParam, CreateExcelFileResult> createExcelFileListener = new VolleyJsonHelper.VolleyJsonHelperListener<CreateExcelFileParam, CreateExcelFileResult>() {
        @Override
        public void onMessage(CreateExcelFileParam param, CreateExcelFileResult result) {

        }

        @Override
        public void onSuccess(CreateExcelFileParam param, CreateExcelFileResult result) {
            Log.d("vojDebug", "fileUrl : " + result.getFileUrl());
            DownLoadFileThread downLoadFileThread = new DownLoadFileThread(result.getFileUrl());
            downLoadFileThread.start();
        }

        @Override
        public void onError(CreateExcelFileParam param, VolleyError error) {

        }
    };

    /**
     * Constructed without a Looper, so it is bound to the thread creating the fragment (the main
     * thread), and the UI work below runs there. msg.obj is the full path of the written file.
     * Once the dialog has been closed the file stays saved and nothing more is shown.
     */
    private Handler downloadCompleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The download can finish after the dialog has been dismissed. Without this check,
            // getContext() and getString() below would fail on a detached fragment.
            if (!isAdded()) {
                return;
            }
            String fileFullPath = (String) msg.obj;
            // The last two path segments form the notification title. For example,
            // "/a/logs/B~E.xls" gives fileName "B~E.xls" and path "logs/B~E.xls".
            String[] splitPath = fileFullPath.split("/");
            String fileName = splitPath[splitPath.length - 1];
            String path = splitPath[splitPath.length - 2] + "/" + fileName;

            Log.d("vojDebug", "fullPath : " + fileFullPath);
            Log.d("vojDebug", "splitPath : " + splitPath);
            Log.d("vojDebug", "fileName : " + fileName);
            Log.d("vojDebug", "path : " + path);

            // Share route: the file is offered through a chooser with the Excel MIME type and a
            // URI from UriUtils, then the dialog closes; no notification is posted on this route.
            if (submitMail) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/vnd.ms-excel");
                intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                intent.putExtra(Intent.EXTRA_STREAM, UriUtils.fromFile(getContext(), new File(fileFullPath)));
                startActivity(Intent.createChooser(intent, "Share"));
                dismissDialog();
            } else {
                NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder;

                // From Android O a notification needs a channel, so a low-importance channel is
                // registered on each call before the builder is bound to its id; older versions
                // use the channel-less builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    int importance = NotificationManager.IMPORTANCE_LOW;

                    NotificationChannel mChannel = new NotificationChannel(AppDefine.Channel.MESSAGE, "vojMessage", importance);
                    mChannel.enableLights(true);
                    mChannel.setShowBadge(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mNotificationManager.createNotificationChannel(mChannel);

                    builder = new NotificationCompat.Builder(getContext(), mChannel.getId());

                } else {

                    builder = new NotificationCompat.Builder(getContext());

                }

                builder.setContentTitle(path);

                builder.setContentText(getString(R.string.saved_operating_journals));

                builder.setTicker(path);

                builder.setAutoCancel(true);

                builder.setSmallIcon(R.drawable.icon_noti_save);

                File file = new File(fileFullPath);

                Intent myIntent = new Intent();
                myIntent.setAction(Intent.ACTION_VIEW);

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){

                    myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    myIntent.setDataAndType(FileProvider.getUriForFile(getContext(),"com.dalvera.voj.provider", file), "application/vnd.ms-excel");

                } else{

                    myIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");

                }

                // setFlags replaces the flags set above, so on every version the viewer receives
                // both read and write grants for the URI.
                myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Request code 0 with FLAG_CANCEL_CURRENT drops any earlier pending intent of this
                // kind. Notify id 0 below replaces the previous save notification, so only the
                // latest file can be opened from it.
                PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, myIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(pendingIntent);

                Notification myNotication = builder.build();
                myNotication.number = 0;
                mNotificationManager.notify(0, myNotication);

                Toast.makeText(getContext(), getString(R.string.saved_operating_journals), Toast.LENGTH_LONG).show();
                dismissDialog();
            }
        }
    };
    /**
     * The range is held as Calendar-style fields: months are zero-based (0 is January) and days
     * are one-based. onCreateView fills them and the two picker listeners overwrite them.
     */
    private int beginYear;
    private int beginMonth;
    private int beginDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * The arguments bundle is left empty; all dialog state is built in onCreateView.
     */
    public static ExcelSaveDialogFragment newInstance(Activity activity) {
        ExcelSaveDialogFragment fragment = new ExcelSaveDialogFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Adds the dialog through the activity's support FragmentManager, tagged with the class's
     * simple name.
     */
    public static void showDialog(FragmentActivity activity) {
        ExcelSaveDialogFragment dialog = newInstance(activity);
        dialog.show(activity.getSupportFragmentManager(), ExcelSaveDialogFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME with AppThemeDialog, together with the transparent window background set
        // in onCreateView, leaves only the inflated layout visible.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_v2_dialog_excel_save, container, false);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);

        GoogleAnalyticsManager_v2.sendScreen(getActivity(), R.string.label_save_excel);

        imageButtonClose = mView.findViewById(R.id.imageButtonClose);
        buttonSavePhone = mView.findViewById(R.id.buttonSavePhone);
        buttonSubmit = mView.findViewById(R.id.buttonSubmit);
        layoutBeginDate = mView.findViewById(R.id.layoutBeginDate);
        layoutEndDate = mView.findViewById(R.id.layoutEndDate);
        textViewBeginYear = mView.findViewById(R.id.textViewBeginYear);
        textViewBeginDate = mView.findViewById(R.id.textViewBeginDate);
        textViewEndYear = mView.findViewById(R.id.textViewEndYear);
        textViewEndDate = mView.findViewById(R.id.textViewEndDate);
        radioGroupDocType = mView.findViewById(R.id.radioGroupDocType);
        radioDocTypeForm = mView.findViewById(R.id.radioDocTypeForm);
        radioDocTypeList = mView.findViewById(R.id.radioDocTypeList);
        radioDocTypeForm.setOnClickListener(onClickListener);
        radioDocTypeList.setOnClickListener(onClickListener);
        checkboxPurposeA = mView.findViewById(R.id.checkboxPurposeA);
        checkboxPurposeE = mView.findViewById(R.id.checkboxPurposeE);
        checkboxPurposeG = mView.findViewById(R.id.checkboxPurposeG);
        checkboxPurposeX = mView.findViewById(R.id.checkboxPurposeX);

        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        layoutBeginDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored begin date, and its result comes back through
                // beginDateSetListener.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), beginDateSetListener, beginYear, beginMonth, beginDay);

                datePickerDialog.show();
            }
        });
        layoutEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), endDateSetListener, endYear, endMonth, endDay);

                datePickerDialog.show();
            }
        });
        buttonSavePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitMail is set before saveExcel because the completion handler reads it
                // later. The analytics action is sent even when saveExcel returns early for lack
                // of a purpose.
                submitMail = false;
                saveExcel();
                GoogleAnalyticsManager_v2.sendAction(getActivity(), R.string.label_save_excel,
                        R.string.analytics_save_excel_action_save);
            }
        });
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMail = true;
                saveExcel();
                GoogleAnalyticsManager_v2.sendAction(getActivity(), R.string.label_save_excel,
                        R.string.analytics_save_excel_action_submit);
            }
        });

        // 월초
        Calendar calendar = Calendar.getInstance();
        // Each time the view is created, the range resets to the current month. For example, in a
        // 30-day month the begin is day 1 and the end is day 30, both with the same zero-based
        // month.
        beginYear = calendar.get(Calendar.YEAR);
        beginMonth = calendar.get(Calendar.MONTH);
        beginDay = 1;

        // 월말
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        updateDateDisplay();

        return mView;
    }

    private void updateDateDisplay() {
        // Months are shown one-based and zero-padded: beginMonth 2 and beginDay 1 give "03" +
        // month label + "01" + day label. The year, month and day labels come from string
        // resources.
        textViewBeginYear.setText(String.format("%d" + getString(R.string.year), beginYear));
        textViewBeginDate.setText(String.format("%02d" + getString(R.string.month) + "%02d" + getString(R.string.day), beginMonth + 1, beginDay));
        textViewEndYear.setText(String.format("%d" + getString(R.string.year), endYear));
        textViewEndDate.setText(String.format("%02d" + getString(R.string.month) + "%02d" + getString(R.string.day), endMonth + 1, endDay));
    }

    private void saveExcel() {
        // The request dates use yyyy-MM-dd with the zero-based month shifted up by one, so month
        // 11 and day 5 give "...-12-05".
        String beginDate = String.format("%d-%02d-%02d", beginYear, beginMonth + 1, beginDay);
        String endDate = String.format("%d-%02d-%02d", endYear, endMonth + 1, endDay);

        List<String> purposeList = new ArrayList<>();

        // Codes are added in checkbox order, and the X box adds an empty string entry instead of a
        // letter.
        if (checkboxPurposeA.isChecked()) {
            purposeList.add("A");
        }
        if (checkboxPurposeE.isChecked()) {
            purposeList.add("E");
        }
        if (checkboxPurposeG.isChecked()) {
            purposeList.add("G");
        }
        if (checkboxPurposeX.isChecked()) {
            purposeList.add("");
        }

        // If no purpose is checked, an alert is shown and nothing is requested, so no download
        // follows.
        if (purposeList.size() < 1) {
            JAlertDialog.showMessage(getActivity(), getString(R.string.message_choose_purpose));
            return;
        }

        CreateExcelFileParam param = new CreateExcelFileParam();
        // The request carries the stored user from RegisterPreference_v2, together with the range
        // and the purpose list.
        param.setUser(RegisterPreference_v2.getUser(getActivity()));
        param.setBeginDate(beginDate);
        param.setEndDate(endDate);
        param.setPurposeList(purposeList);

        String url = UrlDefine.CREATE_EXCEL_FILE_V2;
        // The form URL is the default; the list URL is used only when the list radio button is
        // checked.
        if (radioGroupDocType.getCheckedRadioButtonId() == R.id.radioDocTypeList) {
            url = UrlDefine.CREATE_EXCEL_FILE_LIST_TYPE_V2;
        }

        new VolleyJsonHelper<CreateExcelFileParam, CreateExcelFileResult>(getActivity())
                .request
                        (
                                url,
                                param,
                                CreateExcelFileResult.class,
                                createExcelFileListener,
                                true,
                                true,
                                true
                        );

        // saveFileName is assigned after the request is queued; DownLoadFileThread reads it only
        // after onSuccess has started that thread.
        saveFileName = beginDate + "~" + endDate;
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs off the main thread. If the URL is malformed or an I/O error occurs, it only prints the
     * stack trace and posts no message, so the dialog stays open and shows nothing.
     */
    class DownLoadFileThread extends Thread {
        private String url;

        DownLoadFileThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            URL u = null;
            String filePath = null;
            boolean nameTaken = true;
            int downloadCount = 0;

            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (u != null) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    // 파일 이름 중복 확인
                    while (nameTaken) {
                        if (downloadCount > 0) {
                            filePath = AppDefine.DRIVING_LOG_DIR + "/" + saveFileName + "(" + downloadCount + ").xls";
                        } else {
                            filePath = AppDefine.DRIVING_LOG_DIR + "/" + saveFileName + ".xls";
                        }

                        File file = new File(filePath);

                        if (file.isFile()) {
                            downloadCount++;
                        } else {
                            nameTaken = false;
                        }
                    }

                    FileOutputStream fos;

                    // If opening the file fails, AppDefine.makeDirectory is called and the open is
                    // retried once; a second failure propagates to the IOException catch below.
                    try {
                        fos = new FileOutputStream(filePath);
                    } catch (java.lang.Exception e) {
                        AppDefine.makeDirectory();
                        fos = new FileOutputStream(filePath);
                    }

                    // Copies the response body in 1 KB chunks until read returns -1 at the end of
                    // the stream.
                    byte byteArray[] = new byte[1024];

                    while (true) {
                        int read = is.read(byteArray);
                        if (read == -1) {
                            break;
                        }
                        fos.write(byteArray, 0, read);
                    }

                    is.close();
                    fos.close();

                    // After both streams are closed, the full path is sent as msg.obj with what 0,
                    // so the main-thread handler can share the file or announce it.
                    Message message = downloadCompleteHandler.obtainMessage(0, filePath);

                    downloadCompleteHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
