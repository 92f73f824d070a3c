package mivevo.instapicaso;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import mivevo.instapicaso.Utils.AppControl;

/**
 * Photo picking for the chosen frame: the album list (then an album's grid) in R.id.frame, the
 * chosen photos in the strip below, and done once COUNT reaches MASK_COUNT.
 */
public class ImagePicker extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so the album fragments can update the count as photos are added and removed.
     */
    public static TextView tvSelectedPhotoMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_picker);

        tvSelectedPhotoMessage = (TextView) findViewById(R.id.tvSelectedPhotoMessage);
        tvSelectedPhotoMessage.setText(getString(R.string.select_) + " " + AppControl.MASK_COUNT + getString(R.string.photo) + "(" + AppControl.COUNT + ")");
        findViewById(R.id.myBackButton).setOnClickListener(this);
        findViewById(R.id.doneButton).setOnClickListener(this);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame, new ImagePickerListFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myBackButton:
                onBackPressed();
                break;
            case R.id.doneButton:
                // COUNT, the count the message prints: back from Editing, the list also holds
                // its PIP slot.
                if (AppControl.COUNT == AppControl.MASK_COUNT) {
                    startActivity(new Intent(this, Editing.class));
                } else {
                    Toast.makeText(this, getString(R.string.select_) + " " + AppControl.MASK_COUNT + getString(R.string.photo), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
