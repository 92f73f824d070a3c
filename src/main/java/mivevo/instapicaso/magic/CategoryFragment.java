/*
 * Shows one theme category as a grid inside LoadStyleActivity. The category arrives as JSON text
 * in the fragment arguments, and its themes array feeds both the grid adapter and the click
 * listener. A tap on a theme whose rw field is 1 opens a rating dialog for as long as the
 * ratingGiven preference is false. Otherwise, if the theme's zip already exists in the app's zip
 * folder, the image picker opens and Utils.pth records the zip path; if not, DownloadZipFile
 * fetches it in the background while the tapped cell shows a progress overlay.
 */
package mivevo.instapicaso.magic;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import mivevo.instapicaso.R;
import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.Utils.ConnectionDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment{
	JSONArray themes = new JSONArray();
	LoadStyleActivity mainActivity;
	GridView imageGrid;
	ImageAdapter imageAdapter;

	public static CategoryFragment newInstance(JSONObject category, int position){
		// The JSON is stored as a string because a Bundle cannot hold a JSONObject; getCategory
		// returns that string and onCreateView parses it again, so a re-created fragment rebuilds
		// the same grid.
		CategoryFragment fragment = new CategoryFragment();
		Bundle args = new Bundle();
		args.putString("category", category.toString());
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}
	public String getCategory(){
		return getArguments().getString("category");
	}
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.magic_frag_list, container, false);
		// The host must be a LoadStyleActivity; it is passed to the adapter both as context and as
		// the activity.
		mainActivity = (LoadStyleActivity) getActivity();


		imageGrid = (GridView) view.findViewById(R.id.grid);
		// A missing themes key or malformed JSON leaves themes as an empty array, so the grid
		// shows no items.
		try {
			JSONObject categoryObj = new JSONObject(getCategory());
			if(categoryObj.has("themes")){	
				themes = categoryObj.getJSONArray("themes");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		imageAdapter = new ImageAdapter(mainActivity,mainActivity,themes);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new GridItemListener());
		imageAdapter.notifyDataSetChanged();

		return view;
	}

	class GridItemListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId){
			try {
				// The rate dialog appears only while ratingGiven is false and the theme's rw
				// equals 1. If ratingGiven is false and rw is missing, getInt throws, and the
				// catch below ignores the tap.
				if(!(AppControl.PREFERENCE.getBoolean("ratingGiven")) && themes.getJSONObject(position).getInt("rw") == 1 ){
					rateUsDialog();
				} else {
					String id = themes.getJSONObject(position).getString("id");
					File zipDir = new File(mainActivity.getFilesDir().toString()+"/"+getResources().getString(R.string.zip_folder));
					File zipFile = new File(mainActivity.getFilesDir().toString()+"/"+getResources().getString(R.string.zip_folder)+"/"+id+".zip");
					// The canonical-path check rejects ids that would resolve outside the zip
					// folder, such as one containing ../, before the file is used.
					if(isInsideFolder(zipDir, zipFile) && zipFile.exists()){
						mainActivity.startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI),1);
						// The picker result reaches the activity later on the main thread, so
						// setting Utils.pth right after the launch still happens before that
						// result is handled.
						Utils.pth =zipFile.getAbsolutePath();
					} else {
						// The download address is Utils.Url, then the zip_folder_name resource,
						// then "/", the id and ".zip".
						String url = Utils.Url+mainActivity.getResources().getString(R.string.zip_folder_name)+"/"+themes.getJSONObject(position).getString("id")+".zip";
						// The tapped cell's view is passed along, so the progress overlay and the
						// finish animation appear on that cell.
						new DownloadZipFile(url,id,view).execute("");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class DownloadZipFile extends AsyncTask<String,Void,String> {
		String url,id;
		View view;
		RelativeLayout progressBarView;
		public DownloadZipFile(String url,String id,View view){
			this.id = id;
			this.url = url;
			this.view = view;
			// The constructor runs on the main thread from the click handler, so the overlay
			// appears before the background work starts.
			progressBarView = (RelativeLayout) this.view.findViewById(R.id.progress);
			progressBarView.setVisibility(View.VISIBLE);
		}
		protected String doInBackground(String... strings){
			File myDir = new File(mainActivity.getFilesDir().toString()+"/"+mainActivity.getResources().getString(R.string.zip_folder));
			// mkdir creates only the last folder; the files directory above it is created by
			// getFilesDir.
			myDir.mkdir();
			String fname = id + ".zip";
			File file = new File(myDir, fname);
			if (!isInsideFolder(myDir, file)) return "error";
			if (file.exists()) file.delete();
			try{
				URL myFileUrl = new URL(url);
				URLConnection conn = myFileUrl.openConnection();
				try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
					byte[] b = new byte[1024];
					int count;
					// Copies in 1 KB chunks until read returns -1 at the end of the stream;
					// try-with-resources closes both streams even if a read or write fails.
					while ((count = in.read(b)) >= 0){
						out.write(b, 0, count);
					}
					out.flush();
				}
				return "success";
			} catch(IOException e) {
				e.printStackTrace();
				// A failed transfer deletes the partial file, because the click handler treats any
				// existing zip as complete.
				file.delete();
			}
			return "error";
		}

		protected void onPostExecute(String result){

			// On success, the cell's marker dot and overlay are hidden and the image spins from 10
			// to 359 degrees about the Y axis in 400 ms. The picker is not opened here, so a
			// second tap finds the zip and goes on to the picker.
			if(result.equals("success")){
				View smallCircleView = view.findViewById(R.id.smallBlueCircle);
				smallCircleView.setVisibility(View.GONE);

				progressBarView.setVisibility(View.GONE);
				ImageView image = (ImageView)view.findViewById(R.id.image);
				ObjectAnimator animation =ObjectAnimator.ofFloat(image, "rotationY", 10, 359);
				animation.setDuration(400);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				animation.start();

			}else{
				// A failure while a network is active gets a short toast; with no network, a
				// dialog appears whose OK button only dismisses it.
				if(isNetworkAvailable()) {
					Toast.makeText(mainActivity, "There is some issue in connection, please try after sometime." , Toast.LENGTH_SHORT).show();
				}else{
					android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mainActivity);
					alertDialogBuilder.setMessage("Network seems to have problems please make sure there is internet connection.");
					alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					android.app.AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				progressBarView.setVisibility(View.GONE);
			}
		}
	}

	private static boolean isInsideFolder(File dir, File file) {
		try {
			// The trailing separator stops a sibling such as zips2 from matching the folder zips;
			// an IOException while resolving the paths counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void rateUsDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity,R.style.notificationDialog);
		alertDialogBuilder.setMessage(mainActivity.getResources().getString(R.string.rate_msg));
		alertDialogBuilder.setPositiveButton(mainActivity.getResources().getString(R.string.rate_ok),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConnectionDetector cd = new ConnectionDetector(mainActivity);
				// The flag is saved only when online, so confirming while offline leaves rw themes
				// locked, and the dialog returns on the next tap.
				if(cd.isConnectingToInternet()) {
					AppControl.PREFERENCE.setBoolean("ratingGiven", true);
				}
				// The market: scheme opens the store app; if no activity handles it, the web store
				// page opens instead.
				try{
					mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.photocollage")));
				} catch (ActivityNotFoundException e){
					mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.photocollage")));
				}
				// Asks the grid to rebind its cells after the flag may have changed.
				imageAdapter.notifyDataSetChanged();
			}
		});
		// Cancel only closes the dialog, and ratingGiven stays as it was.
		alertDialogBuilder.setNegativeButton(mainActivity.getResources().getString(R.string.rate_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}
}
