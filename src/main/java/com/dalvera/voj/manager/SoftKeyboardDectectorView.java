package com.dalvera.voj.manager;

import android.content.Context;
import android.view.View;

/**
 * 소프트 키보드 감지용 뷰. CarInfoSelfActivity_v2 는 필드로만 두고 쓰지 않는다.
 */
public class SoftKeyboardDectectorView extends View {

    public SoftKeyboardDectectorView(Context context) {
        super(context);
    }
}
