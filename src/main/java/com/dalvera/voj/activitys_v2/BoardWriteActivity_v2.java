/*
 * Lets the user write a new board post or edit an existing one, with a category, title, contents
 * and up to five images. onCreate builds the form, and when the launching intent carries a
 * positive "seq" it fetches that post and fills the form and image slots from the response. Each
 * image slot is one of five AttachImageView buttons kept in one list. Its list index doubles as
 * the gallery request code, so onActivityResult knows which slot gets the picked file. Sending
 * validates the form and posts a multipart request; on success the screen returns RESULT_OK with a
 * "reload" flag and finishes.
 */
package com.dalvera.voj.activitys_v2;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.api.ComboBox;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.listener.OnComboBoxSelectedListener;
import com.dalvera.voj.manager.FileManager;
import com.dalvera.voj.param.GetBoardParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.GetBoardResult;
import com.dalvera.voj.result.SetBoardResultOrg;
import com.dalvera.voj.type.Board;
import com.dalvera.voj.type.BoardImage;
import com.dalvera.voj.util.JAlertConfirm;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.voj.widget.AttachImageView;
import com.dalvera.volley.VolleyJsonHelper;
import com.dalvera.volley.VolleyMultipartHelper;
import com.dalvera.volley.VolleyQueue;

import java.util.ArrayList;
import java.util.List;

public class BoardWriteActivity_v2 extends BaseActivity_v2 {

	// 카테고리
	private ComboBox comboBoxCategory;
	/**
	 * Set by a combo box selection or by a loaded post; writeBoard refuses to send while it is
	 * empty.
	 */
	private String categoryString;
	private EditText etCategory;
	// 제목
	private EditText etTitle;
	// 내용
	private EditText etContents;
	// 전달
	private Button btnSend;
	// 이미지
	private List<AttachImageView> imageAddButtonList;
	/**
	 * sortImageButton and checkImageButton use these five fields directly and assume they sit in
	 * imageAddButtonList in this same order.
	 */
	private AttachImageView imageAddButton01;
	private AttachImageView imageAddButton02;
	private AttachImageView imageAddButton03;
	private AttachImageView imageAddButton04;
	private AttachImageView imageAddButton05;

	/**
	 * 0 means a new post, since getIntExtra falls back to 0; the value is sent as "seq" with every
	 * write request.
	 */
	private int seq;

