/*
 * Blinks a view on a one-second cycle, with a Handler posting message 0 to itself. start begins
 * the loop only if it is not already running; stop cancels pending messages and hides the view.
 */
package com.dalvera.voj.api;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class SignalAnimateApi
{
    private View view = null;
    private boolean run = false;
    private boolean visible = false;

    public SignalAnimateApi(View v)
    {
        // The view starts hidden.
        v.setVisibility(View.GONE);
        this.view = v;
        run = false;
        visible = false;
    }

    public void start()
    {
        if (!run)
        {
            run = true;
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    public void stop()
    {
        run = false;
        handler.removeMessages(0);
        view.setVisibility(View.GONE);
    }


    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Each tick flips the flag and the view's visibility. The first tick, at one second,
            // hides the view and the second, at two seconds, shows it.
            if (!visible)
            {
                visible = true;
                view.setVisibility(View.GONE);
            }
            else
            {
                visible = false;
                view.setVisibility(View.VISIBLE);
            }

            // Posting again only while run is set ends the loop after stop, even when a tick is
            // already being handled.
            if (run)
            {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
}
