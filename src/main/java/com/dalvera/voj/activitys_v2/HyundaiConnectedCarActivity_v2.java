/*
 * Shows a car-linking screen that always starts with the not-connected layout visible and the
 * connected layout hidden. The connect button opens HyundaiConnectedCarLoginActivity_v2, and the
 * cancel button only shows a toast. The action bar's home item closes the screen.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvera.voj.R;

public class HyundaiConnectedCarActivity_v2 extends BaseActivity_v2 implements View.OnClickListener {

	private LinearLayout layout_connected;
	private LinearLayout layout_not_connected;
	private Button btn_hyundai_cancel;
	private Button btn_hyundai_connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_hyundai_connected_car);
        super.setDefaultActionBar("현대 커텍티드카 연동");

		layout_connected = findViewById(R.id.layout_connected);
		layout_not_connected = findViewById(R.id.layout_not_connected);
		btn_hyundai_cancel = findViewById(R.id.btn_hyundai_cancel);
		btn_hyundai_cancel.setOnClickListener(this);
		btn_hyundai_connected = findViewById(R.id.btn_hyundai_connected);
		btn_hyundai_connected.setOnClickListener(this);

		// Nothing in this activity switches these layouts later, so the connected layout stays
		// hidden.
		layout_connected.setVisibility(View.GONE);
		layout_not_connected.setVisibility(View.VISIBLE);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// This activity listens to both buttons, so the click source is found by comparing the
		// view with the stored button references.
		if (v == btn_hyundai_connected) {
			startActivity(new Intent(this, HyundaiConnectedCarLoginActivity_v2.class));
		} else if (v == btn_hyundai_cancel) {
			// The cancel button only shows a toast and changes no link state.
			Toast.makeText(activity, "연동 해지하기", Toast.LENGTH_SHORT).show();
		}
	}
}
