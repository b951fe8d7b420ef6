/*
 * Loads a bitmap for the URL passed as the first execute argument. It reads the bitmap from a
 * cache file when one exists, and otherwise downloads it over HTTP and writes it to that file.
 * doInBackground runs off the UI thread and returns the bitmap, or null when neither source yields
 * one. onPostExecute then hands the result to the subclass's swapImage on the UI thread.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.PCCApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 異步加載圖片
 * 
 */
public abstract class AsyncUploadImage extends AsyncTask<Object, Object, Object> {

	// Log標識
	private static final String TAG = "AsyncUploadImage ";
	// 圖片
	private Bitmap bitmap = null;

	private InputStream inputStream;
	private HttpURLConnection connection;

	ImageView iv;

	public AsyncUploadImage(ImageView mImageView) {
		iv = mImageView;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {

			String pathUrl = (String) params[0];
			// The cache file sits in the app's cache directory and is named by
			// CommonStuff.getMd5Hash of the full URL.
			String fileName = PCCApplication.getAppContext().getCacheDir()
					+ "/" + CommonStuff.getMd5Hash(pathUrl);
			File file = new File(fileName);

			if (file.exists()) {
				try {
					FileInputStream in = new FileInputStream(file);
					inputStream = in;
					bitmap = BitmapFactory.decodeStream(in);
					// A cache file that exists but does not decode falls through to the network
					// download below instead of returning null.
					if (null != bitmap) {
						return bitmap;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			URI uri = URI.create(pathUrl);
			HttpGet getRequest = new HttpGet(uri);

			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(getRequest);

			final HttpEntity entity = response.getEntity();
			// The whole response body is buffered in memory before decoding.
			BufferedHttpEntity entityR = new BufferedHttpEntity(entity);

			bitmap = BitmapFactory.decodeStream(entityR.getContent());

			getRequest.abort();
			FileOutputStream fos = new FileOutputStream(file);

			if (bitmap != null) {
				// The image format comes from the URL path, and the quality is 100.
				bitmap.compress(CommonStuff.getFormat(uri.getPath()), 100, fos);
				Log.d("Spotlight Log: ", "Saved image " + fileName);
			}
			fos.close();

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != inputStream){
					inputStream.close();
				}
				if (null != connection) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached after a download or after any caught exception, so in the latter case the value
		// may be null.
		return bitmap;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// 顯示圖片
		this.swapImage((Bitmap) result);
	}

	/**
	 * 替換圖片
	 */
	protected abstract void swapImage(Bitmap result);
}
