/*
 * Robolectric tests that drive the Magic flow: Home opens LoadStyleActivity, which shows theme
 * categories as tabs of grids built from the content server's config, downloads a theme's zip into
 * the files dir on tap, and passes a picked photo to Effects_Activity, which renders, crops, saves
 * and shows it. The static helpers open these screens, seed files, tap cells and dialogs, and
 * toggle connectivity. Effects_Activity reads its input from the static fields Utils.pth and
 * Utils.originalBits, so effects() sets both before building it. JUnit runs setUp before every
 * test and tearDown after it.
 */
package mivevo.instapicaso;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import mivevo.instapicaso.Utils.AppControl;
import mivevo.instapicaso.magic.Effects_Activity;
import mivevo.instapicaso.magic.LoadStyleActivity;
import mivevo.instapicaso.magic.My_ImageView;
import mivevo.instapicaso.magic.Utils;
import mivevo.instapicaso.stubs.ContentServer;
import mivevo.instapicaso.stubs.MediaStoreStub;
import mivevo.instapicaso.stubs.PhoneStub;

import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so the tests here talk to this server.
     */
    ContentServer server;
    /**
     * The first active NetworkInfo that online() sees, cached so that online(true) can put it back
     * after online(false) has cleared it to null.
     */
    NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        // The tabs and zips that the tests read come from this server, so it starts before any
        // screen opens.
        server = AppRun.startServer();
        PhoneStub.grantStorage(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home's Magic entry, followed to the LoadStyleActivity it starts. */
    static LoadStyleActivity openMagic() {
        // setup() takes Home through its lifecycle up to resumed, so the click below reaches a
        // live view.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.imgMagic).performClick();
        // The intent that Home's click started; building LoadStyleActivity from it gives that
        // activity the same extras a real launch would.
        Intent next = shadowOf(home).getNextStartedActivity();
        LoadStyleActivity magic = Robolectric.buildActivity(LoadStyleActivity.class, next).setup().get();
        // The asserts that callers make on tabs and grids need this settle time after the activity
        // is built.
        AppRun.settle(1500);
        return magic;
    }

    /**
     * Selects the tab and then returns the grid of the fragment whose "position" argument equals
     * tab, because the pager can hold several fragments; it throws AssertionError if no fragment
     * matches.
     */
    static GridView grid(LoadStyleActivity magic, int tab) {
        ((ViewPager) magic.findViewById(R.id.pager)).setCurrentItem(tab);
        AppRun.settle(300);
        for (Fragment f : magic.getSupportFragmentManager().getFragments()) {
            // Fragments whose view is not yet created are skipped, so only a laid-out page can
            // match.
            if (f.getView() != null && f.getArguments().getInt("position") == tab) {
                return (GridView) f.getView().findViewById(R.id.grid);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /**
     * pos is a child index, so it reaches only the cells that are currently laid out in the grid.
     */
    static int visibility(GridView grid, int pos, int id) {
        return grid.getChildAt(pos).findViewById(id).getVisibility();
    }

    static void tap(GridView grid, int pos) {
        // The cell's position also serves as its item id.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
    }

    /**
     * The app's private files dir holds config.json and the themes folder.
     */
    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /**
     * For example, zip("101") gives files/themes/101.zip.
     */
    static File zip(String id) {
        return file("themes/" + id + ".zip");
    }

    /** Puts the server's zips where a finished download leaves them. */
    void downloaded(String... ids) throws Exception {
        // Files.copy without REPLACE_EXISTING throws if the zip is already there, so each id can
        // be seeded only once per test.
        for (String id : ids) {
            zip(id).getParentFile().mkdirs();
            Files.copy(new File(server.dataDir(), "magic/zips/" + id + ".zip").toPath(), zip(id).toPath());
        }
    }

    /** 600x800: green left of x = 200, red from there on. */
    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(RED);
        Paint paint = new Paint();
        paint.setColor(GREEN);
        // drawRect's right edge is exclusive, so column 199 is the last green one and column 200
        // is red; the tests rely on both.
        canvas.drawRect(0, 0, 200, 800, paint);
        return photo;
    }

    /** Effects as LoadStyleActivity starts it after a pick, with the theme's zip chosen. */
    static Effects_Activity effects(String id) {
        // Both static fields must hold their values before buildActivity, because the activity
        // reads them during setup instead of reading an intent.
        Utils.pth = zip(id).getAbsolutePath();
        Utils.originalBits = photo();
        Effects_Activity effects = Robolectric.buildActivity(Effects_Activity.class).setup().get();
        AppRun.settle(1000);
        return effects;
    }

    static Bitmap shown(Activity activity, int id) {
        // Throws ClassCastException unless the ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRun.settle(1000);
    }

    /** Taps the positive button of the dialog on show. */
    static void ok() {
        // The latest dialog must be showing, and tapping its positive button must close it;
        // otherwise the asserts fail.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(300);
        assertFalse(dialog.isShowing());
    }

    void online(boolean on) {
        // The first call caches the real network, so online(true) after online(false) restores
        // that same NetworkInfo.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    @Test
    public void magicTabsDownloadAndPick() throws Exception {
        // A blue 640x480 photo in the Camera album; the final asserts check that the pick carried
        // its pixels into Utils.originalBits.
        Uri photo = MediaStoreStub.register().addPhoto(MediaStoreStub.albumFolder("Camera"), "beach.jpg", Color.BLUE, 640, 480);
        LoadStyleActivity magic = openMagic();
        TabLayout tabs = magic.findViewById(R.id.tab_layout);
        // Both tabs and their names come from the server's config.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Nature", tabs.getTabAt(0).getText().toString());
        assertEquals("Love", tabs.getTabAt(1).getText().toString());
        GridView grid = grid(magic, 0);
        assertEquals(2, grid.getAdapter().getCount());
        // The small blue circle marks a theme whose zip is not yet on disk.
        assertEquals(View.VISIBLE, visibility(grid, 0, R.id.smallBlueCircle));

        server.drop("/magic/zips/101.zip"); // the connection breaks halfway: no part of the zip stays
        // The first tap meets the dropped connection.
        tap(grid, 0);
        AppRun.settle(1500);
        assertFalse(zip("101").exists());

        // The second tap succeeds: progress shows at once and hides when the zip is saved, and the
        // blue circle goes with it.
        tap(grid, 0);
        assertEquals(View.VISIBLE, visibility(grid, 0, R.id.progress));
        AppRun.settle(1500);
        assertTrue(zip("101").isFile());
        assertEquals(View.GONE, visibility(grid, 0, R.id.progress));
        assertEquals(View.GONE, visibility(grid, 0, R.id.smallBlueCircle));

        // Tapping a theme that is already downloaded opens the picker instead; answerPick replies
        // to request code 1 with the photo.
        tap(grid, 0);
        PhoneStub.answerPick(magic, 1, photo);
        AppRun.settle(500);
        Intent next = shadowOf(magic).getNextStartedActivity();
        assertEquals(Effects_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo, Utils.selectedImageUri);
        assertEquals(Color.BLUE, Utils.originalBits.getPixel(10, 10));
        // Utils.pth names the downloaded zip, which is what effects() imitates in the other tests.
        assertEquals(zip("101").getAbsolutePath(), Utils.pth);
    }

    @Test
    public void effectRenderedSavedAndShown() throws Exception {
        MediaStoreStub media = MediaStoreStub.register();
        downloaded("202");
        Effects_Activity effects = effects("202");
        Bitmap out = shown(effects, R.id.imglow);
        // The render keeps the photo's 600x800 size.
        assertEquals("600x800", out.getWidth() + "x" + out.getHeight());
        assertEquals(GREEN, out.getPixel(10, 349));    // the photo
        assertNotEquals(GREEN, out.getPixel(10, 350)); // the band layer at top 350

        // Saving starts the viewer and passes the saved file's path in the "imageID" extra.
        click(effects, R.id.saveBtnLayout);
        Intent next = shadowOf(effects).getNextStartedActivity();
        File saved = new File(next.getStringExtra("imageID"));
        // The file lands in the InstaPicaso folder, is named Image-<digits>.png, and is registered
        // in the media store as image/png.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "InstaPicaso"), saved.getParentFile());
        assertTrue(saved.getName().matches("Image-\\d+\\.png"));
        assertEquals("image/png", DatabaseUtils.stringForQuery(media.getDatabase(),
                "SELECT mime_type FROM images WHERE _data = ?", new String[]{saved.getAbsolutePath()}));
        // The viewer built from the save intent shows a bitmap equal pixel for pixel to the
        // rendered one.
        My_ImageView view = Robolectric.buildActivity(My_ImageView.class, next).setup().get();
        assertTrue(shown(view, R.id.savedImage).sameAs(out));
    }

    @Test
    public void maskLayerCutsThePhotoToItsShapeAndBlursIt() throws Exception {
        downloaded("101");
        // Reading (150, 200) as the mask box's top-left corner gives a circle centred at (300,
        // 350) with radius 150. (350, 420) lies 86 from the centre, (199, 350) lies 101 from it,
        // (199, 215) lies about 169 away but inside the box, and (200, 700) lies below the box.
        Bitmap out = shown(effects("101"), R.id.imglow);
        // circle mask of 300 at (150, 200), blur 5: inside it the photo's own pixels, blurred
        assertEquals(RED, out.getPixel(350, 420));
        // Right at the green and red boundary, the blur mixes both colours, so each channel rises
        // above 30.
        int edge = out.getPixel(199, 350);
        assertTrue(Color.red(edge) > 30 && Color.green(edge) > 30);
        // outside the circle (inside its box) and below it the photo stays sharp
        assertEquals(GREEN, out.getPixel(199, 215));
        assertEquals(RED, out.getPixel(200, 700));
    }

    @Test
    public void squareThemeTogglesTo600SquareWithScaledOffsets() throws Exception {
        downloaded("101", "102");
        Effects_Activity effects = effects("101");
        CompoundButton size = effects.findViewById(R.id.sizeSelector);
        // Theme 101 has no square form, so the size toggle stays hidden.
        assertEquals(View.INVISIBLE, size.getVisibility());

        RecyclerView strip = effects.findViewById(R.id.recycler_view);
        // The second strip item is theme 102, which shows the toggle.
        strip.getChildAt(1).findViewById(R.id.imageView).performClick();
        AppRun.settle(1000);
        assertEquals(View.VISIBLE, size.getVisibility());
        Bitmap out = shown(effects, R.id.imglow);
        assertEquals(800, out.getHeight());
        assertEquals(GREEN, out.getPixel(10, 699));
        assertNotEquals(GREEN, out.getPixel(10, 700)); // band at top 700

        size.setChecked(true);
        AppRun.settle(1000);
        out = shown(effects, R.id.imglow);
        assertEquals("600x600", out.getWidth() + "x" + out.getHeight());
        // Scaled to 600 high, the band's top of 700 becomes 525, so row 524 is the last one that
        // is still photo.
        assertEquals(GREEN, out.getPixel(10, 524));
        assertNotEquals(GREEN, out.getPixel(10, 525)); // 700 * 600 / 800

        size.setChecked(false);
        AppRun.settle(1000);
        assertEquals(800, shown(effects, R.id.imglow).getHeight());

        // The toggle is left checked on purpose, to show that switching to 101 does not carry the
        // square size into its render.
        size.setChecked(true); // then 101, which has no square form: crop -> done stays portrait
        AppRun.settle(1000);
        strip.getChildAt(0).findViewById(R.id.imageView).performClick();
        AppRun.settle(1000);
        click(effects, R.id.cropBtnLayout);
        click(effects, R.id.doneBtnLayout);
        assertEquals(800, shown(effects, R.id.imglow).getHeight());
        assertEquals(View.INVISIBLE, size.getVisibility());
    }

    @Test
    public void cropZoomFlipAndCancelRerenderFromTheMovedPhoto() throws Exception {
        downloaded("202");
        Effects_Activity effects = effects("202");
        Bitmap before = shown(effects, R.id.imglow);
        click(effects, R.id.cropBtnLayout);
        // Crop mode shows the scrollable photo.
        assertEquals(View.VISIBLE, effects.findViewById(R.id.imageScroll).getVisibility());
        click(effects, R.id.flipBtnLayout);
        click(effects, R.id.cancelBtnLayout);
        assertEquals(View.GONE, effects.findViewById(R.id.imageScroll).getVisibility());
        // Identity rather than sameAs: cancel discards the flip and keeps the very same bitmap
        // object, with no re-render.
        assertTrue(before == shown(effects, R.id.imglow));

        click(effects, R.id.cropBtnLayout);
        click(effects, R.id.flipBtnLayout); // flipped back: green on the left again
        // Zooms the photo in the crop view before done re-renders from it.
        pinch(effects.findViewById(R.id.imageScroll));
        click(effects, R.id.doneBtnLayout);
        // zoomed in at the centre, the green edge at x = 200 moves out of view
        assertEquals(RED, shown(effects, R.id.imglow).getPixel(100, 200));

        // A third crop mirrors the photo without undoing the earlier zoom.
        click(effects, R.id.cropBtnLayout);
        click(effects, R.id.flipBtnLayout);
        click(effects, R.id.doneBtnLayout);
        Bitmap flipped = shown(effects, R.id.imglow);
        // The green strip now lies on the right, so x = 590 reads green and x = 300 reads red.
        assertEquals(RED, flipped.getPixel(300, 200));
        assertEquals(GREEN, flipped.getPixel(590, 200));
    }

    /** Two fingers spreading apart at the centre of the view. */
    static void pinch(View view) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        // MotionEvent action codes: 0 is ACTION_DOWN, 5 is ACTION_POINTER_DOWN and 6 is
        // ACTION_POINTER_UP, each with pointer index 1 shifted into the bits from 8 up, 2 is
        // ACTION_MOVE and 1 is ACTION_UP.
        int[] actions = {0, 5 | 1 << 8, 2, 2, 2, 2, 6 | 1 << 8, 1};
        for (int k = 0; k < actions.length; k++) {
            // The half-gap doubles at each step up to k = 5: 40, 80, 160, 320, 640, then 1280 for
            // k = 5 to 7, so the two fingers move apart around the centre.
            int spread = 40 << Math.min(k, 5);
            at[0].x = view.getWidth() / 2f - spread;
            at[1].x = view.getWidth() / 2f + spread;
            at[0].y = at[1].y = view.getHeight() / 2f;
            // Event times step by 20 ms. The first and last events carry one pointer and the rest
            // carry two, and MotionEvent reads only that many entries from ids and at.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 20 * k, actions[k],
                    k == 0 || k == 7 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void ratedThemeIsLockedUntilRatedOnline() throws Exception {
        LoadStyleActivity magic = openMagic();
        GridView love = grid(magic, 1);
        assertEquals(View.VISIBLE, visibility(love, 0, R.id.rateBtn)); // 201, rw 1
        assertEquals(View.GONE, visibility(love, 1, R.id.rateBtn));

        // Offline, the rating dialog still opens the market link, but the rating is not recorded
        // and the zip is never requested.
        online(false);
        tap(love, 0);
        ok();
        assertEquals("market", shadowOf(magic).getNextStartedActivity().getData().getScheme());
        assertFalse(AppControl.PREFERENCE.getBoolean("ratingGiven"));
        assertEquals(0, server.requestCount("/magic/zips/201.zip"));

        // The same steps online record ratingGiven and hide the rate button, and the next tap
        // downloads 201.
        online(true);
        tap(love, 0);
        ok();
        assertEquals("market", shadowOf(magic).getNextStartedActivity().getData().getScheme());
        assertTrue(AppControl.PREFERENCE.getBoolean("ratingGiven"));
        assertEquals(View.GONE, visibility(love, 0, R.id.rateBtn));
        tap(love, 0);
        AppRun.settle(1500);
        assertTrue(zip("201").isFile());
    }

    @Test
    public void themeWhoseVersionGrewLosesItsOldZip() throws Exception {
        String served = new String(Files.readAllBytes(new File(server.dataDir(), "magic/config.json").toPath()), "UTF-8");
        // A stored config older than the served one, with "v": 2 lowered to 1.
        String older = served.replace("\"v\": 2", "\"v\": 1");
        Files.write(file("config.json").toPath(), older.getBytes("UTF-8"));
        downloaded("201", "202");

        GridView love = grid(openMagic(), 1);
        // On opening Magic, the version that grew drops 201's stored zip while 202's zip stays,
        // and the stored config is overwritten with the served text.
        assertFalse(zip("201").exists());
        assertTrue(zip("202").exists());
        assertEquals(View.VISIBLE, visibility(love, 0, R.id.smallBlueCircle));
        assertEquals(View.GONE, visibility(love, 1, R.id.smallBlueCircle));
        assertEquals(served, new String(Files.readAllBytes(file("config.json").toPath()), "UTF-8"));
    }

    @Test
    public void offlineShowsTheStoredCopyElseTheNetworkAlert() throws Exception {
        // Offline with no stored config: no tabs, and the network_problem alert.
        online(false);
        LoadStyleActivity magic = openMagic();
        assertEquals(0, ((TabLayout) magic.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(magic.getString(R.string.network_problem), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        ok();

        // A stored copy with a single category; the second open, still offline, builds its tab
        // from this file.
        Files.write(file("config.json").toPath(),
                "[{\"cnm\":\"Saved\",\"themes\":[{\"id\":\"101\",\"tp\":\"p\",\"v\":1,\"rw\":0}]}]".getBytes("UTF-8"));
        TabLayout tabs = openMagic().findViewById(R.id.tab_layout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Saved", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void emptyCategoryAndThemesLackingAKeyStillShow() throws Exception {
        online(false); // so the stored copy is what shows
        Files.write(file("config.json").toPath(), ("[{\"cnm\":\"Empty\",\"themes\":[]},{\"cnm\":\"Odd\",\"themes\":"
                + "[{\"id\":\"102\",\"tp\":\"s\",\"rw\":0},{\"tp\":\"p\",\"v\":1,\"rw\":0}]}]").getBytes("UTF-8"));
        LoadStyleActivity magic = openMagic();
        // A category with an empty themes list still gets a tab, with a grid that has no cells.
        assertEquals(0, grid(magic, 0).getChildCount());
        GridView odd = grid(magic, 1);
        assertEquals(2, odd.getChildCount()); // the second has no "id"
        AppRun.settle(1000);
        ImageView thumb = odd.getChildAt(0).findViewById(R.id.image); // no "v"
        // The thumbnail still loads for a theme that has no "v".
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
    }
}
