/*
 * Collects company name, department, duty and personal name for sign-up and hands them, with the
 * sign-in identity, to EnrollCarDialogActivity. onCreate derives uid from the launching intent,
 * registers listeners, then asks the server for an existing user under that uid and ikey. A
 * returned user prefills the fields and car details and sets isExistUid; returned staff data then
 * overwrites duty, department and name. Every field edit and checkbox toggle runs checkForm to dim
 * or brighten the register button. save re-validates on its own and builds the next intent.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.dialog.EnrollCarDialogActivity;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.param.GetUserParam;
import com.dalvera.voj.result.GetUserResult;
import com.dalvera.voj.type.Staff;
import com.dalvera.voj.type.User;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.volley.VolleyJsonHelper;

public class RegisterUserActivity_v2 extends BaseActivity_v2 {
	private CustomActionbar customActionbar;
	private EditText editTextCompanyName;
	private EditText editTextDuty;
	private EditText editTextDepartment;
	private EditText editTextName;
	private CheckBox checkboxClause;

	/**
	 * Set in onCreate: "provider_key" for social sign-in, or the uid extra for email sign-in.
	 */
	private String uid;
	private String password;
	private String snsName;
	/**
	 * Stays 0 when the intent carries no companySeq extra, because getLongExtra falls back to its
	 * default.
	 */
	private long companySeq = 0;
	/**
	 * Never null after onCreate: a missing extra becomes an empty string, so setIkey and putExtra
	 * get a value.
	 */
	private String ikey = "";
	private String snsUserKey;

	private TextView tv_clause1;
	private TextView tv_clause2;
	private TextView tv_clause3;

	/**
	 * True only after the user lookup returns a user. It is forwarded only on the social sign-in
	 * path.
	 */
	private boolean isExistUid;

	/**
	 * These car fields stay null unless the lookup finds a user, but save forwards them either
	 * way.
	 */
	private String carNumber;
	private String carModel;
	private String carRegister;
	private String carCC;
	private String autoCarApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_v2_register_user);

		GoogleAnalyticsManager_v2.sendScreen(getApplicationContext(), "회사정보 입력");

		customActionbar = new CustomActionbar(activity);
		customActionbar.setTitle("회사정보 입력");
		customActionbar.setOnRegistClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		Intent i = getIntent();
		snsUserKey = i.getStringExtra("sns_user_key");
		snsName = i.getStringExtra("sns_name");
		uid = i.getStringExtra("uid");

		// Any snsName other than exactly "email", including null, takes this branch; snsName "x"
		// with key "123" gives uid "x_123".
		if (!"email".equals(snsName)) {
			uid = snsName + "_" + snsUserKey;
			password = "";
		} else { // email
			uid = i.getStringExtra("uid");
			password = i.getStringExtra("password");
		}

		// Reads the long extra with default 0; see the field.
		companySeq = i.getLongExtra("companySeq", 0);

		ikey = i.getStringExtra("ikey");
		if (ikey == null) {
			ikey = "";
		}

		editTextCompanyName = findViewById(R.id.editTextCompanyName);
		editTextDuty = findViewById(R.id.editTextDuty);
		editTextDepartment = findViewById(R.id.editTextDepartment);
		editTextName = findViewById(R.id.editTextName);

		checkboxClause = findViewById(R.id.checkboxClause);
		checkboxClause.setOnCheckedChangeListener(checkedChangeListener);


		tv_clause1 = findViewById(R.id.tv_clause1);
		tv_clause2 = findViewById(R.id.tv_clause2);
		tv_clause3 = findViewById(R.id.tv_clause3);

		tv_clause1.setText(Html.fromHtml("<u>개인정보 보호, </u>"));
		tv_clause2.setText(Html.fromHtml("<u>위치정보 이용약관</u>"));
		tv_clause3.setText(Html.fromHtml("<u>서비스 이용약관</u>"));

		// Watchers must be in place before the lookup, so that onSuccess's setText calls fire
		// onTextChanged and refresh the button.
		isChangeData();

		GetUserParam param = new GetUserParam();
		param.setUid(uid);
		param.setIkey(ikey);
		VolleyJsonHelper<GetUserParam, GetUserResult> helper;
		helper = new VolleyJsonHelper<>(this);
		// The reply arrives asynchronously in getUserHelperListener; the fields may already hold
		// typed text by then.
		helper.request(UrlDefine.GET_USER, param, GetUserResult.class, getUserHelperListener, true, true, true);
	}


	/**
	 * Toggling the agreement box re-runs checkForm, because the checkbox is one of its conditions.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			checkForm();
		}
	};

	/**
	 * Registers a watcher on each of the four fields. Every change re-runs checkForm, so erasing
	 * a field greys the register button again.
	 */
	private void isChangeData() {
		editTextCompanyName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkForm();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editTextDepartment.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkForm();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editTextDuty.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkForm();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editTextName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkForm();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Starts by dimming the button to translucent white (#88FFFFFF). It returns at the first empty
	 * field or at an unchecked box, so only a full, agreed form ends on opaque white. It changes
	 * colour only and does not block save.
	 */
	private void checkForm() {
		customActionbar.setResistButtonColor("#88FFFFFF");
		if (editTextCompanyName.getText().length() < 1) {
			return;
		}

		if (editTextName.getText().length() < 1) {
			return;
		}

		if (editTextDepartment.getText().length() < 1) {
			return;
		}
		if (editTextDuty.getText().length() < 1) {
			return;
		}

		if (!checkboxClause.isChecked()) {
			return;
		}
		customActionbar.setResistButtonColor("#FFFFFFFF");
	}

	/**
	 * Opens WEB_SERVER plus "/" plus the view's tag in a viewer; a tag of "terms" gives WEB_SERVER
	 * + "/terms", and a null tag becomes the text "null".
	 */
	public void clickAgreement(View v) {
		String tag = String.valueOf(v.getTag());
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(UrlDefine.WEB_SERVER + "/" + tag));
		startActivity(i);
	}


	private VolleyJsonHelper.VolleyJsonHelperListener<GetUserParam, GetUserResult> getUserHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<GetUserParam, GetUserResult>() {
		@Override
		public void onSuccess(GetUserParam param, GetUserResult data) {
			Staff staff = data.getStaff();
			User user = data.getUser();


			// An existing account switches the register button's label and keeps its car details
			// for the next screen.
			if (user != null) {
				isExistUid = true;
				customActionbar.setResistButtonText("로그인");

				editTextDuty.setText(user.getDuty());
				editTextDepartment.setText(user.getDepartment());
				editTextName.setText(user.getName());
				editTextCompanyName.setText(user.getCompanyName());

				carNumber = user.getCarNumber();
				carModel = user.getCarModel();
				carRegister = user.getCarRegister();
				carCC = user.getCarCC();
				autoCarApi = user.getAutoCarApi();

				Log.d(TAG, "getUserHelperListener carNumber : " + carNumber);
				Log.d(TAG, "getUserHelperListener carModel : " + carModel);
				Log.d(TAG, "getUserHelperListener carRegister : " + carRegister);
				Log.d(TAG, "getUserHelperListener carCC : " + carCC);
				Log.d(TAG, "getUserHelperListener autoCarApi : " + autoCarApi);

			}

			// Runs after the user branch, so staff duty, department and name win over the user's;
			// company name still comes from the user.
			if (staff != null) {
				editTextDuty.setText(staff.getDuty());
				editTextDepartment.setText(staff.getDepartment());
				editTextName.setText(staff.getName());
			}
		}

		@Override
		public void onError(GetUserParam param, VolleyError error) {

		}

		@Override
		public void onMessage(GetUserParam param, GetUserResult data) {
		}
	};

	/**
	 * Checks company, department, duty, name and agreement in that order, and stops at the first
	 * failure with its message. TextUtils.isEmpty tests length only, so whitespace-only input
	 * passes.
	 */
	private void save() {
		if (TextUtils.isEmpty(editTextCompanyName.getText())) {
			JAlertDialog.showMessage(this, getString(R.string.please_input_company));
			return;
		}

		if (TextUtils.isEmpty(editTextDepartment.getText())) {
			JAlertDialog.showMessage(this, getString(R.string.please_input_department));
			return;
		}

		if (TextUtils.isEmpty(editTextDuty.getText())) {
			JAlertDialog.showMessage(this, getString(R.string.please_input_duty));
			return;
		}

		if (TextUtils.isEmpty(editTextName.getText())) {
			JAlertDialog.showMessage(this, getString(R.string.please_input_name));
			return;
		}

		if (!checkboxClause.isChecked()) {
			JAlertDialog.showMessage(this, getString(R.string.please_agreement_clause));
			return;
		}


		Log.d(TAG, "RegisterUserActivity_v2 uid : " + uid);
		Log.d(TAG, "RegisterUserActivity_v2 snsName : " + snsName);
		Log.d(TAG, "RegisterUserActivity_v2 companySeq : " + companySeq);
		Log.d(TAG, "RegisterUserActivity_v2 ikey : " + ikey);
		Log.d(TAG, "RegisterUserActivity_v2 companyName : " + editTextCompanyName.getText().toString());
		Log.d(TAG, "RegisterUserActivity_v2 department : " + editTextDepartment.getText().toString());
		Log.d(TAG, "RegisterUserActivity_v2 duty : " + editTextDuty.getText().toString());
		Log.d(TAG, "RegisterUserActivity_v2 name : " + editTextName.getText().toString());

		// Social sign-in sends isExistUid and sns_user_key but no uid or password. Email sign-in
		// sends uid and password. Both send the shared extras below.
		Intent intent = new Intent(activity, EnrollCarDialogActivity.class);
		if (!"email".equals(snsName)) {//소셜, 간편로그인
			intent.putExtra("isExistUid", isExistUid);
			intent.putExtra("sns_user_key", snsUserKey);
		} else {
			intent.putExtra("uid", uid);
			intent.putExtra("password", password);

		}

		intent.putExtra("sns_name", snsName);
		intent.putExtra("companySeq", companySeq);
		intent.putExtra("ikey", ikey);
		intent.putExtra("companyName", editTextCompanyName.getText().toString());
		intent.putExtra("department", editTextDepartment.getText().toString());
		intent.putExtra("duty", editTextDuty.getText().toString());
		intent.putExtra("name", editTextName.getText().toString());
		intent.putExtra("carNumber", carNumber);
		intent.putExtra("carModel", carModel);
		intent.putExtra("carRegister", carRegister);
		intent.putExtra("carCC", carCC);
		intent.putExtra("autoCarApi", autoCarApi);


		startActivity(intent);
		// This activity is not finished, so it stays on the back stack under the next screen.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
