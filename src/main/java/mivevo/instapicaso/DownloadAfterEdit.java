/*
 * Shows a three-column staggered grid of frame thumbnails. The first tap on a frame downloads its
 * layer images, and a tap on a downloaded frame opens the editor with it. loadHandler fills the
 * frame names from FrameHelper, either filtered by the category in AppControl.PRIORITY_ITEM or
 * unfiltered for the All tab, and tapping the tab label switches between the two. Download state
 * lives partly in shared AppControl fields: DOWNLOAD_IMAGES lists finished frames and is also
 * saved to preferences. downloadingImageList holds frames with layer loads in flight, so rebound
 * rows keep showing progress. layerFileNames derives a frame's layer names from its entry in the
 * stored JSON list.
 */
package mivevo.instapicaso;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.Utils.ConnectionDetector;
import mivevo.instapicaso.sqllite.FrameHelper;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAfterEdit extends AppCompatActivity implements View.OnClickListener {

	/**
	 * imageList holds the frame names in grid order, and downloadingImageList holds frames whose
	 * layers are still loading and is checked on every bind. loadHandler empties all three on each
	 * reload.
	 */
	ArrayList<String> imageList,downloadingImageList,cancelImagesList;
	RecyclerGridView adapter;
	RecyclerView grid;
	float screenDensity;
	/**
	 * The category that was current when the screen opened; it is restored when the tab label is
	 * toggled back from All.
	 */
	Integer oldPriority;
	/**
	 * Label from the tabName extra. All, which is also the fallback when the extra is missing,
	 * selects the unfiltered list and leaves the label unclickable.
	 */
	String tabValue;

	/**
	 * Reloads imageList on the main looper. msg.what 0 filters by AppControl.PRIORITY_ITEM and
	 * AppControl.MASK_COUNT, and any other value filters by MASK_COUNT only. The grid is then
	 * refreshed and scrolled to the top. Because downloadingImageList is cleared, rows whose
	 * layers are still loading lose their progress display after a reload.
	 */
	Handler loadHandler = new Handler( new Handler.Callback ( ) {
		@Override
		public boolean handleMessage(Message msg) {

			imageList.clear ( );
			downloadingImageList.clear ( );
			cancelImagesList.clear ( );
			FrameHelper helper=new FrameHelper(DownloadAfterEdit.this);
			if(msg.what==0)
			{
				imageList.addAll(helper.getNameByCategoryAndPhoto(String.valueOf(AppControl.PRIORITY_ITEM), String.valueOf(AppControl.MASK_COUNT)));
			}
			else
				imageList.addAll(helper.getNameByPhoto(String.valueOf(AppControl.MASK_COUNT)));

			adapter.notifyDataSetChanged ( );
			grid.scrollToPosition(0);
			return false;
		}
	} );

	@Override
	public void onBackPressed() {
		// Starts Editing explicitly before super finishes this screen.
		Intent i= new Intent ( getApplicationContext ( ), Editing.class );
		startActivity ( i );
		super.onBackPressed ( );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow ( ).setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.downloadview);

		// Kept with its fraction, for example 1.5 or 2.75, so the 40 dp margin of the cell
		// widths below is converted in full.
		screenDensity= this.getResources().getDisplayMetrics().density;
		// tabName is optional; a missing extra leaves tabValue null until it falls back to All
		// below.
		if(getIntent().getExtras()!=null)
			tabValue=getIntent().getExtras().getString("tabName");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),R.color.title));
		}
		imageList = new ArrayList<String>();
		downloadingImageList = new ArrayList<String>();
		cancelImagesList = new ArrayList<String>();

		// Saved before any toggle changes PRIORITY_ITEM, so the original category can be restored
		// later.
		oldPriority=AppControl.PRIORITY_ITEM;

		if ( tabValue==null ) {
			tabValue = "All";
		}

		( ( TextView ) findViewById(R.id.tabname)).setText(tabValue);
		// Tag 1 marks the label as showing the category tab and 0 as showing All; onClick flips
		// it.
		findViewById(R.id.tabname).setTag(1);
		// A screen opened on All has no category to return to, so the label gets no listener.
		if(! ( tabValue.equals ( "All" ) )) {
			findViewById(R.id.tabname).setOnClickListener(this);
		}
		findViewById(R.id.myBackButton).setOnClickListener(this);
		// The message is only queued here. It is handled after onCreate returns, by which point
		// adapter and grid below are set, so the handler can notify and scroll them.
		if(tabValue.equals ( "All" )) {
			loadHandler.sendEmptyMessage(1);
		}
		else {
			loadHandler.sendEmptyMessage(0);
		}
		adapter = new RecyclerGridView();

		grid = (RecyclerView) findViewById(R.id.single_images);
		grid.setHasFixedSize(true);
		// Three columns, matching the divisor used for the cell width in onBindViewHolder.
		grid.setLayoutManager(new StaggeredGridLayoutManager ( 3, StaggeredGridLayoutManager.VERTICAL )) ;
		grid.setAdapter(adapter);

		loadAds ( );
	}

	/**
	 * Requests a banner and shows the view once an ad arrives, or sets it to GONE on failure so it
	 * takes no space.
	 */
	void loadAds()
	{
		((AdView) findViewById(R.id.adViewDownloadView)).loadAd(new AdRequest.Builder().build());
		((AdView) findViewById(R.id.adViewDownloadView)).setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				findViewById(R.id.adViewDownloadView).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				findViewById(R.id.adViewDownloadView).setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdClosed() {
			}

		});
	}
	/*
	 * Layer file names to download for that image */
	public ArrayList<String> layerFileNames(String frameName) throws JSONException {

		ArrayList<String> result = new ArrayList<> ( );
		// AppControl.PREFERENCE_STORED_LIST is a JSON object keyed by frame name. Element 0 of the
		// frame's array carries flags: frm and bi equal to 1 (any case) add f.png and b.png. Each
		// later element with an in key adds its value plus .png, once only. For example,
		// [{"frm":"1","bi":"0"},{"in":"a"},{"in":"a"}] yields [f.png, a.png].
		try {
			JSONObject jsonOb = new JSONObject ( AppControl.PREFERENCE_STORED_LIST );
			JSONArray jsonArray = jsonOb.getJSONArray ( frameName );

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject ( i );
				if ( i == 0 ) {
					if ( object.has ( "frm" ) && object.getString ( "frm" ).compareToIgnoreCase ( "1" ) == 0 ) {
						result.add ( "f.png" );
					}
					if ( object.has ( "bi" ) && object.getString ( "bi" ).compareToIgnoreCase ( "1" ) == 0 ) {
						result.add ( "b.png" );
					}
				} else {
					if ( object.has ( "in" ) ) {
						String in = object.getString ( "in" ) + ".png";
						if ( ! ( result.contains ( in ) ) ) {
							result.add ( in );
						}
					}
				}
			}
		}
		catch (JSONException e) {
			// A JSON error stops the scan and returns the names gathered so far, possibly none.
			// downloadImages treats an empty list as nothing to fetch and marks the frame
			// downloaded.
			e.printStackTrace ( );
		}
		return result;
	}


	/**
	 * Non-cancelable notice shown when a download is tapped without a connection; only OK closes
	 * it.
	 */
	private void internetAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder ( this );
		builder.setMessage ( getResources ( ).getString ( R.string.network_problem ) ).setCancelable ( false ).setPositiveButton ( getResources ( ).getString ( R.string.button_ok ), new DialogInterface.OnClickListener ( ) {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss ( );
			}
		} );
		AlertDialog alert = builder.create ( );
		alert.show ( );
	}

	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.tabname :
				// With tag 1, it switches to All by setting PRIORITY_ITEM to -1 and reloading
				// every frame. Otherwise it restores tabValue and oldPriority and reloads that
				// category. The tag is flipped after each reload is queued, so the next tap goes
				// the other way.
				if(( ( Integer ) view.getTag ( ) ) == 1)
				{
					( ( TextView ) findViewById(R.id.tabname)).setText("All");
					AppControl.PRIORITY_ITEM = -1;
					loadHandler.sendEmptyMessage(1);
					view.setTag(0);
				}
				else
				{
					( ( TextView ) findViewById(R.id.tabname)).setText("" + tabValue);
					AppControl.PRIORITY_ITEM =oldPriority;
					loadHandler.sendEmptyMessage ( 0 );
					view.setTag ( 1 );

				}
				break;


			case R.id.myBackButton :
				// Same as back: opens Editing and finishes this screen.
				startActivity(new Intent(getApplicationContext(), Editing.class));
				finish();
				break;
		}
	}

	public  class RecyclerGridView extends RecyclerView.Adapter<RecyclerGridView.MyHolder>
	{
		@Override
		public int getItemCount() {
			return imageList.size ( );
		}

		@Override
		public int getItemViewType(int position) {
			// Returning the position makes every row its own view type, so a recycled holder is
			// only handed back to the same position.
			return position;
		}

		@Override
		public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext ( )).inflate(R.layout.downloadview_list_item, viewGroup, false);
			return new MyHolder(view);
		}

		@Override
		public void onBindViewHolder(final MyHolder viewHolder, final int position) {

			DisplayMetrics displaymetrics = new DisplayMetrics ( );
			getWindowManager ( ).getDefaultDisplay ( ).getMetrics ( displaymetrics );
			int width = displaymetrics.widthPixels;
			int heightOfImgView = 0;
			// The cell width is a third of the screen width minus 40 dp, rounded to pixels. The
			// height follows from the name's first letter: s is square, p is 224:336, b is
			// 298:227, and anything else is 0. Example: 1080 px at density 3 gives (1080 - 120) /
			// 3 = 320, so p is 320 * 336 / 224 = 480 and b is 320 * 227 / 298 = 243.
			int totalWidth = ( width - (int) ( 40 * screenDensity + 0.5f ) ) / 3;
			if ( imageList.get ( position ).substring ( 0, 1 ).compareToIgnoreCase ( "s" ) == 0 ) {
				heightOfImgView = totalWidth;
			} else if ( imageList.get ( position ).substring ( 0, 1 ).compareToIgnoreCase ( "p" ) == 0 ) {
				heightOfImgView = totalWidth * 336 / 224;
			} else if ( imageList.get ( position ).substring ( 0, 1 ).compareToIgnoreCase ( "b" ) == 0 ) {
				heightOfImgView = totalWidth * 227 / 298;
			}
			viewHolder.imgView.setLayoutParams ( new RelativeLayout.LayoutParams ( totalWidth, heightOfImgView ) );
			viewHolder.imgView.setScaleType ( ImageView.ScaleType.CENTER_CROP );
			if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ) {
				viewHolder.imgView.setCropToPadding ( true );
			}

			// The tag records which frame this holder shows. Download callbacks compare it with
			// their own frame before touching the views, so a holder rebound to another frame is
			// left alone.
			viewHolder.progressBar.setTag ( imageList.get ( position ) );

			// The dot marks frames not yet in AppControl.DOWNLOAD_IMAGES.
			if ( AppControl.DOWNLOAD_IMAGES.contains ( imageList.get ( position ) ) ) {
				viewHolder.dotView.setVisibility ( View.GONE );
			} else {
				viewHolder.dotView.setVisibility ( View.VISIBLE );
			}

			// Reset to the idle look first, since the holder may still carry a bitmap, progress
			// bar or alpha from an earlier bind. A frame still in downloadingImageList gets the
			// progress bar and alpha 50 back.
			viewHolder.imgView.setImageBitmap ( null );
			viewHolder.progressBar.setVisibility ( View.GONE );
			AppControl.setImageAlphaOnsetAlpha ( viewHolder.imgView, 500 );

			if ( downloadingImageList.contains ( imageList.get ( position ) ) ) {
				viewHolder.progressBar.setVisibility ( View.VISIBLE );
				AppControl.setImageAlphaOnsetAlpha ( viewHolder.imgView, 50 );
			}


			// Decodes the thumbnail at about 1 / 1.7 of the cell size; for example, a 320 x 480
			// cell asks for 188 x 282. The URL is PREFERENCE_STORED_URL plus the name plus
			// /thum.png.
			ImageSize imageSize = new ImageSize ( (int) ( totalWidth / 1.7 ), (int) ( heightOfImgView / 1.7 ) );
			AppControl.IMAGE_LOADER.loadImage ( AppControl.PREFERENCE_STORED_URL + imageList.get ( position ) + "/thum.png", imageSize, AppControl.OPTIONS, new SimpleImageLoadingListener ( ) {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A frame whose thumbnail fails loses its dot and becomes unclickable.
					viewHolder.dotView.setVisibility ( View.GONE );
					viewHolder.imgView.setClickable ( false );
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// loadImage is not bound to a view, so the bitmap is set on the captured
					// holder directly.
					viewHolder.imgView.setImageBitmap ( loadedImage );

				}
			} );

			viewHolder.imgView.setOnClickListener ( new View.OnClickListener ( ) {
				@Override
				public void onClick(View v) {
					// PRIORITY_ITEM takes the c value of the frame's first JSON element, then
					// becomes -1 if the label reads All. If the JSON read fails, it keeps its
					// previous value.
					if ( AppControl.DOWNLOAD_IMAGES.contains ( imageList.get ( position ) ) ) {
						try {
							JSONObject jsonOb = new JSONObject ( AppControl.PREFERENCE_STORED_LIST );
							AppControl.PRIORITY_ITEM = jsonOb.getJSONArray ( imageList.get ( position ) ).getJSONObject ( 0 ).getInt ( "c" );

						} catch (JSONException e) {
							e.printStackTrace ( );
						}
						if ( ((TextView)findViewById(R.id.tabname)).getText().toString().equals("All")) {
							AppControl.PRIORITY_ITEM = -1;
						}

						// The frame is passed to Editing through FRAME_NAME, since the intent
						// carries no extras.
						AppControl.FRAME_NAME = imageList.get ( position );
						startActivity ( new Intent ( getApplicationContext ( ), Editing.class ) );
						finish ( );
					} else {
						downloadImages ( position, viewHolder );
					}
				}
			} );

		}

		/**
		 * Runs only with a connection and otherwise shows the alert. The work is posted to a
		 * Handler on the calling thread's looper, where each layer is requested as
		 * PREFERENCE_STORED_URL plus frame plus / plus layer name, with DOWNLOAD_OPTIONS.
		 */
		public void downloadImages(final int position, final MyHolder viewHolder) {

			final String frameName = imageList.get ( position );
			ConnectionDetector con = new ConnectionDetector ( getApplicationContext ( ) );
			if ( con.isConnectingToInternet ( ) ) {
				new Handler ( ).post ( new Runnable ( ) {

					@Override
					public void run() {
						// Added before any request starts, so a rebind during the download still
						// shows the progress bar.
						downloadingImageList.add ( frameName );
						viewHolder.progressBar.setVisibility ( View.VISIBLE );

						AppControl.setImageAlphaOnsetAlpha ( viewHolder.imgView, 50 );
						try {
							final ArrayList<String> list = layerFileNames ( frameName );
							if ( list.size ( )>0 ) {
								final int size = list.size ( );
								// Counts completed layers. The stored random numbers are never
								// read; only the size matters. With 3 layers, the third completion
								// equals size and marks the frame downloaded.
								final ArrayList<Integer> imageCount = new ArrayList<Integer> ( );
								for (String name : list) {

									AppControl.IMAGE_LOADER.loadImage ( AppControl.PREFERENCE_STORED_URL + frameName + "/" + name, AppControl.DOWNLOAD_OPTIONS, new ImageLoadingListener ( ) {
										@Override
										public void onLoadingStarted(String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											// A failed layer adds nothing to imageCount, so the
											// count cannot reach size and the frame stays
											// undownloaded. Its dot stays, and a later tap calls
											// downloadImages again with a fresh counter.
											downloadingImageList.remove ( frameName );
											if ( viewHolder.progressBar.getTag ( ).equals ( frameName ) ) {
												viewHolder.progressBar.setVisibility ( View.GONE );
												AppControl.setImageAlphaOnsetAlpha ( viewHolder.imgView, 500 );
											}
										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											imageCount.add ( new Random().nextInt(10) );
											if ( size == imageCount.size ( ) ) {
												// Persisted as the list's toString under the
												// download key and mirrored in
												// PREFERENCE_DOWNLOAD_IMAGES, so both match
												// DOWNLOAD_IMAGES.
												AppControl.DOWNLOAD_IMAGES.add ( frameName );
												AppControl.PREFERENCE.setString ( "download", AppControl.DOWNLOAD_IMAGES.toString ( ) );
												AppControl.PREFERENCE_DOWNLOAD_IMAGES = AppControl.DOWNLOAD_IMAGES.toString ( );
												downloadingImageList.remove ( frameName );
												if ( viewHolder.progressBar.getTag ( ).equals ( frameName ) ) {
													// Spins the thumbnail around the Y axis from 10 to
													// 359 degrees over 400 ms as the done signal. Then
													// the idle alpha returns and the dot is removed.
													ObjectAnimator animation = ObjectAnimator.ofFloat ( viewHolder.imgView, "rotationY", 10f, 359f );
													animation.setDuration ( 400 );
													animation.setInterpolator ( new AccelerateDecelerateInterpolator ( ) );
													animation.start ( );
													viewHolder.progressBar.setVisibility ( View.GONE );
													AppControl.setImageAlphaOnsetAlpha ( viewHolder.imgView, 500 );
													viewHolder.dotView.setVisibility ( View.GONE );
												}
												imageCount.clear ( );
											}
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {
											// A cancelled layer undoes the in-progress look only
											// for a holder still showing this frame, and the frame
											// stays undownloaded.
											if ( viewHolder.progressBar.getTag ( ).equals ( frameName ) ) {
												viewHolder.progressBar.setVisibility ( View.GONE );
												AppControl.setImageAlphaOnsetAlpha ( viewHolder.imgView, 500 );
											}
											downloadingImageList.remove ( frameName );
										}
									} );
								}
							} else {
								// With no layer names there is nothing to fetch. The frame is
								// marked downloaded at once, with the same persistence and
								// animation as a finished download.
								AppControl.DOWNLOAD_IMAGES.add ( frameName );
								AppControl.PREFERENCE.setString ( "download", AppControl.DOWNLOAD_IMAGES.toString ( ) );
								AppControl.PREFERENCE_DOWNLOAD_IMAGES = AppControl.DOWNLOAD_IMAGES.toString ( );
								downloadingImageList.remove ( frameName );
								if ( viewHolder.progressBar.getTag ( ).equals ( frameName ) ) {
									AppControl.setImageAlphaOnsetAlpha ( viewHolder.imgView, 500 );
									viewHolder.progressBar.setVisibility ( View.GONE );
									viewHolder.dotView.setVisibility ( View.GONE );
									ObjectAnimator animation = ObjectAnimator.ofFloat ( viewHolder.imgView, "rotationY", 10f, 359f );
									animation.setDuration ( 400 );
									animation.setInterpolator ( new AccelerateDecelerateInterpolator ( ) );
									animation.start ( );
								}
							}
						}
						catch (JSONException e) {
							e.printStackTrace ( );
						}
					}


				} );
			}
			else {
				internetAlertDialog ( );
			}
		}

		/**
		 * Views of one grid cell, found once by id so each bind only updates them.
		 */
		public class MyHolder extends RecyclerView.ViewHolder {
			ImageView imgView;
			View dotView;
			ProgressBar progressBar;
			RelativeLayout relativeLayout;

			public MyHolder(View view) {
				super ( view );
				relativeLayout = ( RelativeLayout ) view.findViewById ( R.id.downloadListRelativeLayout );
				imgView = ( ImageView ) view.findViewById ( R.id.download_view_images );
				dotView = view.findViewById ( R.id.vv11 );
				progressBar = ( ProgressBar ) view.findViewById ( R.id.progressbar11 );

			}
		}
	}
}
