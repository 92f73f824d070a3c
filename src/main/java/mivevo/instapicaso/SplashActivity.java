/*
 * Shows a full-screen splash with a custom font while an interstitial ad loads, then moves to
 * Home. onCreate starts the ad request and LoadThread; the thread waits five seconds when a
 * network is active or one second otherwise, then on the UI thread shows the ad if it has loaded
 * or else opens Home directly.
 */
package mivevo.instapicaso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends Activity {

	TextView mainTxt;

	private InterstitialAd iad;
	AdRequest adRequest;
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a 32-bit RGBA window surface once the window is attached.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onPause() {
		super.onPause(); 
	}


	@Override
	public void onBackPressed() {
		finish();
		// Back leaves the splash and also ends the whole process.
		System.exit(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are set before the content view is created so the splash starts full
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_screen);

		mainTxt = (TextView) findViewById(R.id.mainTxt);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Sofia-Regular.ttf");
		mainTxt.setTypeface(font);

		iad = new InterstitialAd(this);
		iad.setAdUnitId(getString(R.string.interstitial));
		adRequest = new AdRequest.Builder().build();
		iad.loadAd(adRequest);

		new LoadThread().start();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null here, which counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	class LoadThread extends Thread {
		@Override
		public void run () {
			try {
				if (isNetworkAvailable()) {
					// Online gets a longer wait, giving the ad time to load.
					sleep(5000);
				} else {
					sleep(1000);
				}
			} catch(InterruptedException e){
				e.printStackTrace();
			} finally {
				// Defined in finally so the move on happens even if the sleep is interrupted; it
				// runs on the UI thread, which showing the ad and starting an activity need.
				class SubThread implements Runnable {
					@Override
					public void run() {
						if (iad.isLoaded()) {
							iad.show();
						}
						else {
							finish();
							startActivity(new Intent(SplashActivity.this, Home.class));
						}
						// Closing a shown ad finishes the splash and opens Home.
						iad.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								finish();
								startActivity(new Intent(SplashActivity.this, Home.class));
							}
						});
					}
				}
				runOnUiThread (new SubThread());
			}		
		}
	}

}
