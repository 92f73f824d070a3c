/*
 * Lets the user fill a downloaded collage frame with their own pictures, filter and rearrange
 * them, and save the result as a JPEG. onCreate builds the category tabs and the frame strip from
 * JSON strings held in AppControl. setMaskImages then creates the slot views, and setFrameLayout
 * positions and fills them from the current frame's entries. The index selected_tag ties the
 * screen together: it indexes AppControl.HORIZONTAL_LIST for picture paths, selected_filter for
 * the chosen filter and maskList for the view, and the value MASK_COUNT means the blurred
 * picture-in-picture background. Touches, gestures, drags, the gallery result and the background
 * tasks all read or rewrite this shared state.
 */
package mivevo.instapicaso;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.Utils.Blurclass.StackBlurManager;
import mivevo.instapicaso.Utils.CDialog;
import mivevo.instapicaso.Utils.RealPathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Editing extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Offset between the finger's raw screen position and the dragged object's left and top
     * margins, captured on ACTION_DOWN so the grabbed point stays under the finger while it moves.
     * All six object views share one pair, which works because only one of them is dragged at a
     * time.
     */
    private int _xDelta;
    private int _yDelta;
    //---------------------------------Implementation of the Frameworks----------------------------------------
    //    Animation Variables------------
    Animation slide_down, slid_up, button_slid_up, button_slid_down;
    //    singleton instance of ImageLoader
    ImageLoader imageLoader;
    AdView adView;
    //    privates class implementation
    GestureDetectorCompat simpleGestureHandler;
    //----------------------------------Views---------------------------------------------------------------
    Button randomMoveButton;
    /**
     * objectView holds the six freely draggable object images, bottomThumbnailFrameLayout is the
     * frame strip panel that slides in and out, and horizontalLayout is the filter bar that is
     * placed near the tapped slot.
     */
    RelativeLayout objectView, bottomThumbnailFrameLayout, horizontalLayout, toolbar;
    RelativeLayout mainBackground;
    /**
     * Laid over a mask while another mask is dragged across it, and hidden again on exit or drop.
     */
    RelativeLayout selectedBorder;
    /**
     * For each slot it receives a back object, the mask and a front object, in that order, so each
     * front object draws above its own mask and back object.
     */
    RelativeLayout blurLayout;

    LinearLayoutManager horizontalLayoutManager, recyclerLayoutManager;
    RecyclerView recyclerViewEffect, recyclerViewFrame;
    FiltererAdapter filterAdapter;
    ThumbnailAdapter recyclerViewThumbnailAdapter;
    //--------------------------------------TabLayout---------------------------------------
    TabLayout tabLayout;
    /**
     * The density factor is truncated to an int, so 1.5 becomes 1 and 2.75 becomes 2;
     * AppControl.myCalculation receives this whole number.
     */
    int screenDensity;
    /**
     * Declared height of the frame strip, read once in onCreate; ThumbnailAdapter scales every
     * cell from it.
     */
    int recyclerViewHeight;
    /**
     * Index of the slot being edited: 0 to MASK_COUNT - 1 for a mask, MASK_COUNT for the
     * picture-in-picture background. Mask and background touches set it; the gallery result, the
     * filter strip, the filtering task and the drag listener read it.
     */
    int selected_tag;
    /**
     * Move mode from the frame header's "rm" key: 1 mirrors vertically, 2 horizontally, 3
     * alternates between them. The reset value 0 matches no case, so the move button then does
     * nothing.
     */
    int frameMoveNumber;
    /**
     * Press counter read only in mode 3. Trace: the first press sets it to 1 and mirrors
     * vertically, the second reaches 2, resets it to 0 and mirrors horizontally, and the cycle
     * repeats.
     */
    int currentFrameMoveNumber;
    String tabName;
