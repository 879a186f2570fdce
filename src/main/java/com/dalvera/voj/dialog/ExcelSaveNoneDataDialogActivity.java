/*
 * Shows which profile fields of the stored user are empty, then lets the user either go on with
 * saving or go add the missing information, and reports that choice to the launching activity.
 * onCreate reads the user from RegisterPreference_v2, collects the labels of the empty fields into
 * list and joins them into text for the text view. The checkbox only updates the checked field.
 * onClick reads that field when the save button is pressed, records the current time through
 * delay30Days, and returns the choice in the additional_input extra.
 */
package com.dalvera.voj.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.BaseActivity_v2;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.type.User;

import java.util.ArrayList;
import java.util.List;

public class ExcelSaveNoneDataDialogActivity extends BaseActivity_v2 implements View.OnClickListener {

    /**
     * Labels of the empty fields in a fixed order: company, business registration number, duty,
     * department, name, car number.
     */
    private List<String> list;
    /**
     * Starts empty so the loop can append to it; if no field is empty it stays empty and the text
     * view shows nothing.
     */
    private String text = "";

    private TextView tv_none_data_list;
    private CheckBox cb;

    private ImageView img_clear;
    private Button btn_save;
    private Button btn_additional_info_input;

    /**
     * Mirrors the checkbox state; it is read only when the save button is pressed.
     */
    private boolean checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_excel_save_none_data_dialog);

        User user = RegisterPreference_v2.getUser(activity);
        String companyName = user.getCompanyName();
        String corporateNumber = user.getCorporateNumber();
        String duty = user.getDuty();
        String department = user.getDepartment();
        String name = user.getName();
        String carNumber = user.getCarNumber();

        //(회사, 사업자등록번호, 직책, 부서, 이름, 차량번호)
        list = new ArrayList<>();

        // TextUtils.isEmpty treats both null and zero-length values as missing.
        if (TextUtils.isEmpty(companyName)) {
            list.add("회사");
        }

        if (TextUtils.isEmpty(corporateNumber)) {
            list.add("사업자등록번호");
        }

        if (TextUtils.isEmpty(duty)) {
            list.add("직책");
        }

        if (TextUtils.isEmpty(department)) {
            list.add("부서");
        }

        if (TextUtils.isEmpty(name)) {
            list.add("이름");
        }

        if (TextUtils.isEmpty(carNumber)) {
            list.add("차량번호");
        }

        // Puts a comma and a space after every label except the last, so a list holding 회사 and 이름
        // gives 회사, 이름.
        for(int i=0; i< list.size(); i++) {
            if(i == list.size()-1) {
                text += list.get(i);
            } else {
                text += list.get(i) + ", ";
            }
        }

        Log.d(TAG, "list : " + list);
        Log.d(TAG, "text : " + text);

        tv_none_data_list = findViewById(R.id.tv_none_data_list);
        tv_none_data_list.setText(text);

        cb = findViewById(R.id.cb);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ExcelSaveNoneDataDialogActivity.this.checked = checked;
            }
        });

        img_clear = findViewById(R.id.img_clear);
        btn_save = findViewById(R.id.btn_save);
        btn_additional_info_input = findViewById(R.id.btn_additional_info_input);

        img_clear.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_additional_info_input.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Closing with the clear icon sets no result, so the caller receives the default
        // RESULT_CANCELED.
        if(view == img_clear) {

            finish();
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

        } else if (view == btn_save) {

            // The checkbox takes effect only on save; the additional-info button ignores it.
            if(checked) {
                delay30Days();
            }

            Intent data = new Intent();
            // false separates this button from the additional-info button, which returns true with
            // the same RESULT_OK.
            data.putExtra("additional_input", false);
            setResult(RESULT_OK, data);
            finish();

            // Called after finish so that the fade animations replace the default closing
            // animation.
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        } else if (view == btn_additional_info_input) {

            Intent data = new Intent();
            data.putExtra("additional_input", true);
            setResult(RESULT_OK, data);
            finish();

            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        }
    }

    /**
     * Stores only the current time in milliseconds; this method sets no duration.
     */
    private void delay30Days() {
        long currentTime = System.currentTimeMillis();
        RegisterPreference_v2.putExcelDelay(activity, currentTime);
    }

    @Override
    public void onBackPressed() {
        // Back closes with the default result, the same as the clear icon, and uses the same fade
        // transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
}
