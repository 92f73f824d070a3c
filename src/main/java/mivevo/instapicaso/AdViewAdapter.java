/*
 * Shows a JSON array of ads as RecyclerView cards. Each element supplies an icon URL, a name, a
 * description and an app URL, and tapping a card opens that URL with an ACTION_VIEW intent.
 * AdViewHolder supplies the row views, and the icon is loaded asynchronously through the shared
 * Universal Image Loader instance with AppControl.OPTIONS.
 */
package mivevo.instapicaso;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import mivevo.instapicaso.Utils.AppControl;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolder>
{
    /**
     * Elements are read by position at bind time, and its length is the item count, so it must be
     * non-null before the list is shown.
     */
    JSONArray adList;
    LayoutInflater inflater;
    Context context;

    public AdViewAdapter(Context context, JSONArray list)
    {
        this.context=context;
        inflater = LayoutInflater.from(context);
        adList =list;
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v=inflater.inflate(R.layout.ad_item, parent, false);
        AdViewHolder viewHolder=new AdViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {

        String appURL=null;
        String appName=null;
        String appDESC=null;
        String appIconURL = null;
        // Keys are read in the order iconURL, appURL, appName, appDecription. If a key is missing,
        // or the element is not an object, the exception is swallowed, and that field and every
        // later one stay null. For example, a missing appName leaves the name and description
        // empty while the icon and link still work.
        try {

            JSONObject ad= adList.getJSONObject(position);
            appIconURL=ad.getString("iconURL");
            appURL=ad.getString("appURL");
            appName=ad.getString("appName");
            appDESC=ad.getString("appDecription");
        } catch (Exception e) {
        }


        holder.tvName.setText(appName);
        holder.tvInfo.setText(appDESC);
        ImageLoader.getInstance().displayImage(appIconURL, holder.imageView, AppControl.OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        },new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });

        // Even positions get the tinted card background, odd ones the plain white one, since
        // holders are reused.
        if(position%2==0)
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.simple_whiteARGB55));
        else
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.simple_white));

        // Copied to a final local because the anonymous listener can only capture effectively
        // final variables, and appURL is reassigned inside the try block.
        final String finalAppURL = appURL;
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null URL means parsing stopped before appURL was read, so the tap is ignored.
                if(finalAppURL==null)
                    return;
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalAppURL));
                context.startActivity(myIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return adList.length();
    }
}
