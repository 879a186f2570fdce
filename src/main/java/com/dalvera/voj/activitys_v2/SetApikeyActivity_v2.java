/*
 * Edits a client key and saves it to the server under the stored uid, then into the locally stored
 * user. The starting key comes from a clientKey query parameter on the launching URI when one is
 * present, which also sets directHost; otherwise it comes from the stored user. The action bar's
 * save button calls save. A successful reply updates preferences and shows a confirmation whose
 * yes button closes the screen, and for URI launches it also opens IntroActivity_v2.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.param.SetUserParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.SetUserResult;
import com.dalvera.voj.type.User;
import com.dalvera.voj.util.JAlertConfirm;
import com.dalvera.volley.VolleyJsonHelper;

public class SetApikeyActivity_v2 extends BaseActivity_v2 {

    private EditText editTextClientKey;
    /**
     * Taken from the link view's displayed text, so that text must be a full URL for the link and
     * button to open it.
     */
    private String linkUrl;
    private CustomActionbar customActionbar;
    /**
     * True only when the launch URI carried a non-empty clientKey, which sends the user to the
     * intro screen after saving.
     */
    private boolean directHost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_v2_set_apikey);

        GoogleAnalyticsManager_v2.sendScreen(getApplicationContext(), R.string.title_activity_set_apikey);

        customActionbar = new CustomActionbar(activity);
        customActionbar.setTitle(getString(R.string.title_activity_set_apikey));
        customActionbar.setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        TextView textViewLink = findViewById(R.id.textViewLink);
        linkUrl = textViewLink.getText().toString();

        textViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(linkUrl)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(linkUrl));
                    startActivity(i);
                }
            }
        });

        Button buttonClick = findViewById(R.id.buttonClick);
        buttonClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(linkUrl)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(linkUrl));
                    startActivity(i);
                }
            }
        });

        editTextClientKey = findViewById(R.id.editTextClientKey);


        Intent intent = getIntent();
        Uri uri = intent.getData();
        // getQueryParameter returns null when the parameter is absent; TextUtils.isEmpty treats
        // null and "" alike below.
        String myDataFromUrl="";
        if(uri!=null){
            myDataFromUrl = uri.getQueryParameter("clientKey");
        }

        if (TextUtils.isEmpty(myDataFromUrl)) {
            User user = RegisterPreference_v2.getUser(getApplicationContext());
            String clientKey = user.getClientKey();
            if (!TextUtils.isEmpty(clientKey)) {
                editTextClientKey.setText(clientKey);
            }
        } else {
            directHost = true;
            editTextClientKey.setText(myDataFromUrl);
        }
    }


    /**
     * Each message delivered here runs save; being built during instance setup, it is bound to the
     * creating thread's looper.
     */
    Handler saveDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            save();
        }
    };

    /**
     * Sends the field's current text as is, with no check, so an empty key is submitted too.
     */
    private void save() {
        SetUserParam param = new SetUserParam();
        param.setUid(RegisterPreference_v2.getUid(getApplicationContext()));
        param.setClientKey(editTextClientKey.getText().toString());
        VolleyJsonHelper<SetUserParam, SetUserResult> helper;
        helper = new VolleyJsonHelper<>(this);
        helper.request(UrlDefine.SET_CLIENT_KEY, param, SetUserResult.class, setUserHelperListener, true, true, true);
    }

    private VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult> setUserHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult>() {
        @Override
        public void onSuccess(SetUserParam param, SetUserResult data) {
            // The stored user changes only after the server accepts, and takes the field text as
            // it is at reply time.
            User user = RegisterPreference_v2.getUser(getApplicationContext());
            user.setClientKey(editTextClientKey.getText().toString());
            RegisterPreference_v2.putUser(activity, user);
            new JAlertConfirm(activity, getString(R.string.complete_client_key), false) {
                @Override
                public void onYes() {
                    // finish runs first; the intro screen starts only for URI launches, so other
                    // callers simply return to the previous screen.
                    SetApikeyActivity_v2.this.finish();
                    if (directHost) {
                        Intent intent = new Intent(SetApikeyActivity_v2.this.activity, IntroActivity_v2.class);
                        SetApikeyActivity_v2.this.startActivity(intent);
                    }

                }

                @Override
                public void onCancel() {

                }
            };
        }

        @Override
        public void onError(SetUserParam param, VolleyError error) {

        }

        @Override
        public void onMessage(SetUserParam param, SetUserResult data) {
        }
    };

    /**
     * The home (up) button just closes this screen, and no save is made.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
