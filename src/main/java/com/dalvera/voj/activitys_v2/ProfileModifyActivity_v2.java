/*
 * Lets a signed-in user edit their name and nickname and, for email accounts, their profile photo,
 * then uploads the changes as a multipart request. onCreate fills the fields from the stored user
 * and adds text watchers that set isModify. That flag decides whether save sends a request and
 * whether going back asks for confirmation. Tapping the photo checks storage permission, asking
 * for it if needed, and then opens the gallery. onActivityResult turns the picked image into a
 * device path for the photo view, which save later attaches; on success the returned user replaces
 * the stored one and the screen closes.
 */
package com.dalvera.voj.activitys_v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.manager.FileManager;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.GetUserResult;
import com.dalvera.voj.type.User;
import com.dalvera.voj.widget.AttachImageView;
import com.dalvera.volley.VolleyMultipartHelper;
import com.squareup.picasso.Picasso;

public class ProfileModifyActivity_v2 extends BaseActivity_v2 implements View.OnClickListener {

    /**
     * Holds the title plus the save and back buttons; its save button turns white as soon as any
     * edit happens.
     */
    private CustomActionbar customActionbar;

    /**
     * Circular photo view that sits between gallery and upload: onActivityResult stores the picked
     * path in it with setImageUrl, and save sends whatever getImageUrl returns as the photo file.
     */
    private AttachImageView iv_profile;
    /**
     * Second circular image, hidden whenever a stored, social or newly picked image is shown in
     * iv_profile.
     */
    private ImageView iv_profile2;
    private ImageView iv_camera;
    private EditText et_name;
    private EditText et_nickname;

    /**
     * Only ever set to true, by a text change in either field or by picking a photo, and never
     * reset while the screen is open.
     */
    private boolean isModify;