	private CustomActionbar customActionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "BoardWriteActivity_v2");
		setContentView(R.layout.activity_v2_board_write);

		customActionbar = new CustomActionbar(activity);
		customActionbar.setTitle(getString(R.string.title_activity_board));

		initViewController(); // 뷰 컨트롤러 초기화

		seq = getIntent().getIntExtra("seq", 0);

		// Only a positive seq loads an existing post; its response is handled by getBoardListener.
		if (seq > 0) {
			GetBoardParam param = new GetBoardParam();
			param.setSeq(seq);
			VolleyJsonHelper<GetBoardParam, GetBoardResult> getBoardHelper = new VolleyJsonHelper<GetBoardParam, GetBoardResult>(
					BoardWriteActivity_v2.this);

			getBoardHelper.request(UrlDefine.GET_BOARD, param, GetBoardResult.class, getBoardListener, true, true, true);
		}
	}



	/**
	 * Handles only request code 34; results for other codes are logged and ignored.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		for (int i=0;i<grantResults.length;i++){
			Log.d(TAG, "grantResults["+i+"] = " + grantResults[i]);
		}
		switch (requestCode) {
			case 34: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length <= 0) {
					Log.d(TAG, "onRequestPermissionsResult grantResults.length <= 0");

				} else if (grantResults[0]!=PackageManager.PERMISSION_GRANTED || grantResults[1]!=PackageManager.PERMISSION_GRANTED){

					// Reached when the first or second result is not granted.
					boolean showReadRationale = shouldShowRequestPermissionRationale(permission.READ_EXTERNAL_STORAGE);
					boolean showWriteRationale = shouldShowRequestPermissionRationale(permission.WRITE_EXTERNAL_STORAGE);

					// When the system would still show a rationale for both permissions, only a
					// toast points to the settings screen; otherwise a dialog offers to open the
					// app's details page in system settings.
					if (showReadRationale && showWriteRationale){
						Toast.makeText(activity, "[설정] -> [애플리케이션]-> [권한]\n에서 변경 할 수 있습니다.", Toast.LENGTH_SHORT).show();

					}else {
						Log.d(TAG, "onRequestPermissionsResult !PackageManager.PERMISSION_GRANTED");

						final AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("저장공간 권한 거부");
						builder.setMessage("이미지 첨부를 위해 저장공간 권한 '허용' 이 필요합니다. \n\n"
								+ "[설정] > [애플리케이션]-> [권한]에서 권한을 허용합니다.");
						builder.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// User clicked OK button
										Intent appInfoIntent = new Intent();
										appInfoIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										// This opens the details page for the fixed package name
										// "com.dalvera.voj".
										appInfoIntent.setData(Uri.fromParts("package", "com.dalvera.voj", null));
										// The settings page is started as a new task.
										appInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(appInfoIntent);
										dialog.dismiss();
									}
								});

						builder.setNegativeButton("취소",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						builder.setCancelable(true);


						final AlertDialog dialog = builder.create();

						// AlertDialog.getButton returns the buttons only after the dialog is
						// shown, so the colors are applied in onShow.
						dialog.setOnShowListener( new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface arg) {
								dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#0190ff"));
								dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#d0021b"));
							}
						});

						dialog.show();
					}

				}

				break;
			}
		}
	}

	/**
	 * Looks up the form views, registers the five slots in order, and wires the combo box and send
	 * button.
	 */
	void initViewController() {
		etCategory = findViewById(R.id.etCategory);
		etTitle = findViewById(R.id.etTitle);
		etContents = findViewById(R.id.etContents);
		btnSend = findViewById(R.id.btnSend);

		imageAddButtonList = new ArrayList<>();

		imageAddButton01 = findViewById(R.id.imageAddButton01);
		imageAddButton02 = findViewById(R.id.imageAddButton02);
		imageAddButton03 = findViewById(R.id.imageAddButton03);
		imageAddButton04 = findViewById(R.id.imageAddButton04);
		imageAddButton05 = findViewById(R.id.imageAddButton05);

		imageAddButtonList.add(imageAddButton01);
		imageAddButtonList.add(imageAddButton02);
		imageAddButtonList.add(imageAddButton03);
		imageAddButtonList.add(imageAddButton04);
		imageAddButtonList.add(imageAddButton05);

		for (int i = 0; i < imageAddButtonList.size(); i++) {

			// Captured as final so each listener keeps its own slot index.
			final int index = i;

			imageAddButtonList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					// Without storage permission, the user is asked first and
					// requestStoragePermissions runs only on confirm; with permission, the gallery
					// opens for this slot.
					if (!checkStoragePermissions()) {

						AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);

						alert_confirm.setTitle("");
						alert_confirm.setMessage("이미지 등록을 위한 기기의 저장공간 권한이 필요합니다. 권한을 허용하시겠습니까?");
						alert_confirm.setPositiveButton("확인",
																			 new DialogInterface.OnClickListener() {
																				 public void onClick(
																						 DialogInterface dialog,
																						 int which) {
																					 requestStoragePermissions();
																					 dialog.dismiss();
																				 }
																			 });
						alert_confirm.setNegativeButton("취소",
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						Toast.makeText(activity, "[설정] -> [애플리케이션]-> [권한]\n에서 변경 할 수 있습니다.", Toast.LENGTH_SHORT).show();
																						dialog.dismiss();
																					}
																				});

						alert_confirm.setCancelable(true);


						final AlertDialog dialog = alert_confirm.create();

						dialog.setOnShowListener( new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface arg) {
								dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#0190ff"));
								dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#d0021b"));
							}
						});

						dialog.show();
					} else {
						openPhotoGallery(index);
					}

				}
			});

			// Returning true consumes the long press, so no click follows it.
			imageAddButtonList.get(i).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					removePhoto(index);
					return true;
				}
			});
		}

		// Offers three fixed categories; onSelected copies the chosen value into categoryString
		// and the text field.
		comboBoxCategory = new ComboBox(this, etCategory, null);
		comboBoxCategory.add("일반");
		comboBoxCategory.add("인증");
		comboBoxCategory.add("질문");
		comboBoxCategory.setOnComboBoxSelectedListener(new OnComboBoxSelectedListener() {
			@Override
			public void onSelected(int position, String value, String text) {
				categoryString = value;
				etCategory.setText(value);
				etCategory.setTextColor(Color.BLACK);
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				writeBoard();
			}
		});

	}


	/**
	 * Checks run in order (nickname, category, title, contents); the first failure shows a message
	 * and returns before any request is built.
	 */
	void writeBoard() {
		// With no nickname, the user is offered the profile screen, and the post is not sent
		// either way; send must be pressed again afterwards.
		if (TextUtils.isEmpty(RegisterPreference_v2.getNickname(activity))) {
			new JAlertConfirm(activity, getString(R.string.confirm_set_nickname)) {
				@Override
				public void onYes() {
					Intent profileModify = new Intent(activity, ProfileModifyActivity_v2.class);
					startActivity(profileModify);
				}

				@Override
				public void onCancel() {

				}
			};
			return;
		}

		if (TextUtils.isEmpty(categoryString)) {
			JAlertDialog.showMessage(BoardWriteActivity_v2.this, "카테고리를 선택해 주십시오");
			return;
		}

		if (TextUtils.isEmpty(etTitle.getText().toString())) {
			JAlertDialog.showMessage(BoardWriteActivity_v2.this, "제목을 입력해 주십시오");
			return;
		}

		if (TextUtils.isEmpty(etContents.getText().toString())) {
			JAlertDialog.showMessage(BoardWriteActivity_v2.this, "내용을 입력해 주십시오");
			return;
		}

		VolleyMultipartHelper volleyMultipartHelper = new VolleyMultipartHelper(this);

		int size = imageAddButtonList.size();

		// Every slot adds a "fileType_i" entry, empty ones included. Example: slot 0 holds a
		// server URL, slot 1 a local path, and the rest are empty. That gives fileType_0=HTTP with
		// fileUrl_0, fileType_1=LOCAL with file photo_1, and fileType_2 to fileType_4=EMPTY.
		for (int i = 0; i < size; i++) {
			if (!TextUtils.isEmpty(imageAddButtonList.get(i).getImageUrl())) {
				Log.d(TAG, "imageAddButtonList(" + i + ") : " + imageAddButtonList.get(i).getImageUrl());
				// URLs starting with "http" came from the server when the post was loaded, so only
				// their type and address are sent and no file is uploaded again.
				if (imageAddButtonList.get(i).getImageUrl().startsWith("http")) {
					volleyMultipartHelper.addParam("fileType_" + i, "HTTP");
					volleyMultipartHelper.addParam("fileUrl_" + i, imageAddButtonList.get(i).getImageUrl());
				} else {
					volleyMultipartHelper.addParam("fileType_" + i, "LOCAL");
					volleyMultipartHelper.addFile("photo_" + i, imageAddButtonList.get(i).getImageUrl());
				}
			} else {
				volleyMultipartHelper.addParam("fileType_" + i, "EMPTY");
			}

		}
		// seq 0 marks a new post, a positive seq the post being edited.
		volleyMultipartHelper.addParam("seq", seq + "");
		volleyMultipartHelper.addParam("uid", RegisterPreference_v2.getUid(activity));
		volleyMultipartHelper.addParam("title", etTitle.getText().toString());
		volleyMultipartHelper.addParam("nickName", RegisterPreference_v2.getNickname(activity));
		volleyMultipartHelper.addParam("contents", etContents.getText().toString());
		// Posts from this screen are always sent as non-notices.
		volleyMultipartHelper.addParam("notice", "N");
		volleyMultipartHelper.addParam("category", categoryString);


		// Only a successful response closes the screen, through volleyMultipartHelperListener.
		volleyMultipartHelper.request(UrlDefine.SET_BOARD, SetBoardResultOrg.class, volleyMultipartHelperListener, true, true, true);


	}

	/**
	 * Taps on a slot that already holds an image do nothing. The slot index is passed as the
	 * request code so the result lands in the same slot.
	 */
	private void openPhotoGallery(int photoIndex) {
		if (TextUtils.isEmpty(imageAddButtonList.get(photoIndex).getImageUrl())) {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			this.startActivityForResult(photoPickerIntent, photoIndex);
		}
	}

	/**
	 * Clears the slot, closes the gap, then recomputes which slots are visible; the order matters
	 * because visibility depends on the compacted contents.
	 */
	private void removePhoto(int photoIndex) {
		imageAddButtonList.get(photoIndex).clean();
		sortImageButton();
		checkImageButton();
	}

	/**
	 * This is a single front-to-back pass. Each empty slot takes the URL of the slot right after
	 * it, which is then emptied, so the gap moves to the end.
	 */
	void sortImageButton() {
		// Example after removing slot 2 from [A, B, C, D, empty]: the slots become [A, empty, C,
		// D, empty]. Step 1 skips, step 2 moves C up, step 3 moves D up, and step 4 skips, leaving
		// [A, C, D, empty, empty].
		if (TextUtils.isEmpty(imageAddButton01.getImageUrl()) && !TextUtils.isEmpty(imageAddButton02.getImageUrl())) {
			imageAddButton01.setImageUrl(imageAddButton02.getImageUrl());
			imageAddButton02.clean();
		}

		if (TextUtils.isEmpty(imageAddButton02.getImageUrl()) && !TextUtils.isEmpty(imageAddButton03.getImageUrl())) {
			imageAddButton02.setImageUrl(imageAddButton03.getImageUrl());
			imageAddButton03.clean();
		}

		if (TextUtils.isEmpty(imageAddButton03.getImageUrl()) && !TextUtils.isEmpty(imageAddButton04.getImageUrl())) {
			imageAddButton03.setImageUrl(imageAddButton04.getImageUrl());
			imageAddButton04.clean();
		}

		if (TextUtils.isEmpty(imageAddButton04.getImageUrl()) && !TextUtils.isEmpty(imageAddButton05.getImageUrl())) {
			imageAddButton04.setImageUrl(imageAddButton05.getImageUrl());
			imageAddButton05.clean();
		}
	}

	/**
	 * Slot n+1 is shown only when slot n holds an image, so one empty slot appears after the last
	 * filled one. Example: [A, empty, empty, empty, empty] shows slot 2 and hides slots 3 to 5.
	 * Slot 1's visibility is never changed here.
	 */
	void checkImageButton() {
		if (TextUtils.isEmpty(imageAddButton01.getImageUrl())) {
			imageAddButton02.setVisibility(View.GONE);
		} else {
			imageAddButton02.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(imageAddButton02.getImageUrl())) {
			imageAddButton03.setVisibility(View.GONE);
		} else {
			imageAddButton03.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(imageAddButton03.getImageUrl())) {
			imageAddButton04.setVisibility(View.GONE);
		} else {
			imageAddButton04.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(imageAddButton04.getImageUrl())) {
			imageAddButton05.setVisibility(View.GONE);
		} else {
			imageAddButton05.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Reuses the launching intent as the result so the caller gets its extras back, plus
	 * reload=true to refresh its list.
	 */
	private void finishAndListReload(){
		Intent data = getIntent();
		data.putExtra("reload", true);

		setResult(RESULT_OK, data);

		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("kim", "onActivityResult");

		// Cancelled picks leave the slot unchanged.
		if (resultCode == RESULT_OK) {

			Log.e("kim", "onActivityResult    ok");

			// The picked content Uri is turned into a file path. Because the path does not start
			// with "http", writeBoard later uploads it as a LOCAL file.
			String realPath = FileManager.getPath(activity, data.getData());
			// requestCode is the slot index given to startActivityForResult in openPhotoGallery.
			imageAddButtonList.get(requestCode).setImageUrl(realPath);

			// Reveals the next slot now that this one is filled.
			checkImageButton();
		}
	}

	/**
	 * Only success has an effect; onMessage and onError do nothing here, so the form stays open
	 * for another try.
	 */
	VolleyMultipartHelper.VolleyMultipartHelperListener<SetBoardResultOrg> volleyMultipartHelperListener = new VolleyMultipartHelper.VolleyMultipartHelperListener<SetBoardResultOrg>() {

		@Override
		public void onSuccess(SetBoardResultOrg result) {
			finishAndListReload();
		}

		@Override
		public void onMessage(SetBoardResultOrg result) {
		}

		@Override
		public void onError(VolleyError error) {
		}
	};

	/**
	 * Fills the form from a loaded post so the user can edit it and send it back under the same
	 * seq.
	 */
	private VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult> getBoardListener = new VolleyJsonHelper.VolleyJsonHelperListener<GetBoardParam, GetBoardResult>() {

		@Override
		public void onSuccess(GetBoardParam request, GetBoardResult response) {
			Board board = response.getBoard();
			etTitle.setText(board.getTitle());
			etContents.setText(board.getContents());
			comboBoxCategory.choice(board.getCategory());
			// Set directly so writeBoard's category check passes without the user choosing again.
			categoryString = board.getCategory();
			
			if (response.getBoardImages() != null) {
				// Image i goes into slot i. Its thumbnail URL is prefixed with
				// UrlDefine.DATA_SERVER, and writeBoard sends such URLs as fileUrl entries when
				// they start with "http".
				for (int i = 0; i < response.getBoardImages().size(); i++) {
					BoardImage boardImage = response.getBoardImages().get(i);

					imageAddButtonList.get(i).setImageUrl(UrlDefine.DATA_SERVER + boardImage.getThumbUrl(), VolleyQueue.getImageLoader());
					imageAddButtonList.get(i).setVisibility(View.VISIBLE);

				}
			}
			// Compacts the slots and then sets visibility, the same order removePhoto uses.
			sortImageButton();
			checkImageButton();
		}

		@Override
		public void onError(GetBoardParam request, VolleyError error) {
			// A load failure offers only to close the screen, so an edit never starts from an
			// empty form.
			new JAlertConfirm(activity, "Network Error!!", false) {

				@Override
				public void onYes() {
					BoardWriteActivity_v2.this.finish();
				}

				@Override
				public void onCancel() {
				}
			};
		}

		@Override
		public void onMessage(GetBoardParam request, GetBoardResult response) {
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
	}
}
