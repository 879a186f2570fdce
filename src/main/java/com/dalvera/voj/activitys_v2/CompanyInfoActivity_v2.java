/*
 * Lets the user edit the four company fields of the stored user and send them to the server.
 * onCreate fills the fields from RegisterPreference_v2 and then attaches a text watcher to each
 * field that sets isModify and turns the save button white. The save click calls save() only after
 * an edit; otherwise it shows a toast saying nothing was modified. save() copies the field text
 * into a freshly read stored User and posts it in a SetUserParam to UrlDefine.SET_USER. On
 * success, setUserHelperListener stores the returned user and car list, shows the saved message
 * and closes the activity.
 */
package com.dalvera.voj.activitys_v2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.manager.CarManager;
import com.dalvera.voj.param.SetUserParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.SetUserResult;
import com.dalvera.voj.type.User;
import com.dalvera.volley.VolleyJsonHelper;

public class CompanyInfoActivity_v2 extends BaseActivity_v2 {

	private CustomActionbar customActionbar;
	private EditText editTextCompanyName;
	private EditText editTextCorporateNumber;
	private EditText editTextDepartment;
	private EditText editTextDuty;
	
	/**
	 * Any of the four watchers sets this to true; the code never resets it. It decides whether the
	 * save button sends a request or only shows a toast.
	 */
	private boolean isModify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_company_info);

		customActionbar = new CustomActionbar(activity);

		customActionbar.setTitle("회사정보");
		customActionbar.setOnSaveClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isModify) {
					save();
				} else {
					Toast.makeText(activity, "수정된 내용이 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});


		editTextCompanyName = findViewById(R.id.editTextCompanyName);
		editTextCorporateNumber = findViewById(R.id.editTextCorporateNumber);
		editTextDepartment = findViewById(R.id.editTextDepartment);
		editTextDuty = findViewById(R.id.editTextDuty);


		// The fields are prefilled only when a stored user exists; otherwise they start empty, and
		// save() later sends nothing because it reads the same store.
		User user = RegisterPreference_v2.getUser(this);

		if (user != null) {
			editTextCompanyName.setText(user.getCompanyName());
			editTextCorporateNumber.setText(user.getCorporateNumber());
			editTextDepartment.setText(user.getDepartment());
			editTextDuty.setText(user.getDuty());

		}
		
		editTextCompanyName.requestFocus();
		
		// The watchers are attached after the prefill above, so the setText calls there do not
		// mark the form as modified. Attaching them earlier would enable saving before the user
		// changed anything.
		editTextCompanyName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				isModify = true;
				customActionbar.setSaveButtonColor("#FFFFFF");
			    
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editTextCorporateNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				isModify = true;
				customActionbar.setSaveButtonColor("#FFFFFF");
			    
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		
		editTextDepartment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				isModify = true;
				customActionbar.setSaveButtonColor("#FFFFFF");
			    
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editTextDuty.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				isModify = true;
				customActionbar.setSaveButtonColor("#FFFFFF");
			    
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


	}
	
	private void save() {
		// The user is read again from preferences instead of being kept from onCreate, so every
		// field not edited here comes from the current stored copy. If no user is stored, no
		// request is made and no message is shown.
		User user = RegisterPreference_v2.getUser(this);
		if (user != null) {
			user.setCompanyName(editTextCompanyName.getText().toString());
			user.setCorporateNumber(editTextCorporateNumber.getText().toString());
			user.setDepartment(editTextDepartment.getText().toString());
			user.setDuty(editTextDuty.getText().toString());
			

	        SetUserParam setUserParam = new SetUserParam();
	        setUserParam.setUser(user);
	        
	        VolleyJsonHelper<SetUserParam, SetUserResult> setUserHelper = new VolleyJsonHelper<SetUserParam, SetUserResult>(this);
			
			setUserHelper.request(UrlDefine.SET_USER, setUserParam, SetUserResult.class, setUserHelperListener, true, true, true);
	        
		}
	}
	
	
	/**
	 * onSuccess replaces both the stored user and the car list with the server's response before
	 * finishing. onError and onMessage do nothing, so on those paths the activity stays open with
	 * the edited text intact.
	 */
	private VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult> setUserHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult>() {
		
    	@Override 
    	public void onSuccess(SetUserParam request, SetUserResult response) {
			
    		RegisterPreference_v2.putUser(activity, response.getUser());
    		CarManager.setCars(activity, response.getCars());
    		Toast.makeText(getApplicationContext(), getString(R.string.complete_save), Toast.LENGTH_LONG).show();
    		finish();
    	}
    	
    	@Override 
    	public void onError(SetUserParam request, VolleyError error) { 
    	}
    	@Override 
    	public void onMessage(SetUserParam request, SetUserResult response) { 
    	}
    };

	
}
