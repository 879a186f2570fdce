/*
 * Handles the browser-chrome callbacks for a WebView. It drives an optional progress bar and shows
 * JavaScript alert and confirm dialogs titled with the app name. When script opens a window, it
 * loads that page in a child WebView stacked in a full-screen container added to the activity.
 * onCreateWindow and onCloseWindow keep a popup counter and a two-slot record of the current and
 * previous popup, and canGoBack, goBack, destroy and close act on that record. openFileChooser
 * stores the page's upload callback and starts a system image picker; the callback stays available
 * through getUploadMessage until removeUploadMessage clears it.
 */
package com.dalvera.voj.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalvera.voj.R;

public class MyWebChromeClient extends WebChromeClient
{
    /**
     * Supplies the context for child WebViews, the dialog title string and the file-chooser
     * launch; set only through init.
     */
    private Activity         activity        = null;
    /**
     * May be null, in which case onProgressChanged does nothing.
     */
    private ProgressBar      progressBar     = null;

    /**
     * childView is the WebView made by the latest onCreateWindow; childViewOld is the popup that
     * was current before it, and it becomes current again when that window closes.
     */
    private WebView          childView       = null;
    private WebView          childViewOld    = null;
    /**
     * Created on the first popup and then kept attached to the activity; onCloseWindow hides it
     * rather than removing it.
     */
    private LinearLayout     popupContainer  = null;

    /**
     * Request code passed to startActivityForResult, so the activity can match the chooser's
     * result to this request.
     */
    private final static int FILECHOOSER_RESULTCODE   = 8282;

    /**
     * Counts popups opened by onCreateWindow and not yet closed through onCloseWindow.
     */
    public int getPopupCount() {
       return webViewPopupCount;
    }

    private int webViewPopupCount = 0;
    /**
     * The popup that the back-navigation and cleanup methods act on; null until a popup is
     * created.
     */
    private WebView webViewPopup = null;

    public MyWebChromeClient(Activity activity)
    {
       init(activity, null);
    }

    public MyWebChromeClient(Activity activity, ProgressBar progressBar)
    {
       init(activity, progressBar);
    }

    /**
     * Both constructors route here; calling it again swaps the activity and progress bar used by
     * later callbacks.
     */
    public void init(Activity activity, ProgressBar progressBar)
    {
       this.activity = activity;
       this.progressBar = progressBar;
    }

    public void onProgressChanged(WebView view, int progress)
    {
       if (progressBar != null)
       {
          // At 100 the bar is hidden instead of updated: progress 30 then 100 shows the bar at 30
          // and then hides it.
          if (progress == 100)
          {
             progressBar.setVisibility(View.GONE);
          }
          else
          {
             // A new load after a finished one shows the bar again, since the 100 step left it
             // GONE.
             if (progressBar.getVisibility() == View.GONE)
             {
                progressBar.setVisibility(View.VISIBLE);
             }
             progressBar.setProgress(progress);
          }
       }
    }

    public void onCloseWindow(WebView window)
    {
       // Hides the whole container and removes only the most recent child view from it.
       popupContainer.setVisibility(View.GONE);
       webViewPopupCount--;

       if (childView != null)
       {
          popupContainer.removeView(childView);
       }

       // Steps the current popup back one level. After opening A then B, closing B makes A
       // current. A second close finds childViewOld null, so current becomes null.
       webViewPopup = childViewOld;
       childViewOld = null;
       childView = null;

       super.onCloseWindow(window);
    }

