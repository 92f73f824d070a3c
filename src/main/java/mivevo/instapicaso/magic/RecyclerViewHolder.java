/*
 * Caches the ImageView found under R.id.imageView in an inflated row, so binding does not have to
 * look it up again.
 */
package mivevo.instapicaso.magic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import mivevo.instapicaso.R;

/**
 * One effect thumbnail of the item_list row.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
    }
}
