/*
 * Builds the effect-category tabs from a JSON array of categories, each of which may have a
 * "themes" array. On start it reads the copy of the config saved in the files directory and
 * indexes its themes by id into Utils.storedThemes. When online, a background task fetches the
 * server's config and stores it if it parses; otherwise the stored copy is shown directly. Either
 * way, showCategoriesOrAlert receives the config to show, or an alert appears when there is none.
 * A gallery result with request code 1 loads the picked image and opens the effects screen.
 */
package mivevo.instapicaso.magic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import mivevo.instapicaso.R;
import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.Utils.ConnectionDetector;
import mivevo.instapicaso.Utils.HttpServiceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Magic entry: one tab of effect themes per category of the server's config.json. The last copy
 * read is kept in the files dir, and its themes are what ImageAdapter compares versions against.
 */
public class LoadStyleActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    View progressView;
    /**
     * The copy of config.json stored by an earlier visit, read once in onCreate; null if none.
     */
    String storedConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_style);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        progressView = findViewById(R.id.progress);
        findViewById(R.id.myBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        storedConfig = readStoredConfig();
        // Rebuilt on each creation from the stored copy only, so it reflects the previous fetch,
        // not the one about to start.
        Utils.storedThemes = new HashMap<>();
        if (storedConfig != null) {
            try {
                JSONArray categories = new JSONArray(storedConfig);
                for (int i = 0; i < categories.length(); i++) {
                    JSONArray themes = categories.getJSONObject(i).optJSONArray("themes");
                    // Categories without a themes array are skipped, and a later theme with the
                    // same id replaces an earlier one. A parse error stops indexing partway,
                    // keeping the themes added so far.
                    for (int j = 0; themes != null && j < themes.length(); j++) {
                        Utils.storedThemes.put(themes.getJSONObject(j).getString("id"), themes.getJSONObject(j));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (new ConnectionDetector(this).isConnectingToInternet()) {
            new LoadConfigTask().execute();
        } else {
            // Offline, the stored copy (or null) goes straight to the tabs or the alert.
            showCategoriesOrAlert(storedConfig);
        }
    }

    File storedConfigFile() {
        return new File(getFilesDir(), Utils.CONFIG_FILE_NAME);
    }

    String readStoredConfig() {
        File file = storedConfigFile();
        if (!file.exists()) {
            return null;
        }
        try {
            // A read error counts the same as having no stored copy.
            return Utils.convertStreamToString(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    void showCategoriesOrAlert(String config) {
        // The progress view is hidden whichever way this ends.
        progressView.setVisibility(View.GONE);
        try {
            if (config != null) {
                JSONArray categories = new JSONArray(config);
                // Config text that is not a JSON array throws here and falls through to the alert.
                viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), this, categories));
                tabLayout.setupWithViewPager(viewPager);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when config is null or does not parse. OK only dismisses the alert, leaving the
        // screen without tabs.
        new AlertDialog.Builder(this, R.style.notificationDialog).setMessage(R.string.network_problem)
                .setCancelable(false).setPositiveButton(R.string.button_ok, null).show();
    }

    /**
     * Fetches config.json; an answer that parses replaces the stored copy, and without one the
     * copy read in onCreate is shown.
     */
    class LoadConfigTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // With a null params list the bare file URL is requested.
            String response = new HttpServiceHandler().makeServiceCall(Utils.Url + Utils.CONFIG_FILE_NAME, HttpServiceHandler.GET, null);
            if (response != null) {
                try {
                    // Parsed only to validate it: an answer that is not a JSON array is neither
                    // stored nor shown.
                    new JSONArray(response);
                    // Overwrites the stored copy. If writing fails, the fresh response is dropped
                    // and the older copy is returned instead.
                    try (FileOutputStream out = new FileOutputStream(storedConfigFile())) {
                        out.write(response.getBytes("UTF-8"));
                    }
                    return response;
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
            // storedConfig is set on the main thread in onCreate before execute, so it is already
            // filled here.
            return storedConfig;
        }

        @Override
        protected void onPostExecute(String config) {
            // Runs on the main thread, so it can touch the pager and tabs.
            showCategoriesOrAlert(config);
        }
    }

    /**
     * Request 1 is the gallery pick of CategoryFragment: the picked photo goes to Effects.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a data URI, does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Utils.selectedImageUri = data.getData();
            // Loaded synchronously with the app's gallery options. If the load gives null, Effects
            // is not opened.
            Utils.originalBits = ImageLoader.getInstance().loadImageSync(Utils.selectedImageUri.toString(), AppControl.galleryoptions);
            if (Utils.originalBits != null) {
                startActivity(new Intent(this, Effects_Activity.class));
            }
        }
    }
}