//--------------------GPUImage Library-----------------------------------
    GPUImage mGPUImage;
    /**
     * Frame names shown in the strip, grouped by first letter in the order p, s, b.
     */
    ArrayList<String> offlineImages;
    /**
     * Filter strip position per slot, parallel to AppControl.HORIZONTAL_LIST; 0 means the
     * unfiltered picture.
     */
    ArrayList<Integer> selected_filter;
    /**
     * Mask views by slot index; each view's tag equals its index here.
     */
    ArrayList<EditingMaskImageView> maskList;
    /**
     * Back objects, front objects and the six middle objects; SetDataFrame picks one by a 1-based
     * digit in the entry's "t" value.
     */
    ArrayList<ImageView> object_list, f_obj_list, b_obj_list;
    /**
     * Decoded close icon, set just before the real bitmap whenever a mask or the background
     * receives a new image.
     */
    Bitmap nullBitmap;

    /**
     * Icons for the filter strip. An entry's position is the number passed to applyEffect, so the
     * 14 entries give positions 0 to 13, and 0 means no filter.
     */
    int[] imageFilter = new int[]{
            R.drawable.ic_effect_contrast,
            R.drawable.ic_effect_contrast,
            R.drawable.ic_effect_grayscale,
            R.drawable.ic_effect_sharpen,
            R.drawable.ic_effect_sepia,
            R.drawable.ic_effect_emboss,
            R.drawable.ic_effect_posterize,
            R.drawable.ic_effect_invert,
            R.drawable.ic_effect_hue,
            R.drawable.ic_effect_monochrome,
            R.drawable.ic_effect_lookup_amatorka,
            R.drawable.ic_effect_dilaton,
            R.drawable.ic_effect_sketch,
            R.drawable.ic_effect_toon
    };
    /**
     * True while the background is touched and false after any mask touch; onLongPress checks it
     * so that only a mask can start a drag.
     */
    boolean noLongPress = false;

    /**
     * Every constant has a case in createFilterForType, so its exception fires only for a constant
     * added later without one. applyEffect uses just thirteen of them.
     */
    enum FilterType {
        CONTRAST,
        GAUSSIAN_BLUR,
        OPACITY,
        EXPOSURE,
        SATURATION,
        CROSSHATCH,
        BOX_BLUR,
        CGA_COLORSPACE,
        WHITE_BALANCE,
        HIGHLIGHT_SHADOW,
        DILATION,
        VIGNETTE,
        EMBOSS,
        FILTER_GROUP,
        GRAYSCALE,
        HUE,
        INVERT,
        RGB,
        LAPLACIAN,
        LOOKUP_AMATORKA,
        MONOCHROME,
        POSTERIZE,
        SEPIA,
        SHARPEN,
        SKETCH,
        SOBEL_EDGE_DETECTION,
        THREE_X_THREE_CONVOLUTION,
        TOON,
        KUWAHARA,
        RGB_DILATION,
        SMOOTH_TOON,
        BULGE_DISTORTION,
        GLASS_SPHERE,
        HAZE,
        NON_MAXIMUM_SUPPRESSION,
        SPHERE_REFRACTION,
        SWIRL,
        WEAK_PIXEL_INCLUSION,
        FALSE_COLOR,
        COLOR_BALANCE,
        LEVELS_FILTER_MIN,

        BILATERAL_BLUR
    }

    /**
     * Order matters here: the lists and adapters must exist before setTabView and
     * fetchOfflineImages fill the strip, and setMaskImages must create the slot views before
     * setFrameLayout looks them up by index.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.edditing_view);

        screenDensity = (int) this.getResources().getDisplayMetrics().density;
        imageLoader = ImageLoader.getInstance();                             //---------------------------Setup Variables---------------))))
        nullBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_close);
        blurLayout = (RelativeLayout) findViewById(R.id.blurlayout);
        bottomThumbnailFrameLayout = (RelativeLayout) findViewById(R.id.bottom_thumbnail_layout);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar1);
        horizontalLayout = (RelativeLayout) findViewById(R.id.horizontal_layout);
        mainBackground = (RelativeLayout) findViewById(R.id.mainbackgroundlayout);
        randomMoveButton = (Button) findViewById(R.id.randomMoveButton);

        //--------------------------------Setup for Animations...................................
        slide_down = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scal_down);
        slid_up = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scal_up);
        button_slid_down = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_slid_down);
        button_slid_up = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_slid_up);

        // The move button is a fixed 80 by 80 pixels, anchored right and just above the strip;
        // flipBottomUp and flipButtonDown rebuild the same params with a different anchor.
        RelativeLayout.LayoutParams moveButtonParams = new RelativeLayout.LayoutParams(80, 80);
        moveButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moveButtonParams.addRule(RelativeLayout.ABOVE, R.id.bottom_thumbnail_layout);
        randomMoveButton.setLayoutParams(moveButtonParams);

//--------------------------------------Find out the id-------------------------------------*************************************************************************************************************************************
        selectedBorder = (RelativeLayout) this.findViewById(R.id.selectedborder);
        // The drop-target border stays hidden until a drag enters another mask.
        selectedBorder.setVisibility(View.GONE);

        offlineImages = new ArrayList<>();
        selected_filter = new ArrayList<Integer>();
        maskList = new ArrayList<>();
        b_obj_list = new ArrayList<>();
        f_obj_list = new ArrayList<>();
        object_list = new ArrayList<>();

        // Slot MASK_COUNT holds the background picture. When the list has no entry there, the
        // first picture is copied into it. List.add at that index succeeds only when the size
        // equals MASK_COUNT exactly, so the list must already hold one path per mask and at least
        // one path.
        if (AppControl.HORIZONTAL_LIST.size() <= AppControl.MASK_COUNT) {
            AppControl.HORIZONTAL_LIST.add(AppControl.MASK_COUNT, AppControl.HORIZONTAL_LIST.get(0));
        }
        // One zero filter per path; setFrameLayout rebuilds this list the same way for every
        // frame.
        for (int i = 0; i < AppControl.HORIZONTAL_LIST.size(); i++) {
            selected_filter.add(0);
        }
        // The filter bar, the drag outline and the background view all start hidden; a frame
        // header of type "p" shows the background again.
        HorizontalViewVisibility(false);
        this.findViewById(R.id.red_border).setVisibility(View.INVISIBLE);
        findViewById(R.id.pipbackground).setVisibility(View.GONE);

//----------------------------------Set Event for Animator-------------------------*************************************************************************************************************************************
        this.findViewById(R.id.pipbackground).setOnTouchListener(this);
        this.findViewById(R.id.backButtonViewEdit).setOnClickListener(this);
        this.findViewById(R.id.galleryIVEdit).setOnClickListener(this);
        this.findViewById(R.id.saveImageViewEdit).setOnClickListener(this);
        this.findViewById(R.id.hideShowViewEdit).setOnClickListener(this);
        this.findViewById(R.id.downloadOtherThemeEdit).setOnClickListener(this);
        this.findViewById(R.id.main_images_layout).setOnClickListener(this);
        this.findViewById(R.id.main_images_layout).setOnTouchListener(this);
        this.findViewById(R.id.mainbackgroundlayout).setOnTouchListener(this);

        // ------------------------------------Instanced the GesterDetector...---*************************************************************************************************************************************
        simpleGestureHandler = new GestureDetectorCompat(this.getApplicationContext(), new MySimpleGestureListener());

//     ----------------------------------------RecyclerViewThubnailAdapter----------------------------
        horizontalLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFrame = (RecyclerView) this.findViewById(R.id.recyclerViewFrame);
        recyclerViewFrame.setLayoutManager(horizontalLayoutManager);
        recyclerViewFrame.setHasFixedSize(true);
        recyclerViewFrame.setHorizontalScrollBarEnabled(false);
        recyclerViewThumbnailAdapter = new ThumbnailAdapter();
        recyclerViewFrame.setAdapter(recyclerViewThumbnailAdapter);
        recyclerViewHeight = recyclerViewFrame.getLayoutParams().height;

        // ------------------------------------RecyclerViewEffectAdapter----------------------------
        recyclerViewEffect = (RecyclerView) this.findViewById(R.id.recycle_imagessss);
        recyclerLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewEffect.setLayoutManager(recyclerLayoutManager);
        recyclerViewEffect.setHasFixedSize(true);
        recyclerViewEffect.setHorizontalScrollBarEnabled(false);
        filterAdapter = new FiltererAdapter();
        recyclerViewEffect.setAdapter(filterAdapter);
        try {
            setTabView();
            // A PRIORITY_ITEM of -1 lists every frame; any other value lists only frames whose
            // header "c" equals it, and setTabView then selects the matching tab.
            if (AppControl.PRIORITY_ITEM == -1) {   // Default Tab
                fetchOfflineImages("All");
            } else {    // if Priority is set to be any category
                fetchOfflineImages("");
            }

            // Brings the current frame's thumbnail into view; if a name appeared twice, the last
            // match would decide the position.
            for (int i = 0; i < offlineImages.size(); i++) {
                if (AppControl.FRAME_NAME.equals(offlineImages.get(i))) {
                    recyclerViewFrame.scrollToPosition(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setMaskImages();
        setFrameLayout();

        //        -Event for button for Frames 1,2,3 of image
        randomMoveButton.setOnClickListener(this);
        // The ad view becomes visible only after an ad loads and is removed from the layout if
        // loading fails.
        adView = (AdView) findViewById(R.id.adViewEditView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            public void onAdFailedToLoad(int arg0) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles clicks from the toolbar buttons, the move button and the composed area, keyed by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.randomMoveButton:
                // The filter bar is closed first so it does not float over slots that are about to
                // move.
                if (horizontalLayout.getVisibility() == View.VISIBLE)
                    HorizontalViewVisibility(false);
                // The counter advances in every mode, but only mode 3 reads it.
                currentFrameMoveNumber = currentFrameMoveNumber + 1;
                switch (frameMoveNumber) {
                    case 1:
                        moveUpDown();
                        break;
                    case 2:
                        moveLeftRight();
                        break;
                    case 3:
                        if (currentFrameMoveNumber == 1)
                            moveUpDown();
                        else {
                            currentFrameMoveNumber = 0;
                            moveLeftRight();
                        }
                        break;
                }
                break;
            case R.id.hideShowViewEdit:
                // Toggles the strip: a visible strip slides down, otherwise it slides up. The
                // filter bar closes in both cases.
                if (isVisibleBottomThumbnailFrameLayout())
                    flipButtonDown();
                else
                    flipBottomUp();
                if (horizontalLayout.getVisibility() == View.VISIBLE)
                    HorizontalViewVisibility(false);
                break;
            case R.id.downloadOtherThemeEdit:
                // Passes the current tab name and closes this screen. tabName stays null until a
                // tab has been selected, either by the user or by the delayed priority selection
                // in setTabView.
                Intent i = new Intent(getApplicationContext(), DownloadAfterEdit.class);
                i.putExtra("tabName", tabName);
                startActivity(i);
                finish();
                break;
            case R.id.galleryIVEdit:
                // Request code 1 is the one onActivityResult handles; the picked picture replaces
                // the slot in selected_tag.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                break;
            case R.id.main_images_layout:
                HorizontalViewVisibility(false);
                setBottomThumbnailFrameLayout(false);
                break;
            case R.id.saveImageViewEdit:
                // Both panels are hidden first so that only the composed area is captured. Its
                // drawing cache is the bitmap that gets saved, and caching is switched off again
                // before the result is checked, so this also happens on a failed save.
                setBottomThumbnailFrameLayout(false);
                HorizontalViewVisibility(false);
                this.findViewById(R.id.main_images_layout).invalidate();
                this.findViewById(R.id.main_images_layout).setDrawingCacheEnabled(true);
                Bitmap bm = this.findViewById(R.id.main_images_layout).getDrawingCache();
                String path = createDirectoryAndSaveFile(bm);
                this.findViewById(R.id.main_images_layout).setDrawingCacheEnabled(false);
                if (path == null) {
                    Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.image_save_failed), Toast.LENGTH_LONG).show();
                    break;
                }
                Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.image_save_message), Toast.LENGTH_LONG).show();
                // On success the saved file's absolute path goes to SaveAndShareImage under the
                // key "savedImagePath".
                Intent saveAndShareImage = new Intent(this.getApplicationContext(), SaveAndShareImage.class);
                saveAndShareImage.putExtra("savedImagePath", path);
                startActivity(saveAndShareImage);
                break;
            case R.id.backButtonViewEdit:
                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and the filter bar closes for any result of it.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                HorizontalViewVisibility(false);
                // A cancelled pick leaves the slot untouched. A new picture resets that slot's
                // filter to 0.
                if (resultCode == RESULT_OK) {
                    selected_filter.set(selected_tag, 0);
                    // The picked URI is turned into a file path and stored for the slot, so
                    // ImageFilteringThread, SetDataFrame and drag swaps can reload the picture
                    // later.
                    AppControl.HORIZONTAL_LIST.set(selected_tag, RealPathUtil.getPath(this, data.getData()));
                    Bitmap pipBitmap = imageLoader.loadImageSync(AppControl.HORIZONTAL_LIST.get(selected_tag), AppControl.ALBUM_OPTIONS);
                    // The background slot is blurred at radius 30 right here on the UI thread,
                    // while a frame load blurs it at radius 50 in applyBlurStyle. A mask slot
                    // shows the picture without blur.
                    if (selected_tag == AppControl.MASK_COUNT) {
                        StackBlurManager blurManager = new StackBlurManager(pipBitmap);
                        blurManager.process(30);
                        ((EditingMaskImageView) findViewById(R.id.pipbackground)).setImageBitmap(blurManager.returnBlurredImage());
                    } else
                        maskList.get(selected_tag).setImageBitmap(pipBitmap);
                    break;
                }

        }
    }

    //   ---------Set the PIP image to Blur
    class applyBlurStyle extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Picture to blur for the background slot. The task blurs it off the UI thread at radius
         * 50 while a loading dialog shows, and it is started when a frame of type "p" is loaded.
         */
        Bitmap pipbitmap;

        applyBlurStyle(Bitmap pipbitmap) {
            this.pipbitmap = pipbitmap;
        }

        @Override
        protected void onPreExecute() {
//            ---------------Show the progress bar---------
            CDialog.showLoading(Editing.this);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Any failure in the blur returns null, so the background view is then cleared instead
            // of keeping its old picture.
            Bitmap bitmap = null;
            try {
                StackBlurManager blurManager = new StackBlurManager(pipbitmap);
                blurManager.process(50);
                bitmap = blurManager.returnBlurredImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
//            ---------------set the blurred image and stop the Progress bar---------------------
            ((EditingMaskImageView) Editing.this.findViewById(R.id.pipbackground)).setImageBitmap(bitmap);
            // The blurred image is set on the UI thread before the dialog is dismissed.
            CDialog.hideLoading();
        }
    }

    //    ---------------------------------------Build the GPUImage filter for the given type
    GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        // Each call builds a new filter with fixed settings; the context is used only to decode
        // the lookup table for LOOKUP_AMATORKA.
        GPUImageFilter filter = null;
        switch (type) {
            case CONTRAST:
                filter = new GPUImageContrastFilter(2.0f);
                break;
            case GAUSSIAN_BLUR:
                filter = new GPUImageGaussianBlurFilter();
                break;
            case INVERT:
                filter = new GPUImageColorInvertFilter();
                break;
            case HUE:
                // Rotates the hue by 90 degrees.
                filter = new GPUImageHueFilter(90.0f);
                break;
            case GRAYSCALE:
                filter = new GPUImageGrayscaleFilter();
                break;
            case SEPIA:
                filter = new GPUImageSepiaFilter();
                break;
            case SHARPEN:
                GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter();
                sharpness.setSharpness(2.0f);
                filter = sharpness;
                break;
            case SOBEL_EDGE_DETECTION:
                filter = new GPUImageSobelEdgeDetection();
                break;
            case VIGNETTE:
                // The centre is in normalised coordinates, so 0.5, 0.5 is the middle of the image.
                // The vignette colour is black, and the darkening runs from 0.3 to 0.75 outward
                // from that centre.
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                filter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
                break;
            case THREE_X_THREE_CONVOLUTION:
                GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
                // This is the horizontal Sobel kernel: it subtracts the left column from the right
                // one and weights the middle row twice, so it responds to brightness changes from
                // left to right.
                convolution.setConvolutionKernel(new float[]{
                        -1.0f, 0.0f, 1.0f,
                        -2.0f, 0.0f, 2.0f,
                        -1.0f, 0.0f, 1.0f
                });
                filter = convolution;
                break;
            case EMBOSS:
                filter = new GPUImageEmbossFilter();
                break;


            case POSTERIZE:
                filter = new GPUImagePosterizeFilter();
                break;
            case FILTER_GROUP:
                // A group applies its filters in list order: contrast, then directional Sobel
                // edges, then grayscale.
                List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                filter = new GPUImageFilterGroup(filters);
                break;

            case SATURATION:
                filter = new GPUImageSaturationFilter(1.0f);
                break;
            case EXPOSURE:
                filter = new GPUImageExposureFilter(0.0f);
                break;
            case HIGHLIGHT_SHADOW:
                filter = new GPUImageHighlightShadowFilter(0.0f, 1.0f);
                break;
            case MONOCHROME:
                // Full intensity, tinted with the RGBA colour 0.6, 0.45, 0.3, 1.0.
                filter = new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
                break;
            case OPACITY:
                filter = new GPUImageOpacityFilter(5.0f);
                break;
            case RGB:
                filter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
                break;
            case WHITE_BALANCE:
                filter = new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
                break;
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
                // The lookup table bitmap is decoded from the drawable on every call; the filter
                // strip shows the same resource as its icon.
                amatorka.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_effect_lookup_amatorka));
                filter = amatorka;
                break;
            case BILATERAL_BLUR:
                filter = new GPUImageBilateralFilter();
                break;
            case CROSSHATCH:
                filter = new GPUImageCrosshatchFilter();
                break;
            case BOX_BLUR:
                filter = new GPUImageBoxBlurFilter();
                break;
            case CGA_COLORSPACE:
                filter = new GPUImageCGAColorspaceFilter();
                break;

            case DILATION:
                // Dilation with a radius of 0.
                filter = new GPUImageDilationFilter(0);
                break;

            case KUWAHARA:
                filter = new GPUImageKuwaharaFilter();
                break;

            case RGB_DILATION:
                filter = new GPUImageRGBDilationFilter();
                break;

            case SKETCH:
                filter = new GPUImageSketchFilter();
                break;

            case TOON:
                filter = new GPUImageToonFilter();
                break;

            case SMOOTH_TOON:
                filter = new GPUImageSmoothToonFilter();
                break;

            case BULGE_DISTORTION:
                filter = new GPUImageBulgeDistortionFilter();
                break;

            case GLASS_SPHERE:
                filter = new GPUImageGlassSphereFilter();
                break;

            case HAZE:
                filter = new GPUImageHazeFilter();
                break;

            case LAPLACIAN:
                filter = new GPUImageLaplacianFilter();
                break;

            case NON_MAXIMUM_SUPPRESSION:
                filter = new GPUImageNonMaximumSuppressionFilter();
                break;

            case SPHERE_REFRACTION:
                filter = new GPUImageSphereRefractionFilter();
                break;

            case SWIRL:
                filter = new GPUImageSwirlFilter();
                break;

            case WEAK_PIXEL_INCLUSION:
                filter = new GPUImageWeakPixelInclusionFilter();
                break;

            case FALSE_COLOR:
                filter = new GPUImageFalseColorFilter();
                break;

            case COLOR_BALANCE:
                filter = new GPUImageColorBalanceFilter();
                break;

            case LEVELS_FILTER_MIN:
                GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
                levelsFilter.setMin(0.0f, 3.0f, 1.0f);
                filter = levelsFilter;
                break;

            default:
                // Reached only for a constant that has no case above.
                throw new IllegalStateException("No filter of that type!");
        }
        return filter;
    }

    //* --------------------Apply Effect on the Artist image------------------------*
    void applyEffect(Integer pos) {
        // Maps a filter strip position to a filter on the shared mGPUImage. Positions 1 to 13 each
        // pick a type. Position 0 and any other value leave the previous filter in place, which is
        // why ImageFilteringThread skips filtering for 0. This is called from the background task,
        // and mGPUImage is set only once FiltererAdapter has created a view holder.
        switch (pos) {
            case 1:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.CONTRAST));
                break;
            case 2:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.GRAYSCALE));
                break;
            case 3:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.SHARPEN));
                break;
            case 4:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.SEPIA));
                break;
            case 5:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.EMBOSS));
                break;
            case 6:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.POSTERIZE));
                break;
            case 7:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.INVERT));
                break;
            case 8:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.HUE));
                break;
            case 9:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.MONOCHROME));
                break;
            case 10:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.LOOKUP_AMATORKA));
                break;
            case 11:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.SMOOTH_TOON));
                break;
            case 12:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.SKETCH));
                break;
            case 13:
                mGPUImage.setFilter(createFilterForType(this.getApplicationContext(), FilterType.VIGNETTE));
                break;
            default:
                break;
        }
        // A render is requested after every call, even when the filter was left unchanged.
        mGPUImage.requestRender();
    }

    //--------------------------------Horizontal Bar----------------------------------
    void HorizontalViewVisibility(boolean booleanValue) {
        // Closing uses GONE, so the bar takes no layout space while hidden.
        if (booleanValue) {
            horizontalLayout.setVisibility(View.VISIBLE);
        } else {
            horizontalLayout.setVisibility(View.GONE);
        }
    }

    //--------------Show Frame Layout------------------------------------------
    void setBottomThumbnailFrameLayout(boolean booleanValue) {
        // Shows the strip only from GONE: it starts slid_up, then flipBottomUp restarts that
        // animation, swaps the icon and lifts the move button. Hiding happens only from VISIBLE,
        // through flipButtonDown. Repeated calls with the same value therefore do nothing, and a
        // strip that is INVISIBLE is left as it is.
        if (booleanValue) {
            if (bottomThumbnailFrameLayout.getVisibility() == View.GONE) {
                bottomThumbnailFrameLayout.startAnimation(slid_up);
                bottomThumbnailFrameLayout.setVisibility(View.VISIBLE);
                flipBottomUp();
            }
        } else {
            if (bottomThumbnailFrameLayout.getVisibility() == View.VISIBLE)
                flipButtonDown();
        }
    }

    //    Check visible the BottomThumbnailFrameLayout
    boolean isVisibleBottomThumbnailFrameLayout() {
        if (bottomThumbnailFrameLayout.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    //    ------------------------------Define the MaskImage-----------------------
    void setMaskImages() {
        // Creates MASK_COUNT slots and six middle objects once. Every later frame reuses and
        // refills these views, so a frame can address at most MASK_COUNT masks and six middle
        // objects.
        for (int i = 0; i < AppControl.MASK_COUNT; i++) {
            final ImageView bimages = new ImageView(this);
            b_obj_list.add(bimages);
            blurLayout.addView(bimages);
            final EditingMaskImageView maskimage = new EditingMaskImageView(this);
            maskList.add(maskimage);
            blurLayout.addView(maskimage);
            // The tag equals the index in maskList and AppControl.HORIZONTAL_LIST; the touch and
            // drag listeners read it back with an int cast.
            maskimage.setTag(i);
            maskimage.setOnDragListener(new MyDragListener());
            maskimage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Every event on a mask closes the strip, makes that mask the selected slot
                    // and re-enables long-press dragging.
                    setBottomThumbnailFrameLayout(false);
                    selected_tag = (int) view.getTag();
                    noLongPress = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // On ACTION_DOWN the drag outline copies this mask's layout params and
                            // bitmap, so a later long press drags a picture of it. The cast
                            // requires the mask to hold a BitmapDrawable.
                            ImageView imageView = (ImageView) view;
                            Bitmap bm = ((BitmapDrawable) imageView.getDrawable()).
                                    getBitmap();
                            findViewById(R.id.red_border).setLayoutParams(view.getLayoutParams());
                            ((ImageView) findViewById(R.id.red_border)).setImageBitmap(bm);
                    }
                    // The gesture detector's result becomes the touch result; it turns taps,
                    // scrolls and long presses into MySimpleGestureListener callbacks.
                    return simpleGestureHandler.onTouchEvent(event);
                }
            });
            final ImageView fimages = new ImageView(this);
            f_obj_list.add(fimages);
            blurLayout.addView(fimages);
        }
        objectView = (RelativeLayout) findViewById(R.id.object_view);
        // Six middle objects live in objectView and can be dragged anywhere by their margins.
        for (int i = 0; i < 6; i++) {
            final ImageView oimg = new ImageView(this);
            object_list.add(oimg);
            oimg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int X = (int) event.getRawX();
                    int Y = (int) event.getRawY();
                    int action = event.getAction();
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            setBottomThumbnailFrameLayout(false);
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            // Example: a touch at raw x 400 on a view with left margin 100 stores
                            // 300; moving to raw x 450 then sets the margin to 450 - 300 = 150.
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin = X - _xDelta;
                            layoutParams.topMargin = Y - _yDelta;
                            // Negative right and bottom margins of 250 pixels let the view reach
                            // past the parent's right and bottom edges, so it is not squeezed as
                            // its left or top margin grows.
                            layoutParams.rightMargin = -250;
                            layoutParams.bottomMargin = -250;
                            view.setLayoutParams(layoutParams);
                            break;
                    }
                    // Redraws and consumes every event, so this view keeps receiving the move
                    // stream of its gesture.
                    objectView.invalidate();
                    return true;
                }
            });
            objectView.addView(oimg);
        }
    }

    //    --------------------------Set the Frame and Loading the Part of the Image--------------------------
    void setFrameLayout() {
        // Rebuilds the composed area for AppControl.FRAME_NAME. It sizes the area, resets the move
        // mode, the filters and every image, then walks the frame's JSON entries. Entry 0 is a
        // header with the frame's options, and later entries place masks and objects. The first
        // two values from myCalculation become the area's width and height in pixels.
        ArrayList<Integer> mainRectangle = AppControl.myCalculation(AppControl.FRAME_NAME, screenDensity);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) this.findViewById(R.id.main_images_layout).getLayoutParams();
        relativeParams.width = mainRectangle.get(0);
        relativeParams.height = mainRectangle.get(1);
        findViewById(R.id.main_images_layout).setLayoutParams(relativeParams);

        // The back frame image stays hidden unless the header's "bi" is "1".
        findViewById(R.id.bframeImgview).setVisibility(View.INVISIBLE);     //      Backframe Image view

        currentFrameMoveNumber = 0;
