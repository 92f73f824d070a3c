/*
 * Exercises ImagePicker, the photo chooser between Library and Editing, with MediaStoreStub photos
 * that are written as real JPEG files. Each test registers a fresh MediaStore and content server
 * and places photos in album folders. It then either reaches the picker through Library with a
 * downloaded frame or builds it directly after setting MASK_COUNT by hand. Helpers tap the first
 * album and its grid cells. Assertions read static AppControl fields: HORIZONTAL_LIST holds the
 * chosen file URIs and MASK_COUNT the number of photos the frame needs.
 */
package mivevo.instapicaso;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.function.BooleanSupplier;

import mivevo.instapicaso.stubs.*;

import static java.util.Arrays.asList;
import static mivevo.instapicaso.Utils.AppControl.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * Started fresh before each test and stopped after it.
     */
    ContentServer server;
    /**
     * Static because the static photo helper registers its photos through it.
     */
    static MediaStoreStub media;

    /** Gives the phone a MediaStore and starts the content server in a new process. */
    static ContentServer reset() throws Exception {
        media = MediaStoreStub.register();
        return AppRun.startServer();
    }

    @Before
    public void setUp() throws Exception {
        server = reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the app until done holds (10 s at most). */
    static void until(BooleanSupplier done) {
        // Polls in 100 ms steps, and 100 steps of 100 ms give the 10 s cap; the 300 ms settle
        // after the loop runs even when done already held on the first check.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppRun.settle(100);
        }
        AppRun.settle(300);
    }

    /** Library opened from Home's Collage entry, once the catalogue is loaded. */
    static Library library() {
        // Setting -1 by hand matches what Home's Collage entry stores before it starts Library.
        PRIORITY_ITEM = -1;
        Library library = Robolectric.buildActivity(Library.class).setup().get();
        // Waits until the first tab exists, which marks the catalogue as loaded.
        until(() -> ((TabLayout) library.findViewById(R.id.tab_layout)).getTabCount() > 0);
        return library;
    }

    /** A photo w x 240 in the album, left half black, right half white. */
    static Uri photo(String album, String name, int w) throws IOException {
        // The stub registers the photo at this path; the file itself is then overwritten with the
        // two-tone JPEG at quality 100.
        Uri uri = media.addPhoto(MediaStoreStub.albumFolder(album), name, Color.BLACK, w, 240);
        Bitmap bm = Bitmap.createBitmap(w, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // The clip confines drawColor to the right half, for example columns 160 to 319 when w is
        // 320.
        canvas.clipRect(w / 2, 0, w, 240);
        canvas.drawColor(Color.WHITE);
        try (OutputStream out = new FileOutputStream(new File(MediaStoreStub.albumFolder(album), name))) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return uri;
    }

    ImagePicker picker(Intent intent, String... photos) throws IOException {
        for (String name : photos) {
            photo("Camera", name, 320);
        }
        // Photos are added before the activity is built so that its album query can see them;
        // intent may be null when the test sets MASK_COUNT itself.
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, intent).setup().get();
        AppRun.settle(300);
        return picker;
    }

    /** Opens the first album, Camera, and taps the photos at these grid positions. */
    static ImagePicker tap(ImagePicker picker, int... positions) {
        ListView albums = picker.findViewById(R.id.bucketList);
        // Checks that position 0 really is Camera before tapping it, since the album order comes
        // from the MediaStore rows.
        assertEquals("Camera", ((TextView) albums.getChildAt(0).findViewById(R.id.bucketName)).getText().toString());
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        AppRun.settle(500);
        // Positions index the grid's laid-out children, so only cells currently on screen can be
        // tapped.
        for (int i : positions) {
            ((RecyclerView) picker.findViewById(R.id.gridBucket)).getChildAt(i).findViewById(R.id.albumimages).performClick();
        }
        AppRun.settle(300);
        return picker;
    }

    static String path(String name) {
        return "file://" + new File(MediaStoreStub.albumFolder("Camera"), name);
    }

    static String message() {
        // tvSelectedPhotoMessage is static, so the text can be read without a picker reference.
        return ImagePicker.tvSelectedPhotoMessage.getText().toString();
    }

    @Test
    public void downloadedFramePicksTwoPhotosAndOpensEditing() throws IOException {
        for (String name : new String[]{"Camera/a.jpg", "Camera/b.jpg", "Family/c.jpg"}) {
            photo(name.split("/")[0], name.split("/")[1], 320);
        }
        // Opened as from Home's Collage entry; tab 1, Love, holds s201.
        Library library = library();
        ((TabLayout) library.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppRun.settle(300);
        LibraryTest.tap(library, "s201"); // downloads the frame
        // Waits up to 10 s for the download to register the frame before it is tapped again.
        until(() -> DOWNLOAD_IMAGES.contains("s201"));
        LibraryTest.tap(library, "s201"); // opens it
        Intent next = shadowOf(library).getNextStartedActivity();
        assertEquals(ImagePicker.class.getName(), next.getComponent().getClassName());
        // Opening the frame sets FRAME_NAME and MASK_COUNT for the picker; s201 needs two photos.
        assertEquals("s201", FRAME_NAME);
        assertEquals(2, MASK_COUNT);

        ImagePicker picker = picker(next);
        ListView albums = picker.findViewById(R.id.bucketList);
        // Two albums from the three photos: Camera with two and Family with one.
        assertEquals(2, albums.getCount());
        assertEquals("(2)", ((TextView) albums.getChildAt(0).findViewById(R.id.imageCount)).getText().toString());
        // The message shows MASK_COUNT and, in parentheses, how many photos are chosen.
        assertEquals("Select 2 photo(0)", message());
        tap(picker, 0, 1);
        assertEquals("Select 2 photo(2)", message());
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.horizontal_recycler_view)).getChildCount());
        picker.findViewById(R.id.doneButton).performClick();
        assertEquals(Editing.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // The two taps fill HORIZONTAL_LIST in the order the picker keeps, which puts b.jpg before
        // a.jpg here.
        assertEquals(asList(path("b.jpg"), path("a.jpg")), HORIZONTAL_LIST);

        Robolectric.buildActivity(Editing.class).setup(); // adds the PIP slot; back returns here
        // Once Editing has run, done is pressed again with the same choice and still opens
        // Editing.
        AppRun.settle(1500);
        picker.findViewById(R.id.doneButton).performClick();
        assertEquals(Editing.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stripHoldsAtMostMaskCountTapRemovesAndDoneWaitsForAll() throws IOException {
        MASK_COUNT = 2;
        // Three taps against a limit of two: the third is refused with a toast and the list keeps
        // two entries.
        ImagePicker picker = tap(picker(null, "0.jpg", "1.jpg", "2.jpg"), 0, 1, 2);
        assertEquals("You can select only 2 photo", ShadowToast.getTextOfLatestToast());
        assertEquals(asList(path("2.jpg"), path("1.jpg")), HORIZONTAL_LIST);

        RecyclerView strip = picker.findViewById(R.id.horizontal_recycler_view);
        // The strip's first thumbnail is HORIZONTAL_LIST's first entry, 2.jpg, so removing it
        // leaves 1.jpg.
        strip.getChildAt(0).findViewById(R.id.recycleImageView).performClick();
        AppRun.settle(300);
        assertEquals(asList(path("1.jpg")), HORIZONTAL_LIST);
        assertEquals(1, strip.getChildCount());
        assertEquals("Select 2 photo(1)", message());
        picker.findViewById(R.id.doneButton).performClick();
        // With one of two photos chosen, done starts nothing and repeats the request as a toast.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals("Select 2 photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumTapAndRecreationKeepTheShownAlbum() throws IOException {
        MASK_COUNT = 2;
        photo("Camera", "0.jpg", 320);
        photo("Camera", "1.jpg", 320);
        ActivityController<ImagePicker> controller = Robolectric.buildActivity(ImagePicker.class).setup();
        AppRun.settle(300);
        ContentValues older = new ContentValues(); // an album listed before Camera from now on
        older.put(MediaStore.Images.Media.DATA, new File(MediaStoreStub.albumFolder("Old"), "o.jpg").getPath());
        older.put(MediaStore.Images.Media.DATE_MODIFIED, 1);
        // The row is inserted after the picker loaded its albums; the ListView still shows Camera
        // first, which tap checks.
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, older);
        tap(controller.get(), 0);
        // Camera's grid holds its two photos; the Old album would show one, so the count 2 tells
        // the two apart.
        assertEquals(2, ((RecyclerView) controller.get().findViewById(R.id.gridBucket)).getAdapter().getItemCount());

        controller.recreate(); // e.g. rotation
        AppRun.settle(500);
        // After recreation the same count shows the picker restored Camera rather than opening
        // whatever album now comes first.
        assertEquals(2, ((RecyclerView) controller.get().findViewById(R.id.gridBucket)).getAdapter().getItemCount());
        RecyclerView strip = controller.get().findViewById(R.id.horizontal_recycler_view);
        // Strip thumbnails are sized from the strip width, so a 320-pixel strip gives (320 - 20) /
        // 6 = 50 pixels each.
        assertEquals((strip.getWidth() - 20) / 6, strip.getChildAt(0).findViewById(R.id.recycleImageView).getLayoutParams().width);
    }
}
