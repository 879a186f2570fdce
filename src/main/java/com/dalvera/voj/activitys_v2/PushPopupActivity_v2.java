/*
 * Shows an image popup for a push message passed as JSON in the "push" intent extra. onCreate
 * parses it into a Push and finishes at once when the extra, the parsed object or its popup image
 * URL is empty. Otherwise it downloads that image from UrlDefine.DATA_SERVER and wires the Close
 * and OK buttons. The download callback calls showPopup, which reveals the container, plays sound
 * and/or vibration by alarm type, and may wake the screen. OK stores the push in preferences and
 * brings IntroActivity_v2 forward.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.dalvera.voj.R;
import com.dalvera.voj.api.DownloadImage;
import com.dalvera.voj.api.DownloadImage.OnDownloadImageListener;
import com.dalvera.voj.api.PushWakeLock;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.type.Push;
import com.dalvera.voj.widget.NetworkFitImageView;

import java.util.List;

public class PushPopupActivity_v2 extends BaseActivity_v2
{
	private FrameLayout container;
	private NetworkFitImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.e("dev", "PushPopupActivity_v2 -> onCreate");
        setContentView(R.layout.activity_v2_push_popup);

        container = findViewById(R.id.container);
        imageView = findViewById(R.id.imageView);
        String pushValue = getIntent().getStringExtra("push");

        Gson gson = new Gson();
        if(TextUtils.isEmpty(pushValue) == false)
        {
        	// The extra is known to be non-empty here, but malformed JSON makes Gson throw
        	// JsonSyntaxException; valid JSON without the fields yields a Push whose getters
        	// return null.
        	final Push push = gson.fromJson(pushValue, Push.class);

        	DownloadImage download = new DownloadImage(new OnDownloadImageListener() 
        	{	
				@Override
				public void onDownload(List<Bitmap> results) 
				{
					// Only one URL is added to the download, so element 0 is that popup image.
					showPopup(results.get(0), push);
				}
			});
        	
        	// The listener above captures push but runs only after download.start, so a null push
        	// never reaches showPopup.
        	if(push == null || TextUtils.isEmpty(push.getImgPopupUrl()))
        	{
        		finish();
        	}
        	else
        	{
        		download.add(UrlDefine.DATA_SERVER + push.getImgPopupUrl());
        		download.start();
        		
        		
                // The buttons are wired only on this path; every other path has already called
                // finish.
                findViewById(R.id.buttonClose).setOnClickListener(new OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				// 구글 Analytics -------------------------------------------------------------------------
        				GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.analytics_push, R.string.analytics_push_popup_close);
        				// ---------------------------------------------------------------------------------------
        				
        				finish();
        			};
        		});
                
                findViewById(R.id.buttonOk).setOnClickListener(new OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				// 구글 Analytics -------------------------------------------------------------------------
        				GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.analytics_push, R.string.analytics_push_popup_ok);
        				// ---------------------------------------------------------------------------------------
        				
        				RegisterPreference_v2.putPush(getApplicationContext(), push);
        				
        				// SINGLE_TOP with CLEAR_TOP: if IntroActivity_v2 is already in the task,
        				// the activities above it are cleared and the existing instance gets the
        				// intent through onNewIntent instead of being recreated. The push is
        				// stored before this start.
        				Intent intent = new Intent(getApplicationContext(), IntroActivity_v2.class);
        				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        				
        				startActivity(intent);
        				finish();
        			};
        		});
        	}
        }
        else
        {
        	finish();
        }
	}
	
	private void showPopup(Bitmap bitmap, Push push)
	{
		imageView.setImageBitmap(bitmap);
		container.setVisibility(View.VISIBLE);
		// Alarm types match exactly and are case-sensitive: "Bell" rings, "Vibrate" vibrates,
		// "Bell+Vibrate" does both, and "Silent", null or any other value stays quiet.
		if("Silent".equals(push.getAlarmType()) == false)
		{
        	if("Bell".equals(push.getAlarmType()))
        	{
        		bell();
        	}
        	else if("Vibrate".equals(push.getAlarmType()))
        	{
        		vibrate();
        	}
        	else if("Bell+Vibrate".equals(push.getAlarmType()))
        	{
        		bell();
        		vibrate();
        	}
		}
		
    	// 화면 켜기
    	if("Y".equals(push.getScreenOn()))
    	{
			// The screen is handled only when getScreenOn is exactly "Y". If PushWakeLock.screenOn
			// returns false, a CPU wake lock is acquired and released right away.
			if(PushWakeLock.screenOn(this) == false)
			{
				PushWakeLock.acquireCpuWakeLock(this);
				PushWakeLock.releaseCpuLock();
			}
    	}
	}
	
    private void bell()
    {
        // Uses the device's current default notification sound.
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }
    
    private void vibrate()
    {
    	// A single vibration pulse of 1000 ms.
    	long duration = 1000;
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }
}
