/*
 * Shows frame categories as tabs in a ViewPager, where each tab's content depends on a category
 * priority and the type filter chosen in a panel of stack buttons. On the first onResume, the
 * activity fetches data from a server when a connection is present and no fetch has succeeded yet
 * in this process. The response is stored in preferences and SQLite, and cached data is used when
 * the device is offline. DataSetOnView then copies the stored strings into AppControl statics and
 * starts setTabViewViaAsyncTask, which creates the tabs, fills AppControl.PRIORITIES and creates
 * the pager adapter. The pager adapter's constructor calls buildTreeMaps, which needs PRIORITIES
 * filled first, to produce one TreeMap per tab in AppControl.LIST_OF_TREE_MAP. Filter clicks
 * rebuild those maps and force every page to be recreated.
 */
package mivevo.instapicaso;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.Utils.ConnectionDetector;
import mivevo.instapicaso.Utils.HttpServiceHandler;
import mivevo.instapicaso.sqllite.FrameGetterSetter;
import mivevo.instapicaso.sqllite.FrameHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe the list of all category items
 */

public class Library extends AppCompatActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    /**
     * Position of the most recently selected tab; null until a tab is selected for the first time.
     */
    public static Integer POS_TAB;
    TabLayout tabLayout;
    ViewPager viewpager;
    PagerAdapter pagerAdapter;
    /**
     * These are static because the static noInternetAlertShowing hides progressView from its
     * dialog button.
     */
    static RelativeLayout relativeLayoutForStack;
    static View progressView;
    /**
     * Makes the load in onResume run only on this instance's first resume; later resumes only
     * reset counters and refresh the list.
     */
    boolean firstTimeOnly = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_list);

        relativeLayoutForStack = (RelativeLayout) findViewById(R.id.relativeLayout);
        // The stack panel of filter buttons starts hidden and is toggled by stackImageButton.
        relativeLayoutForStack.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The progress overlay is inflated without attaching and then added to main_layout
        // explicitly. It stays visible until the tab task finishes or the no-network dialog is
        // confirmed.
        progressView = inflater.inflate(R.layout.background_process, (RelativeLayout) findViewById(R.id.main_layout), false);
        ((RelativeLayout) findViewById(R.id.main_layout)).addView(progressView);

        findViewById(R.id.squre).setOnClickListener(this);
        findViewById(R.id.portrait).setOnClickListener(this);
        findViewById(R.id.banner).setOnClickListener(this);
        findViewById(R.id.all).setOnClickListener(this);
        findViewById(R.id.myBackButton).setOnClickListener(this);
        findViewById(R.id.stackImageButton).setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewpager = (ViewPager) findViewById(R.id.pager);
        // ViewPager raises limits below 1 to 1, so one page on each side is still kept alive.
        viewpager.setOffscreenPageLimit(0);
        // The listener is registered before any tab exists; the tabs added later in
        // setTabViewViaAsyncTask trigger it when one is selected.
        tabLayout.addOnTabSelectedListener(this);

    }

    /**
     * Requests a banner and shows the ad view only once an ad has loaded; a failed load hides it.
     */
    void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView) findViewById(R.id.adViewLibraryList)).loadAd(adRequest);
        ((AdView) findViewById(R.id.adViewLibraryList)).setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                findViewById(R.id.adViewLibraryList).setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                findViewById(R.id.adViewLibraryList).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //intialize all image list;
        AppControl.MASK_COUNT = 0;
        AppControl.HORIZONTAL_LIST.clear();
        AppControl.COUNT = 0;
        if (firstTimeOnly) {
            // Three cases follow. Online with no successful fetch yet starts the download. Online
            // after a fetch reuses the stored data. Offline uses stored data only if a fetch has
            // ever been stored, and always shows the alert.
            if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                //check one time it will say  wheather data on server call or not
                if (AppControl.SERVER_CALL == 0) {
                    new GetDataViaAsyncTask().execute();
                } else {
                    DataSetOnView();
                    loadAds();
                }
            } else {


                // Offline with nothing stored leaves the activity without tabs, showing only the
                // alert.
                if (AppControl.PREFERENCE.getBoolean("isFirstTimeCalledOnServer")) {
                    //if any situation server call not proper the data get from the preference;
                    DataSetOnView();
                }
                noInternetAlertShowing(this);
            }
            firstTimeOnly = false;
        }

        // The list fragment's static adapter is refreshed on every resume so its rows reflect any
        // change made elsewhere.
        if (LibraryListAndGridViewFragment.mAdapter != null) {
            LibraryListAndGridViewFragment.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * All four filter controls are reset to their unselected look first, so after the switch only
     * the chosen one is highlighted.
     */
    @Override
    public void onClick(View v) {
        ((ImageView) findViewById(R.id.squre)).setImageResource(R.drawable.ic_square);
        ((ImageView) findViewById(R.id.banner)).setImageResource(R.drawable.ic_banner);
        ((ImageView) findViewById(R.id.portrait)).setImageResource(R.drawable.ic_portrait);
        ((TextView) findViewById(R.id.all)).setTextColor(ContextCompat.getColor(this, R.color.simple_black));

        switch (v.getId()) {

            case R.id.all:
                // SELECTED 0 is all, 1 portrait, 2 square, 3 banner; buildTreeMaps maps 1 to 3 onto
                // type letters.
                AppControl.SELECTED = 0;
                ((TextView) findViewById(R.id.all)).setTextColor(ContextCompat.getColor(this, R.color.simple_blue));
                // Maps for every tab are rebuilt with the new filter; because getItemPosition
                // returns POSITION_NONE, notifyDataSetChanged then recreates each page.
                buildTreeMaps(tabLayout.getTabCount());
                pagerAdapter.notifyDataSetChanged();

                break;
            case R.id.portrait:
                AppControl.SELECTED = 1;
                ((ImageView) findViewById(R.id.portrait)).setImageResource(R.drawable.ic_portrait0);
                buildTreeMaps(tabLayout.getTabCount());
                pagerAdapter.notifyDataSetChanged();
                break;
            case R.id.squre:
                AppControl.SELECTED = 2;
                ((ImageView) findViewById(R.id.squre)).setImageResource(R.drawable.ic_square0);
                buildTreeMaps(tabLayout.getTabCount());
                pagerAdapter.notifyDataSetChanged();
                break;
            case R.id.banner:
                AppControl.SELECTED = 3;
                ((ImageView) findViewById(R.id.banner)).setImageResource(R.drawable.ic_banner0);
                buildTreeMaps(tabLayout.getTabCount());
                pagerAdapter.notifyDataSetChanged();
                break;
            case R.id.myBackButton:
                finish();
                break;
            case R.id.stackImageButton:
                //open or close the stack view
                if (AppControl.PREFERENCE.getBoolean("isFirstTimeCalledOnServer")) {
                    relativeLayoutForStack.setVisibility(relativeLayoutForStack.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    switch (AppControl.SELECTED) {
                        case 0:
                            ((TextView) findViewById(R.id.all)).setTextColor(ContextCompat.getColor(this, R.color.simple_blue));
                            break;
                        case 1:
                            ((ImageView) findViewById(R.id.portrait)).setImageResource(R.drawable.ic_portrait0);
                            break;
                        case 2:
                            ((ImageView) findViewById(R.id.squre)).setImageResource(R.drawable.ic_square0);
                            break;
                        case 3:
                            ((ImageView) findViewById(R.id.banner)).setImageResource(R.drawable.ic_banner0);
                            break;
                    }
                }
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored only while the progress overlay is visible and the device is online;
        // when offline, Back always works.
        if (progressView.getVisibility() != View.VISIBLE || !new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        try {
            // Looks up the priority stored at the tab's index, e.g. priority array [4,7,9] and tab
            // 1 give PRIORITY_ITEM 7. Any parse or index error leaves the previous value.
            JSONArray array = new JSONArray(AppControl.PREFERENCE_STORED_PRIORITY);
            AppControl.PRIORITY_ITEM = array.getInt(tab.getPosition());
        } catch (Exception e) {

        }
        viewpager.setCurrentItem(tab.getPosition());
        relativeLayoutForStack.setVisibility(View.GONE);
        POS_TAB = tab.getPosition();
        final Handler handler = new Handler();
        // The adapter refresh is posted to run 100 ms later on the main thread rather than running
        // immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LibraryListAndGridViewFragment.mAdapter != null) {
                    LibraryListAndGridViewFragment.mAdapter.notifyDataSetChanged();

                }
            }
        }, 100);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        viewpager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        viewpager.setCurrentItem(tab.getPosition());
    }

    class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixed when the adapter is created; new tabs require a new adapter.
         */
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            // The time is printed to standard output before and after building the maps.
            System.out.println("Start time => " + Calendar.getInstance().getTime());
            buildTreeMaps(this.mNumOfTabs);
            System.out.println("End time => " + Calendar.getInstance().getTime());
        }

        /**
         * Returning POSITION_NONE for every object makes each notifyDataSetChanged discard and
         * recreate all pages through getItem.
         */
        @Override
        public int getItemPosition(Object object) {
            //it's used notify method in adapter to update the fragement item.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives only its tab index.
            return LibraryListAndGridViewFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    /**
     * Builds tab names from the stored category array and fills PRIORITIES from the parallel
     * priority array.
     */
    class setTabViewViaAsyncTask extends AsyncTask<Void, Void, ArrayList<String>> {
        /**
         * Index of the last tab whose priority equals PRIORITY_ITEM; stays 0 when none matches.
         */
        int selectedTabIndex = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressView.getVisibility() != View.VISIBLE) {
                //show the progress View
                progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {

            //add the tab view
            ArrayList<String> priorityNameList = new ArrayList<>();
            try {
                // The category and priority arrays are parallel by index. PRIORITIES gets one
                // priority per category name in tab order, which buildTreeMaps later reads by tab
                // index.
                int length = new JSONArray(AppControl.PREFERENCE_STORED_CATEGORY).length();
                for (int i = 0; i < length; i++) {
                    priorityNameList.add(new JSONArray(AppControl.PREFERENCE_STORED_CATEGORY).get(i).toString());
                    AppControl.PRIORITIES.add(new JSONArray(AppControl.PREFERENCE_STORED_PRIORITY).getInt(i));
                }
                JSONArray priorityList = new JSONArray(AppControl.PREFERENCE_STORED_PRIORITY);
                // The last match wins, e.g. priorities [3,5,5] with PRIORITY_ITEM 5 give index 2.
                for (int i = 0; i < priorityNameList.size(); i++) {
                    if (priorityList.getInt(i) == AppControl.PRIORITY_ITEM) {
                        selectedTabIndex = i;
                    }
                }
            } catch (Exception e) {
                // After a parse error, only the names collected before it are returned and become
                // tabs.
                e.printStackTrace();
            }
            return priorityNameList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> priorityNameList) {
            super.onPostExecute(priorityNameList);

            for (int i = 0; i < priorityNameList.size(); i++) {
                // Tabs are added on the main thread once parsing has finished in the background.
                tabLayout.addTab(tabLayout.newTab().setText(priorityNameList.get(i)));
            }
            // Must come after the tabs are added and after PRIORITIES is filled, because the
            // constructor builds one map per tab from PRIORITIES.
            pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewpager.setAdapter(pagerAdapter);
            // Swiping pages updates the selected tab, while selecting a tab moves the pager
            // through onTabSelected.
            viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            if (tabLayout.getTabCount() > 0) {
                // Selecting the tab runs onTabSelected, which sets PRIORITY_ITEM and POS_TAB from
                // this index.
                tabLayout.getTabAt(selectedTabIndex).select();
            }
            if (progressView.getVisibility() == View.VISIBLE) {
                //unshow the progress View
                progressView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Reads everything the screen needs from preferences into AppControl statics and then starts
     * building the tabs; it is used both after a fetch and when working from stored data.
     */
    void DataSetOnView() {

        AppControl.PREFERENCE_STORED_LIST = AppControl.PREFERENCE.getString("list");
        AppControl.PREFERENCE_STORED_URL = AppControl.PREFERENCE.getString("url");
        AppControl.PREFERENCE_STORED_CATEGORY = AppControl.PREFERENCE.getString("category");
        AppControl.PREFERENCE_STORED_PRIORITY = AppControl.PREFERENCE.getString("priority");
        AppControl.PREFERENCE_DOWNLOAD_IMAGES = AppControl.PREFERENCE.getString("download");
        // The review images stay empty unless the current time is after the parsed cut-off; only
        // then is the stored review string used.
        AppControl.PREFERENCE_REVIEW_IMAGES = "";
        try {

            SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = new Date();
            Date d2 = sdfo.parse("2017-05-05");

            if (d1.compareTo(d2) > 0) {
                AppControl.PREFERENCE_REVIEW_IMAGES = AppControl.PREFERENCE.getString("review");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //unique data set once for containing the download images name
        if (AppControl.DOWNLOAD_IMAGES == null) {
            AppControl.DOWNLOAD_IMAGES = new ArrayList<>();
            if (AppControl.PREFERENCE_DOWNLOAD_IMAGES != null) {
                try {
                    JSONArray jsonArray = new JSONArray(AppControl.PREFERENCE_DOWNLOAD_IMAGES);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AppControl.DOWNLOAD_IMAGES.add(jsonArray.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        new setTabViewViaAsyncTask().execute();
    }

    /**
     * Writes one row per key of the list object. The name is the key and the type is the key's
     * first character, e.g. key "p12" gives type "p", which buildTreeMaps matches for SELECTED 1.
     * Category and photo come from fields "c" and "im" of the first object in the key's array.
     */
    void insertDataInDB(JSONObject list) {

        Iterator<String> keys = list.keys();

        FrameHelper helper = new FrameHelper(Library.this);

        try {

            SQLiteDatabase mDb = helper.mDbHelper.getWritableDatabase();
            // All rows are inserted in one transaction; any exception leaves the loop before
            // setTransactionSuccessful, so the batch is rolled back, and the transaction is
            // ended and the database closed either way.
            mDb.beginTransaction();
            try {
                while (keys.hasNext()) {

                    String key = keys.next();
                    JSONArray jsonArray = list.getJSONArray(key);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    FrameGetterSetter getterSetter = new FrameGetterSetter();
                    getterSetter.setName(key);
                    getterSetter.setCategory(jsonObject.getString("c"));
                    getterSetter.setPhoto(jsonObject.getString("im"));
                    getterSetter.setType(String.valueOf(key.charAt(0)));
                    helper.insertData(getterSetter, mDb);


                }
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
                mDb.close();
            }
        } catch (Exception e) {

        }
    }

    class GetDataViaAsyncTask extends AsyncTask<Void, Void, Void> {
        String response;

        @Override
        protected Void doInBackground(Void... arg0) {
            // The request carries the stored cache number along with the other parameter.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("password", "password"));
            nameValuePairs.add(new BasicNameValuePair("cache", "" + AppControl.PREFERENCE.getInteger("cache")));
            response = new HttpServiceHandler().makeServiceCall(AppControl.URL, HttpServiceHandler.POST, nameValuePairs);
            if (response != null) {

                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(response);
                    // Only success 1 replaces the local database, preferences and image caches;
                    // any other value still marks the call as done and shows the stored data.
                    if (jsonObj.getInt("success") == 1) {//assign the data is used or not
                        FrameHelper helper = new FrameHelper(Library.this);
                        helper.deleteAll();//delete the sqlite list and recreate it how and all new entry
                        AppControl.PREFERENCE.clearPreference();
                        AppControl.IMAGE_LOADER.clearDiskCache();
                        AppControl.IMAGE_LOADER.clearMemoryCache();
                        if (AppControl.PREFERENCE.getInteger("cache") != jsonObj.getInt("cache")) {
                            AppControl.PREFERENCE.setBoolean("ratingGiven", false);
                        }
                        AppControl.PREFERENCE.setInteger("cache", jsonObj.getInt("cache"));
                        AppControl.PREFERENCE.setString("url", jsonObj.getString("url"));
                        AppControl.PREFERENCE.setString("list", jsonObj.getString("list"));
                        AppControl.PREFERENCE.setString("priority", jsonObj.getJSONArray("priority").toString());
                        AppControl.PREFERENCE.setString("category", jsonObj.getJSONArray("category").toString());
                        AppControl.PREFERENCE.setString("review", jsonObj.getJSONArray("review").toString());

                        // The preferences are written before the rows are inserted, so the stored
                        // strings are present even if the insert fails.
                        JSONObject list = jsonObj.getJSONObject("list");
                        insertDataInDB(list);
                        // Set only at the end of a successful refresh; the offline path and the
                        // stack button check it.
                        AppControl.PREFERENCE.setBoolean("isFirstTimeCalledOnServer", true);
                    }
                    // Set even when success is not 1, so later resumes in this process reuse
                    // stored data instead of fetching again.
                    AppControl.SERVER_CALL = 1;

                } catch (JSONException e) {

                    // A malformed response counts as a failed call; onPostExecute then shows the
                    // network alert instead of tabs.
                    AppControl.SERVER_CALL = 0;
                }
            } else {

                AppControl.SERVER_CALL = 0;


            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // Runs on the main thread after the download; ads are requested whichever branch is
            // taken.
            if (AppControl.SERVER_CALL == 1) {
                DataSetOnView();
            } else {
                noInternetAlertShowing(Library.this);
            }
            loadAds();
        }
    }

    /**
     * Builds one TreeMap per tab i, keyed by PRIORITIES.get(i); PRIORITIES needs at least count
     * entries. For example, SELECTED 2 queries type "s".
     */
    void buildTreeMaps(int count) {
        // A fresh list replaces the old one on each call, so map i always belongs to tab i.
        AppControl.LIST_OF_TREE_MAP = new ArrayList<>();
        TreeMap<Integer, ArrayList> dataTreeMap;
        for (int i = 0; i < count; i++) {
            FrameHelper helper = new FrameHelper(Library.this);
            dataTreeMap = new TreeMap<>();
            if (AppControl.SELECTED == 0) {
                // With SELECTED 0, each map is queried for type "All" under the tab's priority.
                dataTreeMap = helper.getNameByCategoryAndPhotoAndType(String.valueOf(AppControl.PRIORITIES.get(i)), "All");
            } else {
                // A SELECTED value outside 1 to 3 queries with an empty type name.
                String typeName = "";
                switch (AppControl.SELECTED) {
                    case 1:
                        typeName = "p";
                        break;
                    case 2:
                        typeName = "s";
                        break;
                    case 3:
                        typeName = "b";
                        break;
                }
                dataTreeMap = helper.getNameByCategoryAndPhotoAndType(String.valueOf(AppControl.PRIORITIES.get(i)), typeName);
            }
            AppControl.LIST_OF_TREE_MAP.add(dataTreeMap);
        }
    }

    /**
     * The dialog cannot be cancelled; its OK button sets the progress overlay to INVISIBLE, which
     * onBackPressed treats as not visible, so Back works again.
     */
    public static void noInternetAlertShowing(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.notificationDialog);
        builder.setMessage(context.getResources().getString(R.string.network_problem))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        progressView.setVisibility(View.INVISIBLE);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
