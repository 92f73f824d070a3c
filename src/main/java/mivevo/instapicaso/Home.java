/*
 * Fullscreen start screen with three entry buttons and a share button. On Android M and later it
 * may first hand off to a permission activity and stop setting up. The two library buttons set
 * AppControl.PRIORITY_ITEM before opening Library, and the third opens LoadStyleActivity; each
 * resume clears AppControl.SELECTED.
 */
package mivevo.instapicaso;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.NativeExpressAdView;

import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.Utils.RequestPermissionsActivity;
import mivevo.instapicaso.magic.LoadStyleActivity;

public class Home extends AppCompatActivity implements View.OnClickListener {

    ImageView imgPIP, imgCollage , imgMagic;
    LinearLayout magicBtn;
    NativeExpressAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.home);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the permission activity starts, listeners and margins are skipped, though the
            // layout is already set.
            if (RequestPermissionsActivity.startPermissionActivity(Home.this)) return;
        }

        findViewById(R.id.hmShareApp).setOnClickListener(this);
        imgPIP = (ImageView) findViewById(R.id.imgPIP);
        imgCollage = (ImageView) findViewById(R.id.imgCollage);
        imgMagic = (ImageView) findViewById(R.id.imgMagic);

        imgPIP.setOnClickListener(this);
        imgCollage.setOnClickListener(this);
        imgMagic.setOnClickListener(this);

        // Margins are fractions of the display height: 1920 px gives 693 px for 36.14%.
        setMarginTop(imgPIP, (int) (( getScreenHeight() * 36.14)/100)); // Picture in picture margin from top in percent
        setMarginTop(imgCollage,(int) (( getScreenHeight() * 26.38)/100)); //Collage margin from top in percent
        setMarginTop(imgMagic, (int) (( getScreenHeight() * 36.14)/100)); //Magic margin from top in percent
    }

    public int getScreenHeight() {
        // System display metrics cover the whole display rather than this window.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private void setMarginTop(View view, int marginTop) {
        // The cast needs the view's parent to be a LinearLayout; all margins except the top become
        // 0.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, marginTop, 0, 0);
        view.setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hmShareApp:
                AppControl.actionAppShare(this);
                break;
            case R.id.imgPIP:
                // Both library buttons open Library and differ only in this value, 0 here and -1
                // for the collage.
                AppControl.PRIORITY_ITEM = 0;
                startActivity(new Intent(getApplication(), Library.class));
                break;
            case R.id.imgCollage:
                AppControl.PRIORITY_ITEM = -1;
                startActivity(new Intent(getApplication(), Library.class));
                break;
            case R.id.imgMagic:
                Intent myIntent = new Intent(Home.this, LoadStyleActivity.class);
                startActivity(myIntent);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared each time this screen comes back into view.
        AppControl.SELECTED = 0;
    }

    /**
     * Shows a dialog that closes only through its OK button, which just dismisses it.
     */
    void noInternetAlertShowing(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setMessage(context.getResources().getString(R.string.network_problem))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.button_ok), null);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