//        Frame Move Random dar photo..................
        frameMoveNumber = 0;
        // Filters are dropped on every frame change. Masks are reloaded from the plain paths, so
        // no filter carries over to the new frame.
        selected_filter.clear();
//        ----------------------------Add more Image to the Arraylist Horizontal_List
        for (int i = 0; i < AppControl.HORIZONTAL_LIST.size(); i++) {
            selected_filter.add(0);
        }
//    -----------------------Hide the PIP image-----------------------
        findViewById(R.id.pipbackground).setVisibility(View.GONE);    //   ---------------PIP Image

//        ----------------------For the Front objects...................
        for (int i = 0; i < f_obj_list.size(); i++) {      //      ---------------Front Object image
            ImageView fobimg = f_obj_list.get(i);
            fobimg.setImageBitmap(null);
            fobimg.setVisibility(View.GONE);
        }
//        ----------------Back screen Image Updated.......................
        for (int i = 0; i < b_obj_list.size(); i++) {      //      ---------------Back Object image
            ImageView bobimg = b_obj_list.get(i);
            bobimg.setImageBitmap(null);
            bobimg.setVisibility(View.GONE);
        }
//        ------------Middle Object Image Updated.........................
        for (int i = 0; i < object_list.size(); i++) {      //      ---------------Middle Object image
            ImageView fobimg = object_list.get(i);
            fobimg.setImageBitmap(null);
            fobimg.setVisibility(View.GONE);
        }
