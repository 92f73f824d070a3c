/*
 * Drives the launch screens under Robolectric. It follows the offline splash screen to Home,
 * clicks Home's share button and its three entries, and takes the storage check through the
 * permission activity for both outcomes. It also binds AdViewAdapter to a three-entry ad list.
 * Started activities are read with the shadow's getNextStartedActivity, which removes the intent
 * it returns, so the order of those reads matters. Storage is granted or denied through PhoneStub
 * before Home is built, because Home checks it during its own setup.
 */
package mivevo.instapicaso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.Utils.RequestPermissionsActivity;
import mivevo.instapicaso.magic.LoadStyleActivity;
import mivevo.instapicaso.stubs.PhoneStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1, 2 and 12: the splash screen opens Home; Home shares the app, asks for storage first and
 * opens its three entries; AdViewAdapter shows ads.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void splashShowsTitleAndOpensHome() {
        // Offline the splash waits one second.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the splash's connectivity check see no network,
        // which selects the fixed delay asserted below.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A typeface other than Typeface.DEFAULT shows that the splash set its own font on the
        // title view.
        Typeface title = ((TextView) splash.findViewById(R.id.mainTxt)).getTypeface();
        assertNotEquals(Typeface.DEFAULT, title);
        // Right after setup nothing has been started, so Home can only come from the delay.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 1500 ms covers the one-second wait with 500 ms to spare.
        AppRun.settle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so Back from Home does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeSharesTheAppAndOpensItsEntries() {
        // Granting first keeps Home from redirecting to the permission screen and finishing, as
        // the next test shows.
        PhoneStub.grantStorage(RuntimeEnvironment.getApplication());
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        home.findViewById(R.id.hmShareApp).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the message prints the actual share text if the check fails.
        assertTrue(text, text.contains(home.getString(R.string.app_name)));
        assertTrue(text, text.contains("play.google.com/store/apps/details?id=mivevo.instapicaso"));

        home.findViewById(R.id.imgPIP).performClick();
        assertEquals(Library.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Both the PIP and Collage entries start Library, and here only the static
        // AppControl.PRIORITY_ITEM tells them apart: 0 for PIP, -1 for Collage.
        assertEquals(0, (int) AppControl.PRIORITY_ITEM);
        home.findViewById(R.id.imgCollage).performClick();
        assertEquals(Library.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, (int) AppControl.PRIORITY_ITEM);
        // The Magic entry opens LoadStyleActivity; PRIORITY_ITEM is not checked for it.
        home.findViewById(R.id.imgMagic).performClick();
        assertEquals(LoadStyleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingStorageAsksFirstAndOnlyGrantReopensHome() {
        PhoneStub.denyStorage(RuntimeEnvironment.getApplication());
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // With storage denied, Home's setup itself starts the permission activity.
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The entries have no click listeners, so Home stops before wiring them.
        assertFalse(home.findViewById(R.id.imgPIP).hasOnClickListeners());

        // Building the permission activity from the intent Home sent reproduces the redirect; a
        // fresh instance is built for each outcome.
        RequestPermissionsActivity denied = Robolectric.buildActivity(RequestPermissionsActivity.class, ask).setup().get();
        // Robolectric records the runtime permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(denied).getNextStartedActivity().getAction());
        denied.onRequestPermissionsResult(1, new String[]{"storage"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        // On denial the activity finishes and starts nothing, so the app does not go back to Home.
        assertNull(shadowOf(denied).getNextStartedActivity());

        RequestPermissionsActivity granted = Robolectric.buildActivity(RequestPermissionsActivity.class, ask).setup().get();
        // Drains the recorded permission request so the next read returns what the grant starts.
        shadowOf(granted).getNextStartedActivity();
        granted.onRequestPermissionsResult(1, new String[]{"storage"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Home.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adViewAdapterBindsEachAdAndOpensItsApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three ads; the third has no appURL key, which the last click relies on.
        JSONArray ads = new JSONArray("[{\"iconURL\":\"\",\"appURL\":\"https://apps.example/one\",\"appName\":\"One\",\"appDecription\":\"First app\"},"
                + "{\"iconURL\":\"\",\"appURL\":\"https://apps.example/two\",\"appName\":\"Two\",\"appDecription\":\"Second app\"},"
                + "{\"iconURL\":\"\",\"appName\":\"Three\",\"appDecription\":\"No link\"}]");
        AdViewAdapter adapter = new AdViewAdapter(activity, ads);
        // The item count follows the array length, 3.
        assertEquals(3, adapter.getItemCount());

        FrameLayout parent = new FrameLayout(activity);
        // One holder is created and then rebound, as a RecyclerView would reuse it.
        AdViewHolder second = adapter.onCreateViewHolder(parent, 0);
        // Position 1 binds the second object, so the texts come from its appName and appDecription
        // keys.
        adapter.onBindViewHolder(second, 1);
        assertEquals("Two", second.tvName.getText().toString());
        assertEquals("Second app", second.tvInfo.getText().toString());

        // A click on the card opens that ad's appURL with ACTION_VIEW.
        second.cardView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://apps.example/two"), open.getData());

        // A card without an app link opens nothing.
        adapter.onBindViewHolder(second, 2);
        // The intent from the earlier click was already taken from the queue above, so null here
        // means this click started nothing.
        second.cardView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
