package com.dalvera.voj.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvera.voj.listener.OnComboBoxSelectedListener;
import com.dalvera.voj.util.JUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 콤보박스를 생성할 수 있습니다.<br/>
 * <pre>
 * - TextView 를 클릭하면, 다이얼로그가 나타나며 여러개 문자열 중에 한개를 선택할 수 있습니다.
 * - long 형식의 데이터를 입력 받을 수 있습니다.
 *
 *
 * <예제>
 * ComboBox comboBox = new ComboBox(activity, (TextView)findViewById(R.id.textview1), "type!");
 * comboBox.add(1L, "손");
 * comboBox.add(2L, "발");
 * comboBox.add(3L, "얼굴");
 * comboBox.choice(1);
 * long tmp = comboBox.getLong();
 * </pre>
 */
public class ComboBox {
	private TextView textView;
	private Activity activity;
	private List<Data> list;
	private String title;
	private OnComboBoxSelectedListener onComboBoxSelectedListener;
	private int choice = -1; // 선택된 index. -1 일 때는 unChoice()
	private int enabledBackgroundResId;
	private int disabledBackgroundResId;
	private boolean disabled = false;

	/**
	 * 콤보 박스 생성자
	 * 
	 * textView 에 콤보박스를 등록합니다.
	 * 
	 * @param activity activity
	 * @param textView 콤보 박스 textView
	 * @param title 콤보 박스 타이틀
	 */
	public ComboBox(Activity activity, TextView textView, String title) {
		this.textView = textView;
		list = new ArrayList<Data>();
		this.title = title;
		this.activity = activity;
		// This runs before any items exist. It clears the text and puts a non-empty title in as
		// the hint.
		init();
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!disabled) {
					JUtil.hideKeypad(activity);
					showDialog();
				}
			}
		});
	}

	/**
	 * 콤보박스 항목이 선택될 때 동작
	 * @param onComboBoxSelectedListener
	 */
	public void setOnComboBoxSelectedListener(OnComboBoxSelectedListener onComboBoxSelectedListener) {
		this.onComboBoxSelectedListener = onComboBoxSelectedListener;
	}

	/**
	 * 콤보 박스 생성자
	 * 
	 * editText 대신에 콤보박스를 등록합니다.
	 * 
	 * @param activity activity
	 * @param editText 콤보 박스 editText
	 * @param title 콤보 박스 타이틀
	 */
	public ComboBox(Activity activity, EditText editText, String title) {
		this(activity, (TextView)editText, title);
	}

	/**
	 * 콤보 박스의 활성, 비활성 화면을 위한 스타일 설정
	 * 
	 * @param enabledBackgroundResId 활성화 상태일 때 스타일
	 * @param disabledBackgroundResId 비활성화 상태일 때 스타일
	 */
	public void setStyle(int enabledBackgroundResId, int disabledBackgroundResId) {
		this.enabledBackgroundResId = enabledBackgroundResId;
		this.disabledBackgroundResId = disabledBackgroundResId;
		if (!disabled) {
			textView.setBackgroundResource(this.enabledBackgroundResId);
		} else {
			textView.setBackgroundResource(this.disabledBackgroundResId);
		}
	}

	/**
	 * 콤보 박스 활성화/비활성화 설정
	 * 
	 * @param disabled 비활성화 했을 때는 unChoice() 가 됨.
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		if (disabled) {
			choice = -1;
			textView.setText("");
		}
		// Backgrounds only change after setStyle has stored two positive resource ids.
		if (this.enabledBackgroundResId > 0 && this.disabledBackgroundResId > 0){ // 둘다 0보다 클때만
			if (!this.disabled) {
				textView.setBackgroundResource(this.enabledBackgroundResId);
			} else {
				textView.setBackgroundResource(this.disabledBackgroundResId);
			}
		}
	}

	/**
	 * 콤보 박스 활성, 비활성 상태 검사
	 * 
	 * @return true : 비활성화
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * int 값과 같은 값을 가진 항목을 선택함
	 * 
	 * @param index 값
	 */
	public void choice(int index) {
		choice((long)index);
	}

	/**
	 * 값을 선택함
	 * 
	 * @param value 값
	 */
	private void choice(long value) {
		int size = list.size();
		for (int loop = 0; loop < size; loop++) {
			if (value == list.get(loop).getValueLong()) {
				textView.setText(list.get(loop).getText());
				choice = loop;
				break;
			}
		}
	}

	/**
	 * 값을 선택함 string 형식 동일값을 찾음, string 값이 없을 경우 문자열에서 해당 문자열을 찾은 결과로 찾음
	 * 
	 * @param value 값
	 */
	public void choice(String value) {
		if (value == null) {
			value = "";
		}
		int size = list.size();
		for (int loop = 0; loop < size; loop++) {
			if (value.equals(list.get(loop).getValueStr())) {
				textView.setText(list.get(loop).getText());
				choice = loop;
				break;
			} else if (value.equals(list.get(loop).getText())) {
				textView.setText(list.get(loop).getText());
				choice = loop;
			}
		}
	}

	/**
	 * 선택 해제
	 */
	public void unChoice() {
		choice = -1;
		textView.setText("");
	}

	/**
	 * 콤보 박스 초기화
	 */
	public void init() {
		list.clear();
		textView.setText("");
		choice = -1;
		if (!TextUtils.isEmpty(title)) {
			textView.setHint(title);
		}
	}

	/**
	 * 다이얼로그 형식으로 리스트 등록한 것을 나타냄
	 */
	public void showDialog() {
		if (list.size() > 0) {
			String[] items = new String[list.size()];
			int length = list.size();
			for (int loop = 0; loop < length; loop++) {
				items[loop] = list.get(loop).getText();
			}

			AlertDialog.Builder builder = null;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
			} else {
				builder = new AlertDialog.Builder(activity);
			}
			if (title != null) {
				builder.setTitle(title);
			}

			// 선택 되었을 시 Activity 에 선택이 되었다는 것이 표시되도록 한다.
			builder.setSingleChoiceItems(items, choice, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					choice = item;
					textView.setText(list.get(item).getText());
					onItemSelected(choice, getValue(), list.get(item).getText());
					dialog.cancel();
				}
			});

			builder.show();
		}
	}
	
	/**
	 * 콤보 박스 정보 등록
	 * 
	 * @param textList 문자열들
	 */
	public void add(String[] textList) {
		for (String text : textList) {
			Data data = new Data();
			data.setText(text);
			data.setValueStr(text);
			list.add(data);
		}
		setDefaultTitle();
	}

	/**
	 * 콤보 박스 정보 등록
	 * 
	 * @param text 보여지는 문자열
	 */
	public void add(String text) {
		Data data = new Data();
		data.setText(text);
		data.setValueStr(text);
		list.add(data);
		setDefaultTitle();
	}

	/**
	 * 콤보 박스 정보 등록
	 * 
	 * @param value 리스트의 인덱스에 반응되는 문자열값
	 * @param text 보여지는 문자열
	 */
	public void add(String value, String text) {
		Data data = new Data();
		data.setText(text);
		data.setValueStr(value);
		list.add(data);
		setDefaultTitle();
	}

	/**
	 * 콤보 박스 정보 등록
	 * 
	 * @param value 리스트의 인덱스에 반응되는 값
	 * @param text 보여지는 문자열
	 */
	public void add(int value, String text) {
		Data data = new Data();
		data.setText(text);
		data.setValueLong(value);
		list.add(data);
		setDefaultTitle();
	}

	/**
	 * 콤보 박스 정보 등록
	 * 
	 * @param value 리스트의 인덱스에 반응되는 값
	 * @param text 보여지는 문자열
	 */
	public void add(long value, String text) {
		Data data = new Data();
		data.setText(text);
		data.setValueLong(value);
		list.add(data);
		setDefaultTitle();
	}

	/**
	 * 첫번째 아이템 선택 처리
	 */
	private void setDefaultTitle() {
		if (title == null && TextUtils.isEmpty(textView.getHint())) {
			textView.setText(list.get(0).getText());
			choice = 0;
		}
	}

	/**
	 * 문자열 value
	 * 
	 * @return choice 째 등록된 값
	 */
	public String getText() {
		if (list.size() > 0 && choice >= 0) {
			return list.get(choice).getText();
		} else {
			return "";
		}
	}

	/**
	 * 문자열 value
	 * 
	 * @return choice 째 등록된 값
	 */
	public String getValue() {
		if (list.size() > 0 && choice >= 0) {
			String value = list.get(choice).getValueStr();
			if (value == null) {
				value = "" + list.get(choice).getValueLong();
			}
			return value;
		} else {
			return "";
		}
	}

	/**
	 * int value
	 * 
	 * @return choice 째 등록된 값
	 */
	public int getInt() {
		return (int)getLong();
	}

	/**
	 * long value
	 * 
	 * @return choice 째 등록된 값
	 */
	public long getLong() {
		if (list.size() > 0 && choice >= 0) {
			long value = list.get(choice).getValueLong();
			// A text label added with add(String) has no number to read.
			if (list.get(choice).getValueStr() != null && list.get(choice).getValueStr().matches("-?\\d+")) {
				long tmpValue = Long.parseLong(list.get(choice).getValueStr());
				if (tmpValue != 0) {
					value = tmpValue;
				}
			}
			return value;
		} else {
			return 0L;
		}
	}
	
	/**
	 * 콤보박스의 값이 선택될때 마다 처리
	 * 
	 * @param index
	 * @param textValue
	 * @param text
	 */
	private void onItemSelected(int index, String textValue, String text) {
		if (onComboBoxSelectedListener != null) {
			onComboBoxSelectedListener.onSelected(index, textValue, text);
		}
	}
}
