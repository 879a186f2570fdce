/*
 * Fetches a bottom banner and a separate left banner from a banner server, then slides the bottom
 * banner in and out as the host list scrolls. The constructor builds the request addresses and
 * starts GetBannerInfoThread. That thread parses the JSON with Gson and fills the shared banner,
 * and DownLoadImageThread builds its ImageView. downloadCompleteHandler then attaches that view on
 * the handler's thread, slides it up and starts the left-banner chain, which ends in
 * leftDownloadCompleteHandler setting up imageViewLeft. Scroll and touch calls compare positions
 * against startScrollY to slide the banner, hide and show gate this through isVisible, and the
 * listener hears each slide's start and end.
 */
package com.dalvera.voj.api;

import com.dalvera.voj.define.UrlDefine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.Gson;
import com.dalvera.voj.R;
import com.dalvera.voj.define.DebugDefine;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DalveraListBanner
{
	/**
	 * Used for the package name, display metrics, new views, string resources and launching custom
	 * tabs.
	 */
	private Activity activity;
	/**
	 * Empty until the constructor picks the debug or release base and appends the package name.
	 */
	private String GET_BANNER_INFO_URL			="";
	private String GET_LEFT_BANNER_INFO_URL		="";
	private String IMAGE_SERVER_URL				="";
	/**
	 * Container the bottom banner's ImageView is added to; its height when the image arrives
	 * becomes that view's top margin.
	 */
	private FrameLayout parentLayout;
	private ImageView imageViewLeft;
	/**
	 * Shared between threads: background threads fill its text fields, while the handler's thread
	 * attaches the view and the slide methods read and change its action.
	 */
	private Banner banner;
	private Banner leftBanner;
	/**
	 * Written by DownLoadLeftImageThread before it posts its message, then read by
	 * leftDownloadCompleteHandler.
	 */
	private Bitmap leftBitmap;
	/**
	 * Scroll position recorded at touch-down; slide direction is decided relative to it.
	 */
	private int startScrollY		= 0;
	private int scrollY				= 0;
	/**
	 * Gates scroll-driven sliding and is passed to the listener's onStop; false after hide and
	 * until visibleDelayHandler fires after show.
	 */
	private boolean isVisible;
	/**
	 * Whether the bottom banner was showing when hide was called; show slides it back only in that
	 * case.
	 */
	private boolean beforeVisible	= false;
	private String TAG = "vojBanner";
	private OnDalveraListBannerListener onDalveraListBannerListener;

	/**
	 * Both Banner objects are created before the fetch thread starts, because that thread and the
	 * threads it starts write straight into them.
	 */
	public DalveraListBanner(Activity activity, FrameLayout parentLayout, ImageView imageViewLeft, OnDalveraListBannerListener onDalveraListBannerListener)
	{
		if(DebugDefine.DEBUG_MODE)
		{
			GET_BANNER_INFO_URL =UrlDefine.host("http://dev.banner-server.example") + "/api/getBanner.php?packageName=";
			GET_LEFT_BANNER_INFO_URL =UrlDefine.host("http://dev.banner-server.example") + "/api/getLeftBanner.php?packageName=";
			IMAGE_SERVER_URL = UrlDefine.host("http://dev.banner-server.example") + "/";
		}
		else
		{
			GET_BANNER_INFO_URL =UrlDefine.host("http://banner-server.example") + "/api/getBanner.php?packageName=";
			GET_LEFT_BANNER_INFO_URL =UrlDefine.host("http://banner-server.example") + "/api/getLeftBanner.php?packageName=";
			IMAGE_SERVER_URL = UrlDefine.host("http://banner-server.example") + "/";
		}

		this.activity 		= activity;
		this.parentLayout 	= parentLayout;
		this.imageViewLeft	= imageViewLeft;
		this.onDalveraListBannerListener	= onDalveraListBannerListener;

		// The package name becomes the query value, e.g.
		// "getBanner.php?packageName=com.example.app".
		GET_BANNER_INFO_URL += activity.getPackageName();
		GET_LEFT_BANNER_INFO_URL += activity.getPackageName();

		isVisible 		= true;
		banner 			= new Banner();
		leftBanner		= new Banner();
		new GetBannerInfoThread().start();
	}

	/**
	 * Each call stores the position, and touch-down also resets the start. Example: down at 300
	 * gives start 300; a later 420 while not dragging slides down, 250 slides up, and 300 does
	 * nothing. While dragging it only records.
	 */
	public void setScrollY(int scrollY, boolean isDown, boolean isDragging)
	{
		this.scrollY = scrollY;
		if(isDown)
		{
			this.startScrollY = scrollY;
		}

		Log.d("test", "scrollY:"+scrollY+"/startScrollY:"+startScrollY+"/dragging"+isDragging);
		if(isVisible && !isDragging)
		{
			if(scrollY > startScrollY)
			{
				slideDown();
			}
			else if(scrollY < startScrollY)
			{
				slideUp();
			}
		}
	}

	/**
	 * Applies the same comparison on finger-up using the last stored scrollY, without checking
	 * dragging.
	 */
	public void setMotionEventUp()
	{
		if(isVisible)
		{
			if(scrollY > startScrollY)
			{
				slideDown();
			}
			else if(scrollY < startScrollY)
			{
				slideUp();
			}
		}
	}


	/**
	 * Acts only when the banner is marked ACION_DOWN and its view is GONE, so repeated calls while
	 * it is already up do nothing. Visibility and action change before the animation runs, so the
	 * state already reads "up" during the slide.
	 */
	private void slideUp()
	{
		// Until the image has been downloaded there is no view, so scroll calls are no-ops.
		if(banner.getImageView() == null){return;}

		if(banner.getAction() == Banner.ACION_DOWN)
		{
			final ImageView imageView = banner.getImageView();

			if(imageView.getVisibility() == View.GONE)
			{
				imageView.setVisibility(View.VISIBLE);
				banner.setAction(Banner.ACION_UP);

				// Drops any animation still attached, such as an interrupted slide down, before
				// setting the new one.
				if(imageView.getAnimation() != null)
				{
					imageView.clearAnimation();
				}

				// Moves from one full view height below its place (1.0 of itself) to its resting
				// position over 500 ms.
				Animation upSlide = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f
				);
				upSlide.setDuration(500);
				upSlide.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Reports the banner's laid-out height, e.g. 168 px, together with the
						// current isVisible.
						onDalveraListBannerListener.onStop(banner.getImageView().getHeight(), isVisible);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				imageView.setAnimation(upSlide);
				onDalveraListBannerListener.onStart();
			}
		}

	}



	/**
	 * Mirror of slideUp: needs ACION_UP and VISIBLE, hides the view at once, then animates from
	 * its place down by its own height.
	 */
	private void slideDown()
	{
		if(banner.getImageView() == null){return;}

		if(banner.getAction() == Banner.ACION_UP)
		{
			ImageView imageView = banner.getImageView();

			if(imageView.getVisibility() == View.VISIBLE)
			{
				imageView.setVisibility(View.GONE);
				banner.setAction(Banner.ACION_DOWN);


				if(imageView.getAnimation() != null)
				{
					imageView.clearAnimation();
				}

				Animation bottomDown = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f
				);
				bottomDown.setDuration(500);
				bottomDown.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// After sliding out the listener is told the visible height is 0.
						onDalveraListBannerListener.onStop(0, isVisible);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				imageView.setAnimation(bottomDown);
				onDalveraListBannerListener.onStart();

			}
		}
	}

	/**
	 * Records whether the banner was showing so show can restore it, then clears isVisible so
	 * scrolling no longer moves the banner.
	 */
	public void hide()
	{
		if(banner.getImageView() != null)
		{
			if(banner.getImageView().getVisibility() == View.VISIBLE)
			{
				beforeVisible = true;
			}
			else
			{
				beforeVisible = false;
			}
		}

		isVisible = false;
		slideDown();

	}

	/**
	 * Slides the banner back only if it was visible at hide time; isVisible stays false until
	 * visibleDelayHandler sets it 250 ms later.
	 */
	public void show()
	{
		isVisible = false;
		if(beforeVisible)
		{
			slideUp();
		}

		// scroll-driven sliding is re-enabled after a short delay
		visibleDelayHandler.sendEmptyMessageDelayed(0, 250);
	}


	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that constructs
	 * this object. It receives the banner whether or not an image arrived, and it always starts
	 * the left-banner fetch, so that fetch follows the bottom one.
	 */
	private Handler downloadCompleteHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Banner banner = (Banner)msg.obj;

			// The view is null when the server returned no banner or the image could not be
			// decoded; only a real view is attached and slid up.
			if(banner.getImageView() != null)
			{
				parentLayout.addView(banner.getImageView());
				slideUp();
			}

			new GetLeftBannerInfoThread().start();
		}
	};

	/**
	 * Scales the left image to the screen width. Example: a 640x100 bitmap on a 1080 px wide
	 * screen gives a scale of 1.6875 and a height of 168.75, truncated to 168.
	 */
	private Handler leftDownloadCompleteHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int width = leftBitmap.getWidth();
			int height = leftBitmap.getHeight();

			DisplayMetrics disp = activity.getResources().getDisplayMetrics();

			float widthScale = (float) disp.widthPixels / width;
			int resizeHeight = (int) (height * widthScale);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			param.gravity = Gravity.BOTTOM;
			param.height = resizeHeight;


			imageViewLeft.setLayoutParams(param);
			imageViewLeft.setImageBitmap(leftBitmap);
			imageViewLeft.setVisibility(View.VISIBLE);
			imageViewLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					// A banner with no link ignores taps.
					if(TextUtils.isEmpty(leftBanner.getLinkUrl())){ return; }

					String url = leftBanner.getLinkUrl();
					CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
					// The color string must be in a form Color.parseColor accepts, such as
					// "#RRGGBB".
					builder.setToolbarColor(Color.parseColor(leftBanner.getBannerTopColor()));
					builder.setShowTitle(true);
					CustomTabsIntent customTabsIntent = builder.build();
					customTabsIntent.launchUrl(activity, Uri.parse(url));

					GoogleAnalyticsManager_v2.sendAction(activity, activity.getString(R.string.title_left_banner), leftBanner.getTitle());
				}
			});
			// The left banner's action is recorded, but slideUp and slideDown work only on the
			// bottom banner.
			leftBanner.setImageView(imageViewLeft);
			leftBanner.setAction(Banner.ACION_DOWN);
		}
	};

	/**
	 * Posted by show to re-enable scroll-driven sliding after its 250 ms delay.
	 */
	private Handler visibleDelayHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				isVisible = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Takes the bottom banner's data from the first entry of the banners list in the server
	 * response.
	 */
	class GetBannerInfoThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				String responseGet = request(GET_BANNER_INFO_URL);
				Gson gson = new Gson();
				// An empty response string makes Gson return null, which leads to the else branch
				// below.
				BannerResult result 	= gson.fromJson(responseGet, BannerResult.class);

				if(result != null && result.getBanners() != null && result.getBanners().size() > 0)
				{
					BannerData bannerData = result.getBanners().get(0);
					banner.setSeq(bannerData.getSeq());
					banner.setTitle(bannerData.getTitle());
					banner.setLinkUrl(bannerData.getLinkUrl());
					banner.setImgUrl(bannerData.getImgUrl());
					banner.setBannerTopColor(bannerData.getBannerTopColor());


					// The image is fetched on yet another thread, which posts to
					// downloadCompleteHandler when done.
					new DownLoadImageThread().start();
				}
				else
				{
					// With no banner data the message is still posted, so the left-banner fetch
					// still starts.
					Message msg = downloadCompleteHandler.obtainMessage(0,banner);
					downloadCompleteHandler.sendMessage(msg);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Reads the body line by line and joins the lines without separators; a non-200 status or
		 * any exception yields an empty string. Connect and read timeouts are 10 seconds each.
		 */
		private String request(String endpoint)
		{
			StringBuilder output = new StringBuilder();
			try
			{
				URL url = new URL(endpoint);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				if (connection != null)
				{
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.connect();

					int status = connection.getResponseCode();
					if (status == 200)
					{
						BufferedReader buff;
						buff = new BufferedReader(new InputStreamReader(connection.getInputStream()));

						String line;
						while ((line = buff.readLine()) != null)
						{
							output.append(line);
						}
						buff.close();

						connection.disconnect();
					}
				}
			}
			catch (Exception e)
			{
				Log.e("test", "Exception in processing response.", e);
			}
			return output.toString();
		}
	}

	/**
	 * Builds the banner's ImageView on this background thread, but the view is attached only later
	 * by downloadCompleteHandler.
	 */
	class DownLoadImageThread extends Thread
	{
		@Override
		public void run()
		{
			Bitmap imgBitmap = getNetworkImage();

			if(imgBitmap != null)
			{
				int width = imgBitmap.getWidth();
				int height = imgBitmap.getHeight();

				DisplayMetrics disp = activity.getResources().getDisplayMetrics();

				// Same width scaling as the left banner: the screen width divided by the image
				// width, multiplied by the image height.
				float widthScale = (float) disp.widthPixels / width;
				int resizeHeight = (int) (height * widthScale);
				int topMargin = parentLayout.getHeight();

				ImageView imageView = new ImageView(activity);
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				);
				param.topMargin = topMargin;
				param.gravity = Gravity.BOTTOM;
				param.height = resizeHeight;

				imageView.setLayoutParams(param);
				imageView.setImageBitmap(imgBitmap);
				// Starts GONE so the first slideUp, which requires GONE, can animate it in.
				imageView.setVisibility(View.GONE);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if(TextUtils.isEmpty(banner.getLinkUrl())){ return; }



						/* Customtab */
						String url = banner.getLinkUrl();
						CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
						builder.setToolbarColor(Color.parseColor(banner.getBannerTopColor()));
						builder.setShowTitle(true);
						Log.d(TAG, "url02 : " + url);
						CustomTabsIntent customTabsIntent = builder.build();
						customTabsIntent.launchUrl(activity, Uri.parse(url));

						GoogleAnalyticsManager_v2.sendAction(activity, activity.getString(R.string.title_banner), banner.getTitle());
					}
				});

				banner.setImageView(imageView);

				// ACION_DOWN matches the GONE view and is the state slideUp expects.
				banner.setAction(Banner.ACION_DOWN);




				Message msg = downloadCompleteHandler.obtainMessage(0,banner);
				downloadCompleteHandler.sendMessage(msg);
			}
			else
			{
				// no image to show: the left banner is still fetched
				downloadCompleteHandler.sendMessage(downloadCompleteHandler.obtainMessage(0,banner));
			}
		}


		/**
		 * Appends the banner's image path to IMAGE_SERVER_URL; returns null if the address is
		 * malformed, the download fails or the stream cannot be decoded.
		 */
		private Bitmap getNetworkImage()
		{
			URL imgUrl = null;
			Bitmap imgBitmap = null;

			try
			{
				imgUrl = new URL(IMAGE_SERVER_URL + banner.getImgUrl());
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}

			if(imgUrl != null)
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();

					InputStream is = conn.getInputStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 1 decodes at full resolution.
					options.inSampleSize = 1;
					imgBitmap = BitmapFactory.decodeStream(is, null, options);
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			return imgBitmap;
		}
	}


	/**
	 * Same request and parse as GetBannerInfoThread, but reads the leftBanner list; with no
	 * entries nothing more happens and imageViewLeft is left as it was.
	 */
	class GetLeftBannerInfoThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				String responseGet 	= request(GET_LEFT_BANNER_INFO_URL);
				Gson gson 			= new Gson();
				BannerResult result = gson.fromJson(responseGet, BannerResult.class);

				if(result.getLeftBanner() != null && result.getLeftBanner().size() > 0)
				{
					BannerData bannerData = result.getLeftBanner().get(0);
					leftBanner.setSeq(bannerData.getSeq());
					leftBanner.setTitle(bannerData.getTitle());
					leftBanner.setLinkUrl(bannerData.getLinkUrl());
					leftBanner.setImgUrl(bannerData.getImgUrl());
					leftBanner.setBannerTopColor(bannerData.getBannerTopColor());

					new DownLoadLeftImageThread().start();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}


		private String request(String endpoint)
		{
			StringBuilder output = new StringBuilder();
			try
			{
				URL url = new URL(endpoint);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				if (connection != null)
				{
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.connect();

					int status = connection.getResponseCode();
					if (status == 200)
					{
						BufferedReader buff = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						String line;
						while ((line = buff.readLine()) != null)
						{
							output.append(line);
						}
						buff.close();

						connection.disconnect();
					}
				}
			}
			catch (Exception e)
			{
				Log.e("test", "Exception in processing response.", e);
			}
			return output.toString();
		}
	}


	/**
	 * Posts to leftDownloadCompleteHandler only when a bitmap was decoded.
	 */
	class DownLoadLeftImageThread extends Thread
	{
		@Override
		public void run()
		{
			Bitmap imgBitmap = getNetworkLeftImage();

			if(imgBitmap != null)
			{
				// Stored in the field before the message is sent, because the handler reads the
				// bitmap from there, not from the message.
				leftBitmap = imgBitmap;

				Message msg = leftDownloadCompleteHandler.obtainMessage(0, leftBanner);
				leftDownloadCompleteHandler.sendMessage(msg);
			}
		}


		private Bitmap getNetworkLeftImage()
		{
			URL imgUrl = null;
			Bitmap imgBitmap = null;

			try
			{
				imgUrl = new URL(IMAGE_SERVER_URL + leftBanner.getImgUrl());
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}

			if(imgUrl != null)
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();

					InputStream is = conn.getInputStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					imgBitmap = BitmapFactory.decodeStream(is, null, options);
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			return imgBitmap;
		}
	}






	/**
	 * Gson target for both endpoints; with Gson's default naming the JSON keys "banners" and
	 * "leftBanner" fill the two lists.
	 */
	class BannerResult
	{
		private List<BannerData> banners;
		private List<BannerData> leftBanner;

		public List<BannerData> getLeftBanner() {
			return leftBanner;
		}

		public void setLeftBanner(List<BannerData> leftBanner) {
			this.leftBanner = leftBanner;
		}

		public List<BannerData> getBanners() {
			return banners;
		}

		public void setBanners(List<BannerData> banners) {
			this.banners = banners;
		}
	}

	/**
	 * Per-banner fields filled by Gson by matching field names; bannerTopColor becomes the custom
	 * tab's toolbar color.
	 */
	class BannerData
	{
		private int seq;
		private String title;
		private String linkUrl;
		private String imgUrl;
		private String bannerTopColor;

		public String getBannerTopColor() {
			return bannerTopColor;
		}

		public void setBannerTopColor(String bannerTopColor) {
			this.bannerTopColor = bannerTopColor;
		}

		public int getSeq() {
			return seq;
		}

		public void setSeq(int seq) {
			this.seq = seq;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
	}

	/**
	 * Adds the on-screen view and its slide state; ACION_UP is set while the view is VISIBLE and
	 * ACION_DOWN while it is GONE.
	 */
	class Banner extends BannerData
	{
		static final int ACION_UP 		= 0;
		static final int ACION_DOWN 	= 1;
		private ImageView imageView;
		private int action;

		Banner()
		{

		}

		public ImageView getImageView()
		{
			return imageView;
		}

		public void setImageView(ImageView imageView)
		{
			this.imageView = imageView;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}
	}

	/**
	 * onStart fires as a slide begins; onStop fires when it ends, with the banner height after
	 * sliding up or 0 after sliding down.
	 */
	public interface OnDalveraListBannerListener
	{
		void onStop(int height, boolean isVisible);
		void onStart();
	}
}
