/*
 * Asks the user to turn on location, and either opens the system location settings or, on cancel,
 * broadcasts the start action with the trip options it was launched with. onCreate copies
 * autoDrive, distance and purpose from the launching intent into fields, so that the cancel branch
 * of menuClick can pass them on. The checkbox writes its state to RegisterPreference_v2 as soon as
 * it changes.
 */
package com.dalvera.voj.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvera.voj.R;
import com.dalvera.voj.preference.RegisterPreference_v2;

public class GpsCheckActivity extends Activity {

	private String notiMessage;
	private boolean autoDrive;
	private int distance;
	private String purpose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		notiMessage = getString(R.string.message_gps_setting_open);

		// Missing extras fall back to false, 0 and null, and are forwarded with those values.
		autoDrive = getIntent().getBooleanExtra("autoDrive", false);
		distance = getIntent().getIntExtra("distance", 0);
		purpose = getIntent().getStringExtra("purpose");

		setContentView(R.layout.activity_gps_check);

		((TextView) findViewById(R.id.txtContent)).setText(notiMessage);

		findViewById(R.id.buttonCancel).setOnClickListener(menuClick);
		findViewById(R.id.buttonOk).setOnClickListener(menuClick);

		CheckBox checkbox = findViewById(R.id.checkbox);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved on every toggle, whichever button later closes the dialog.
				RegisterPreference_v2.putGpsProvider(getApplicationContext(), isChecked);
			}
		});
	}

	View.OnClickListener menuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.buttonOk:
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					myIntent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivity(myIntent);
					// This activity finishes right after it starts the settings screen, so
					// returning from settings does not show this dialog again.
					GpsCheckActivity.this.finish();
					break;
				case R.id.buttonCancel:
					GpsCheckActivity.this.finish();

					// Cancel still sends the start broadcast, without location turned on, and
					// passes the options under the param_auto, param_purpose and param_distance
					// keys.
					Intent intent = new Intent("com.dalvera.voj.v2.ACTION_START");
					intent.putExtra("param_auto", autoDrive);
					intent.putExtra("param_purpose", purpose);
					intent.putExtra("param_distance", distance);
					sendBroadcast(intent);

					break;
				default:
					break;
			}
		}
	};
	
}