//        ---------------MainImageView Updated................
        ((ImageView) findViewById(R.id.mainimageview)).setImageBitmap(null);
//    ------------------Set the Fragame and loading part in the frame Image----------------------------------
        try {
            // A missing key or a wrong value type throws JSONException and ends the walk, leaving
            // the entries placed so far on screen.
            JSONObject storedList = new JSONObject(AppControl.PREFERENCE_STORED_LIST);
            JSONArray frameEntries = storedList.getJSONArray(AppControl.FRAME_NAME);
            for (int i = 0; i < frameEntries.length(); i++) {
                JSONObject object = frameEntries.getJSONObject(i);
                if (i == 0) {
                    // An "frm" of "1" loads the overlay f.png from the frame's folder into the
                    // main image view.
                    if ((object.has("frm")) && (object.getString("frm").compareToIgnoreCase("1") == 0))
                        imageLoader.displayImage(AppControl.PREFERENCE_STORED_URL + AppControl.FRAME_NAME + "/f.png", (ImageView) findViewById(R.id.mainimageview), AppControl.DOWNLOAD_OPTIONS);
                    if ((object.has("rm"))) {
                        // "rm" sets the move mode and shows the button. Without it the button is
                        // INVISIBLE, and the flip methods leave it alone because they act only on
                        // a VISIBLE button.
                        frameMoveNumber = object.getInt("rm");
                        randomMoveButton.setVisibility(View.VISIBLE);
                    } else
                        randomMoveButton.setVisibility(View.INVISIBLE);

                    if (object.has("bi")) {
                        if (object.getString("bi").compareToIgnoreCase("1") == 0) {
                            // "1" also shows b.png behind the masks, "0" gives plain white, and
                            // anything else is read as a hex colour.
                            this.findViewById(R.id.main_images_layout).setBackgroundColor(Color.WHITE);
                            findViewById(R.id.bframeImgview).setVisibility(View.VISIBLE);
                            imageLoader.displayImage(AppControl.PREFERENCE_STORED_URL + AppControl.FRAME_NAME + "/b.png", (ImageView) findViewById(R.id.bframeImgview), AppControl.DOWNLOAD_OPTIONS);

                        } else if (object.getString("bi").compareToIgnoreCase("0") == 0) {
                            this.findViewById(R.id.main_images_layout).setBackgroundColor(Color.WHITE);
                        } else {
                            // The value gets a "#" prefix, so "ff8800" becomes "#ff8800". A value
                            // that Color.parseColor rejects throws IllegalArgumentException, which
                            // the JSONException handler does not catch.
                            this.findViewById(R.id.main_images_layout).setBackgroundColor(Color.parseColor("#" + object.getString("bi")));
                            findViewById(R.id.bframeImgview).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.bframeImgview)).setImageBitmap(null);
                        }
                    }
                    // The header must have "t". For "p" frames the background view is shown, and
                    // the picture in slot MASK_COUNT is loaded synchronously and then blurred in
                    // applyBlurStyle.
                    if (object.getString("t").equals("p")) {
                        findViewById(R.id.pipbackground).setVisibility(View.VISIBLE);
                        Bitmap pipbitmap = imageLoader.loadImageSync(AppControl.HORIZONTAL_LIST.get(AppControl.MASK_COUNT), AppControl.ALBUM_OPTIONS);
                        new applyBlurStyle(pipbitmap).execute();
                    }
                } else {
                    // The types "n", "n1", "l1", "l2", "d1", "d2" and "d3" place nothing; any
                    // other type goes to SetDataFrame.
                    switch (object.getString("t")) {
                        case "n":
                        case "n1"://noobject
                            break;
                        case "l1":
                        case "l2":
                        case "d1":
                        case "d2":
                        case "d3":
                            break;
                        default:
                            SetDataFrame(object);
                            break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    --------------------Place an object or mask image of the frame------------------------
    void SetDataFrame(JSONObject object) throws JSONException {
        // A "t" that starts with "o" in either case places an object; otherwise the second
        // character is a 1-based mask number. Examples: "ob2" goes to b_obj_list index 1, "of1" to
        // f_obj_list index 0 and "o3" to object_list index 2. A two-character mask type ending in
        // 2 loads path 1 of AppControl.HORIZONTAL_LIST into maskList index 1.
        if (object.getString("t").substring(0, 1).compareToIgnoreCase("o") == 0) {
            ImageView objectimage;
            String objtype = object.getString("t");
            String maskname = object.getString("in");
            // Only one digit is read, so each list can be addressed up to index 8.
            if (objtype.length() == 3) {
                // Only a lowercase "b" picks the back list; any other second letter, "B" included,
                // picks the front list.
                if (objtype.substring(1, 2).equals("b"))
                    objectimage = b_obj_list.get(Integer.parseInt(objtype.substring(2, 3)) - 1);
                else
                    objectimage = f_obj_list.get(Integer.parseInt(objtype.substring(2, 3)) - 1);
            } else
                objectimage = object_list.get(Integer.parseInt(objtype.substring(1, 2)) - 1);
//            Loading the bitmap for the Specific Image view
            Bitmap mbitmap = imageLoader.loadImageSync(AppControl.PREFERENCE_STORED_URL + AppControl.FRAME_NAME + "/" + maskname + ".png", AppControl.DOWNLOAD_OPTIONS);
            objectimage.setVisibility(View.VISIBLE);
            objectimage.setImageBitmap(mbitmap);
            // x and y are passed on as strings, and AppControl.objectSize applies them.
            AppControl.objectSize(objectimage, object.getString("x"), object.getString("y"));
        } else {
            int maskIndex = Integer.parseInt(object.getString("t").substring(1, 2)) - 1;
            EditingMaskImageView maskimage = maskList.get(maskIndex);
//            ---------------------This the Image Loader for the selected image bitmap
            Bitmap gbitmap = imageLoader.loadImageSync(AppControl.HORIZONTAL_LIST.get(maskIndex), AppControl.ALBUM_OPTIONS);
            maskimage.setImageBitmap(gbitmap);
            if (object.has("in")) {
                String maskname = object.getString("in");
                Bitmap mbitmap = imageLoader.loadImageSync(AppControl.PREFERENCE_STORED_URL + AppControl.FRAME_NAME + "/" + maskname + ".png", AppControl.DOWNLOAD_OPTIONS);
                // With "in", the mask's size comes from the loaded PNG's width and height, so that
                // PNG must load to a non-null bitmap. Without "in", "w" and "h" from the JSON give
                // the size, and no shape is set.
                AppControl.maskSize(maskimage, String.valueOf(mbitmap.getWidth()), String.valueOf(mbitmap.getHeight()), object.getString("x"), object.getString("y"));
                maskimage.setMaskBitmap(mbitmap);
            } else {
                maskimage.setMaskBitmap(null);
                AppControl.maskSize(maskimage, object.getString("w"), object.getString("h"), object.getString("x"), object.getString("y"));
            }
        }
    }

    //-----------------------------Setup the Tabs for the Categories---------------------------
    void setTabView() throws JSONException {

        // Builds the "All" tab plus one tab per category, then selects the tab whose priority
        // equals PRIORITY_ITEM. The priorities array runs parallel to the categories, so tab i + 1
        // maps to priorities[i], and there must be at least one priority per category.
        String jsonCategory = AppControl.PREFERENCE_STORED_CATEGORY;
        String jsonPriority = AppControl.PREFERENCE_STORED_PRIORITY;

        ArrayList<String> list = new ArrayList<String>();
        JSONArray categories = new JSONArray(jsonCategory);
        if (categories != null) {
            list.add("All");
            for (int i = 0; i < categories.length(); i++) {
                list.add(categories.get(i).toString());
            }
        }

        tabLayout = (TabLayout) this.findViewById(R.id.tabview);
        for (int i = 0; i < list.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(list.get(i)));
        }
//-------------------------------------Priority set-----------------------
        JSONArray priorities = new JSONArray(jsonPriority);

        // The selection is posted with a 100 ms delay and runs after the listener below is
        // attached, so selecting the tab also runs onTabSelected and fills the strip again. The
        // bar is first scrolled right by its own width.
        for (int i = 0; i < priorities.length(); i++) {
            if (AppControl.PRIORITY_ITEM == priorities.getInt(i)) {
                final int finalI = i;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.setScrollX(tabLayout.getWidth());
                        tabLayout.getTabAt(finalI + 1).select();
                        tabName = (String) tabLayout.getTabAt(finalI + 1).getText();
                    }
                }, 100);
            }
        }
        // The first tab added to an empty TabLayout is selected automatically before this listener
        // exists, so no callback fires for "All" at startup.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting any tab opens the strip and closes the filter bar, including the
                // priority selection made in code.
                setBottomThumbnailFrameLayout(true);    //To show the ImageStrip
                HorizontalViewVisibility(false);    //Don't show Filter

                try {
                    // Tab 0 lists every frame. Tab n sets PRIORITY_ITEM to priorities[n - 1] and
                    // lists only that category; for example, priorities [7, 3] and tab 2 set it to
                    // 3.
                    if (tab.getPosition() == 0) {
                        fetchOfflineImages("All");
                        tabName = (String) tabLayout.getTabAt(tab.getPosition()).getText();
                    } else {
                        JSONArray priorities = new JSONArray(AppControl.PREFERENCE_STORED_PRIORITY);
                        AppControl.PRIORITY_ITEM = priorities.getInt(tab.getPosition() - 1);
                        tabName = (String) tabLayout.getTabAt(tab.getPosition()).getText();
                        fetchOfflineImages("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting only reopens the strip; the list stays as it was.
                setBottomThumbnailFrameLayout(true);
                HorizontalViewVisibility(false);
            }
        });

    }

    //------------------------------Load Frames from the saved Frame Strings with Ids
    void fetchOfflineImages(String category) throws JSONException {
        // Refills offlineImages from AppControl.DOWNLOAD_IMAGES, keeping frames whose header "im"
        // equals MASK_COUNT. Unless the argument is "All", the header "c" must also equal
        // PRIORITY_ITEM; the argument is only ever compared with "All". A name with no stored
        // entry, or a header without one of these keys, throws JSONException to the caller after
        // this clear.
        offlineImages.clear();
        JSONObject list = new JSONObject(AppControl.PREFERENCE_STORED_LIST);
        ArrayList<String> pList = new ArrayList<String>();
        ArrayList<String> sList = new ArrayList<String>();
        ArrayList<String> bList = new ArrayList<String>();


        for (String imagesName : AppControl.DOWNLOAD_IMAGES) {
            if (category.equals("All")) {
                if (list.getJSONArray(imagesName).getJSONObject(0).getInt("im") == AppControl.MASK_COUNT) {
                    String frameType = imagesName.substring(0, 1);
                    switch (frameType) {
                        case "p":
                            pList.add(imagesName);
                            break;
                        case "s":
                            sList.add(imagesName);
                            break;
                        case "b":
                            bList.add(imagesName);
                            // Names whose first letter is not p, s or b are left out.
                            break;
                    }
                }
            } else {
                if ((AppControl.PRIORITY_ITEM == list.getJSONArray(imagesName).getJSONObject(0).getInt("c"))) {
                    if (list.getJSONArray(imagesName).getJSONObject(0).getInt("im") == AppControl.MASK_COUNT) {
                        String frameType = imagesName.substring(0, 1);
                        switch (frameType) {
                            case "p":
                                pList.add(imagesName);
                                break;
                            case "s":
                                sList.add(imagesName);
                                break;
                            case "b":
                                bList.add(imagesName);
                                break;
                        }
                    }
                }
            }
        }
        // The groups are joined as p, s, b, and each group keeps download order. Example: matching
        // names s1, p1, b1, p2 give p1, p2, s1, b1.
        offlineImages.addAll(pList);
        offlineImages.addAll(sList);
        offlineImages.addAll(bList);
        // The rebind also lets ThumbnailAdapter size the cells for the new list.
        recyclerViewThumbnailAdapter.notifyDataSetChanged();
    }

    //    Move all the view into the Up and Downwards.
    void moveUpDown() {
        // Mirrors the layout vertically by swapping the top and bottom margins of every mask and
        // object, hidden ones included. Example: top 20 and bottom 200 become top 200 and bottom
        // 20, and a second call restores them.
        ArrayList<ImageView> objArray = new ArrayList<>();
        objArray.addAll(f_obj_list);
        objArray.addAll(b_obj_list);
        objArray.addAll(object_list);
        for (EditingMaskImageView obj : maskList) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) obj.getLayoutParams();
            relativeParams.setMargins(relativeParams.leftMargin, relativeParams.bottomMargin, relativeParams.rightMargin, relativeParams.topMargin);
            obj.setLayoutParams(relativeParams);
        }
        for (ImageView obj : objArray) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) obj.getLayoutParams();
            relativeParams.setMargins(relativeParams.leftMargin, relativeParams.bottomMargin, relativeParams.rightMargin, relativeParams.topMargin);
            obj.setLayoutParams(relativeParams);
        }
    }

    // Move all the View into the Left and Right
    void moveLeftRight() {
        // Same as moveUpDown, but it swaps the left and right margins, which mirrors the layout
        // horizontally.
        ArrayList<ImageView> objArray = new ArrayList<>();
        objArray.addAll(f_obj_list);
        objArray.addAll(b_obj_list);
        objArray.addAll(object_list);
        for (EditingMaskImageView obj : maskList) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) obj.getLayoutParams();
            relativeParams.setMargins(relativeParams.rightMargin, relativeParams.topMargin, relativeParams.leftMargin, relativeParams.bottomMargin);
            obj.setLayoutParams(relativeParams);
        }
        for (ImageView obj : objArray) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) obj.getLayoutParams();
            relativeParams.setMargins(relativeParams.rightMargin, relativeParams.topMargin, relativeParams.leftMargin, relativeParams.bottomMargin);
            obj.setLayoutParams(relativeParams);
        }
    }

