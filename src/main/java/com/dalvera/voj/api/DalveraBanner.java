/*
 * Fetches a list of banner ads for this app's package over HTTP and slides each banner's image up
 * from the bottom of a given FrameLayout, then slides it away after its show time. A background
 * thread loads and parses the list into BannerController objects held in a synchronized list,
 * while a once-per-second handler loop, begun by start() and paused by stop(), counts down each
 * controller's start delay. When a delay runs out, another thread downloads and scales the image,
 * and handlers post it to the layout and later close it. The next allowed show time per banner is
 * kept in SharedPreferences.
 */
package com.dalvera.voj.api;

import com.dalvera.voj.define.UrlDefine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.dalvera.voj.R;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DalveraBanner {
	private static final String PF_CLASS_NAME = DalveraBanner.class.getName();
	/**
	 * Not final because the constructor appends the package name as the query value.
	 */
	private String GET_BANNER_INFO_URL = UrlDefine.host("http://pms.adserver.example") + "/api/getBanner.php?packageName=";
	private String IMAGE_SERVER_URL = UrlDefine.host("http://pms.adserver.example") + "/";
	private Context context;
	private FrameLayout parentFrameLayout;
	private List<BannerController> bannerControllers;
	private boolean frontActivity = true;
	/**
	 * Written by the fetch thread and read by bannerHandler, so it is volatile; once true with no
	 * controllers, the polling loop stops rescheduling.
	 */
	private volatile boolean httpConnectionFinished = false;

	/**
	 * Tracks one banner's countdown; finished means it needs no more ticks, either because it was
	 * already shown or because it is suppressed.
	 */
	class BannerController{
		private Banner banner;
		private boolean finished;
		private long startInterval;
		
		public BannerController(Banner banner){
			this.banner = banner;
			this.finished = false;
			this.startInterval = banner.getStartInterval();
			
			// A stored next show time still in the future suppresses the banner for this instance.
			// With no stored key the default is the time read just before, which is never greater
			// than the later clock read, so the banner stays active.
			if(getNextShowTime(banner.getSeq()) > System.currentTimeMillis()){
				this.finished = true;
			}
		}
		
		public boolean isFinished(){
			return this.finished;
		}
		
		/**
		 * Called once per second by bannerHandler. With startInterval 2500 the values go 1500,
		 * 500, -500, and the fourth call creates the banner; a value of 0 creates it on the first
		 * call.
		 */
		public void retain(){
			if(startInterval < 1){				
				this.createBanner();
				this.finished = true;
			}
			else{
				startInterval = startInterval - 1000;
			}
		}
		
		public void createBanner(){
			DownLoadImageThread download = new DownLoadImageThread(this.banner);
			download.start();
		}
	}	
	/**
	 * No-arg Handlers bind to the Looper of the constructing thread, so this object must be built
	 * on a thread that has one. Each tick advances every unfinished controller and reschedules
	 * itself until all are finished; while the list is still empty it keeps polling until the
	 * fetch thread signals completion.
	 */
	private Handler bannerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(frontActivity){
				if(bannerControllers.size() > 0){
					boolean isFinished = true;
					
					for (int i = 0; i < bannerControllers.size(); i++) {
						if(!bannerControllers.get(i).isFinished()){
							bannerControllers.get(i).retain();
							isFinished = false;
						}					
					}
					
					if(!isFinished) {
						bannerHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
				else {
					if(!httpConnectionFinished){
						bannerHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}				
			}			
		}	
	};
	
	/**
	 * Runs on the handler's thread, so the view built off-thread is only attached here. Saving the
	 * next show time first means a banner is recorded as shown before it appears.
	 */
	private Handler createBannerHandler = new Handler() {
		public void handleMessage(Message msg) {
			Banner banner = (Banner) msg.obj;
			
			putNextShowTime(banner);
			
			parentFrameLayout.addView(banner.getImageView());
			
			ImageView view = banner.getImageView();
			view.setVisibility(View.VISIBLE);
			// Slides from one own-height below its place up to its place, over 1000 ms.
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			ta.setDuration(1000);
			view.setAnimation(ta);
			
			Message msgClose = closeBannerHandler.obtainMessage(0, banner);
			// The delay adds the 1000 ms entry animation to showInterval, so a showInterval of
			// 5000 closes the banner 6000 ms after it is posted.
			closeBannerHandler.sendMessageDelayed(msgClose, 1000 + banner.getShowInterval());
		}
	};
	
	private Handler closeBannerHandler = new Handler() {
		public void handleMessage(Message msg) {
			Banner banner = (Banner) msg.obj;
			
			ImageView view = banner.getImageView();
			
			view.setVisibility(View.GONE);
			
			// Moves from its place down by its own height, the reverse of the entry animation.
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			ta.setDuration(1000);
			view.setAnimation(ta);
		}
	};
	
	/**
	 * Any failure in fetching, parsing or pruning is caught and printed, and the completion flag
	 * below is still set so the tick loop can end.
	 */
	class GetBannerInfoThread extends Thread {
		public void run() {
			try {
				String strOutput = request(GET_BANNER_INFO_URL);
				Log.d("test", "output:" + strOutput);
				
				Gson gson = new Gson();
				Banners banners = gson.fromJson(strOutput, Banners.class);	
				setBanners(banners.getBanners());
				
				//清除过期数据
				SharedPreferences sp = context.getSharedPreferences(PF_CLASS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				Map<String, ?> pfList = sp.getAll();
				Iterator iter = pfList.entrySet().iterator();  
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();  
					String key = (String) entry.getKey();  
					
					// A stored key is dropped only when no banner in the new list uses it and its
					// time has already passed.
					if(!inArray(key, banners)) {
						Long value = Long.parseLong(entry.getValue().toString());
						if(value < System.currentTimeMillis()){
							ed.remove(key);
							ed.commit();
						}
					}
				}   
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			httpConnectionFinished = true;
		}
		
		/**
		 * Matches a preference key against the key format used by getNextShowTime and
		 * putNextShowTime for each banner seq.
		 */
		boolean inArray(String key, Banners banners) {
			boolean result = false;
			
			for (BannerResult br : banners.getBanners()) {
				String pfKey = "nextShowTime" + br.getSeq();
				if(pfKey.equals(key)) {
					result = true;
					break;
				}
			}
			
			return result;
		}
		
		/**
		 * Returns the body joined without line breaks only for a 200 response; any other status
		 * yields an empty string, and an exception returns whatever was read before it.
		 */
		private String request(String strUrl) {   
            StringBuilder strJsonResponse = new StringBuilder();   
            HttpURLConnection conn = null;   
            URL url = null;   
            try {   
               url = new URL(strUrl);   
               conn = (HttpURLConnection)url.openConnection();   

               if(conn != null) {   
        	        conn.setConnectTimeout(10 * 1000 /* milliseconds */);
        	        conn.setReadTimeout(10 * 1000 /* milliseconds */);
        	        conn.setRequestMethod("GET");  
        	        conn.setDoInput(true);   
        	          
        	        conn.connect();   

        	        String line;   

        	        if(conn.getResponseCode() == 200) {   
        	          BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));   
        	          while((line = reader.readLine()) != null) strJsonResponse.append(line);   
        	          reader.close();   
        	          conn.disconnect();   
        	        }   
               }   
            } catch (Exception e) {   
               Log.e("test", "Exception in processing response.", e);
            }   
            return strJsonResponse.toString();   
		}   
	}

	class DownLoadImageThread extends Thread {
		private Banner banner;

		public DownLoadImageThread(Banner banner){
			this.banner = banner;
		}
		
		@Override
		public void run() {

			// A null bitmap means nothing is shown, and the controller is already marked finished,
			// so this banner is not retried.
			Bitmap bitmap = getNetworkImage();

			if (null != bitmap) {
				int bitmapWidth = bitmap.getWidth();
				// Scales the image to screen width while keeping its aspect ratio: a 540x100
				// bitmap on a 1080-pixel-wide screen gives scale 2.0 and height 200.
				float scale = context.getResources().getDisplayMetrics().widthPixels;
				scale = scale / bitmapWidth;
				int imageHeight = (int) (bitmap.getHeight() * scale);

				int top = parentFrameLayout.getHeight();

				ImageView view = new ImageView(context);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = top;
				params.gravity = Gravity.BOTTOM;
				params.height = imageHeight;
				view.setLayoutParams(params);

				view.setImageBitmap(bitmap);

				// Opens linkUrl in a browser-capable activity only when it is non-empty, but
				// reports the click to analytics either way.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(banner.getLinkUrl())) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							i.setData(Uri.parse(banner.getLinkUrl()));

							context.startActivity(i);
						}
						
						GoogleAnalyticsManager_v2.sendAction(context, context.getString(R.string.title_banner), banner.getTitle());
					}
				});

				this.banner.setImageView(view);

				Message msg = createBannerHandler.obtainMessage(0, this.banner);
				
				createBannerHandler.sendMessage(msg);
			}
		}

		/**
		 * Returns null when the URL is malformed, when an IOException occurs, or when
		 * BitmapFactory cannot decode the stream.
		 */
		private Bitmap getNetworkImage() {
			Bitmap bitmap = null;

			URL url = null;

			try {
				url = new URL(IMAGE_SERVER_URL + banner.getImgUrl());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			if (null != url) {
				try {
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					conn.setDoInput(true);
					conn.connect();

					// 获得图像的字符流
					InputStream is = conn.getInputStream();

					BitmapFactory.Options op = new BitmapFactory.Options();
					// 位图大小为原始大小的1/1,即不缩小
					op.inSampleSize = 1;

					bitmap = BitmapFactory.decodeStream(is, null, op);

					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return bitmap;
		}

	}

	/**
	 * Target type for Gson when parsing the fetched JSON.
	 */
	class Banners {
		private List<BannerResult> banners;

		public List<BannerResult> getBanners() {
			return banners;
		}

		public void setBanners(List<BannerResult> banners) {
			this.banners = banners;
		}
	}

	/**
	 * Interval fields are in milliseconds: startInterval is counted down in 1000 steps,
	 * showInterval is added to a message delay, and nextShowInterval is added to the current time.
	 */
	class BannerResult {
		private int seq;
		private String title;
		private String linkUrl;
		private String imgUrl;
		private long startInterval;
		private long showInterval;
		private long nextShowInterval;
		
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

		public long getStartInterval() {
			return startInterval;
		}

		public void setStartInterval(long startInterval) {
			this.startInterval = startInterval;
		}

		public long getShowInterval() {
			return showInterval;
		}

		public void setShowInterval(long showInterval) {
			this.showInterval = showInterval;
		}

		public long getNextShowInterval() {
			return nextShowInterval;
		}

		public void setNextShowInterval(long nextShowInterval) {
			this.nextShowInterval = nextShowInterval;
		}
	}
	
	/**
	 * Adds the ImageView built by the download thread and read by both display handlers.
	 */
	class Banner extends BannerResult{
		private ImageView imageView;

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

	}

	public DalveraBanner(Context context, FrameLayout parentFrameLayout) {
		this.context = context;

		this.GET_BANNER_INFO_URL = this.GET_BANNER_INFO_URL + context.getPackageName();
		this.parentFrameLayout = parentFrameLayout;
		
		// Synchronized because the fetch thread adds controllers while bannerHandler reads the
		// list.
		this.bannerControllers = Collections.synchronizedList(new ArrayList<BannerController>());
		
		// The fetch begins at once, but nothing is shown until start() begins the tick loop.
		new GetBannerInfoThread().start();
	}

	/**
	 * Copies each parsed result into a Banner so the controller can carry its image view.
	 */
	private void setBanners(List<BannerResult> banners) {
		Banner newBanner;
		BannerController bannerController;
		List<BannerController> controllers = new ArrayList<BannerController>();
		
		for (BannerResult br : banners) {
			newBanner = new Banner();
			newBanner.setSeq(br.getSeq());
			newBanner.setTitle(br.getTitle());
			newBanner.setLinkUrl(br.getLinkUrl());
			newBanner.setImgUrl(br.getImgUrl());
			newBanner.setStartInterval(br.getStartInterval());
			newBanner.setShowInterval(br.getShowInterval());
			newBanner.setNextShowInterval(br.getNextShowInterval());
			
			bannerController = new BannerController(newBanner);
			controllers.add(bannerController);
		}
		// added at once, so the handler never sees only some of them
		bannerControllers.addAll(controllers);
	}
	
    /**
     * The first tick runs 1000 ms after this call.
     */
    public void start(){
    	this.frontActivity = true;
    	
    	bannerHandler.sendEmptyMessageDelayed(0, 1000);    	
    }
    
    /**
     * The next tick sees the flag and stops rescheduling; start() resumes the countdowns from
     * where they stopped.
     */
    public void stop(){
    	this.frontActivity = false;
    }

    /**
     * Falls back to the current time when no value is stored.
     */
    public long getNextShowTime (int seq){
		String pfKey = "nextShowTime" + seq;
		SharedPreferences sp = context.getSharedPreferences(PF_CLASS_NAME, Context.MODE_PRIVATE);
		return sp.getLong(pfKey, System.currentTimeMillis());
	}
	
	/**
	 * Returns whether the commit succeeded; the stored time is now plus nextShowInterval.
	 */
	public boolean putNextShowTime (Banner banner){
		String pfKey = "nextShowTime" + banner.getSeq();
		SharedPreferences sp = context.getSharedPreferences(PF_CLASS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		
		ed.putLong(pfKey, System.currentTimeMillis() + banner.getNextShowInterval());
		return ed.commit();
	}
}
