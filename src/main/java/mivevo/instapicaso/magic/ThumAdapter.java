/*
 * Shows a strip of effect thumbnails, one per file in the app's zip folder, with the caller's
 * default file moved to the front and marked selected. Tapping a thumbnail hands its zip path to
 * Effects_Activity.processEffect, makes it the only selected item, nudges the list so a neighbour
 * comes into view, and rebinds every item. Each thumbnail is fetched by the shared ImageLoader and
 * cut to the activity's wdpx by htpx, and the selected one gets a border.
 */
package mivevo.instapicaso.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import mivevo.instapicaso.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThumAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Path of the effect chosen first; only its file name is used for the ordering.
     */
    String defaultSelected;
    Effects_Activity effects_activity;
    Context context;
    LayoutInflater inflater;
    InputStream thumIS;
    Bitmap thumBitmap;
    File mainDir;
    /**
     * File names listed from the zip folder and reordered once in the constructor; adapter
     * positions index this array and selectedItems.
     */
    String[] zipNames;
    /**
     * Positions drawn with a border. The click handler leaves exactly one entry, and position 0
     * starts selected.
     */
    private SparseBooleanArray selectedItems;

    private DisplayImageOptions options;

    public ThumAdapter(Context context, Effects_Activity effects_activity, String defaultSelected) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        mainDir = new File(context.getFilesDir().toString() + "/" + context.getResources().getString(R.string.zip_folder));
        // The zip folder must exist, since File.list returns null for a missing directory and
        // arrangeSelected needs an array.
        zipNames = mainDir.list();
        this.effects_activity = effects_activity;
        selectedItems = new SparseBooleanArray();

        this.defaultSelected = defaultSelected;
        zipNames = arrangeSelected(zipNames, defaultSelected);

        // Position 0 holds the default file after reordering, so it starts selected.
        selectedItems.put(0, true);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Example: names a.zip, b.zip, c.zip with defaultSelected ending in /c.zip give c.zip, a.zip,
     * b.zip. If the name is absent, nothing is removed but it is still inserted, so the array
     * grows by one.
     */
    public String[] arrangeSelected(String[] zipNames, String defaultSelected) {
        List<String> zipNameList = new ArrayList<String>();
        Collections.addAll(zipNameList, zipNames);
        File selectedFile = new File(defaultSelected);
        System.out.println(selectedFile.getName());

        // move the selected file to the front
        zipNameList.remove(selectedFile.getName());
        zipNameList.add(0, selectedFile.getName());

        return zipNameList.toArray(new String[zipNameList.size()]);

    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_list, parent, false);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the full path of the tapped zip before the selection changes.
                effects_activity.processEffect(mainDir.getAbsolutePath() + "/" + zipNames[position]);
                selectedItems.clear();
                selectedItems.put(position, true);
                if (effects_activity.recycleViewManager != null) {
                    int firstVisiblePos = effects_activity.recycleViewManager.findFirstVisibleItemPosition();
                    int lastVisiblePos = effects_activity.recycleViewManager.findLastVisibleItemPosition();
                    // Tapping the first or second visible item scrolls toward the one before it,
                    // and tapping the last or second-to-last scrolls toward the one after it.
                    // Example: with 4 to 9 visible, tapping 5 scrolls to 4 and tapping 8 scrolls
                    // to 9; position 0 has nothing before it.
                    if (position == firstVisiblePos || position == firstVisiblePos + 1) {
                        if (position != 0) {
                            effects_activity.recyclerView.smoothScrollToPosition(position - 1);
                        }
                    } else if (position == lastVisiblePos || position == lastVisiblePos - 1) {
                        effects_activity.recyclerView.smoothScrollToPosition(position + 1);
                    }
                }
                // Rebinds every item so the border leaves the old thumbnail and appears on the new
                // one.
                notifyDataSetChanged();
            }
        });

        // Each file name must contain a dot, and the part before the last dot becomes the
        // thumbnail name. Example: effect1.zip maps to effect1 plus the thumbnail extension.
        final String url = Utils.Url + context.getResources().getString(R.string.thum_folder_name) + "/" + zipNames[position].substring(0, zipNames[position].lastIndexOf(".")) + context.getResources().getString(R.string.thum_ext);
        ImageLoader.getInstance().displayImage(url, holder.imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Selection is read when the load finishes, not when the item is bound.
                        // extractThumbnail scales and center-crops to wdpx by htpx, and the
                        // selected item then gets a 3px border.
                        if (selectedItems.get(position, false)) {
                            ((ImageView) view).setImageBitmap(addBorder(ThumbnailUtils.extractThumbnail(loadedImage, effects_activity.wdpx, effects_activity.htpx), 3));
                        } else {
                            ((ImageView) view).setImageBitmap(ThumbnailUtils.extractThumbnail(loadedImage, effects_activity.wdpx, effects_activity.htpx));
                        }
                    }
                },
                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
    }


    @Override
    public int getItemCount() {
        return zipNames.length;
    }


    /**
     * Returns a new bitmap 2 * borderSize wider and taller, filled with the highlight color, with
     * the source drawn at the borderSize offset. Example: 100x150 with border 3 becomes 106x156
     * with a 3px frame.
     */
    private Bitmap addBorder(Bitmap bmp, int borderSize) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(Utils.getColorWrapper(context,R.color.simple_blue));
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }
}
