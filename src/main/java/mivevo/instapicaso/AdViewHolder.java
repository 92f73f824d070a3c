/*
 * Holds the views of one ad row, looked up once by id when the holder is created, so AdViewAdapter
 * can fill the card, icon, name and description on each bind without searching again.
 */
package mivevo.instapicaso;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AdViewHolder extends RecyclerView.ViewHolder
{
    CardView cardView;
    ImageView imageView,rightBtn;
    TextView tvName;
    TextView tvInfo;
    public AdViewHolder(View itemView)
    {
        super(itemView);
        cardView= (CardView) itemView.findViewById(R.id.card_view);
        imageView = (ImageView) itemView.findViewById(R.id.appIcon);
        tvName= (TextView) itemView.findViewById(R.id.appName);
        tvInfo=(TextView) itemView.findViewById(R.id.appDesc);
        rightBtn=(ImageView)itemView.findViewById(R.id.rightBtn);
    }
}
