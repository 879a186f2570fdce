/*
 * Handles page loading for the app's WebViews. A progress dialog is shown from page start until
 * the page finishes or fails, or until the user cancels the dialog. Each URL the page navigates to
 * is first offered to an external app through a browsable VIEW intent.
 */
package com.dalvera.voj.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.dalvera.volley.VolleyDialog;

public class MyWebViewClient extends WebViewClient
{
    private Activity activity = null;

    public MyWebViewClient(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        // The activity must be a FragmentActivity, or the cast below throws ClassCastException.
        Log.d("test", "onPageStarted:" + url);

        //프로그레스바를 보여줌
        VolleyDialog.showProgressDialog((FragmentActivity)activity
                , onProgressCancelListener);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        Log.d("test", "pageFinished:" + url);

        //페이지 로딩이 끝나면 프로그레스바를 감춤
        VolleyDialog.dismissProgressDialog();
    }

    /**
     * Cancelling the dialog only dismisses it; the page keeps loading.
     */
    private DialogInterface.OnCancelListener onProgressCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            VolleyDialog.dismissProgressDialog();
        }
    };

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);

        //에러가 발생할 경우 프로그레스바를 감춤
        VolleyDialog.dismissProgressDialog();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {

        // Component and selector are cleared, so the intent resolves only through its action,
        // category and data.
        Uri myUri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, myUri);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setComponent(null);
        i.setSelector(null);
        try
        {
            // Returning true when an app opened the URL stops this WebView from loading it; when
            // no app matches, false lets the WebView load it itself.
            activity.startActivity(i);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }
}
