/*
 * Drives Library end to end against a local ContentServer. Each test opens Library as Home does
 * and waits for the catalogue request to fill the tabs or raise an alert. It then reads the shown
 * page's RecyclerView back as text, such as "2 Frame,p202,s201,3 Frame,b203". Cells are found by
 * the frame name stored as their progress bar's tag, and section headers are plain TextViews. The
 * server counts requests per path and can hide files, change its cache number or restart on other
 * data. That lets tests check downloads, stored data, the cache rule and offline use, alongside
 * AppControl's static fields and preferences.
 */
package mivevo.instapicaso;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.sqllite.DbHelper;
import mivevo.instapicaso.sqllite.FrameHelper;
import mivevo.instapicaso.stubs.ContentServer;
import mivevo.instapicaso.stubs.PhoneStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The frame library (jobs 3, 4 and the collage side of 5), opened from Home against the content
 * server: catalogue to tabs and sectioned grids, frame downloads, and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Replaced in pipOpensThePipTab, so tearDown stops whichever server is current.
     */
    ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // Storage is granted so Home wires its entries instead of redirecting to the permission
        // screen.
        PhoneStub.grantStorage(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home's PIP or Collage entry, followed to the Library it starts. */
    Library open(int entry) {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(entry).performClick();
        // Library is built with exactly the intent Home started.
        Intent next = shadowOf(home).getNextStartedActivity();
        Library library = Robolectric.buildActivity(Library.class, next).setup().get();
        // Waits up to 100 × 100 ms = 10 s until tabs exist or a dialog shows; the dialog condition
        // ends the wait for the offline alert, where no tabs ever appear.
        for (int i = 0; i < 100 && library.tabLayout.getTabCount() == 0 && dialogText() == null; i++) {
            AppRun.settle(100);
        }
        // Then settles 500 ms more before any page is read.
        AppRun.settle(500);
        return library;
    }

    /**
     * Clicks the positive button of the latest dialog, which must be a support AlertDialog, then
     * settles 300 ms for whatever the click starts.
     */
    static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(300);
    }

    /** The cell showing a frame on the shown page, or null. */
    static View cell(Library library, String name) {
        // Only laid-out children are searched, so a frame scrolled off screen gives null;
        // sideIndexJumpsToItsSection relies on this.
        RecyclerView grid = page(library).mRecyclerView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Section headers have no progress bar, hence the null check; the frame name is the
            // bar's tag.
            View bar = grid.getChildAt(i).findViewById(R.id.progressbar);
            if (bar != null && name.equals(bar.getTag())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a frame on the shown page and waits while its download runs. */
    static void tap(Library library, String name) {
        // The click goes to the cell's image view.
        cell(library, name).findViewById(R.id.imageViewGrid).performClick();
        // The cell is looked up again on each step; the loop ends when the bar is no longer
        // VISIBLE or after 10 s.
        for (int i = 0; i < 100 && shown(cell(library, name), R.id.progressbar) == View.VISIBLE; i++) {
            AppRun.settle(100);
        }
        AppRun.settle(300);
    }

    static int shown(View cell, int id) {
        return cell.findViewById(id).getVisibility();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one was dismissed, so it works both as a
        // wait condition and for asserting that no alert is up.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static LibraryListAndGridViewFragment page(Library library) {
        // Every fragment is cast, so all of the activity's fragments must be pages; the pager can
        // keep neighbouring pages too, hence matching tabPosition to the current item and
        // requiring a view.
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            LibraryListAndGridViewFragment p = (LibraryListAndGridViewFragment) f;
            if (p.tabPosition == library.viewpager.getCurrentItem() && p.getView() != null) {
                return p;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The shown tab's grid: section headers and frame names, in order. */
    static String grid(Library library, int tab) {
        // Selecting the tab moves the pager, and the 300 ms settle comes before the new page's
        // children are read.
        library.tabLayout.getTabAt(tab).select();
        AppRun.settle(300);
        RecyclerView grid = page(library).mRecyclerView;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Headers give their text and frame cells give their progress bar tag.
            shown.add(child instanceof TextView ? ((TextView) child).getText().toString()
                    : (String) child.findViewById(R.id.progressbar).getTag());
        }
        // A tab with nothing shown gives the empty string.
        return String.join(",", shown);
    }

    @Test
    public void catalogueFillsTabsWithSectionedGrids() {
        Library library = open(R.id.imgCollage);
        // One catalogue request for one opening.
        assertEquals(1, server.requestCount("/Get.php"));
        // Tab titles come from the catalogue; opened from Collage, the selection stays on tab 0.
        assertEquals(3, library.tabLayout.getTabCount());
        assertEquals("Love", library.tabLayout.getTabAt(1).getText().toString());
        assertEquals(0, library.tabLayout.getSelectedTabPosition());
        // The catalogue's cache number, 3 here, is stored in preferences and compared on later
        // openings.
        assertEquals(3, (int) AppControl.PREFERENCE.getInteger("cache"));
        assertEquals("1 Frame,p101", grid(library, 0));
        assertEquals("2 Frame,p202,s201,3 Frame,b203", grid(library, 1));
        assertEquals("1 Frame,s301,2 Frame,p302,b303", grid(library, 2));
    }

    @Test
    public void tappingAFrameDownloadsItsLayers() {
        Library library = open(R.id.imgCollage);
        grid(library, 0);
        // The small blue circle marks a frame not yet downloaded.
        assertEquals(View.VISIBLE, shown(cell(library, "p101"), R.id.smallBlueCircle));
        tap(library, "p101");
        assertTrue(server.requestCount("/frames/p101/f.png") > 0);
        assertTrue(server.requestCount("/frames/p101/m1.png") > 0);
        // A finished download adds the name to DOWNLOAD_IMAGES and stores the list in the download
        // preference as "[p101]".
        assertTrue(AppControl.DOWNLOAD_IMAGES.contains("p101"));
        assertEquals("[p101]", AppControl.PREFERENCE.getString("download"));
        assertEquals(View.GONE, shown(cell(library, "p101"), R.id.smallBlueCircle));
    }

    @Test
    public void missingLayerLeavesFrameUnmarked() {
        // Hiding the second mask makes one layer of s201 fail.
        server.hide("/frames/s201/m2.png");
        Library library = open(R.id.imgCollage);
        grid(library, 1);
        tap(library, "s201");
        assertTrue(server.requestCount("/frames/s201/m2.png") > 0);
        // The later layer is still fetched, so the download goes on past the failure.
        assertTrue(server.requestCount("/frames/s201/of1.png") > 0);
        assertFalse(AppControl.DOWNLOAD_IMAGES.contains("s201"));
        // A partial download is not marked: nothing is stored, the circle stays and the bar is
        // hidden again.
        assertNull(AppControl.PREFERENCE.getString("download"));
        assertEquals(View.VISIBLE, shown(cell(library, "s201"), R.id.smallBlueCircle));
        assertEquals(View.GONE, shown(cell(library, "s201"), R.id.progressbar));
    }

    @Test
    public void reviewFrameAsksForRatingThenOpensStore() {
        Library library = open(R.id.imgCollage);
        grid(library, 2);
        // Only review frames show the rate button; p302 has one and s301 does not.
        assertEquals(View.VISIBLE, shown(cell(library, "p302"), R.id.rateBtn));
        assertEquals(View.GONE, shown(cell(library, "s301"), R.id.rateBtn));
        tap(library, "p302");
        // Tapping a review frame shows the rate prompt instead of downloading.
        assertEquals(library.getString(R.string.rate_msg), dialogText());
        pressOk();
        Intent store = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertEquals(View.GONE, shown(cell(library, "p302"), R.id.rateBtn));
        // After rating, the button is hidden and no request was made for p302's second mask.
        assertEquals(0, server.requestCount("/frames/p302/m2.png"));
    }

    @Test
    public void storeFallsBackToWebLinkWithoutMarketApp() {
        Library library = open(R.id.imgCollage);
        grid(library, 2);
        // Only this web link gets a resolver; with checkActivities on, Robolectric refuses intents
        // that resolve to nothing, so the market link cannot start and the host asserted below
        // shows Library used the web link.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.example.collage"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(library.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(library, "p302");
        pressOk();
        assertEquals("play.google.com", shadowOf(library).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void currentCacheKeepsStoredDataAndNewCacheReplacesIt() {
        Library library = open(R.id.imgCollage);
        grid(library, 0);
        tap(library, "p101");
        // Reopened after a restart: the server answers success 0 to the stored cache 3.
        AppRun.newProcess();
        library = open(R.id.imgCollage);
        // The reopened Library still asks the server, so two requests in all; with the same cache
        // the stored grid is shown and no alert appears.
        assertEquals(2, server.requestCount("/Get.php"));
        assertNull(dialogText());
        assertEquals("2 Frame,p202,s201,3 Frame,b203", grid(library, 1));
        grid(library, 0);
        // The download made before the restart is still known.
        assertEquals(View.GONE, shown(cell(library, "p101"), R.id.smallBlueCircle));
        // A new catalogue (cache 4) replaces everything, downloads included.
        server.setCache(4);
        AppRun.newProcess();
        library = open(R.id.imgCollage);
        // The new number is stored, tab 0 is refilled, and p101 shows its circle again because its
        // download record was dropped.
        assertEquals(4, (int) AppControl.PREFERENCE.getInteger("cache"));
        assertEquals("1 Frame,p101", grid(library, 0));
        assertEquals(View.VISIBLE, shown(cell(library, "p101"), R.id.smallBlueCircle));
    }

    @Test
    public void typePanelFiltersEveryTab() {
        Library library = open(R.id.imgCollage);
        // The stack button opens the type panel.
        library.findViewById(R.id.stackImageButton).performClick();
        assertEquals(View.VISIBLE, library.findViewById(R.id.relativeLayout).getVisibility());
        library.findViewById(R.id.portrait).performClick();
        AppRun.settle(300);
        // Portrait keeps only the p-frames in every tab, and choosing a type closes the panel.
        assertEquals("1 Frame,p101", grid(library, 0));
        assertEquals("2 Frame,p202", grid(library, 1));
        assertEquals("2 Frame,p302", grid(library, 2));
        assertEquals(View.GONE, library.findViewById(R.id.relativeLayout).getVisibility());
        library.findViewById(R.id.banner).performClick();
        AppRun.settle(300);
        // Tab 0 has no banner frame, so no header is left either.
        assertEquals("", grid(library, 0));
        assertEquals("3 Frame,b203", grid(library, 1));
        library.findViewById(R.id.squre).performClick();
        AppRun.settle(300);
        assertEquals("1 Frame,s301", grid(library, 2));
        library.findViewById(R.id.all).performClick();
        AppRun.settle(300);
        assertEquals("1 Frame,s301,2 Frame,p302,b303", grid(library, 2));
        // The same filters read straight from the database: "2","2" gives p302 and b303, the
        // contents of tab 2's "2 Frame" section, and "1","s" gives s201 under key 2, as in tab 1.
        FrameHelper frames = new FrameHelper(library);
        assertEquals("[p302, b303]", frames.getNameByCategoryAndPhoto("2", "2").toString());
        assertEquals("{2=[s201]}", frames.getNameByCategoryAndPhotoAndType("1", "s").toString());
    }

    @Test
    public void pipOpensThePipTab() throws Exception {
        File data = Files.createTempDirectory("catalogue").toFile();
        // File.deleteOnExit deletes in reverse order of registration, so registering the folder
        // before the file removes the file first, and the folder is then empty when its turn
        // comes.
        data.deleteOnExit();
        new File(data, "catalogue.json").deleteOnExit();
        String catalogue = new String(Files.readAllBytes(new File(server.dataDir(), "catalogue.json").toPath()), "UTF-8");
        // Reorders the category list and the tab names together so that PIP becomes the last tab.
        Files.write(new File(data, "catalogue.json").toPath(), catalogue.replace("[0,1,2]", "[1,2,0]")
                .replace("[\"PIP\",\"Love\",\"Family\"]", "[\"Love\",\"Family\",\"PIP\"]").getBytes("UTF-8"));
        server.stop();
        server = new ContentServer(data).start();
        // Points AppControl.URL at the restarted server.
        AppControl.URL = server.catalogueUrl();
        Library library = open(R.id.imgPIP);
        // Opened from the PIP entry, Library selects the PIP tab wherever it sits, here position
        // 2, and moves the pager to it.
        assertEquals(2, library.tabLayout.getSelectedTabPosition());
        assertEquals("PIP", library.tabLayout.getTabAt(2).getText().toString());
        assertEquals(2, library.viewpager.getCurrentItem());
        assertEquals(0, (int) AppControl.PRIORITY_ITEM);
        assertEquals("1 Frame,p101", grid(library, 2));
    }

    @Test
    public void offlineShowsStoredDataIfAnyAndTheAlert() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so that the network can be restored later.
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Library library = open(R.id.imgCollage);
        // With no network and nothing stored, the alert shows and no tabs are made.
        assertEquals(library.getString(R.string.network_problem), dialogText());
        assertEquals(0, library.tabLayout.getTabCount());
        pressOk();
        shadowOf(network).setActiveNetworkInfo(connected);
        // One online opening stores the catalogue.
        open(R.id.imgCollage);
        shadowOf(network).setActiveNetworkInfo(null);
        library = open(R.id.imgCollage);
        // The offline opening made no request, yet it shows the stored grid together with the
        // alert.
        assertEquals(1, server.requestCount("/Get.php"));
        assertEquals(library.getString(R.string.network_problem), dialogText());
        assertEquals("2 Frame,p202,s201,3 Frame,b203", grid(library, 1));
    }

    @Test
    public void firstReplyWithoutSuccessLeavesTheLibraryEmpty() {
        server.setCache(0);
        Library library = Robolectric.buildActivity(Library.class).setup().get();
        // Library is built directly; the loop waits for its first catalogue request, and 1 s more
        // follows for the reply.
        for (int i = 0; i < 100 && server.requestCount("/Get.php") == 0; i++) {
            AppRun.settle(100);
        }
        AppRun.settle(1000);
        assertEquals(0, library.tabLayout.getTabCount());
        // progressView is static on Library; it is hidden even though no tabs were made.
        assertEquals(View.GONE, Library.progressView.getVisibility());
    }

    @Test
    public void frameLookupsCloseTheirCursors() {
        final List<Cursor> cursors = new ArrayList<>();
        FrameHelper frames = new FrameHelper(RuntimeEnvironment.getApplication());
        // Replaces the helper's DbHelper so that each read opens the database file with a cursor
        // factory that records every cursor it creates.
        frames.mDbHelper = new DbHelper(RuntimeEnvironment.getApplication()) {
            @Override
            public SQLiteDatabase getReadableDatabase() {
                return SQLiteDatabase.openDatabase(super.getReadableDatabase().getPath(), (db, driver, table, query) -> {
                    cursors.add(new SQLiteCursor(driver, table, query));
                    return cursors.get(cursors.size() - 1);
                }, SQLiteDatabase.OPEN_READWRITE);
            }
        };
        frames.getNameByCategoryAndPhoto("1", "2");
        frames.getNameByPhoto("2");
        frames.getNameByCategoryAndPhotoAndType("1", "All");
        // Three lookups give three cursors, and each must be closed once its method has returned.
        assertEquals(3, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /**
     * A 250 dp high screen leaves b203 below the visible rows of tab 1.
     */
    @Test
    @Config(qualifiers = "w320dp-h250dp")
    public void sideIndexJumpsToItsSection() {
        Library library = open(R.id.imgCollage);
        grid(library, 1);
        assertNull(cell(library, "b203"));
        ViewGroup index = page(library).sideIndexView;
        // The second index entry carries the label 3.
        assertEquals("3", ((TextView) index.getChildAt(1)).getText().toString());
        index.getChildAt(1).performClick();
        AppRun.settle(300);
        // Clicking it scrolls the grid to the "3 Frame" section, so b203 is laid out.
        assertNotNull(cell(library, "b203"));
    }
}
