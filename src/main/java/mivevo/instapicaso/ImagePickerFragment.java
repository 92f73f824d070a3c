/*
 * Lists the images of one MediaStore bucket in a four-column grid and lets the user pick up to
 * AppControl.MASK_COUNT of them. A tap adds the image's file path to the shared
 * AppControl.HORIZONTAL_LIST and raises AppControl.COUNT. The host activity's horizontal strip
 * shows that list, and tapping a thumbnail there removes it. Both adapters rewrite the ImagePicker
 * count message after each change, and the bucket id reaches the fragment through newInstance's
 * arguments.
 */
package mivevo.instapicaso;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.Utils.RealPathUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerFragment extends Fragment {


    /**
     * Content URIs of the bucket's images, newest added first; null when the query returned no
     * cursor.
     */
    List<Uri> result;
    int bucketId;
    RecyclerView grid;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager horizontalLayoutManager;
    RecyclerView horizontal_recycler_view;
    HorizontalAdapter horizontalLayoutAdapter;

    /**
     * Strip thumbnail size, set in onCreateView and used by HorizontalAdapter.
     */
    int width;

    /**
     * Shows one short toast per started 2000 ms step and cancels the last one after milliseconds.
     * For example, 200 shows one toast and cancels it after 200 ms. The Handler binds to the
     * calling thread's looper. The array lets the inner Runnable reach the toast.
     */
    public void showAToast(int milliseconds, String message) {
        final Toast[] toast = new Toast[1];
        Handler handler = null;
        for (int i = 0; i < milliseconds; i += 2000) {
            toast[0] = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            toast[0].show();
            if (handler == null) {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast[0].cancel();
                    }
                }, milliseconds);
            }
        }
    }

    /**
     * Android needs this empty constructor to recreate the fragment. newInstance puts bucketId in
     * the arguments, which a recreated fragment gets back.
     */
    public ImagePickerFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gridfragment, container, false);
        // Arguments exist only when the fragment came from newInstance or was recreated with them.
        bucketId = getArguments().getInt("bucketId");
        result = getURIList(getContext(), bucketId);
        grid = (RecyclerView) rootView.findViewById(R.id.gridBucket);
        grid.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        grid.setLayoutManager(gridLayoutManager);
        // 12 px between cells and along the outer edges.
        grid.addItemDecoration(new GridSpacingItemDecoration(4, 12, true));
        grid.setAdapter(new RecyclerGridView());

        // The strip is looked up in the activity, so the host layout must contain it. It spans the
        // screen, whose width is known before the strip is measured. A 1080 px screen gives
        // (1080 - 20) / 6 = 176 px per thumbnail.
        horizontal_recycler_view = (RecyclerView) getActivity().findViewById(R.id.horizontal_recycler_view);
        width = (getResources().getDisplayMetrics().widthPixels - 20) / 6;

        horizontal_recycler_view.setHasFixedSize(true);

        horizontal_recycler_view.setHorizontalScrollBarEnabled(false);
        horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);
        horizontalLayoutAdapter = new HorizontalAdapter();
        horizontal_recycler_view.setAdapter(horizontalLayoutAdapter);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A list longer than MASK_COUNT loses the one entry at index MASK_COUNT, so MASK_COUNT 3
        // and size 4 give size 3. The strip then redraws in case the list changed while away.
        if(AppControl.HORIZONTAL_LIST.size()>AppControl.MASK_COUNT){
            AppControl.HORIZONTAL_LIST.remove(AppControl.MASK_COUNT);
        }
        horizontalLayoutAdapter.notifyDataSetChanged();
    }

    public static ImagePickerFragment newInstance(int bucketId) {
        ImagePickerFragment galleryFragment = new ImagePickerFragment();
        Bundle args = new Bundle();
        args.putInt("bucketId", bucketId);
        galleryFragment.setArguments(args);
        return galleryFragment;
    }

    /**
     * Queries one bucket, skipping rows with a negative date taken, newest added first. Only _ID
     * is read, and each URI is the media path plus that id. The result is null when no cursor
     * comes back and empty when no rows match.
     */
    public static List<Uri> getURIList(Context context, int bucketId) {
        List<Uri> result = null;
        Uri contentUri = Uri.parse("content://media/external/images/media");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED, MediaStore.Files.FileColumns._ID}, "bucket_id = '" + bucketId + "'" + " and " + MediaStore.Images.Media.DATE_TAKEN + " >= 0",
                null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            result = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                do {
                    Uri uri = Uri.withAppendedPath(contentUri, "" + cursor.getInt(idColumn));
                    result.add(uri);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return result;
    }


    /**
     * Adds spacing between each item in a grid view
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Each column gets left plus right of spacing plus spacing / spanCount, and neighbours
            // share a gap of exactly spacing. Example: 4 columns and 12 px give lefts 12, 9, 6, 3
            // and rights 3, 6, 9, 12, so column 0's right of 3 plus column 1's left of 9 makes 12.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, so rows stay
                // one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0 while inner gaps still total spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Simple Adapter for grid view.
     */
    public class RecyclerGridView extends RecyclerView.Adapter<RecyclerGridView.ViewHolder> {
        /**
         * Loader options, rebuilt with the same settings by each ViewHolder constructor and shared
         * by all bindings.
         */
        DisplayImageOptions option;

        @Override
        public int getItemCount() {
            return result.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pageViewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.albumlist, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a row's view is never reused for another
            // position.
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgView;

            public ViewHolder(View itemView) {
                super(itemView);
                imgView = (ImageView) itemView.findViewById(R.id.albumimages);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 3;
                options.inScaled = true;

                option = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_choose_image) // Add in every Loading Image
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.ic_choose_image)
                        .considerExifParams(true)
                        .decodingOptions(options)
                        .build();
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int deviceWidth = displaymetrics.widthPixels;
            // Cells are a quarter of the screen width less 20 px: 1080 px gives 265 px.
            int width = (deviceWidth - 20) / 4;
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, width);
            viewHolder.imgView.setLayoutParams(lParams);
            ImageLoader.getInstance().displayImage(result.get(position).toString(), viewHolder.imgView, option);
            viewHolder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Scrolls to the current list size, the index the new pick will take.
                horizontal_recycler_view.scrollToPosition(AppControl.HORIZONTAL_LIST.size());
                    // Adds only below MASK_COUNT and raises COUNT along with the list; at the
                    // limit a 200 ms toast names the limit.
                    if (AppControl.HORIZONTAL_LIST.size() < AppControl.MASK_COUNT) {
                        AppControl.COUNT++;
                    ImagePicker.tvSelectedPhotoMessage.setText(getActivity().getResources().getString(R.string.select_) + " " + AppControl.MASK_COUNT + getString(R.string.photo) + "(" + AppControl.COUNT + ")");
                    // Stores the resolved file path, not the content URI.
                    AppControl.HORIZONTAL_LIST.add(RealPathUtil.getPath(getActivity(), result.get(position)));
                    horizontalLayoutAdapter.notifyDataSetChanged();
                    } else{
                        showAToast(200,getActivity().getString(R.string.select_img) + AppControl.MASK_COUNT + getString(R.string.photo));
                    }
                }
            });
        }
    }

    /**
     * Adapter for the selected images; tapping one removes it from the selection.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.horizontal_item_view, parent, false));
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Square thumbnails sized from the width computed in onCreateView.
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, width);
            holder.recycleImageView.setLayoutParams(lParams);


            ImageSize targetSize = new ImageSize(80,80);
            // Loads synchronously on the binding thread at 80x80.
            Bitmap bmp = ImageLoader.getInstance().loadImageSync(AppControl.HORIZONTAL_LIST.get(position), targetSize, AppControl.galleryoptions);

            holder.recycleImageView.setImageBitmap(bmp);


            holder.recycleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the item is bound; notifyDataSetChanged rebinds every
                    // item, so the remaining listeners get current positions.
                    AppControl.COUNT--;
                    AppControl.HORIZONTAL_LIST.remove(position);
                    horizontalLayoutAdapter.notifyDataSetChanged();
                    ImagePicker.tvSelectedPhotoMessage.setText(getActivity().getResources().getString(R.string.select_) + " " + AppControl.MASK_COUNT + getString(R.string.photo) + "(" + AppControl.COUNT + ")");
                }
            });

        }


        @Override
        public int getItemCount() {
            return AppControl.HORIZONTAL_LIST.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView recycleImageView;

            public MyViewHolder(View view) {
                super(view);
                recycleImageView = (ImageView) view.findViewById(R.id.recycleImageView);
            }
        }
    }
}