    /**
     * Loaded from preferences in onCreate; its nickname is the baseline that save compares the
     * edited nickname against.
     */
    private User user;
    /**
     * Assigned in save from the stored nickname, with null replaced by "x" so the equals
     * comparison there cannot throw.
     */
    private String previousNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_profile_modify);

        // 타이틀 설정 - START
        customActionbar = new CustomActionbar(activity);
        customActionbar.setTitle("프로필 수정");
        customActionbar.setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty, checked on the raw text, so a value of only
                // spaces still passes and is saved.
                if (isModify) {
                    if (TextUtils.isEmpty(et_name.getText().toString())) {
                        Toast.makeText(activity, "이름을 입력해주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(et_nickname.getText().toString())) {
                        Toast.makeText(activity, "닉네임을 입력해주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    save();
                } else {
                    Toast.makeText(activity, "수정한 내용이 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        customActionbar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 타이틀 설정 - END

        // 프로필 이미지 원형처리 - START
        iv_profile = findViewById(R.id.iv_profile);
        // The oval background gives an outline and clipToOutline crops the image to it; clipping
        // exists only from API 21, so older devices get the oval background without cropping.
        iv_profile.setBackground(new ShapeDrawable(new OvalShape()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv_profile.setClipToOutline(true);
        }

        iv_profile2 = findViewById(R.id.iv_profile2);
        iv_profile2.setBackground(new ShapeDrawable(new OvalShape()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv_profile2.setClipToOutline(true);
        }
        // 프로필 이미지 원형처리 - END

        iv_camera = findViewById(R.id.iv_camera);

        et_name = findViewById(R.id.et_name);
        et_nickname = findViewById(R.id.et_nickname);

        // 기존 등록정보 조회
        user = RegisterPreference_v2.getUser(activity);
        // The fields are filled here, before the text watchers are added below, so loading the
        // stored values does not mark the screen as modified.
        et_name.setText(user.getName());
        et_nickname.setText(user.getNickname());

        // 간편로그인 아닌경우
        if ("email".equals(user.getSnsName())) {
            // Only email accounts get the tap handler, so users of social login cannot change the
            // photo from this screen.
            iv_profile.setOnClickListener(this);

            // 저장내용이 있는경우
            if (!TextUtils.isEmpty(user.getProfileThumbUrl())) {
                // The stored thumbnail path is relative and is appended to the host URL; the
                // placeholder is hidden only when such a path exists.
                Picasso.with(activity)
                        .load(UrlDefine.host("https://cds.example") + user.getProfileThumbUrl())
                        .into(iv_profile);

                iv_profile2.setVisibility(View.GONE);
            }
        } else { // 간편로그인인경우
            // Social accounts show the image URL kept separately in preferences, and the camera
            // badge is hidden as well since the photo is not editable for them.
            if (!TextUtils.isEmpty(RegisterPreference_v2.getKakaoImage(activity))) {
                Picasso.with(activity)
                        .load(RegisterPreference_v2.getKakaoImage(activity))
                        .into(iv_profile);

                iv_profile2.setVisibility(View.GONE);
                iv_camera.setVisibility(View.GONE);
            }
        }

        // onTextChanged fires on every edit, so typing and then restoring the original text still
        // leaves isModify true.
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isModify = true;
                customActionbar.setSaveButtonColor("#FFFFFF");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isModify = true;
                customActionbar.setSaveButtonColor("#FFFFFF");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sends uid and name every time, adds nickname only under the rules below, attaches the photo
     * path, and hands the response to volleyMultipartHelperListener.
     */
    private void save() {
        VolleyMultipartHelper<GetUserResult> helper = new VolleyMultipartHelper<>(this);

        Log.d(TAG, "photo : " + iv_profile.getImageUrl());
        Log.d(TAG, "uid : " + RegisterPreference_v2.getUid(activity));
        Log.d(TAG, "name : " + et_name.getText().toString());
        Log.d(TAG, "nickname1 : " + user.getNickname());
        Log.d(TAG, "nickname2 : " + et_nickname.getText().toString());

        // With a null stored nickname the baseline becomes "x", so entering "kim" differs from it
        // and is sent as the new nickname.
        previousNickname = user.getNickname();
        if (previousNickname == null) previousNickname = "x";

        Log.d(TAG, "previousNickname : " + previousNickname);

        helper.addParam("uid", RegisterPreference_v2.getUid(activity));
        helper.addParam("name", et_name.getText().toString());

        // Three cases: an empty field sends an empty nickname, a changed one sends the new text,
        // and an unchanged one omits the parameter. For a stored "kim", a field of "kim" sends no
        // nickname, while "lee" sends nickname=lee.
        if (TextUtils.isEmpty(et_nickname.getText().toString())) {
            Log.d(TAG, "TextUtils.isEmpty(et_nickname.getText().toString())");
            helper.addParam("nickname", "");
        } else if (!previousNickname.equals(et_nickname.getText().toString())) {
            Log.d(TAG, "!previousNickname.equals(et_nickname.getText().toString())");
            helper.addParam("nickname", et_nickname.getText().toString());
        } else {
            Log.d(TAG, "previousNickname.equals(et_nickname.getText().toString())");
        }

        // The photo is attached on every save, whether or not a new image was picked in this
        // session.
        helper.addFile("photo", iv_profile.getImageUrl());

        helper.request(UrlDefine.SET_PROFILE, GetUserResult.class, volleyMultipartHelperListener, true, true, true);
    }

    /**
     * Receives the parsed result of the profile upload started in save.
     */
    VolleyMultipartHelper.VolleyMultipartHelperListener<GetUserResult> volleyMultipartHelperListener = new VolleyMultipartHelper.VolleyMultipartHelperListener<GetUserResult>() {
        @Override
        public void onSuccess(GetUserResult getUserResult) {
            Log.d(TAG, "volleyMultipartHelperListener onSuccess");

            // Preference 등록정보 수정
            RegisterPreference_v2.putUser(activity, getUserResult.getUser());

            // Finishes only after the returned user has replaced the one in preferences.
            finish();
        }

        // Server messages are only logged and the screen stays open with the edits intact.
        @Override
        public void onMessage(GetUserResult getUserResult) {
            Log.d(TAG, "volleyMultipartHelperListener onMessage");
        }

        // Network or server errors are only logged, so the user stays on the screen and may press
        // save again.
        @Override
        public void onError(VolleyError error) {
            Log.d(TAG, "volleyMultipartHelperListener onError");
        }
    };

    /**
     * 뒤로가기 버튼 클릭 Listener
     */
    @Override
    public void onBackPressed() {
        // With unsaved edits the user must confirm before leaving, and cancelling the dialog keeps
        // the screen open; with no edits the screen simply closes.
        if (isModify) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("뒤로 가기를 하면 변경사항은 저장되지\n않습니다. 정말 나가시겠습니까?");
            builder.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton("취소",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(true);

            final AlertDialog dialog = builder.create();
            // Button colors are set in the show listener because getButton returns the dialog's
            // buttons only once the dialog has been created and shown.
            dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#0190ff"));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#0190ff"));
                }
            });

            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the photo view registers this activity as its click listener, and only for email
        // accounts.
        if (v == iv_profile) {
            // 저장권한 확인
            if (!checkStoragePermissions()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("");
                builder.setMessage("프로필 사진 변경을 위한 저장공간 권한이 필요합니다. 권한을 허용하시겠습니까?");
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The user's answer arrives in onRequestPermissionsResult, which
                                // acts only on request code 34.
                                requestStoragePermissions();
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining only shows where the permission can be changed later;
                                // the gallery is not opened.
                                Toast.makeText(activity, "[설정] -> [애플리케이션]-> [권한]\n" +
                                        "에서 변경 할 수 있습니다.", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(true);

                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#0190ff"));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#d0021b"));
                    }
                });

                dialog.show();
            } else {
                openPhotoGallery();
            }
        }
    }

    private void openPhotoGallery() {
        // Opens the system picker for images on external storage; the pick comes back in
        // onActivityResult, which does not check the request code.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 0);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Logs every grant result before the request code is checked.
        for (int i=0; i<grantResults.length; i++) {
            Log.d(TAG, "grantResults[" + i + "] = " + grantResults[i]);
        }

        if (requestCode == 34) {
            Log.d(TAG, "onRequestPermissionsResult REQUEST_PERMISSIONS_REQUEST_CODE");

            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.d(TAG, "onRequestPermissionsResult grantResults.length <= 0");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Both entries must be granted before the gallery opens; a partial grant falls
                // through to the denial handling below.
                openPhotoGallery();
            } else {
                // The rationale flags tell apart a plain denial, where a toast is enough, from one
                // where the system will no longer ask, where the only path is the app settings
                // screen.
                boolean shouldProvideRationale1 =
                        shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                boolean shouldProvideRationale2 =
                        shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                if (shouldProvideRationale1 && shouldProvideRationale2) {
                    Toast.makeText(activity, "[설정] -> [애플리케이션]-> [권한]\n" +
                            "에서 변경 할 수 있습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached when at least one rationale flag is false, so a dialog offers to
                    // open this app's settings page.
                    Log.d(TAG, "onRequestPermissionsResult !PackageManager.PERMISSION_GRANTED");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("저장공간 권한 거부");
                    builder.setMessage("이미지 첨부를 위해 저장공간 권한 '허용' 이 필요합니다. \n" +
                            "\n[설정] > [애플리케이션]-> [권한]에서 권한을 허용합니다.");
                    builder.setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                    // The package URI makes the settings action open this app's
                                    // details page, where the storage permission can be switched
                                    // on.
                                    Uri uri = Uri.fromParts("package", "com.dalvera.voj", null);
                                    intent.setData(uri);
                                    // NEW_TASK starts the settings screen in its own task rather
                                    // than on top of this activity's stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton("취소",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setCancelable(true);

                    final AlertDialog dialog = builder.create();
                    dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialogInterface) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#0190ff"));
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#d0021b"));
                        }
                    });

                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed pick is handled; a cancelled picker leaves the photo and isModify
        // unchanged.
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult ok");

            // 단말기 절대경로
            String filePath = FileManager.getPath(activity, data.getData());

            // 수정됨
            isModify = true;
            // Picking a photo counts as an edit just like typing, so save will send a request and
            // back will ask for confirmation.
            customActionbar.setSaveButtonColor("#FFFFFF");

            Log.d(TAG, "fileUrl : " + filePath);

            iv_profile2.setVisibility(View.GONE);
            // Storing the path in the view is what makes save attach this image; the placeholder
            // is hidden so the new image shows.
            iv_profile.setImageUrl(filePath);
        }
    }
}
