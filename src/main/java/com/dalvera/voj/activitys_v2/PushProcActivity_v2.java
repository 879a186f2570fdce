/*
 * Handles a tap on a push notification. It first records an analytics click, then parses the
 * "push" JSON extra, stores the result through RegisterPreference_v2 and opens IntroActivity_v2.
 * The activity finishes either way and never sets a layout; with no extra it only finishes.
 */
package com.dalvera.voj.activitys_v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dalvera.voj.R;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.type.Push;

public class PushProcActivity_v2 extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.e("dev", "PushProcActivity_v2 -> onCreate");
		
		// 구글 Analytics -------------------------------------------------------------------------
		GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.analytics_push, R.string.analytics_push_notification_click);
		// ---------------------------------------------------------------------------------------
		
        String pushValue = getIntent().getStringExtra("push");
        
        Gson gson = new Gson();
        if(TextUtils.isEmpty(pushValue) == false)
        {
        	// Malformed JSON makes Gson throw JsonSyntaxException before anything is stored.
        	Push push = gson.fromJson(pushValue, Push.class);
        
        	RegisterPreference_v2.putPush(getApplicationContext(), push);
        	
            Intent mvIntent = new Intent(this, IntroActivity_v2.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing IntroActivity_v2 in the task, clearing
            // the activities above it.
            mvIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mvIntent);
        	
    		finish();
        }
        else
        {
    		finish();
        }
	}
}
