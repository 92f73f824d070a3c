/*
 * Shows a saved JPEG whose path arrives in the "savedImagePath" extra and offers it to other apps
 * through a system chooser. The path is read once in onCreate and kept in a field so the share
 * click can build the file URI later.
 */
package mivevo.instapicaso;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the picture Editing saved (extra "savedImagePath") and shares it.
 */
public class SaveAndShareImage extends AppCompatActivity implements View.OnClickListener {
    String savedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_and_share);
        // The share click relies on this field being set here, before any click can arrive.
        savedImagePath = getIntent().getStringExtra("savedImagePath");
        ((ImageView) findViewById(R.id.savedImage)).setImageBitmap(BitmapFactory.decodeFile(savedImagePath));
        findViewById(R.id.shareButton).setOnClickListener(this);
        findViewById(R.id.myBackButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareButton:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedImagePath)));
                startActivity(Intent.createChooser(share, getString(R.string.share_image)));
                break;
            case R.id.myBackButton:
                finish();
                break;
        }
    }
}
