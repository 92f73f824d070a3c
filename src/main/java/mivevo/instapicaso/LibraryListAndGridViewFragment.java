/*
 * Shows one tab's frames as a three-column grid split into sections by frame count, with a
 * tappable side index that jumps to each section. onCreateView takes the tab's map from
 * AppControl.LIST_OF_TREE_MAP, flattens keys 1 to 9 into one list of frame names, records where
 * each section starts in sideIndexHelper, and wraps HeaderAdapter in
 * SectionedGridRecyclerViewAdapter; displayIndex then builds the index labels from
 * sideIndexHelper. Tapping a cell opens the rating dialog, starts ImagePicker for a frame already
 * in AppControl.DOWNLOAD_IMAGES, or downloads the frame's layer images listed in the stored JSON.
 * Running downloads are tracked in downloadingImageList, and each holder's progress bar tag ties a
 * download's callbacks to the cell still showing that frame.
 */
package mivevo.instapicaso;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.Utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryListAndGridViewFragment extends Fragment implements View.OnClickListener{

    /**
     * Maps a frame count to the names of frames with that many frames; the empty map is replaced
     * in onCreateView by the tab's map from AppControl.
     */
    TreeMap<Integer, ArrayList> treeMap=new TreeMap<>();
    /**
     * Key is the frame count as a string, value is the flat list position where that section
     * starts; keys are single digits "1" to "9", so string order matches numeric order.
     */
    TreeMap<String,Integer> sideIndexHelper;
    /**
     * Static, so it holds whichever adapter was created last by any instance of this fragment.
     */
    public static HeaderAdapter mAdapter;
    RecyclerView mRecyclerView;
    SectionedGridRecyclerViewAdapter mSectionedAdapter;
    float screenDensity;
    LinearLayout sideIndexView;
    /**
     * Index into AppControl.LIST_OF_TREE_MAP, read from the "position" argument.
     */
    Integer tabPosition;

    //Creating and Passing Parameters to Current Fragment
    protected  static LibraryListAndGridViewFragment newInstance(Integer position) {
        // The position travels in the arguments bundle under "position", which onCreateView reads
        // back, using 0 when there are no arguments.
        LibraryListAndGridViewFragment myFragment = new LibraryListAndGridViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.activity_library_demo,container,false);
        // Getting Screen Density
        screenDensity=getResources().getDisplayMetrics().density;
        // Getting SideIndex View
        sideIndexView=(LinearLayout)view.findViewById(R.id.side_index);
        // Getting Current Position for getting Images in specific Tab.
        tabPosition=getArguments()!=null?getArguments().getInt("position") :0;
        // Getting TreeMap for specific Tab using the Current Position.
        treeMap=AppControl.LIST_OF_TREE_MAP.get(tabPosition);
        // Initializing RecyclerView
        mRecyclerView =(RecyclerView)view.findViewById(R.id.recyclerViewInDownloadList);
        // Item size changes come from per-cell layout params, not from adapter content, so the
        // RecyclerView's own size is treated as fixed.
        mRecyclerView.setHasFixedSize(true);
        //Setting LayoutManager to my RecyclerView
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),3);
        // Three columns, matching the divide-by-three used for cellWidth in HeaderAdapter.
        mRecyclerView.setLayoutManager(gridLayoutManager);
        List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();
        //For my RecyclerView User Interaction set OnScrollListeners.
        //Using It I am Gone RelativeLayout on User Scroll over RecyclerView
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Library.relativeLayoutForStack is a static view owned by Library; any scroll
                // state change hides it if it is showing.
                if (Library.relativeLayoutForStack.getVisibility()==View.VISIBLE)
                {
                    Library.relativeLayoutForStack.setVisibility(View.GONE);
                }
            }
        });
        Set<Integer> keys= treeMap.keySet();
        sideIndexHelper=new TreeMap<>();
        // Holds every frame name of this tab, section after section
        ArrayList frameNames=new ArrayList();
        // Running total of items in the sections already added, which is the start position of the
        // next section.
        int count=0;
        // Only used to mark that the first section has been added.
        int sectionCount=0;
        // For adding Section Header Title in RecyclerView Single image Section, Double Image Section and so on..
        // Each frame count is also mapped to the start position of its section in sideIndexHelper

        for (int k=1;k<=9;k++)
        {
            // Only counts 1 to 9 are read, in ascending order, so frames stored under any other
            // key never appear. Example: keys {1:[a,b], 3:[c,d,e], 4:[f]} give frameNames
            // [a,b,c,d,e,f], sections at 0 "1 Frame", 2 "3 Frame", 5 "4 Frame", and
            // sideIndexHelper {"1":0,"3":2,"4":5}.
            if (keys.contains(k))
            {
                frameNames.addAll(treeMap.get(k));
                // count is still 0 at the first key present, so both branches record the same
                // start; the first section always begins at 0.
                if (sectionCount==0)
                {
                    sections.add(new SectionedGridRecyclerViewAdapter.Section(0,k+" Frame"));
                    sectionCount++;
                    sideIndexHelper.put(""+k,0);
                }
                else
                {
                    sections.add(new SectionedGridRecyclerViewAdapter.Section(count,k+" Frame"));
                    sideIndexHelper.put(""+k,count);
                }
                // Advancing after the section is recorded keeps each start equal to the number of
                // items before it.
                count=count+treeMap.get(k).size();
            }
        }
        // Get HeaderAdapter.
        // The Created ArrayList of Image Names is passed as a Parameter
        mAdapter =new HeaderAdapter(frameNames);
        // Set SectionedGridRecyclerViewAdapter
        mSectionedAdapter =new SectionedGridRecyclerViewAdapter(getActivity(),R.layout.sticky_header,R.id.headerTextView, mRecyclerView, mAdapter);
        // Section positions are offsets into the flat frameNames list, not into the sectioned list
        // with headers.
        mSectionedAdapter.setSections(sections.toArray(new SectionedGridRecyclerViewAdapter.Section[sections.size()]));
        // Set final Adapter to Recycler View
        mRecyclerView.setAdapter(mSectionedAdapter);
        // Must run after the loop, because the index labels are built from sideIndexHelper.
        displayIndex(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Whenever user click Any number in sideIndex View ,The Adapter will Scroll To Required Position for User.
        sideIndex(v.getId());
        // Each index label's id was set in displayIndex to its section's start offset in the flat
        // list, so v.getId() is that offset; positionToSectionedPosition turns it into the adapter
        // position that also counts header rows.
        mRecyclerView.scrollToPosition(mSectionedAdapter.positionToSectionedPosition(v.getId()));
    }

    /**
     * Colours the index label whose id equals currentPosition blue and every other label white; it
     * casts each child of sideIndexView to TextView, so the container must hold only labels.
     */
    void sideIndex(int currentPosition)
    {
        // If user Click on SideIndex Number, At this time Number Color will get Change.
        // If User Again Click Any Number, Already Selected Number Color will be reset.
        int childCount=sideIndexView.getChildCount();
        for (int i=0;i<childCount;i++)
        {
            TextView textView=(TextView)sideIndexView.getChildAt(i);
            textView.setTextColor(ContextCompat.getColor(getContext(), textView.getId()==currentPosition?R.color.simple_blue:R.color.simple_white));
        }
    }

    void displayIndex(View v)
    {
        // Using Reference Of RelativeLayout and Set The Side Index Background
        final RelativeLayout side_index_bg = (RelativeLayout) v.findViewById(R.id.side_index_bg);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(getContext(), R.color.simple_black_ARGB7)); // Changes this drawbale to use a single color instead of a gradient
        // GradientDrawable takes the radius in pixels, so the rounding looks smaller on denser
        // screens.
        gd.setCornerRadius(15);
        AppControl.setBackground_Drawable(side_index_bg,gd);
        // Get Keys In sideIndex TreeMap
        final ArrayList<String> keys=new ArrayList<>(sideIndexHelper.keySet());
        for (int i=0;i<keys.size();i++)
        {
            TextView textView=(TextView)View.inflate(getContext(),R.layout.side_index_item,null);
            textView.setText(keys.get(i));
            // The label's id is its section start offset, which onClick reads back; the first
            // section's label gets id 0.
            textView.setId(sideIndexHelper.get(keys.get(i)));
            // The list opens at the top, so the first section's label starts highlighted.
            textView.setTextColor(ContextCompat.getColor(getContext(),i==0?R.color.simple_blue:R.color.simple_white));
            textView.setOnClickListener(this);
            sideIndexView.addView(textView);
            final TextView finalTextView = textView;
            // Only after the last label is added is the total height known.
            if (i+1==keys.size())
            {
                // Setting Width and Height For Background
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Height is label count times the last label's height, assuming all labels
                        // are the same height; 3 labels of 40 px give 120 px.
                        side_index_bg.setLayoutParams(new RelativeLayout.LayoutParams(side_index_bg.getWidth(),keys.size()*finalTextView.getHeight()));
                    }
                },10);
            }
        }
    }

    // Create Custom Adapter for My RecyclerView
    public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * Same list object built by the fragment; positions index straight into it.
         */
        ArrayList<String> frameNames;
        /**
         * Names of frames whose download started and has not completed, failed or been cancelled,
         * so a recycled cell bound to one of them shows the progress state again.
         */
        ArrayList<String> downloadingImageList=new ArrayList<>();
        /**
         * Width of one grid cell in pixels, shared by every bind.
         */
        int cellWidth;
        public HeaderAdapter(ArrayList arrayList)
        {
            // Getting Device width and Calculating The width and Height
            DisplayMetrics displayMetrics=new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width=displayMetrics.widthPixels;
            // 40 dp of spacing is converted to pixels, rounded, and taken off the screen width
            // before dividing by three. Example: 1080 px at density 3 gives 40*3+0.5 = 120.5, cast
            // to 120, and (1080-120)/3 = 320.
            cellWidth=(width-( (int) (40*screenDensity+0.5f))   )/3;
            // Getting ArrayList sent from Parent Class.
            this.frameNames=arrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item, parent, false);
            return new GenericViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            final GenericViewHolder viewHolder=(GenericViewHolder)holder;
            // Using Image Name we Decide The Layout Height
            int cellHeight=0;
            // The first letter of the frame name picks the aspect ratio: "s" is square, "p" is 224
            // wide by 336 tall, "b" is 298 wide by 227 tall; any other letter leaves height 0.
            // With cellWidth 320, "p" gives 320*336/224 = 480 and "b" gives 72640/298 = 243 after
            // integer division.
            if (frameNames.get(position).substring(0,1).compareToIgnoreCase("s")==0){
                cellHeight=cellWidth;
            }
            else if (frameNames.get(position).substring(0,1).compareToIgnoreCase("p")==0)
            {
                cellHeight=(cellWidth*336)/224;
            }
            else if (frameNames.get(position).substring(0,1).compareToIgnoreCase("b")==0)
            {
                cellHeight=(cellWidth*227)/298;
            }
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(cellWidth,cellHeight);
            viewHolder.relativeLayout.setLayoutParams(params);
            // Every bind resets clickability, progress, alpha and badges, because holders are
            // reused and would otherwise keep the previous frame's state.
            viewHolder.imageView.setClickable(false);
            // The tag records which frame this holder shows now; download callbacks compare it
            // with their own frame name before touching the views.
            viewHolder.progressBar.setTag(frameNames.get(position));
            viewHolder.progressBar.setVisibility(View.GONE);
            // 500 is the value restored whenever a cell is not downloading; 50 is applied while it
            // is.
            AppControl.setImageAlphaOnsetAlpha(viewHolder.imageView,500);
            // Runs only above API level 16 (JELLY_BEAN).
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN)
            {
                viewHolder.imageView.setCropToPadding(true);
            }
            // SmallBlueCircle is Gone When Image Download Completed.
            viewHolder.smallBlueCircle.setVisibility(View.VISIBLE);
            // Frames already in AppControl.DOWNLOAD_IMAGES lose the marker that flags them as not
            // yet downloaded.
            if (AppControl.DOWNLOAD_IMAGES.contains(frameNames.get(position)))
            {
                viewHolder.smallBlueCircle.setVisibility(View.GONE);
            }
            viewHolder.rateBtn.setVisibility(View.GONE);
            // The rate badge shows until "ratingGiven" is set; the name is matched in its
            // double-quoted form, so a name that is only part of a listed name does not match.
            if (!AppControl.PREFERENCE.getBoolean("ratingGiven") && AppControl.PREFERENCE_REVIEW_IMAGES.contains("\""+frameNames.get(position)+"\""))
            {
                viewHolder.rateBtn.setVisibility(View.VISIBLE);
            }
            // If Particular Image is Clicked Before It OnProgress View will be Displayed.
            if (downloadingImageList.contains(frameNames.get(position)))
            {
                // Set The Reduced Alpha Value For imageView
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                AppControl.setImageAlphaOnsetAlpha(viewHolder.imageView, 50);
            }
            // Clearing first keeps a recycled cell from showing the previous frame's thumbnail
            // while the new one loads.
            viewHolder.imageView.setImageResource(android.R.color.transparent);
            // Image URL and Image Display For Thumb Images
            AppControl.IMAGE_LOADER.displayImage(AppControl.PREFERENCE_STORED_URL+frameNames.get(position)+"/"+"thum.png", viewHolder.imageView, AppControl.OPTIONS, new SimpleImageLoadingListener()
            {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view)
                                    {
                                        viewHolder.imageView.setClickable(false);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                                    {
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                    {

                                        viewHolder.imageView.setClickable(true);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Library.relativeLayoutForStack.getVisibility()==View.VISIBLE)
                    {
                        Library.relativeLayoutForStack.setVisibility(View.GONE);
                    }
                    // Mask count comes from the "im" field of the first entry in the frame's array
                    // in the stored list; it stays 0 if the JSON cannot be read.
                    int maskCount=0;
                    String frameName=frameNames.get(position);
                    try
                    {
                        JSONObject jsonOb=new JSONObject(AppControl.PREFERENCE_STORED_LIST);
                        maskCount=jsonOb.getJSONArray(frameName).getJSONObject(0).getInt("im");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // The rating prompt is checked first, so a badged frame opens the dialog even
                    // when it is already downloaded.
                    if (!AppControl.PREFERENCE.getBoolean("ratingGiven") && AppControl.PREFERENCE_REVIEW_IMAGES.contains("\""+frameNames.get(position)+"\"")) {
                        rateUsDialog();
                    } else if (AppControl.DOWNLOAD_IMAGES.contains(frameNames.get(position))) {
                        try {
                            // The priority is read from the stored priority array at
                            // Library.POS_TAB; any failure leaves AppControl.PRIORITY_ITEM as it
                            // was.
                            JSONArray priorityArray=new JSONArray(AppControl.PREFERENCE_STORED_PRIORITY);
                            AppControl.PRIORITY_ITEM=priorityArray.getInt(Library.POS_TAB);
                        }
                        catch (Exception jsonException){

                        }
                        // ImagePicker gets the frame through these static AppControl fields, so
                        // they must be set before startActivity.
                        AppControl.FRAME_NAME=frameNames.get(position);
                        AppControl.MASK_COUNT=maskCount;
                        startActivity(new Intent(getActivity(),ImagePicker.class));
                    } else {
                        downloadImagesBasedOnResponse(position,viewHolder,frameNames);
                    }

                }
            });
        }

        @Override
        public int getItemCount()
        {
            return frameNames.size();
        }

        /**
         * Rate Us Dialog
         */
        public void rateUsDialog()
        {
            // The positive button sets "ratingGiven" only when a connection is found, then opens
            // the store page with the market scheme and falls back to the web address when no
            // activity handles it. notifyDataSetChanged rebinds every cell so the rate badges hide
            // once the flag is set; the negative button just closes the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.notificationDialog);
            // set dialog message
            alertDialogBuilder.setMessage(getResources().getString(R.string.rate_msg));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.rate_ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (new ConnectionDetector(getActivity()).isConnectingToInternet())
                    {
                        AppControl.PREFERENCE.setBoolean("ratingGiven", true);
                    }

                    try
                    {
                        startActivity (new Intent ("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.collage")));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        startActivity (new Intent ("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.example.collage")));
                    }

                    notifyDataSetChanged();
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.rate_cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }

        /**
         * @param position
         * @param viewHolder
         * @param frameNameList
         * Download In Background When User Click Any Image
         */
        public void downloadImagesBasedOnResponse(final int position, final GenericViewHolder viewHolder, ArrayList<String> frameNameList)
        {
            // Without a connection nothing is recorded and only the network alert is shown.
            if (new ConnectionDetector(getContext()).isConnectingToInternet())
            {
                try
                {
                    final String frameName=frameNameList.get(position);
                    // Recorded before any work starts so a rebind during the download shows the
                    // progress state.
                    downloadingImageList.add(frameName);
                    // Frame name base on selected Frame Getting All Image Name
                    ArrayList<String> list=layerFileNames(frameName);
                    if (list.size()>0)
                    {
                        final int size = list.size();
                        // Set The Progress Bar View At Top of the Image And Alpha of image View Reduced Here
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        AppControl.setImageAlphaOnsetAlpha(viewHolder.imageView, 50);
                        // Only the size of this list matters: each completed layer adds one entry,
                        // and the frame is done when the size reaches the number of layer files.
                        // With 3 files, the third completion triggers the finish.
                        final ArrayList<Integer> imageCount = new ArrayList<>();
                        for (String imageName : list)
                        {
                            String imageUrl = AppControl.PREFERENCE_STORED_URL + frameName + "/" + imageName;
                            // loadImage fetches without a target view, using the download options
                            // instead of the thumbnail options.
                            AppControl.IMAGE_LOADER.loadImage(imageUrl, AppControl.DOWNLOAD_OPTIONS, new ImageLoadingListener()
                            {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                                {
                                    // If loading fails remove imageName and, if the holder still
                                    // shows this frame, release progressbar and restore Alpha to 500
                                    downloadingImageList.remove(frameName);
                                    // Views are touched only if the holder has not been rebound to
                                    // another frame meanwhile.
                                    if (viewHolder.progressBar.getTag().equals(frameName))
                                    {
                                        AppControl.setImageAlphaOnsetAlpha(viewHolder.imageView,500);
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                {
                                    // Using Size variable and imageCount ArrayList Total Downloaded image and Size compared.
                                    // If Both Size matching The Particular image is completely downloaded
                                    // At this time our animation added and all process will done here.
                                    imageCount.add(new Random().nextInt(10));
                                    if (size == imageCount.size())
                                    {
                                        // The downloaded set is saved as its string form under
                                        // "download" and mirrored in PREFERENCE_DOWNLOAD_IMAGES,
                                        // so both stay in step.
                                        AppControl.DOWNLOAD_IMAGES.add(frameName);
                                        AppControl.PREFERENCE.setString("download",AppControl.DOWNLOAD_IMAGES.toString());
                                        AppControl.PREFERENCE_DOWNLOAD_IMAGES=AppControl.DOWNLOAD_IMAGES.toString();
                                        downloadingImageList.remove(frameName);
                                        if (viewHolder.progressBar.getTag().equals(frameName))
                                        {
                                            viewHolder.progressBar.setVisibility(View.GONE);
                                            viewHolder.smallBlueCircle.setVisibility(View.GONE);
                                            // A 400 ms turn about the vertical axis from 10 to 359
                                            // degrees marks the finished download.
                                            ObjectAnimator animation = ObjectAnimator.ofFloat(viewHolder.imageView, "rotationY", 10.0f, 359f);

                                            animation.setDuration(400);
                                            animation.setInterpolator(new AccelerateDecelerateInterpolator());
                                            animation.start();
                                            AppControl.setImageAlphaOnsetAlpha(viewHolder.imageView,500);
                                        }
                                        // Emptying the counter keeps a later completion from
                                        // matching the size again.
                                        imageCount.clear();
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view)
                                {
                                    // Reset All value to initial state, the views only if the holder
                                    // still shows this frame
                                    // If User Want to Download Again. It is Possible to Download image View
                                    if (viewHolder.progressBar.getTag().equals(frameName))
                                    {
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        AppControl.setImageAlphaOnsetAlpha(viewHolder.imageView,500);
                                    }
                                    downloadingImageList.remove(frameName);
                                }
                            });
                        }
                    }
                    else
                    {
                        // If Image list is empty the frame is marked as downloaded directly
                        AppControl.DOWNLOAD_IMAGES.add(frameName);
                        AppControl.PREFERENCE.setString("download",AppControl.DOWNLOAD_IMAGES.toString());
                        AppControl.PREFERENCE_DOWNLOAD_IMAGES=AppControl.DOWNLOAD_IMAGES.toString();
                        downloadingImageList.remove(frameName);
                        if (viewHolder.progressBar.getTag().equals(frameName))
                        {
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.smallBlueCircle.setVisibility(View.GONE);
                            ObjectAnimator animation = ObjectAnimator.ofFloat(viewHolder.imageView, "rotationY", 10, 359);
                            animation.setDuration(400);
                            animation.setInterpolator(new AccelerateDecelerateInterpolator());
                            animation.start();
                            AppControl.setImageAlphaOnsetAlpha(viewHolder.imageView,500);
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Using AlterDialog If Any Connection issue occurs Handled here
                noInternetAlertShowing();
            }
        }

        /**
         * @param frameName
         * @return ArrayList<String>
         * @throws JSONException
         */
        public ArrayList<String> layerFileNames(String frameName) throws JSONException {
            // Getting Image List based on Frame Selected.
             ArrayList<String> arrayList=new ArrayList<>();
            // Throws JSONException when the stored list has no array for this frame, which the
            // caller catches.
            JSONObject jsonObject = new JSONObject(AppControl.PREFERENCE_STORED_LIST);
            JSONArray jsonArray = jsonObject.getJSONArray(frameName);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject entry = jsonArray.getJSONObject(i);
                // The first entry holds flags: "frm" equal to "1" adds f.png and "bi" equal to "1"
                // adds b.png; each later entry adds its "in" name plus ".png", skipping
                // duplicates. Example: [{frm:"1",bi:"0"},{in:"a"},{in:"a"},{in:"c"}] gives [f.png,
                // a.png, c.png].
                if (i == 0)
                {
                    if (entry.has("frm") && entry.getString("frm").compareToIgnoreCase("1") == 0)
                    {
                        arrayList.add("f.png");
                    }
                    if (entry.has("bi") && entry.getString("bi").compareToIgnoreCase("1") == 0)
                    {
                        arrayList.add("b.png");
                    }
                }
                else
                {
                    if (entry.has("in"))
                    {
                        String in=entry.getString("in") + ".png";
                        if (!arrayList.contains(in))
                        {
                            arrayList.add(in);
                        }
                    }
                }
            }
            return arrayList;
        }

        /**
         * Creating Holder Class
         */
        public class GenericViewHolder extends RecyclerView.ViewHolder
        {
            ImageView imageView;
            View smallBlueCircle;
            ProgressBar progressBar;
            RelativeLayout relativeLayout;
            ImageView rateBtn;
            /**
             * Views are looked up once per holder, so each bind reuses them.
             */
            public GenericViewHolder(View itemView)
            {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageViewGrid);
                smallBlueCircle = itemView.findViewById(R.id.smallBlueCircle);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
                relativeLayout=(RelativeLayout)itemView.findViewById(R.id.relativeLayoutLListItem);
                rateBtn=(ImageView)itemView.findViewById(R.id.rateBtn);
            }
        }

    }

    // Function for Showing Network Issue AlterDialog
    void noInternetAlertShowing()
    {
        // The dialog cannot be cancelled by back or outside taps; only the OK button dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.network_problem))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
