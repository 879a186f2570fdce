// Stand-in for the Kakao login SDK v1 (not served here): the Kakao login button. A click opens the
// Kakao session (see com.kakao.auth.Session).
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.kakao.auth.Session;

public class LoginButton extends View {

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.getCurrentSession().open();
            }
        });
    }
}
