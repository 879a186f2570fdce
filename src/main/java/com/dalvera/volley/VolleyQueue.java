/*
 * Lazily creates one RequestQueue and one ImageLoader for the whole process. Both getters are
 * synchronized on the class, so concurrent first calls still build only one of each. The image
 * loader sends its requests through the same queue.
 */
package com.dalvera.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

/**
 * 앱 전체가 함께 쓰는 요청 큐와 이미지 로더. Context 없이 만들 수 있도록 디스크 캐시는 쓰지 않고,
 * 이미지는 메모리 캐시에만 둔다.
 */
public class VolleyQueue {

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // With NoCache, every request goes to the network through HttpURLConnection via
            // HurlStack. start launches the dispatcher threads; requests added before that call
            // would not run.
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // The size limit is one eighth of the maximum heap in bytes, and sizeOf reports bitmap
            // bytes in the same unit. For example, a 256 MB heap gives a 32 MB cache.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
