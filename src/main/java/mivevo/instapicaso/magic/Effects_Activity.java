/*
 * Renders an effect package (a zip holding config.json and layer images) over the user's picture
 * from Utils.originalBits. The user can reframe, flip and rotate the picture, switch between
 * portrait and square output, and save the result as a PNG. A render runs in applyEffect or
 * applySquareEffect: the background step reads the package config, filters the chosen source
 * bitmap (bitsPortrait or bitsSquare) through applyFilters, and stacks each layer on top, with
 * masked layers cut from the source through getMaskedBitmap. It writes the composite into the
 * static outputBitmap, which onPostExecute then shows and sizes through adjustResultSize.
 * selectedPath holds the package of the latest render, so the size toggle and the crop Done button
 * re-render the same package from new source pixels; save writes outputBitmap to external storage,
 * registers it with MediaStore and opens My_ImageView, after the interstitial ad if one has
 * loaded.
 */
package mivevo.instapicaso.magic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ortiz.touch.TouchImageView;

import mivevo.instapicaso.R;
import mivevo.instapicaso.Utils.CDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most taps on this screen reach the activity's own onClick, which switches on the view id; the
 * strip arrow bar, the size toggle and a long press on the result have their own listeners.
 */
public class Effects_Activity extends Activity implements View.OnClickListener {

    /**
     * Static, so one composite is shared by every instance of the activity. Each render replaces
     * it before drawing; onPostExecute displays it and save compresses it, so save writes
     * whichever render assigned it last.
     */
    static Bitmap outputBitmap;
    RecyclerView recyclerView;
    LinearLayoutManager recycleViewManager;
    ImageView bottomArrow;
    ImageView imglow;
    LinearLayout cropBtn, flipBtn, rotateBtn, saveBtn, doneBtn,
            cancelBtn;
    LinearLayout bottomLinear;
    RelativeLayout topLinearLyt, cropLinearLyt;
    RelativeLayout thumLayout;
    Animation Anim;
    File file;
    Boolean stripHidden = false;
    boolean flipFlag = false;
    RelativeLayout backBtn;
    RelativeLayout imgLayout;
    AdView adView;
    TouchImageView mImage, originalImage;
    /**
     * Source pictures the renders draw on: bitsPortrait for applyEffect, bitsSquare for
     * applySquareEffect. onCreate derives both from Utils.originalBits; captureCroppedBits
     * replaces only the one matching the current toggle state.
     */
    Bitmap bitsPortrait, bitsSquare;
    /**
     * Starts a portrait render for the package path held in the clicked view's tag, via
     * effectListener.
     */
    View.OnClickListener onEffectClickListener = new effectListener();
    /**
     * Thumbnail width and height in pixels, converted from dp resources in findViews.
     */
    int wdpx, htpx;
    LinearLayout parentLyt;
    /**
     * Package path of the most recent render, set in the task constructors rather than on success,
     * so the toggle and crop re-render the last requested package even if its render failed.
     */
    String selectedPath;
    ToggleButton sizeSelector;
    /**
     * Kept as a field so the render tasks can detach it while they call setChecked and then
     * reattach the same instance.
     */
    ToggleChange toggleChange;
    private InterstitialAd iad;

    FrameLayout mainLayout;

    /**
     * The frame size in use by adjustResultSize (the resource dimensions of the current layout),
     * the target size it computes, and the integer percentage linking them.
     */
    int frameWidth , frameHeight, newWidth, newHeight, scalePercent;

    /**
     * Pixels per dp, used to turn the dp margins in adjustResultSize into pixels.
     */
    float screenDensity;


