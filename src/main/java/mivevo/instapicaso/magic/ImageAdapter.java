/*
 * Binds a JSON array of theme entries to grid cells, one cell per entry. getView reads the entry
 * and sizes the cell to a third of the screen width, with a height set by its "tp" value. It then
 * compares the entry's "v" with the shared Utils.storedThemes map to discard an outdated
 * downloaded zip and its cached thumbnail. Last, it sets the badge and rate button and asks the
 * shared ImageLoader for the thumbnail. Each position has its own view type, so a recycled view
 * stays with its position.
 */
package mivevo.instapicaso.magic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import mivevo.instapicaso.R;
import mivevo.instapicaso.Utils.AppControl;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid adapter over a JSON array of themes. Each entry is read for "id", "tp", "v" and "rw"; a
 * missing "id" reads as "" and a missing "v" as 0; a missing "tp" or "rw" ends that cell's
 * binding in the catch below.
 */
public class ImageAdapter extends BaseAdapter {

    private Context context;
    private JSONArray themes;
    /**
     * Supplies the resources and files directory used for cell sizing and the zip path checks.
     */
    private LoadStyleActivity mainActivity;

    private LayoutInflater inflater;

    /**
     * Built once and reused for every cell: thumbnails are cached in memory and on disk, EXIF
     * orientation is applied, and RGB_565 decoding uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;

    ImageAdapter(Context context, LoadStyleActivity mainActivity, JSONArray themes) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mainActivity = mainActivity;
        this.themes = themes;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return themes.length();
    }

    /**
     * Every position has its own view type, so a recycled convertView only ever comes from the
     * same position. An empty grid still needs one type.
     */
    public int getViewTypeCount() {
        return Math.max(getCount(), 1);
    }

    /**
     * Returns the position itself, matching the per-position type count above, so types stay in
     * the range 0 to getCount() - 1.
     */
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Returns the entry's "id" string, or null when the entry has no "id" or the position is out
     * of range, since getJSONObject and getString throw and the exception is only printed.
     */
    @Override
    public Object getItem(int position) {
        String id = null;
        try {
            id = themes.getJSONObject(position).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null if the entry cannot be read before a view is inflated; a failure later in
     * binding returns the view bound only up to that point.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder holder;
        try {

            JSONObject jsonObject = themes.getJSONObject(position);
            final String id = jsonObject.optString("id");
            // The thumbnail address is the base URL, the thumbnail folder, the entry id and the
            // thumbnail extension; the same string is the cache key evicted further down.
            final String url = Utils.Url + context.getResources().getString(R.string.thum_folder_name) + "/" + id + context.getResources().getString(R.string.thum_ext);
            // A reused view already carries its ViewHolder in its tag, so the findViewById lookups
            // run only on first inflation.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.imageView = view.findViewById(R.id.image);
                holder.progressBarView = view.findViewById(R.id.progress);
                holder.progressBar = view.findViewById(R.id.progress1);
                holder.smallBlueCircle = view.findViewById(R.id.smallBlueCircle);
                holder.rateBtn = view.findViewById(R.id.rateBtn);
                holder.relativeItem = view.findViewById(R.id.relativeItem);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }


            // Clears the previous bitmap so a reused cell shows nothing until the new thumbnail
            // arrives.
            holder.imageView.setImageBitmap(null);
            // Width comes from the whole display; 40dp of spacing is converted with the activity's
            // density and the rest is split in three. Example: 1080px at density 3 gives (1080 -
            // 120) / 3 = 320.
            int px = Resources.getSystem().getDisplayMetrics().widthPixels;
            float scale = mainActivity.getResources().getDisplayMetrics().density;
            int wdpx = (int) ((px - (40 * scale)) / 3);
            // Stays 0 when "tp" matches none of the three initials, which leaves a zero-height
            // cell.
            int htpx = 0;
            if (themes.getJSONObject(position).getString("tp").compareToIgnoreCase(Utils.SQUARE_INITIAL) == 0) {
                htpx = wdpx;
            } else if (themes.getJSONObject(position).getString("tp").compareToIgnoreCase(Utils.PORTRAIT_INITIAL) == 0) {
                // Multiplies before dividing so integer division loses less: 320 * 960 / 640 =
                // 480.
                htpx = (wdpx * 960) / 640;
            } else if (themes.getJSONObject(position).getString("tp").compareToIgnoreCase("b") == 0) {
                // Example: 320 * 227 / 298 = 243 after truncation.
                htpx = (wdpx * 227) / 298;
            }
            // The same size object goes to the item container and to the progress overlay, so the
            // two line up.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wdpx, htpx);
            holder.relativeItem.setLayoutParams(params);
            holder.progressBarView.setLayoutParams(params);

            //Zip Maintain
            if ((Utils.storedThemes != null) && (Utils.storedThemes.get(id) != null)) {
                // Only a strictly higher "v" counts as newer, and a missing "v" reads as 0 on
                // either side. Example: incoming 3 over stored 2 deletes the zip and evicts the
                // thumbnail from both caches, so the next load fetches it again. It also records
                // the new entry, so later binds compare against 3.
                if (jsonObject.optInt("v") > Utils.storedThemes.get(id).optInt("v")) {
                    File file = new File(mainActivity.getFilesDir().toString() + "/" + mainActivity.getResources().getString(R.string.zip_folder) + "/" + id + ".zip");
                    if (file.exists()) {
                        file.delete();
                    }
                    MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
                    DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
                    Utils.storedThemes.put(id, jsonObject);
                }
            }

            // With no zip on disk the badge shows; with a zip it shows only while the progress
            // overlay is visible.
            if (new File(mainActivity.getFilesDir().toString() + "/" + mainActivity.getResources().getString(R.string.zip_folder) + "/" + themes.getJSONObject(position).optString("id") + ".zip").exists()) {
                if (holder.progressBarView.getVisibility() == View.GONE) {
                    holder.smallBlueCircle.setVisibility(View.GONE);
                } else {
                    holder.smallBlueCircle.setVisibility(View.VISIBLE);
                }
            } else {
                holder.smallBlueCircle.setVisibility(View.VISIBLE);
            }

            // Tints the spinner's indeterminate drawable by multiplying it with the theme color.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(Utils.getColorWrapper(context,R.color.simple_blue), PorterDuff.Mode.MULTIPLY);

            // Hidden on every bind and shown only when preferences record no rating and the
            // entry's "rw" equals 1.
            holder.rateBtn.setVisibility(View.GONE);

            if (!AppControl.PREFERENCE.getBoolean("ratingGiven")) {
                if (jsonObject.getInt("rw") == 1) {
                    holder.rateBtn.setVisibility(View.VISIBLE);
                }
            }

            // The loader sets the bitmap on the ImageView itself; the listeners add nothing to
            // that.
            ImageLoader.getInstance().displayImage(url, holder.imageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    },
                    new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {

                        }
                    });
        } catch (JSONException e) {
            Log.d("error", e.toString());
        }
        return view;
    }

    /**
     * Holds the child views found at inflation; it is stored in the view's tag.
     */
    static class ViewHolder {
        ImageView imageView;
        RelativeLayout progressBarView;
        ProgressBar progressBar;
        View smallBlueCircle;
        ImageView rateBtn;
        RelativeLayout relativeItem;
    }

}