    public boolean onCreateWindow(WebView v, boolean dialog, boolean userGesture, Message resultMsg)
    {
       webViewPopupCount++;

       // The child uses the activity as its context, so it is shown in the activity's own window.
       childView = new WebView(activity);
       // 팝업을 담는 곳: 처음 팝업 때 화면 위에 한 번 붙인다
       if (popupContainer == null)
       {
          popupContainer = new LinearLayout(activity);
          activity.addContentView(popupContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
       }
       // Shown again on every popup because onCloseWindow hides it.
       popupContainer.setVisibility(View.VISIBLE);

       // JavaScript and multiple-window support let the popup run script and open further popups,
       // which come back into this method.
       WebSettings w = childView.getSettings();
       w.setJavaScriptEnabled(true);
       w.setJavaScriptCanOpenWindowsAutomatically(true);
       w.setSupportMultipleWindows(true);
       w.setAllowFileAccess(true);
       // Registering this same instance sends the child's progress, dialogs and nested windows
       // through the shared popup counters.
       childView.setWebChromeClient(this);

       // Navigation inside the child goes through MyWebViewClient, which hands URLs to an external
       // activity when one can open them.
       childView.setWebViewClient(new MyWebViewClient(activity));

       popupContainer.addView(childView, new LinearLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

       // The WebView passes a WebViewTransport in resultMsg; setting the child on it and sending
       // the message loads the requested page into the child.
       WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
       transport.setWebView(childView);
       resultMsg.sendToTarget();

       // Records the previous popup before the new one becomes current, forming the one-step
       // history that onCloseWindow restores.
       childViewOld = webViewPopup;
       webViewPopup = childView;

       // Returning true tells the WebView that a window was created for the request.
       return true;
    }

    @Override
    public boolean onJsAlert(final WebView view, String url, String message, final JsResult result)
    {
        AlertDialog.Builder builder=null;
        // Above ICE_CREAM_SANDWICH and below LOLLIPOP, both bounds excluded, the holo light theme
        // is forced; other versions get the default dialog theme.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT);
        }
        else
        {
            builder=new AlertDialog.Builder(view.getContext());
        }


        // Not cancelable, so the dialog ends only through OK, and the page's alert always receives
        // confirm.
        builder.setCancelable(false);
        builder.setTitle(activity.getString(R.string.app_name)).setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();

        // Returning true means the alert is handled here and the WebView shows no dialog of its
        // own.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
    {
        AlertDialog.Builder builder=null;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT);
        }
        else
        {
            builder=new AlertDialog.Builder(view.getContext());
        }


        builder.setCancelable(false);
        // OK maps to confirm and Cancel to cancel, which gives the script true or false; with
        // cancel disabled, one of the two buttons must be pressed.
        builder.setTitle(activity.getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new AlertDialog.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .create()
                .show();
        return true;
    }

    public boolean canGoBack()
    {
       // The result depends only on the counter being positive and a popup being current.
       if (webViewPopupCount > 0 && webViewPopup != null)
       {
           webViewPopup.canGoBack();
          return true;
       }

       return false;
    }

    public void goBack()
    {
       if (webViewPopupCount > 0 && webViewPopup != null)
       {
          // Walks back through the popup's history first. Once there is none, window.close() in
          // the page leads the WebView to call onCloseWindow, which removes the popup.
          if (webViewPopup.canGoBack()) {
             webViewPopup.goBack();
          } else {
             webViewPopup.loadUrl("javascript:window.close()");
          }
       }
    }

    /**
     * Clears the current popup's history and form data and its in-memory cache (false keeps disk
     * files), then destroys it. Only that one view is released; the counter and the container keep
     * their state.
     */
    public void destroy()
    {
       if (webViewPopup != null)
       {
          webViewPopup.clearHistory();
          webViewPopup.clearFormData();
          webViewPopup.clearCache(false);
          webViewPopup.destroy();
          webViewPopup = null;
       }
    }

    /**
     * Requires a current popup; the page is asked to close itself, which leads to onCloseWindow.
     */
    public void close()
    {
       webViewPopup.loadUrl("javascript:window.close()");
    }

    /**
     * upload image file
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * set uploadFile Message
     * @param uploadMessage file Uri callback
     */
    private void setUploadMessage(ValueCallback<Uri> uploadMessage)
    {
        this.uploadMessage = uploadMessage;
    }

    /**
     * @return callback for the file to upload
     */
    public ValueCallback<Uri> getUploadMessage()
    {
        return this.uploadMessage;
    }

    /**
     * remove file after upload
     */
    public void removeUploadMessage()
    {
        // After this, getUploadMessage returns null until the next chooser is opened.
        uploadMessage = null;
    }

    /**
     * open file chooser
     */
    public void openFileChooser( ValueCallback<Uri> uploadMsg)
    {
        // Single-argument form of the file-chooser hook; the empty accept type it passes on is not
        // used.
        openFileChooser( uploadMsg, "");
    }

    /**
     * open file chooser for images
     */
    private void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType)
    {
        // The callback is stored before the chooser starts, so it is already set when the result
        // comes back.
        setUploadMessage( uploadMsg);

        Intent intentFile = new Intent( Intent.ACTION_GET_CONTENT);
        intentFile.addCategory( Intent.CATEGORY_OPENABLE);
        // The MIME filter is always images, whatever acceptType says.
        intentFile.setType( "image/*");
        // Launched from the activity, so the chosen file arrives in that activity's
        // onActivityResult with FILECHOOSER_RESULTCODE.
        activity.startActivityForResult( Intent.createChooser( intentFile, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * open file chooser, ignoring accept type and capture
     */
    public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture)
    {
        // Three-argument form; acceptType and capture are dropped.
        openFileChooser( uploadMsg, "");
    }
}