    /**
     * Order matters here: the source bitmaps must exist and findViews must have run before
     * applyEffect is executed. execute calls onPreExecute at once, which touches sizeSelector, and
     * doInBackground reads bitsPortrait.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_effects);

        // The interstitial starts loading now so it may be ready by the time the user goes back or
        // saves; both of those paths fall through to their normal action when it has not loaded.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerAdRequest);
        // The banner is shown only once an ad loads and is removed from the layout if loading
        // fails.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                adView.setVisibility(View.GONE);
            }

        });

        screenDensity = this.getResources().getDisplayMetrics().density;

        // bitsPortrait is Utils.originalBits scaled and center-cropped to the portrait image size
        // resources.
        bitsPortrait = AdjustBitmap.scaleCenterCrop(Utils.originalBits, getResources().getInteger(R.integer.image_height), getResources().getInteger(R.integer.image_width));
        // bitsSquare is the top-left square_image_size square of bitsPortrait. Bitmap.createBitmap
        // throws if that square is larger than the portrait bitmap in either direction, so the
        // square size must not exceed the portrait width or height.
        bitsSquare = Bitmap.createBitmap(bitsPortrait, 0, 0, getResources().getInteger(R.integer.square_image_size), getResources().getInteger(R.integer.square_image_size));
        findViews();
        // The first render uses the package path in Utils.pth; the thumbnail adapter is built with
        // the same path.
        new applyEffect(Utils.pth).execute();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ThumAdapter adapter = new ThumAdapter(this, this, Utils.pth);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recycleViewManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(recycleViewManager);
        // mImage, the crop overlay, gets a copy at alpha 200 of 255 (about 78 percent opacity) so
        // the rendered result shows through it; originalImage gets the opaque picture that
        // captureCroppedBits samples.
        mImage.setImageBitmap(makeTransparent(Utils.originalBits, 200));
        originalImage.setImageBitmap(Utils.originalBits);
    }

    private void findViews() {

        // applyDimension turns dp into pixels for this display, for example 100 dp at density 3
        // gives 300; the cast drops any fraction.
        wdpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.thumb_width), getResources().getDisplayMetrics());
        htpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.thumb_height), getResources().getDisplayMetrics());

        imglow = (ImageView) findViewById(R.id.imglow);
        imglow.setOnClickListener(this);
        // A long press on the result opens crop mode, the same as the crop button; returning true
        // consumes the press so no click follows.
        imglow.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                toggleCropView(true);
                return true;
            }
        });

        backBtn = (RelativeLayout) findViewById(R.id.backBtnLayout);
        backBtn.setOnClickListener(this);
        saveBtn = (LinearLayout) findViewById(R.id.saveBtnLayout);
        saveBtn.setOnClickListener(this);
        cancelBtn = (LinearLayout) findViewById(R.id.cancelBtnLayout);
        cancelBtn.setOnClickListener(this);
        doneBtn = (LinearLayout) findViewById(R.id.doneBtnLayout);
        doneBtn.setOnClickListener(this);
        cropBtn = (LinearLayout) findViewById(R.id.cropBtnLayout);
        cropBtn.setOnClickListener(this);
        flipBtn = (LinearLayout) findViewById(R.id.flipBtnLayout);
        flipBtn.setOnClickListener(this);
        rotateBtn = (LinearLayout) findViewById(R.id.rotateBtnLayout);
        rotateBtn.setOnClickListener(this);
        thumLayout = (RelativeLayout) findViewById(R.id.linear);

        bottomArrow = (ImageView) findViewById(R.id.btm_arrow);
        bottomLinear = (LinearLayout) findViewById(R.id.bottomlinear);
        bottomLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // stripHidden is true while the thumbnail strip is hidden. Every other place that hides
                // the strip also sets it to true, so this click always toggles the strip to the
                // opposite state.
                if (stripHidden) {
                    bottomArrow.setImageResource(R.drawable.down_arrow);
                    Anim = AnimationUtils.loadAnimation(Effects_Activity.this, R.anim.magic_slid_up);
                    thumLayout.startAnimation(Anim);
                    thumLayout.setVisibility(View.VISIBLE);
                    stripHidden = false;

                } else {
                    bottomArrow.setImageResource(R.drawable.up_arrow);
                    Anim = AnimationUtils.loadAnimation(Effects_Activity.this, R.anim.magic_slid_down);
                    thumLayout.startAnimation(Anim);
                    thumLayout.setVisibility(View.GONE);
                    stripHidden = true;
                }
            }
        });

        // Checked means square output, unchecked portrait; the render tasks set this state
        // themselves after each render.
        sizeSelector = (ToggleButton) findViewById(R.id.sizeSelector);
        toggleChange = new ToggleChange();
        sizeSelector.setOnCheckedChangeListener(toggleChange);

        imgLayout = (RelativeLayout) findViewById(R.id.imgLayout);
        imgLayout.setOnClickListener(this);

        mainLayout = (FrameLayout) findViewById(R.id.frame);

        mImage = (TouchImageView) findViewById(R.id.imageScroll);
        originalImage = (TouchImageView) findViewById(R.id.imageOriginal);
        topLinearLyt = (RelativeLayout) findViewById(R.id.toplinear);
        cropLinearLyt = (RelativeLayout) findViewById(R.id.croptoplinear);
        parentLyt = (LinearLayout) findViewById(R.id.parentLyt);

    }

    /**
     * Note the argument order: height first, width second, while RelativeLayout.LayoutParams takes
     * width first. The new params carry no layout rules or margins, so any the frame had from XML
     * are replaced.
     */
    public void adjustFrameSize(int height, int width) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        mainLayout.setLayoutParams(lp);
    }

    /**
     * The clicked view's tag must hold the package path; a view with no tag makes toString throw a
     * NullPointerException.
     */
    class effectListener implements View.OnClickListener {

        public void onClick(View v) {
            new applyEffect(v.getTag().toString()).execute();
        }
    }

    /**
     * Same portrait render as effectListener, for a path given directly.
     */
    public void processEffect(String path) {
        new applyEffect(path).execute();
    }

    /**
     * Portrait render of one package. onPreExecute hides the toggle and shows the loading dialog
     * on the UI thread, doInBackground composites into outputBitmap, and onPostExecute sizes the
     * frame, shows the result and resets the toggle.
     */
    class applyEffect extends AsyncTask<Void, Void, Bitmap> {
        private String path;
        /**
         * Kept as a field so onPostExecute can read the package's isSquare flag after the
         * background step has parsed it.
         */
        JSONObject jsonObject;

        applyEffect(String path) {
            this.path = path;
            selectedPath = path;
        }

        @Override
        protected void onPreExecute() {
            // A hidden toggle cannot be tapped, so no square render can be started from it while
            // this one runs.
            sizeSelector.setVisibility(View.INVISIBLE);
            CDialog.showLoading(Effects_Activity.this);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The user's picture is drawn at the origin; left and top are then reused for each
            // layer's offset.
            int left = 0, top = 0;

            try {
                // config.json must be an entry at the zip's top level with exactly that name;
                // getFileFromZip returns the stream positioned at its data.
                InputStream configIS = getFileFromZip(path, "config.json");
                jsonObject = new JSONObject(Utils.convertStreamToString(configIS));
                // Square or Rectangle
                Bitmap original = bitsPortrait;
                // USER IMAGE
                JSONArray filter = jsonObject.getJSONObject("user_image").getJSONArray("filter");
                // LAYERS
                JSONArray layersArray = jsonObject.getJSONArray("layers");
                // The static field is assigned before anything is drawn, so if a later step
                // throws, onPostExecute shows the partly drawn canvas. If reading the config
                // throws first, the previous render stays in place.
                outputBitmap = Bitmap.createBitmap(getResources().getInteger(R.integer.image_width), getResources().getInteger(R.integer.image_height), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(outputBitmap);

                // DRAW FILTERED ORIGINAL IMAGE
                mCanvas.drawBitmap(applyFilters(Effects_Activity.this, original, filter), left, top, null);

                // Layers are drawn in array order, so later entries cover earlier ones. Portrait
                // layer files are stored under the layer path with a "p" prefix, for example path
                // "1.png" is read from entry "p1.png".
                for (int i = 0; i < layersArray.length(); i++) {
                    JSONObject jsonObj = layersArray.getJSONObject(i);
                    InputStream objIS = getFileFromZip(path, "p" + jsonObj.getString("path"));
                    Bitmap objBitmap = BitmapFactory.decodeStream(objIS);
                    // Closing the stream returned by getFileFromZip closes the whole zip, which is
                    // reopened for the next entry.
                    objIS.close();

                    left = jsonObj.getInt("left");
                    top = jsonObj.getInt("top");

                    filter = jsonObj.getJSONArray("filter");

                    // A mask layer is not drawn itself. Its image cuts out the part of the source
                    // picture lying under it, and that cut is filtered and drawn back at the same
                    // offset, so it lines up with the picture below and only the masked area
                    // changes. Any other type is filtered and drawn as an overlay.
                    if (jsonObj.getString("type").equals("mask")) {
                        objBitmap = getMaskedBitmap(original, objBitmap, left, top);
                        objBitmap = applyFilters(Effects_Activity.this, objBitmap, filter);
                        mCanvas.drawBitmap(objBitmap, left, top, null);

                    } else {
                        objBitmap = applyFilters(Effects_Activity.this, objBitmap, filter);
                        mCanvas.drawBitmap(objBitmap, left, top, null);
                    }

                }

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }

            // The result travels through the static outputBitmap, not through the task result.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Type 1 sizes the frame to the portrait image dimensions before the new bitmap is
            // shown.
            adjustResultSize(1);
            imglow.setImageBitmap(outputBitmap);

            try {
                // Every package starts unchecked (portrait). The size toggle appears only for
                // packages that set isSquare. Otherwise it stays hidden from onPreExecute.
                // disable toggle listener
                sizeSelector.setOnCheckedChangeListener(null);
                sizeSelector.setChecked(false);
                // enable toggle listener
                sizeSelector.setOnCheckedChangeListener(toggleChange);
                if (jsonObject.has("isSquare") && jsonObject.getBoolean("isSquare")) {
                    sizeSelector.setVisibility(View.VISIBLE);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            CDialog.hideLoading();
        }

    }

    /**
     * Square twin of applyEffect. It draws bitsSquare on a square canvas, reads layer files with
     * an "s" prefix, keeps each left offset but scales each top offset through convertTopToSquare,
     * and unlike applyEffect always leaves the toggle checked and visible.
     */
    class applySquareEffect extends AsyncTask<Void, Void, Bitmap> {
        private String path;

        applySquareEffect(String path) {
            this.path = path;
            selectedPath = path;
        }

        @Override
        protected void onPreExecute() {
            CDialog.showLoading(Effects_Activity.this);
            sizeSelector.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            int left = 0, top = 0;

            try {
                InputStream configIS = getFileFromZip(path, "config.json");
                JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(configIS));
                // Square or Rectangle
                Bitmap original = bitsSquare;
                // USER IMAGE
                JSONArray filter = jsonObject.getJSONObject("user_image").getJSONArray("filter");
                // LAYERS
                JSONArray layersArray = jsonObject.getJSONArray("layers");
                outputBitmap = Bitmap.createBitmap(getResources().getInteger(R.integer.square_image_size), getResources().getInteger(R.integer.square_image_size), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(outputBitmap);

                // DRAW FILTERED ORIGINAL IMAGE
                mCanvas.drawBitmap(applyFilters(Effects_Activity.this, original, filter), left, convertTopToSquare(top), null);

                for (int i = 0; i < layersArray.length(); i++) {
                    JSONObject jsonObj = layersArray.getJSONObject(i);
                    InputStream objIS = getFileFromZip(path, "s" + jsonObj.getString("path"));
                    Bitmap objBitmap = BitmapFactory.decodeStream(objIS);
                    objIS.close();

                    left = jsonObj.getInt("left");
                    top = jsonObj.getInt("top");

                    filter = jsonObj.getJSONArray("filter");

                    if (jsonObj.getString("type").equals("mask")) {
                        // The mask cut and the draw use the same converted offset, so the filtered
                        // cut lands exactly over the pixels it was taken from.
                        objBitmap = getMaskedBitmap(original, objBitmap, left, convertTopToSquare(top));
                        objBitmap = applyFilters(Effects_Activity.this, objBitmap, filter);
                        mCanvas.drawBitmap(objBitmap, left, convertTopToSquare(top), null);
                    } else {
                        objBitmap = applyFilters(Effects_Activity.this, objBitmap, filter);
                        mCanvas.drawBitmap(objBitmap, left, convertTopToSquare(top), null);
                    }

                }

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Type 2 sizes the frame to the square image.
            adjustResultSize(2);
            imglow.setImageBitmap(outputBitmap);
            // disable toggle listener
            sizeSelector.setOnCheckedChangeListener(null);
            // Checking it with the listener detached records square mode without starting another
            // render.
            sizeSelector.setChecked(true);
            // enable toggle listener
            sizeSelector.setOnCheckedChangeListener(toggleChange);
            sizeSelector.setVisibility(View.VISIBLE);
            CDialog.hideLoading();
        }

    }


    /**
     * Walks the entries from the start and returns the ZipInputStream itself once an entry's name
     * matches exactly. Reads from it then yield only that entry's bytes, and closing it closes the
     * file. Returns null when the file cannot be opened or read, or when no entry matches.
     */
    public InputStream getFileFromZip(String zipFileString, String fileName) {
        try {
            FileInputStream fis = new FileInputStream(zipFileString);
            ZipInputStream stream = new ZipInputStream(fis);

            ZipEntry ze;
            while ((ze = stream.getNextEntry()) != null) {
                if (ze.getName().equals(fileName)) {
                    return stream;
                }

            }
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a bitmap the size of the mask, holding the part of original at (left, top). DST_IN keeps
     * those pixels only where the mask is opaque and scales their alpha by the mask's alpha. Any
     * part of original outside the mask bounds is dropped.
     */
    public Bitmap getMaskedBitmap(Bitmap original, Bitmap mask, int left, int top) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Drawing the picture at (-left, -top) brings its point (left, top) to the result's
        // origin. For example, with left 40 and top 100 the picture pixel at (40, 100) lands at
        // (0, 0). The mask is drawn second so that DST_IN filters these pixels.
        mCanvas.drawBitmap(original, -left, -top, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);

        return result;
    }

    // Scales a top offset from the portrait layout to the square layout
    public int convertTopToSquare(int top) {
        if (top == 0) {
            return 0;
        }

        // Multiplies before dividing so integer math keeps precision. For example, with a square
        // size of 600 and an image height of 800, a top of 200 gives 600 * 200 / 800 = 150; any
        // fraction is dropped.
        return getResources().getInteger(R.integer.square_image_size) * top / getResources().getInteger(R.integer.image_height);
    }

    /**
     * Applies the filter ids in filters to bitmap and returns a new bitmap. Ids 1-5 and 7-26 are
     * collected into one GPU filter group, in array order, and applied once at the end. Id 6 blurs
     * the current image on the spot, so it always takes effect before every grouped filter,
     * whatever its position in the array. Unknown ids are ignored.
     */
    public Bitmap applyFilters(Context context, Bitmap bitmap, JSONArray filters) throws JSONException {
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setImage(bitmap);
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        for (int i = 0; i < filters.length(); i++) {

            // An entry without an integer id throws JSONException, which the render tasks catch,
            // ending that render.
            switch (filters.getJSONObject(i).getInt("id")) {

                case 1:
                    group.addFilter(new GPUImageGrayscaleFilter());
                    break;
                case 2:
                    group.addFilter(new GPUImageSketchFilter());
                    break;
                case 3:
                    group.addFilter(new GPUImageColorInvertFilter());
                    break;
                case 4:
                    // Full intensity toward the RGBA color (0.6, 0.45, 0.3, 1.0).
                    group.addFilter(new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f}));
                    break;
                case 5:
                    group.addFilter(new GPUImageSepiaFilter());
                    break;
                case 6:
                    // blur_value is optional; without it the default_blur resource is used. The
                    // current image is read back, blurred by BlurView.doBlur and set as the new
                    // source, so two id-6 entries blur twice.
                    if (filters.getJSONObject(i).has("blur_value")) {
                        mGPUImage.setImage(BlurView.doBlur(mGPUImage.getBitmapWithFilterApplied(), filters.getJSONObject(i).getInt("blur_value"), true));
                    } else {
                        mGPUImage.setImage(BlurView.doBlur(mGPUImage.getBitmapWithFilterApplied(), getResources().getInteger(R.integer.default_blur), true));
                    }
                    break;
                case 7:
                    group.addFilter(new GPUImageContrastFilter(2.0f));
                    break;
                case 8:
                    GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter();
                    sharpness.setSharpness(2.0f);
                    group.addFilter(sharpness);
                    break;
                case 9:
                    group.addFilter(new GPUImageSobelEdgeDetection());
                    break;
                case 10:
                    group.addFilter(new GPUImageEmbossFilter());
                    break;
                case 11:
                    group.addFilter(new GPUImagePosterizeFilter());
                    break;
                case 12:
                    group.addFilter(new GPUImageGammaFilter(2.0f));
                    break;
                case 13:
                    group.addFilter(new GPUImageHueFilter(90.0f));
                    break;
                case 14:
                    PointF centerPoint = new PointF();
                    centerPoint.x = 0.5f;
                    centerPoint.y = 0.5f;

                    // The vignette is centered at the middle of the image (normalized 0.5, 0.5),
                    // fades toward black, starts at 0.3 and ends at 0.75.
                    group.addFilter(new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f));

                    break;
                case 15:
                    GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                    // The curve file is reopened from the raw resource on each call that uses id
                    // 15.
                    toneCurveFilter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tone_cuver_sample));
                    group.addFilter(toneCurveFilter);
                    break;
                case 16:
                    GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
                    // The lookup image is decoded from resources on each call that uses id 16.
                    amatorka.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                    group.addFilter(amatorka);
                    break;
                case 17:
                    group.addFilter(new GPUImageGaussianBlurFilter());
                    break;
                case 18:
                    group.addFilter(new GPUImageBoxBlurFilter());
                    break;
                case 19:
                    group.addFilter(new GPUImageCGAColorspaceFilter());
                    break;
                case 20:
                    group.addFilter(new GPUImageDilationFilter());
                    break;
                case 21:
                    group.addFilter(new GPUImageToonFilter());
                    break;
                case 22:
                    group.addFilter(new GPUImageSmoothToonFilter());
                    break;
                case 23:
                    group.addFilter(new GPUImageHazeFilter());
                    break;
                case 24:
                    group.addFilter(new GPUImageFalseColorFilter());
                    break;
                case 25:
                    GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
                    // Sets the input min, mid and max levels to 0, 3 and 1 for all three channels.
                    levelsFilter.setMin(0.0f, 3.0f, 1.0f);
                    group.addFilter(levelsFilter);
                    break;
                case 26:
                    group.addFilter(new GPUImageHalftoneFilter());
                    break;
            }

        }
        // With no grouped ids the filter is left unset, so the returned bitmap is the source after
        // any id-6 blurs, otherwise unfiltered.
        if (group.getFilters().size() > 0) {
            mGPUImage.setFilter(group);
        }
        return mGPUImage.getBitmapWithFilterApplied();

    }

    /**
     * While the normal top bar is visible, back leaves the screen, showing the interstitial first
     * if it has loaded. In crop mode, where that bar is gone, back only closes crop mode.
     */
    @Override
    public void onBackPressed() {

        if (topLinearLyt.getVisibility() == View.VISIBLE) {

            if (iad.isLoaded()) {
                iad.show();
            } else {
                finish();
            }

            // The listener is attached after show; its onAdClosed finishes the activity once the
            // ad is dismissed.
            iad.setAdListener(new AdListener() {
                public void onAdOpened() {
                    super.onAdOpened();
                }

                public void onAdClosed() {

                    finish();
                }
            });
        } else {
            toggleCropView(false);
        }
    }

    /**
     * Writes the current render as PNG to a folder named after the app on external storage. The
     * name is Image-N.png with N in 0..9999. If that name already exists, the old file is deleted
     * first, so a repeated N replaces an earlier save. A save that fails says so in a toast.
     */
    private void save() {
        // The folder is named by the app_name string. The result of mkdirs is not checked here; if
        // the folder is missing, the output stream fails and the catch shows the failure toast.
        File myDir = new File(Environment.getExternalStorageDirectory()
                .toString() + "/" + getResources().getString(R.string.app_name));

        myDir.mkdirs();

        int n = new Random().nextInt(10000);
        String fname = "Image-" + n + ".png";
        file = new File(myDir, fname);
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false return from compress is turned into an exception so it reaches the same
            // failure toast as an IO error.
            if (!outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG not written");
            }
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.image_save_message),
                    Toast.LENGTH_LONG).show();
            // try-with-resources closes the stream after this block, on the failure path as well.
            out.flush();
            // Registering the path with MediaStore lets gallery apps list the new PNG.
            addImageGallery(file);

            // With an ad loaded, the viewer opens only when the ad closes, through the listener
            // below; otherwise it opens now. Either way it gets the saved file's path in the
            // imageID extra.
            if (iad.isLoaded()) {
                iad.show();
            } else {
                Intent i = new Intent(getApplicationContext(),
                        My_ImageView.class);
                i.putExtra("imageID", file.getAbsolutePath());
                startActivity(i);
            }

            iad.setAdListener(new AdListener() {
                public void onAdOpened() {
                    super.onAdOpened();
                }

                public void onAdClosed() {

                    Intent i = new Intent(getApplicationContext(),
                            My_ImageView.class);
                    i.putExtra("imageID", file.getAbsolutePath());
                    startActivity(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.image_save_failed),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a MediaStore row pointing at the file path with a PNG MIME type; save has already
     * written the file itself.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The braces only scope each case; the break after each block stops fall-through.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.backBtnLayout: {
                onBackPressed();
            }
            break;
            case R.id.saveBtnLayout: {
                save();
            }
            break;
            case R.id.cropBtnLayout: {
                toggleCropView(true);
            }
            break;
            case R.id.cancelBtnLayout: {
                toggleCropView(false);
            }
            break;
            case R.id.doneBtnLayout: {
                captureCroppedBits();
            }
            break;

            case R.id.flipBtnLayout: {
                // The overlay and the hidden original are mirrored left to right together, so
                // captureCroppedBits samples the same orientation the user sees. Each drawable
                // must be a BitmapDrawable or the cast throws.
                mImage.setImageBitmap(flip(((BitmapDrawable) mImage.getDrawable()).getBitmap(), 2));
                originalImage.setImageBitmap(flip(((BitmapDrawable) originalImage.getDrawable()).getBitmap(), 2));
            }
            break;

            case R.id.rotateBtnLayout: {
                // Both views turn 90 degrees clockwise together, and width and height swap, for
                // example 600x800 becomes 800x600.
                mImage.setImageBitmap(rotateBitmap(((BitmapDrawable) mImage.getDrawable()).getBitmap(), 90));
                originalImage.setImageBitmap(rotateBitmap(((BitmapDrawable) originalImage.getDrawable()).getBitmap(), 90));
            }
            break;
            case R.id.imgLayout: {
                // Tapping the image area only hides the strip; it never reopens it.
                if (thumLayout.getVisibility() == View.VISIBLE) {

                    bottomArrow.setImageResource(R.drawable.up_arrow);
                    Anim = AnimationUtils.loadAnimation(Effects_Activity.this,
                            R.anim.magic_slid_down);
                    thumLayout.startAnimation(Anim);
                    thumLayout.setVisibility(View.GONE);
                    stripHidden = true;
                }
            }
            break;
            case R.id.imglow: {
                // Same as the image area: a tap on the result hides a visible strip.
                if (thumLayout.getVisibility() == View.VISIBLE) {

                    bottomArrow.setImageResource(R.drawable.up_arrow);
                    Anim = AnimationUtils.loadAnimation(Effects_Activity.this,
                            R.anim.magic_slid_down);
                    thumLayout.startAnimation(Anim);
                    thumLayout.setVisibility(View.GONE);
                    stripHidden = true;
                }
            }
            break;
        }
    }

    /**
     * true enters crop mode: it swaps the top bar for the crop bar, fades in the translucent
     * overlay above the result, and hides the strip and the bottom bar. false reverses this and
     * brings the result view back to the front.
     */
    public void toggleCropView(boolean toggle) {
        if (toggle) {

            topLinearLyt.setVisibility(View.GONE);
            cropLinearLyt.setVisibility(View.VISIBLE);
            Anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mImage.startAnimation(Anim);
            mImage.setVisibility(View.VISIBLE);
            if (thumLayout.getVisibility() == View.VISIBLE) {
                bottomArrow.setImageResource(R.drawable.up_arrow);
                Anim = AnimationUtils.loadAnimation(this,
                        R.anim.magic_slid_down);
                thumLayout.startAnimation(Anim);
                thumLayout.setVisibility(View.GONE);
                stripHidden = true;
            }
            // bringToFront draws the overlay above the result view.
            mImage.bringToFront();
            bottomLinear.setVisibility(View.INVISIBLE);

        } else {
            topLinearLyt.setVisibility(View.VISIBLE);
            cropLinearLyt.setVisibility(View.GONE);

            Anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            mImage.startAnimation(Anim);
            mImage.setVisibility(View.GONE);
            imglow.bringToFront();
            bottomLinear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new bitmap of the same size with src drawn at the given alpha (0 to 255); the
     * clear fill leaves the background fully transparent.
     */
    public Bitmap makeTransparent(Bitmap src, int value) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap transBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(value);
        canvas.drawBitmap(src, 0, 0, paint);
        return transBitmap;
    }

    /**
     * Returns a new bitmap; filter true smooths the rotated pixels, and the output grows to hold
     * the rotated bounds.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Mirrors left to right with a -1 horizontal scale; createBitmap shifts the mirrored result
     * back into positive coordinates, so the size is unchanged.
     */
    public Bitmap flip(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Gives the opaque original the overlay's zoom and position, captures what that view shows
     * from its drawing cache, scales the capture to the current mode's size and re-renders
     * selectedPath. The capture is taken before the cache is disabled at the end.
     */
    public void captureCroppedBits() {

        originalImage.setZoom(mImage);
        originalImage.setDrawingCacheEnabled(true);
        originalImage.buildDrawingCache();

        if (sizeSelector.isChecked()) {
            bitsSquare = Bitmap.createBitmap(originalImage.getDrawingCache());
            bitsSquare = AdjustBitmap.scaleCenterCrop(bitsSquare, getResources().getInteger(R.integer.square_image_size), getResources().getInteger(R.integer.square_image_size));
            new applySquareEffect(selectedPath).execute();

        } else {
            bitsPortrait = Bitmap.createBitmap(originalImage.getDrawingCache());
            bitsPortrait = AdjustBitmap.scaleCenterCrop(bitsPortrait, getResources().getInteger(R.integer.image_height), getResources().getInteger(R.integer.image_width));

            new applyEffect(selectedPath).execute();
        }


        // Crop mode closes right away while the render continues behind the loading dialog.
        toggleCropView(false);
        originalImage.setDrawingCacheEnabled(false);
    }

    /**
     * Checked starts a square render and unchecked a portrait one, each for selectedPath. The
     * render tasks detach this listener while they set the state, so only user taps reach it.
     */
    class ToggleChange implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                new applySquareEffect(selectedPath).execute();
            } else {
                new applyEffect(selectedPath).execute();
            }
        }
    }

    /**
     * Display size in pixels from the system resources, independent of this activity's
     * configuration.
     */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * scalePercent is an integer percentage. For example, 170 applied to a width of 600 gives 1020.
     */
    public void setNewMaster() {
        newHeight = (scalePercent * frameHeight) / 100;
        newWidth = (scalePercent * frameWidth) / 100;
    }

    /**
     * type 1 sizes the result frame for portrait, type 2 for square; any other value keeps the
     * previous frame size. The frame is scaled to the screen height less 150 dp, then shrunk to
     * fit the width less 20 dp. For example, on a 1080x1920 screen at density 3 with a 800x600
     * (height x width) frame: maxH=1470 and maxW=1020, so scalePercent=183, which gives 1464x1098. The
     * width is over maxW, so scalePercent becomes 170, giving 1360x1020.
     */
    public void adjustResultSize(int type) {
        switch (type) {
            case 1:
                frameHeight = getResources().getInteger(R.integer.image_height);
                frameWidth = getResources().getInteger(R.integer.image_width);

                break;

            case 2:
                frameHeight = getResources().getInteger(R.integer.square_image_size);
                frameWidth = getResources().getInteger(R.integer.square_image_size);

                break;
        }

        // 150 dp is reserved below the frame and 20 dp at the sides, converted to pixels with
        // screenDensity.
        int bottomSpace = 150, sideMargin = 20;
        int maxH = (int) (getScreenHeight() - (bottomSpace * screenDensity)), maxW = (int) (getScreenWidth() - (sideMargin * screenDensity));

        scalePercent = (maxH * 100) / (frameHeight);

        setNewMaster();

        if (newHeight > maxH) {
            scalePercent = (maxH * 100) / (frameHeight);
            setNewMaster();
        } else if (newWidth > maxW) {
            scalePercent = (maxW * 100) / (frameWidth);
            setNewMaster();
        }

        // Passes height before width, matching adjustFrameSize.
        adjustFrameSize(newHeight, newWidth);
    }

    /**
     * Only calls the superclass; the ads and the first render are started in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

}
