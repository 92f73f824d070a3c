/*
 * Lists the device's image albums, one row per MediaStore bucket, with a cover thumbnail taken
 * from one image path in the bucket, the bucket's display name and its image count. onCreateView
 * runs a single grouped query through getExternalFileData and passes the resulting Data list to
 * the Custom adapter. The adapter reads that list only while binding rows. Tapping a row puts an
 * ImagePickerFragment for that bucket id into the R.id.frame container and adds it to the back
 * stack.
 */
package mivevo.instapicaso;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import mivevo.instapicaso.Utils.AppControl;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerListFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view returned from
        // onCreateView to the container itself.
        View view = inflater.inflate(R.layout.listfragment, container, false);

        ((ListView) view.findViewById(R.id.bucketList)).setAdapter(new Custom(getExternalFileData()));
        ((ListView) view.findViewById(R.id.bucketList)).setOnItemClickListener(this);
        return view;
    }

    /**
     * Loads one entry per image bucket (album) on the device, with its image count
     */
    public List<Data> getExternalFileData() {
        // The COUNT(1) column, aliased as "count", gives the number of images in each bucket
        // group; _ID and DATA come from one row of that group, and DATA becomes the album's cover
        // path.
        String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "COUNT(1) AS count",};
        Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // closes the provider's WHERE parenthesis to group the rows by bucket
        String WHERE = "0==0) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;
        // Rows come back one per bucket, ordered by DATE_MODIFIED.
        final Cursor cursor = getContext().getContentResolver().query(CONTENT_URI, COLUMNS, WHERE, null, MediaStore.Images.Media.DATE_MODIFIED);
        // Stays null when the resolver returns no cursor; Custom.getCount reports 0 for a null
        // list, so the list is simply empty.
        List<Data> data = null;
        if (cursor != null) {
            // Sized to the number of grouped rows, which is the number of albums.
            data = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    // Column indexes are looked up by name for each row; "count" matches the alias
                    // in COLUMNS.
                    Data bean = new Data(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)), cursor.getInt(cursor.getColumnIndex("count")));
                    data.add(bean);
                } while (cursor.moveToNext());
            }
            // Closed only after every row has been copied into a Data object, so nothing holds the
            // cursor afterwards.
            cursor.close();
        }
        return data;
    }

    public class Custom extends BaseAdapter {

        private List<Data> bucketList;

        public Custom(List<ImagePickerListFragment.Data> data) {
            bucketList = data;
        }

        /**
         * Returns null instead of throwing when the position is out of range or the list is null;
         * the exception is only printed.
         */
        public Data getItemFromList(int position) {


            Data mData = null;

            try {
                mData = bucketList.get(position);
            } catch (Exception e) {

                e.printStackTrace();
            }

            return mData;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both report 0 rows, so getView is never asked for a
            // row in either case.
            return bucketList == null || bucketList.isEmpty() ? 0 : bucketList.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemFromList(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, not the MediaStore _ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder = null;
            // Rows are inflated only when no recycled view is offered; the Holder stored as the
            // tag lets later binds skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listfragmentadapteritem, null);
                holder = new Holder();
                holder.bucketImage = (ImageView) convertView.findViewById(R.id.bucketImage);
                holder.bucketName = (TextView) convertView.findViewById(R.id.bucketName);
                holder.bucketCount = (TextView) convertView.findViewById(R.id.imageCount);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.bucketName.setText(bucketList.get(position).bucketDisplayName);
            holder.bucketCount.setText("(" + bucketList.get(position).bucketCount + ")");

            // With no path the image is cleared, so a recycled row does not keep the previous
            // album's thumbnail.
            if (bucketList.get(position).data == null) {

                holder.bucketImage.setImageDrawable(null);
            } else {
                ImageLoader.getInstance().displayImage(Uri.parse("file://" + bucketList.get(position).data).toString(), holder.bucketImage, AppControl.ALBUM_OPTIONS);
            }

            return convertView;
        }

        class Holder {

            ImageView bucketImage;
            TextView bucketName;
            TextView bucketCount;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Replacing the content of R.id.frame and adding the transaction to the back stack means
        // Back pops back to this album list.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The album of the row as shown, not of a new query that may list the albums otherwise.
        transaction.replace(R.id.frame, ImagePickerFragment.newInstance(((Data) parent.getItemAtPosition(position)).bucketId)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("tag1").commit();
    }

    /**
     * One album row: data is the cover image's file path and bucketCount is the number of images
     * in the bucket.
     */
    public class Data {
        public int id;
        public String data;
        public int bucketId;
        public String bucketDisplayName;
        public int bucketCount;

        public Data(int id, String data, int bucketId, String bucketDisplayName, int bucketCount) {
            this.id = id;
            this.data = data;
            this.bucketId = bucketId;
            this.bucketDisplayName = bucketDisplayName;
            this.bucketCount = bucketCount;

        }
    }
}
