package com.dalvera.voj.api;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvera.voj.R;

/**
 * 커스텀 액션바 구성 (기본값: 보조버튼들(next, submit) 를 초기화 하면서 감춤)<br/>
 * 
 */
public class CustomActionbar {
	private TextView actionbarTitle;
	private FrameLayout actionbarBackground;
	private ImageButton imageButtonBack;
	private Button customActionbarNext;
	private Button customActionbarResist;
	private Button customActionbarComplete;
	private Button customActionbarSave;
	private Button customActionbarSubmit;
	private FrameLayout customActionbarProfileModify;
	private Button customActionbarProfileModifyButton;
	private Button customActionbarRemove;
	private ImageButton customActionbarSearch;
	private ImageButton customActionbarWrite;
	private Activity mActivity;

	/**
	 * 생성자
	 * 
	 * @param activity activity
	 */
	public CustomActionbar(Activity activity) {
		this.mActivity = activity;
		actionbarBackground = activity.findViewById(R.id.actionbarBackground);
		imageButtonBack = activity.findViewById(R.id.imageButtonBack);
		actionbarTitle = activity.findViewById(R.id.actionbarTitle);
		// By default, back acts like the system back key. setOnBackClickListener replaces this
		// behaviour.
		imageButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});

		customActionbarNext = activity.findViewById(R.id.customActionbarNext);
		customActionbarResist = activity.findViewById(R.id.customActionbarResist);
		customActionbarComplete = activity.findViewById(R.id.customActionbarComplete);
		customActionbarSave = activity.findViewById(R.id.customActionbarSave);
		customActionbarRemove = activity.findViewById(R.id.customActionbarRemove);
		customActionbarSubmit = activity.findViewById(R.id.customActionbarSubmit);
		customActionbarProfileModifyButton = activity.findViewById(R.id.customActionbarProfileModifyButton);
		customActionbarProfileModify = activity.findViewById(R.id.customActionbarProfileModify);
		customActionbarSearch = activity.findViewById(R.id.customActionbarSearch);
		customActionbarWrite = activity.findViewById(R.id.customActionbarWrite);
		customActionbarNext.setVisibility(View.GONE);
		customActionbarResist.setVisibility(View.GONE);
		customActionbarComplete.setVisibility(View.GONE);
		customActionbarSave.setVisibility(View.GONE);
		customActionbarRemove.setVisibility(View.GONE);
		customActionbarSubmit.setVisibility(View.GONE);
		customActionbarProfileModifyButton.setVisibility(View.GONE);
		customActionbarProfileModify.setVisibility(View.GONE);

		customActionbarSearch.setVisibility(View.GONE);
		customActionbarWrite.setVisibility(View.GONE);
	}

	/**
	 * 제목 설정
	 * 
	 * @param title 제목
	 */
	public void setTitle(String title) {
		actionbarTitle.setText(title);
	}

	/**
	 * 배경색 설정
	 * 
	 * @param color #ffffff 포맷
	 */
	public void setBackgroundColor(String color) {
		actionbarBackground.setBackgroundColor(Color.parseColor(color));
	}

	/**
	 * 좌측 뒤로 버튼 클릭 리스너 설정
	 * 
	 * @param listener 리스너
	 */
	public void setOnBackClickListener(OnClickListener listener) {
		imageButtonBack.setOnClickListener(listener);
	}

	/**
	 * 우측 next 버튼 클릭 리스너 설정
	 * 
	 * @param listener 리스너
	 */
	public void setOnNextClickListener(OnClickListener listener) {
		customActionbarNext.setVisibility(View.VISIBLE);
		customActionbarNext.setOnClickListener(listener);
	}
	/**
	 * 우측 next Button color 설정
	 * @param color
	 */
	public void setNextButtonColor(String color) {
		customActionbarNext.setTextColor(Color.parseColor(color));
	}

	/**
	 * 우측 Regist 버튼 클릭 리스너 설정
	 * 
	 * @param listener 리스너
	 */
	public void setOnRegistClickListener(OnClickListener listener) {
		customActionbarResist.setVisibility(View.VISIBLE);
		customActionbarResist.setOnClickListener(listener);
	}
	/**
	 * 우측 Regist Button color 설정
	 * @param color
	 */
	public void setResistButtonColor(String color) {
		customActionbarResist.setTextColor(Color.parseColor(color));
	}
	/**
	 * 우측 Regist Button 글 설정
	 * @param text
	 */
	public void setResistButtonText(String text) {
		customActionbarResist.setText(text);
	}
	/**
	 * 우측 Complete 버튼 클릭 리스너 설정
	 * 
	 * @param listener 리스너
	 */
	public void setOnCompleteClickListener(OnClickListener listener) {
		customActionbarComplete.setVisibility(View.VISIBLE);
		customActionbarComplete.setOnClickListener(listener);
	}
	/**
	 * 우측 Complete Button color 설정
	 * @param color
	 */
	public void setCompleteButtonColor(String color) {
		customActionbarComplete.setTextColor(Color.parseColor(color));
	}

	/**
	 * 우측 Save 버튼 클릭 리스너 설정
	 * 
	 * @param listener 리스너
	 */
	public void setOnSaveClickListener(OnClickListener listener) {
		customActionbarSave.setVisibility(View.VISIBLE);
		customActionbarSave.setOnClickListener(listener);
	}
	/**
	 * 우측 Save Button color 설정
	 * @param color
	 */
	public void setSaveButtonColor(String color) {
		customActionbarSave.setTextColor(Color.parseColor(color));
	}
	/**
	 * 우측 ProfileModify 버튼 클릭 리스너 설정
	 * 
	 * @param listener 리스너
	 */
	public void setOnProfileModifyClickListener(OnClickListener listener) {
		customActionbarProfileModifyButton.setVisibility(View.VISIBLE);
		customActionbarProfileModify.setVisibility(View.VISIBLE);
		customActionbarProfileModifyButton.setOnClickListener(listener);
		customActionbarProfileModify.setOnClickListener(listener);
	}

	/**
	 * 우측 Remove 버튼 클릭 리스너 설정
	 * 
	 * @param listener 리스너
	 */
	public void setOnRemoveClickListener(OnClickListener listener) {
		customActionbarRemove.setVisibility(View.VISIBLE);
		customActionbarRemove.setOnClickListener(listener);
	}

	/**
	 * 우측 submit 버튼 클릭 리스너 설정
	 * 
	 * @param listener 리스너
	 */
	public void setOnSubmitClickListener(OnClickListener listener) {
		customActionbarSubmit.setVisibility(View.VISIBLE);
		customActionbarSubmit.setOnClickListener(listener);
	}
	/**
	 * 우측 Submit Button color 설정
	 * @param color
	 */
	public void setSubmitButtonColor(String color) {
		customActionbarSubmit.setTextColor(Color.parseColor(color));
	}
	/**
	 * 우측 search 버튼 클릭 리스너 설정
	 * 
	 * @param listener 리스너
	 */
	public void setOnSearchClickListener(OnClickListener listener) {
		customActionbarSearch.setVisibility(View.VISIBLE);
		customActionbarSearch.setOnClickListener(listener);
	}
	
	/**
	 * 우측 write 버튼 클릭 리스너 설정
	 * 
	 * @param listener 리스너
	 */
	public void setOnWriteClickListener(OnClickListener listener) {
		customActionbarWrite.setVisibility(View.VISIBLE);
		customActionbarWrite.setOnClickListener(listener);
	}
}
