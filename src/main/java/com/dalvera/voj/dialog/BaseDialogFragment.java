package com.dalvera.voj.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * 앱의 다이얼로그 프래그먼트들의 공통 부모.
 */
public class BaseDialogFragment extends DialogFragment {
}