//    Bottom Button flip into up and down
    void flipBottomUp() {
        ((ImageView) this.findViewById(R.id.show_hide_img)).setImageResource(R.drawable.ic_down);
        // Shows the down icon and slides the strip in. A VISIBLE move button is re-anchored above
        // the strip with the same 80 by 80 params as in onCreate.
        bottomThumbnailFrameLayout.startAnimation(slid_up);
        bottomThumbnailFrameLayout.setVisibility(View.VISIBLE);
        if ((randomMoveButton.getVisibility() == View.VISIBLE)) {
            randomMoveButton.startAnimation(button_slid_up);
            RelativeLayout.LayoutParams moveButtonParams = new RelativeLayout.LayoutParams(80, 80);
            moveButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            moveButtonParams.addRule(RelativeLayout.ABOVE, R.id.bottom_thumbnail_layout);
            randomMoveButton.setLayoutParams(moveButtonParams);
        }
    }

    /**
     * Slides the strip out and shows the up icon. A VISIBLE move button is re-anchored above
     * last_tab_layout so it follows the strip down.
     */
    void flipButtonDown() {
        bottomThumbnailFrameLayout.startAnimation(slide_down);
        bottomThumbnailFrameLayout.setVisibility(View.GONE);
        ((ImageView) this.findViewById(R.id.show_hide_img)).setImageResource(R.drawable.ic_up);
        if ((randomMoveButton.getVisibility() == View.VISIBLE)) {
            randomMoveButton.startAnimation(button_slid_down);
            RelativeLayout.LayoutParams moveButtonParams = new RelativeLayout.LayoutParams(80, 80);
            moveButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            moveButtonParams.addRule(RelativeLayout.ABOVE, R.id.last_tab_layout);
            randomMoveButton.setLayoutParams(moveButtonParams);
        }
    }

    //    ---------------------save Create directory in the folder to save the files------------
    String createDirectoryAndSaveFile(Bitmap imageToSave) {

        // Saves into a folder named after the app under the external storage root. If the folder
        // cannot be created, opening the stream throws, and the method returns null.
        File direct = new File(Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.app_name));
        if (!direct.exists()) {
            direct.mkdirs();
        }
        // The name is "Img" plus the current time in milliseconds; an existing file with that name
        // is deleted first.
        File file = new File(direct, "Img" + System.currentTimeMillis() + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        // try-with-resources closes the stream even when compress or flush throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes JPEG at quality 100. A failed write returns null instead of the path.
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    //------------------------------------Touch handling for the background and PIP views---------------------------
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A touch on the background views closes both panels and consumes the event. A touch on
        // the picture-in-picture view selects slot MASK_COUNT, blocks dragging and goes to the
        // gesture detector, so a tap opens the filter bar for the background. Touches on any other
        // view are not consumed.
        boolean returnValue = true;
        switch (view.getId()) {
            case R.id.main_images_layout:
            case R.id.mainbackgroundlayout:
                setBottomThumbnailFrameLayout(false);
                HorizontalViewVisibility(false);
                break;
            case R.id.pipbackground:
                selected_tag = AppControl.MASK_COUNT;
                noLongPress = true;
                returnValue = simpleGestureHandler.onTouchEvent(event);
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    //   -----------Horizontal Thumbnail View.....................
    class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.MyViewHolder> {
        //-----------------------------------Binding the view to the specific View
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each frame strip cell is an inflated ImageView that gets its size on bind.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_frame_recycler_view_adapter, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The cell size depends on the frame name's first letter. With recyclerViewHeight 200,
            // "s" gives 170 by 170, "p" gives height 200 and width 200 * 224 / 336 = 133, and "b"
            // gives height 140 and width 140 * 298 / 227 = 183, with integer division truncating.
            // Any other letter gets width 0.
            int cellHeight = recyclerViewHeight;
            int frameWidth = 0;
            if (offlineImages.get(position).substring(0, 1).compareToIgnoreCase("s") == 0) {
                cellHeight = cellHeight * 85 / 100;
                frameWidth = cellHeight;
            } else if (offlineImages.get(position).substring(0, 1).compareToIgnoreCase("p") == 0) {
                frameWidth = cellHeight * 224 / 336;

            } else if (offlineImages.get(position).substring(0, 1).compareToIgnoreCase("b") == 0) {
                cellHeight = cellHeight * 70 / 100;
                frameWidth = cellHeight * 298 / 227;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameWidth, cellHeight);
            holder.horizontal_img.setLayoutParams(params);

            // setCropToPadding exists from API 16 and setClipToOutline from API 21, hence the
            // version checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.horizontal_img.setCropToPadding(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.horizontal_img.setClipToOutline(true);
            }
            holder.horizontal_img.setId(position);
            holder.horizontal_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The border is cleared first because holders are recycled, then set only on the
            // current frame. The thumbnail is loaded synchronously during bind.
            holder.horizontal_img.setBackgroundResource(0);
            if (AppControl.FRAME_NAME.equals(offlineImages.get(position)))
                holder.horizontal_img.setBackgroundResource(R.drawable.images_border);
//           To set the Data into the imageview
            Bitmap bmp = imageLoader.loadImageSync(AppControl.PREFERENCE_STORED_URL + offlineImages.get(position) + "/thum.png", AppControl.OPTIONS);
            holder.horizontal_img.setImageBitmap(bmp);
            holder.horizontal_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the current frame does nothing. Otherwise the frame becomes
                    // current, the strip rebinds to move the border and the composed area is
                    // rebuilt. The strip is then nudged so a neighbour shows: with items 3 to 7
                    // visible, clicking 4 scrolls to 3 and clicking 6 scrolls to 7.
                    if (!AppControl.FRAME_NAME.equals(offlineImages.get(position))) {
                        HorizontalViewVisibility(false);
                        AppControl.FRAME_NAME = offlineImages.get(position);
                        notifyDataSetChanged();
                        setFrameLayout();
                        if (horizontalLayoutManager != null) {
                            int index = horizontalLayoutManager.findFirstVisibleItemPosition();
                            int last = horizontalLayoutManager.findLastVisibleItemPosition();
                            if ((position == index) || (position == index + 1)) {
                                if (position != 0)
                                    recyclerViewFrame.smoothScrollToPosition(position - 1);
                            } else if ((position == last) || (position == last - 1))
                                recyclerViewFrame.smoothScrollToPosition(position + 1);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return offlineImages.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView horizontal_img;

            public MyViewHolder(View view) {
                super(view);
                horizontal_img = (ImageView) view.findViewById(R.id.horizontal_img);
            }
        }

    }

    //  -------------Thumbnail view of the Images, Appply filter............................
    class FiltererAdapter extends RecyclerView.Adapter<FiltererAdapter.MyViewHolder> {

        /**
         * Filter strip cells; binding marks the selected slot's filter with a border.
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_imges, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.my_images.setImageResource(imageFilter[position]);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.my_images.setCropToPadding(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.my_images.setClipToOutline(true);
            }

            holder.my_images.setBackgroundResource(0);
            // selected_filter has an entry for every slot index, including MASK_COUNT, because it
            // gets one entry per path.
            if (position == selected_filter.get(selected_tag))
                holder.my_images.setBackgroundResource(R.drawable.images_border);
            holder.my_images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recyclerLayoutManager != null) {
                        int index = recyclerLayoutManager.findFirstVisibleItemPosition();
                        int last = recyclerLayoutManager.findLastVisibleItemPosition();
                        if ((position == index) || (position == index + 1)) {
                            if (position != 0)
                                recyclerViewEffect.smoothScrollToPosition(position - 1);
                        } else if ((position == last) || (position == last - 1))
                            recyclerViewEffect.smoothScrollToPosition(position + 1);
                    }
                    // A click nudges the strip the same way as the frame strip, records the
                    // position for selected_tag, rebinds to move the border and filters the slot's
                    // picture in ImageFilteringThread.
                    selected_filter.set(selected_tag, position);
                    notifyDataSetChanged();
                    new ImageFilteringThread().execute(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageFilter.length;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView my_images;

            public MyViewHolder(View view) {
                super(view);
                my_images = (ImageView) view.findViewById(R.id.my_images);
                // Each new view holder replaces mGPUImage. applyEffect and
                // ImageFilteringThread use whichever one was made last.
                mGPUImage = new GPUImage(getApplicationContext());
            }
        }
    }

    //    ---------------------------ImageFilteringthread--------------------------------
    class ImageFilteringThread extends AsyncTask<Integer, Void, Bitmap> {

        /**
         * Always filters a fresh copy loaded from the slot's path, so filters never stack:
         * choosing sepia after grayscale gives plain sepia. Position 0 returns the picture as
         * loaded.
         */
        @Override
        protected Bitmap doInBackground(Integer... params) {

            // The filter must be set on mGPUImage before the bitmap is read.
            applyEffect(params[0]);                         //    ----------------Image Applying Filter in it.......................
            Bitmap bit_select = imageLoader.loadImageSync(AppControl.HORIZONTAL_LIST.get(selected_tag), AppControl.ALBUM_OPTIONS);
            Bitmap bit_filter = bit_select;
            if (params[0] != 0)
                bit_filter = mGPUImage.getBitmapWithFilterApplied(bit_select);
            return bit_filter;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Mask slots get the result directly; the background slot first blurs it at radius 30
            // on the UI thread.
            if (selected_tag != AppControl.MASK_COUNT) {
                maskList.get(selected_tag).setImageBitmap(nullBitmap);
                maskList.get(selected_tag).setImageBitmap(result);
            } else {
                StackBlurManager blurManager = new StackBlurManager(result);
                blurManager.process(30);
                ((EditingMaskImageView) findViewById(R.id.pipbackground)).setImageBitmap(nullBitmap);
                ((EditingMaskImageView) findViewById(R.id.pipbackground)).setImageBitmap(blurManager.returnBlurredImage());
            }
        }
    }

    /**
     * Each mask has its own instance. During a drag every mask receives events; v is the mask
     * under the finger, while selected_tag is the mask being dragged.
     */
    class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            HorizontalViewVisibility(false);
            setBottomThumbnailFrameLayout(false);
            switch (event.getAction()) {
                // The border marks a target only when it is not the dragged mask itself.
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (selected_tag != (int) v.getTag()) {
                        selectedBorder.setLayoutParams(v.getLayoutParams());
                        selectedBorder.setVisibility(View.VISIBLE);
                    } else
                        selectedBorder.setVisibility(View.GONE);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    selectedBorder.setVisibility(View.GONE);
                    break;
                case DragEvent.ACTION_DROP:
                    // A drop on another mask swaps the paths, the bitmaps as displayed (filtered
                    // or not) and the filter positions, so each picture keeps its filter in its
                    // new slot. Example: dragging slot 0 onto slot 2 turns paths [A, B, C] into
                    // [C, B, A] and filters [3, 0, 5] into [5, 0, 3].
                    if (selected_tag != (int) v.getTag()) {
                        selectedBorder.setVisibility(View.GONE);
                        String sourcePath = AppControl.HORIZONTAL_LIST.get(selected_tag);
                        AppControl.HORIZONTAL_LIST.set(selected_tag, AppControl.HORIZONTAL_LIST.get((int) v.getTag()));
                        AppControl.HORIZONTAL_LIST.set((int) v.getTag(), sourcePath);

                        Bitmap targetBitmap = ((BitmapDrawable) maskList.get((int) v.getTag()).getDrawable()).
                                getBitmap();
                        Bitmap sourceBitmap = ((BitmapDrawable) maskList.get(selected_tag).getDrawable()).
                                getBitmap();
                        maskList.get(selected_tag).setImageBitmap(nullBitmap);
                        maskList.get((int) v.getTag()).setImageBitmap(nullBitmap);

                        maskList.get(selected_tag).setImageBitmap(targetBitmap);
                        maskList.get((int) v.getTag()).setImageBitmap(sourceBitmap);

                        int sourceFilter = selected_filter.get(selected_tag);
                        selected_filter.set(selected_tag, selected_filter.get((int) v.getTag()));
                        selected_filter.set((int) v.getTag(), sourceFilter);
                    }
                    break;
            }
            // Returning true for every event, ACTION_DRAG_STARTED included, keeps the mask
            // receiving the rest of the drag.
            return true;
        }
    }

