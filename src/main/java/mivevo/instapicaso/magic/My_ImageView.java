/*
 * Shows a picture decoded straight from a file path passed as the "imageID" extra; tapping the
 * back layout only finishes the activity.
 */
package mivevo.instapicaso.magic;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mivevo.instapicaso.R;

/**
 * Shows the saved effect picture whose path comes in the extra "imageID".
 */
public class My_ImageView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_image_view);
        // The extra must hold a file path, because decodeFile reads it directly.
        String path = getIntent().getStringExtra("imageID");
        ((ImageView) findViewById(R.id.savedImage)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.backBtnLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
