/*
 * Shows the signed-in user's profile, which is read from RegisterPreference_v2, and routes taps to
 * the screens that edit it. onCreate binds the views and wires the action bar's modify button and
 * the name, car, company and password views to onClick. It also shows the connected-car row only
 * when a stored access token exists. onResume re-reads the stored User each time the screen comes
 * back, so edits made in the child screens appear here. menuClick runs logout and withdrawal
 * through confirm dialogs, and userAccountListener broadcasts a service action and closes the
 * application once either finishes.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.voj.R;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiConnectedCarPreference;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.manager.UserAccountManager;
import com.dalvera.voj.manager.UserAccountManager.UserAccountListener;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.service.DrivingLogService_v2;
import com.dalvera.voj.type.User;
import com.dalvera.voj.util.JAlertConfirm;
import com.dalvera.voj.util.JAlertDialog;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

public class ProfileSingleActivity_v2 extends BaseActivity_v2 implements OnClickListener
{
	/**
	 * Created in onCreate and used by the dialogs in menuClick; its results come back through
	 * userAccountListener, which is registered right after creation.
	 */
	private UserAccountManager userAccountManager;
	
	private ImageView iv_profile;
	private TextView tv_name, tv_nickname;
	private ImageView img_mail_or_kakao;
	private TextView tv_car_info;
	private TextView textViewCarModel, textViewCarNumber, textViewCarRegister, textViewCarCC;
	private TextView tv_company_info;
	private TextView textViewCompanyName, textViewCorporateNumber, textViewDepartment, textViewDuty;
	private TextView tv_uid;
	private LinearLayout layout_uid, layout_password;
	private LinearLayout layout_connected_hyundai;
	
	private CustomActionbar customActionbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_profile_single);
		
		GoogleAnalyticsManager_v2.sendScreen(getApplicationContext(), R.string.title_activity_profile);
		
		// The action bar's modify button opens ProfileModifyActivity_v2, the same screen onClick
		// opens for the photo, name, nickname and login icon.
		customActionbar = new CustomActionbar(activity);
		customActionbar.setTitle(getString(R.string.title_activity_profile));
		customActionbar.setOnProfileModifyClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "setOnProfileModifyClickListener onClick()");

				// 편집
				Intent intent = new Intent(activity, ProfileModifyActivity_v2.class);
				startActivity(intent);
			}
		});
		
		userAccountManager = new UserAccountManager(this);
		userAccountManager.setUserAccountListener(userAccountListener);

		iv_profile = activity.findViewById(R.id.iv_profile);
		// The oval ShapeDrawable is the background. On API 21 and later, setClipToOutline crops
		// the Picasso-loaded photo to that oval; older devices draw the image uncropped over it.
		iv_profile.setBackground(new ShapeDrawable(new OvalShape()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			iv_profile.setClipToOutline(true);
		}
		iv_profile.setOnClickListener(this);
		tv_name = findViewById(R.id.tv_name);
		tv_nickname = findViewById(R.id.tv_nickname);
		img_mail_or_kakao = findViewById(R.id.img_mail_or_kakao);
		tv_name.setOnClickListener(this);
		tv_nickname.setOnClickListener(this);
		img_mail_or_kakao.setOnClickListener(this);
		
		tv_car_info = findViewById(R.id.tv_car_info);
		tv_car_info.setOnClickListener(this);
		textViewCarModel = findViewById(R.id.textViewCarModel);
		textViewCarNumber = findViewById(R.id.textViewCarNumber);
		textViewCarRegister = findViewById(R.id.textViewCarRegister);
		textViewCarCC = findViewById(R.id.textViewCarCC);
		textViewCarModel.setOnClickListener(this);
		textViewCarNumber.setOnClickListener(this);
		textViewCarRegister.setOnClickListener(this);
		textViewCarCC.setOnClickListener(this);
		
		tv_company_info = findViewById(R.id.tv_company_info);
		tv_company_info.setOnClickListener(this);
		textViewCompanyName = findViewById(R.id.textViewCompanyName);
		textViewCorporateNumber = findViewById(R.id.textViewCorporateNumber);
		textViewDepartment = findViewById(R.id.textViewDepartment);
		textViewDuty = findViewById(R.id.textViewDuty);
		textViewCompanyName.setOnClickListener(this);
		textViewCorporateNumber.setOnClickListener(this);
		textViewDepartment.setOnClickListener(this);
		textViewDuty.setOnClickListener(this);
		
		// tv_uid gets no click listener, so taps on it match no branch in onClick; onResume shows
		// its row only for email members.
		tv_uid = findViewById(R.id.tv_uid);
		layout_uid = findViewById(R.id.layout_uid);

		layout_password = findViewById(R.id.layout_password);
		layout_password.setOnClickListener(this);
		
		layout_connected_hyundai = findViewById(R.id.layout_connected_hyundai);
		
		// Checked once, in onCreate: if the stored token's access token changes while this
		// activity lives, the row's visibility does not follow until the activity is recreated.
		if(HyundaiConnectedCarPreference.getHyundaiConnectedToken(activity).getAccess_token() != null)
		{
			layout_connected_hyundai.setVisibility(View.VISIBLE);
		}
		else
		{
			layout_connected_hyundai.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Views are matched by identity into groups: car fields, company fields, the password row,
		// then the photo and name fields. Any other view that calls this does nothing.
		if(v == tv_car_info || v == textViewCarModel || v == textViewCarNumber || v == textViewCarRegister || v == textViewCarCC)
		{
			// The user is read fresh from preferences on each tap, so the uid sent as an extra is
			// the currently stored one, not a value cached at onCreate.
			User user = RegisterPreference_v2.getUser(this);
			
			Intent intent = new Intent(activity, CarNumberActivity_v2.class);
			intent.putExtra("isModify", true);
			intent.putExtra("isProfile", true);
			intent.putExtra("uid", user.getUid());
			startActivity(intent);
		}
		else if(v == tv_company_info || v == textViewCompanyName || v == textViewCorporateNumber || v == textViewDepartment || v == textViewDuty)
		{
			Intent intent = new Intent(activity, CompanyInfoActivity_v2.class);
			startActivity(intent);
		}
		else if(v == layout_password)
		{
			Intent intent = new Intent(activity, PasswordModifyActivity_v2.class);
			startActivity(intent);
		}
		else if(v == iv_profile || v == tv_name || v == tv_nickname || v == img_mail_or_kakao)
		{
			Intent intent = new Intent(activity, ProfileModifyActivity_v2.class);
			startActivity(intent);
		}
	}
	
	/**
	 * The action is picked from the view's tag as a string. String.valueOf turns a null tag into
	 * "null", which matches no branch, and matching is exact and case-sensitive.
	 */
	public void menuClick(View v)
	{
		String tag = String.valueOf(v.getTag());
		if("password".equals(tag))
		{

		}
		else if("logout".equals(tag))
		{
			new JAlertConfirm(activity, getString(R.string.confirm_logout))
			{
				@Override
				public void onYes() 
				{
					// Logout runs only while DrivingLogService_v2.state is 0; any other value
					// shows the please_after_driving_stop message, and the account is left
					// untouched.
					if(DrivingLogService_v2.state == 0)
					{
						userAccountManager.logout();
					}
					else
					{
						JAlertDialog.showMessage(activity, getString(R.string.please_after_driving_stop));
					}
				}
				
				@Override
				public void onCancel()
				{
					
				}
			};
		}
		else if("unRegist".equals(tag))
		{
			new JAlertConfirm(activity, getString(R.string.confirm_un_register))
			{
				@Override
				public void onYes() 
				{
					// Same gate as logout: unRegister is called only when
					// DrivingLogService_v2.state is 0.
					if(DrivingLogService_v2.state == 0)
					{
						userAccountManager.unRegister();
					}
					else
					{
						JAlertDialog.showMessage(activity, getString(R.string.please_after_driving_stop));
					}
				}
				
				@Override
				public void onCancel()
				{
					
				}
			};
		}
	}
	
	/**
	 * Only onLogout and onUnRegistered act on UserAccountManager results; the login, id-check and
	 * register callbacks are empty here.
	 */
	UserAccountListener userAccountListener = new UserAccountListener() 
	{
		@Override
		public void onLogout() 
		{
			// The broadcast is sent before finishApplication, so it goes out while the app's
			// activities still exist.
			sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_ACTIVITY_SERVICE_TOUCH"));
			
			// 로그 아웃 후 모든 액티비티 종료
			finishApplication();
		}

		@Override
		public void onLogin() 
		{
		}

		@Override
		public void onIdCheck(boolean isDuplicate) 
		{
		}
		
		@Override
		public void onRegisterd() 
		{
		}
		
		@Override
		public void onUnRegistered() 
		{
			// Same order as onLogout: broadcast first, then finishApplication.
			sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_ACTIVITY_SERVICE_TOUCH"));
			
			// 탈퇴 후 모든 액티비티 종료
			finishApplication();	
		}
	};
	
	@Override
	protected void onResume()
	{		
		super.onResume();
		
		// The pattern groups digits by thousands and keeps up to four decimals, using the default
		// locale's separators; for example, a stored engine size "1998" parses to 1998 and shows
		// as "1,998".
		DecimalFormat df = new DecimalFormat("###,###.####");
		
		User user = RegisterPreference_v2.getUser(this);
		
		// 이름
		if(TextUtils.isEmpty(user.getName()))
		{
			tv_name.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		else
		{
			tv_name.setText(user.getName());
		}
		
		// 닉네임
		if(TextUtils.isEmpty(user.getNickname()))
		{
			tv_nickname.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		else
		{
			tv_nickname.setText(user.getNickname());
		}

		textViewCarModel.setText(user.getCarModel());
		textViewCarRegister.setText(user.getCarRegister());
		
		Log.d(TAG, "carCC : " + user.getCarCC());
		
		// The engine size is stored as a string and parsed only when non-empty; a non-numeric
		// value makes Integer.parseInt throw NumberFormatException. When it is empty, the view
		// keeps its previous text.
		if(!TextUtils.isEmpty(user.getCarCC()))
		{
			int carCC = Integer.parseInt(user.getCarCC());
			textViewCarCC.setText(df.format(carCC));
		}

		textViewCarNumber.setText(user.getCarNumber());

		textViewCompanyName.setText(user.getCompanyName());
		textViewCorporateNumber.setText(user.getCorporateNumber());
		textViewDepartment.setText(user.getDepartment());
		textViewDuty.setText(user.getDuty());
		
		tv_uid.setText(user.getUid());

		Log.d(TAG, "user.getProfileThumbUrl() : " + user.getProfileThumbUrl());
		Log.d(TAG, "RegisterPreference_v2.getKakaoImage(activity) : " + RegisterPreference_v2.getKakaoImage(activity));
		
		// 이메일 회원이면
		if("email".equals(user.getSnsName()))
		{
			img_mail_or_kakao.setImageResource(R.drawable.sh_01_email);
			layout_uid.setVisibility(View.VISIBLE);
			layout_password.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(user.getProfileThumbUrl()))
			{
				// The stored thumbnail URL is relative and is appended to the host from
				// UrlDefine.host; when it is empty, the view keeps whatever image it already had.
				Picasso.with(activity).load(UrlDefine.host("https://images.example") + user.getProfileThumbUrl()).into(iv_profile);
			}
		}
		// 카카오 유저
		else
		{
			// 내부 저장소에서 카카오 이미지 받아오기
			if(!TextUtils.isEmpty(RegisterPreference_v2.getKakaoImage(activity)))
			{
				// The stored Kakao image string is passed to Picasso as-is, with no host prefix,
				// unlike the email branch.
				Picasso.with(activity).load(RegisterPreference_v2.getKakaoImage(activity)).into(iv_profile);
			}
			img_mail_or_kakao.setImageResource(R.drawable.sh_01_kakao);
			// Hiding the password row here also makes the password-change branch of onClick
			// unreachable for Kakao users.
			layout_uid.setVisibility(View.GONE);
			layout_password.setVisibility(View.GONE);
		}
	}
}