//    ------------------------Gestureing the Horizontal View.......................
// MySimpleGestureListener handles single taps, scrolls and long presses on the mask images.
    class MySimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A tap toggles the filter bar. When it opens, the strip rebinds and scrolls to the slot's
         * filter, and the bar is placed 50 pixels above the bottom by default. For a mask with a
         * bottom margin over 100 the bar sits at that margin minus 100, so 400 gives 300. Failing
         * that, a top margin over 100 aligns the bar to the top at that margin minus 100. The
         * background slot keeps the default, and the strip closes in every case.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (horizontalLayout.getVisibility() == View.VISIBLE)
                HorizontalViewVisibility(false);


            else {
                filterAdapter.notifyDataSetChanged();
                recyclerViewEffect.scrollToPosition(selected_filter.get(selected_tag));
                RelativeLayout.LayoutParams newparm = (RelativeLayout.LayoutParams) horizontalLayout.getLayoutParams();
                newparm.bottomMargin = 50;
                newparm.topMargin = 0;
                newparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // addRule with 0 removes that rule, so only one vertical alignment stays active.
                newparm.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                if (selected_tag != AppControl.MASK_COUNT) {
                    View m_view = maskList.get(selected_tag);
                    RelativeLayout.LayoutParams mask_layout_parm = (RelativeLayout.LayoutParams) m_view.getLayoutParams();
                    if (mask_layout_parm.bottomMargin > 100) {
                        newparm.bottomMargin = mask_layout_parm.bottomMargin - 100;
                        newparm.topMargin = 0;
                        newparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        newparm.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    } else if (mask_layout_parm.topMargin > 100) {
                        newparm.topMargin = mask_layout_parm.topMargin - 100;
                        newparm.bottomMargin = 0;
                        newparm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        newparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    }
                }
                horizontalLayout.setLayoutParams(newparm);
                HorizontalViewVisibility(true);
            }
            if (isVisibleBottomThumbnailFrameLayout())
                flipButtonDown();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                                float distanceY) {
            // Any scroll over a slot closes the filter bar without consuming the gesture.
            if (horizontalLayout.getVisibility() == View.VISIBLE)
                HorizontalViewVisibility(false);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            // A drag starts only when MASK_COUNT is not 1 and the press came from a mask. The
            // outline view, already loaded with that mask's bitmap on ACTION_DOWN, serves as
            // shadow and local state. No ClipData is attached; the drop reads selected_tag
            // instead.
            if (AppControl.MASK_COUNT != 1)
                if (!noLongPress) {
                    HorizontalViewVisibility(false);
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(findViewById(R.id.red_border));
                    findViewById(R.id.red_border).startDrag(null, shadowBuilder, findViewById(R.id.red_border), 0);
                }
        }
    }
}
