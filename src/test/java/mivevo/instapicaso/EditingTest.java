/*
 * Robolectric tests of the Editing screen and the screens it opens: frame layout from the stub
 * server's catalogue, per-mask filters, drag swaps, the blurred PIP background, saving and
 * sharing, and the more-frames list. Each test gets a fresh content server from reset() in setUp
 * and sets the AppControl globals that Editing is built from. It then builds the activity and lets
 * background loading settle before checking views.
 */
package mivevo.instapicaso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.*;
import android.support.design.widget.TabLayout;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import mivevo.instapicaso.Utils.*;
import mivevo.instapicaso.stubs.*;

import static android.view.View.*;
import static java.util.Arrays.asList;
import static mivevo.instapicaso.Utils.AppControl.*;
import static mivevo.instapicaso.ImagePickerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {
    ContentServer server;
    Editing e;

    @Before
    public void setUp() throws Exception {
        // reset comes in through the static import of ImagePickerTest and returns the running
        // content server, which tearDown stops.
        server = reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Once the library stored the catalogue, Editing opens frame (category c); photo i is 320 - 40 i wide. */
    void editing(String frame, int c, int photos) throws Exception {
        Library library = library();
        // Frames marked as already downloaded. b303 is left out so
        // moreFramesHeaderTogglesCategoryAndAll can watch it load on a tap.
        DOWNLOAD_IMAGES.addAll(asList("p101", "s201", "p202", "b203", "s301", "p302"));
        // These globals are what Editing is built from, so they are set before buildActivity.
        FRAME_NAME = frame;
        PRIORITY_ITEM = c;
        MASK_COUNT = photos;
        for (int i = 0; i < photos; i++) {
            // Each photo is a Camera-album file, and its width of 320 - 40 i tells the photos
            // apart: 320 and 280 for two photos.
            HORIZONTAL_LIST.add(RealPathUtil.getPath(library, photo("Camera", i + ".jpg", 320 - 40 * i)));
        }
        e = Robolectric.buildActivity(Editing.class).setup().get();
        // 1.5 s lets the frame layers and photos finish loading before any check.
        AppRun.settle(1500);
    }

    View view(int id) {
        return e.findViewById(id);
    }

    View mask(int i) {
        return e.maskList.get(i);
    }

    static Bitmap bitmap(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    static void touch(View v, int... actions) {
        for (int action : actions) {
            // Each action lands at (5, 5) inside the view, followed by 300 ms for handlers and
            // posted work to run.
            v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, 5, 0));
        }
        AppRun.settle(300);
    }

    /** Clicks the image of item i of a list (filter bar, frame strip, frame grid). */
    static void click(View list, int i) {
        ((ViewGroup) ((ViewGroup) list).getChildAt(i)).getChildAt(0).performClick();
        // Clicks may start downloads or rebuild the frame, so 1.5 s follows.
        AppRun.settle(1500);
    }

    static int[] margins(View v) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Order is left, top, right, bottom, the same as placed returns.
        return new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
    }

    /** The margins AppControl gives a view at x, y of size w x h frame pixels. */
    int[] placed(int x, int y, int w, int h) {
        ViewGroup.LayoutParams frame = view(R.id.main_images_layout).getLayoutParams();
        // Right and bottom are whatever remains of the frame layout's size. Were size the identity
        // and the frame 640 wide, x 20 with w 290 would leave a right margin of 640 - 20 - 290 =
        // 330.
        return new int[]{size(x), size(y), frame.width - size(x) - size(w), frame.height - size(y) - size(h)};
    }

    static int size(int framePixels) {
        // masterSize takes the value as a string.
        return AppControl.masterSize("" + framePixels);
    }

    @Test
    public void frameIsLaidOutWithPhotosAndFiltered() throws Exception {
        editing("s201", 1, 2);
        // Widths 320 and 280 show that mask i received photo i.
        assertEquals(320, bitmap(mask(0)).getWidth());
        assertEquals(280, bitmap(mask(1)).getWidth());
        assertNotNull(bitmap(view(R.id.mainimageview))); // f.png
        assertNotNull(bitmap(view(R.id.bframeImgview))); // b.png
        assertEquals(VISIBLE, view(R.id.bframeImgview).getVisibility());

        // Tapping a mask selects it and swaps the thumbnail bar for the filter strip.
        touch(mask(1), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(VISIBLE, view(R.id.horizontal_layout).getVisibility());
        assertEquals(GONE, view(R.id.bottom_thumbnail_layout).getVisibility());
        click(view(R.id.recycle_imagessss), 2);
        // Only mask 1's entry, the selected mask, changes to the clicked item 2.
        assertEquals(asList(0, 2, 0), e.selected_filter);

        // Each click of this button toggles the thumbnail bar, so two clicks return it to hidden.
        view(R.id.hideShowViewEdit).performClick();
        assertEquals(VISIBLE, view(R.id.bottom_thumbnail_layout).getVisibility());
        view(R.id.hideShowViewEdit).performClick();
        assertEquals(GONE, view(R.id.bottom_thumbnail_layout).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesJpegAndShareSendsIt() throws Exception {
        // Native graphics mode makes compression write real image bytes and lets decodeFile read
        // them back.
        editing("s201", 1, 2);
        File folder = new File(Environment.getExternalStorageDirectory(), "InstaPicaso");
        assertTrue(folder.createNewFile()); // a file where the folder goes: the save fails
        view(R.id.saveImageViewEdit).performClick();
        // A failed save starts no activity and reports only through the toast.
        assertNull(shadowOf(e).getNextStartedActivity());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.delete());

        // With the blocking file gone, the same click now creates the folder and saves.
        view(R.id.saveImageViewEdit).performClick();
        Intent saved = shadowOf(e).getNextStartedActivity();
        File file = new File(saved.getStringExtra("savedImagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "InstaPicaso"), file.getParentFile());
        // The saved file is named Img followed by digits.
        assertTrue(file.getName().matches("Img\\d+\\.jpg"));
        assertArrayEquals(new byte[]{-1, -40}, Arrays.copyOf(Files.readAllBytes(file.toPath()), 2)); // JPEG
        // The saved image has the on-screen width of the frame layout.
        assertEquals(view(R.id.main_images_layout).getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());

        SaveAndShareImage share = Robolectric.buildActivity(SaveAndShareImage.class, saved).setup().get();
        assertNotNull(bitmap(share.findViewById(R.id.savedImage)));
        share.findViewById(R.id.shareButton).performClick();
        // The chooser wraps the real send intent under EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    static DownloadAfterEdit more(Intent intent) {
        // Opens the more-frames list from the given intent and waits 1 s for it to fill.
        DownloadAfterEdit d = Robolectric.buildActivity(DownloadAfterEdit.class, intent).setup().get();
        AppRun.settle(1000);
        return d;
    }

    static void tap(DownloadAfterEdit d, String frame) {
        // The frame's index in imageList is taken to be its child index in the laid-out list.
        click(d.findViewById(R.id.single_images), d.imageList.indexOf(frame));
    }

    static void header(DownloadAfterEdit d, String expected) {
        // Each header click switches between the category name and All.
        d.findViewById(R.id.tabname).performClick();
        AppRun.settle(500);
        assertEquals(expected, ((TextView) d.findViewById(R.id.tabname)).getText().toString());
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void moreFramesListsCategoryFramesAndOpensOne() throws Exception {
        editing("s201", 1, 2);
        view(R.id.downloadOtherThemeEdit).performClick();
        Intent intent = shadowOf(e).getNextStartedActivity();
        // Frame s201 belongs to category 1, which is passed on by name.
        assertEquals("Love", intent.getStringExtra("tabName"));
        DownloadAfterEdit d = more(intent);
        assertEquals(asList("s201", "p202"), d.imageList);
        tap(d, "p202");
        // Choosing a frame closes the list, sets the frame globals and reopens Editing.
        assertTrue(d.isFinishing());
        assertEquals("p202", FRAME_NAME);
        assertEquals(1, (int) PRIORITY_ITEM);
        assertEquals(Editing.class.getName(), next(d));

        // A second list from the same intent shows that back also leads to Editing.
        d = more(intent);
        d.onBackPressed();
        assertEquals(Editing.class.getName(), next(d));
    }

    @Test
    public void moreFramesHeaderTogglesCategoryAndAll() throws Exception {
        editing("s201", 1, 2);
        DownloadAfterEdit d = more(new Intent().putExtra("tabName", "Love"));
        header(d, "All");
        assertEquals(asList("s201", "p202", "p302", "b303"), d.imageList);
        header(d, "Love");
        assertEquals(1, (int) PRIORITY_ITEM);
        assertEquals(asList("s201", "p202"), d.imageList);

        header(d, "All");
        tap(d, "b303"); // not downloaded: loads its layers
        // Waits for the download to be recorded before the second tap opens the frame.
        until(() -> DOWNLOAD_IMAGES.contains("b303"));
        assertTrue(DOWNLOAD_IMAGES.contains("b303"));
        tap(d, "b303");
        assertEquals("b303", FRAME_NAME);
        // A frame chosen under All sets the priority to -1.
        assertEquals(-1, (int) PRIORITY_ITEM);
        assertEquals(Editing.class.getName(), next(d));
    }

    @Test
    public void dropOnAnotherMaskSwapsPhotosAndFilters() throws Exception {
        editing("s201", 1, 2);
        touch(mask(0), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // Filter 3 goes on mask 0, so the swap can be seen moving it to mask 1's entry.
        click(view(R.id.recycle_imagessss), 3);
        String first = HORIZONTAL_LIST.get(0), second = HORIZONTAL_LIST.get(1);
        // The drop carries no position. Mask 0 was touched last, so it counts as the mask being
        // dragged.
        DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build();
        mask(0).dispatchDragEvent(drop); // onto the dragged mask itself: nothing changes
        assertEquals(first, HORIZONTAL_LIST.get(0));
        mask(1).dispatchDragEvent(drop);
        assertEquals(asList(second, first), HORIZONTAL_LIST.subList(0, 2));
        // The widths trade places: 280 now on mask 0, 320 on mask 1.
        assertEquals(280, bitmap(mask(0)).getWidth());
        assertEquals(320, bitmap(mask(1)).getWidth());
        assertEquals(asList(0, 3, 0), e.selected_filter);
    }

    /** Red just left of the middle, where the photos turn from black to white: grey once blurred. */
    static int nearEdge(View v) {
        Bitmap b = bitmap(v);
        // Taken 45% across on the middle row.
        return Color.red(b.getPixel(b.getWidth() * 45 / 100, b.getHeight() / 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pipSlotShowsBlurredCopyOfPhoto() throws Exception {
        // A one-photo PIP frame gives the list a second entry holding the same path, used for the
        // blurred background.
        editing("p101", 0, 1);
        View pip = view(R.id.pipbackground);
        assertEquals(HORIZONTAL_LIST.get(0), HORIZONTAL_LIST.get(1));
        // The sharp photo is still black there (below 30), while the blurred copy mixes black and
        // white into grey.
        assertTrue(nearEdge(mask(0)) < 30);
        assertTrue(nearEdge(pip) > 30 && nearEdge(pip) < 225);

        Uri picked = photo("Camera", "new.jpg", 200); // the PIP slot's photo replaced from the gallery
        // Pressing the PIP background makes it the target of the next gallery pick.
        touch(pip, MotionEvent.ACTION_DOWN);
        view(R.id.galleryIVEdit).performClick();
        PhoneStub.answerPick(e, 1, picked);
        AppRun.settle(500);
        // The picked photo replaces entry 1, the PIP slot, and leaves the mask's entry 0 alone.
        assertEquals(RealPathUtil.getPath(e, picked), HORIZONTAL_LIST.get(1));
        // Width 200 shows the new photo is in place, and it is still blurred.
        assertEquals(200, bitmap(pip).getWidth());
        assertTrue(nearEdge(pip) > 30 && nearEdge(pip) < 225);
    }

    @Test
    public void setDataFramePlacesMasksAndObjects() throws Exception {
        editing("s201", 1, 2); // m1 sized by w/h, m2 by its 290x600 image, objects 80x80 images
        // Masks at x 20 and 330, each 290 wide, so they sit side by side with a 20-pixel gap.
        assertArrayEquals(placed(20, 20, 290, 600), margins(mask(0)));
        assertArrayEquals(placed(330, 20, 290, 600), margins(mask(1)));
        assertArrayEquals(placed(250, 250, 80, 80), margins(e.object_list.get(0)));
        assertArrayEquals(placed(0, 560, 80, 80), margins(e.b_obj_list.get(0)));
        assertArrayEquals(placed(120, 40, 80, 80), margins(e.f_obj_list.get(0))); // over mask 1
        assertEquals(VISIBLE, e.f_obj_list.get(0).getVisibility());
        // The second view of each object list is not used by s201 and stays hidden.
        assertEquals(GONE, e.object_list.get(1).getVisibility());
        assertEquals(GONE, e.b_obj_list.get(1).getVisibility());
    }

    @Test
    public void moveButtonAlternatesInModeThree() throws Exception {
        editing("b203", 1, 3);
        int[] m = margins(mask(0));
        e.randomMoveButton.performClick();
        // Clicks alternate: the first swaps top and bottom, and the second then swaps left and
        // right from where the first left off.
        assertArrayEquals(new int[]{m[0], m[3], m[2], m[1]}, margins(mask(0)));
        e.randomMoveButton.performClick();
        assertArrayEquals(new int[]{m[2], m[3], m[0], m[1]}, margins(mask(0)));
    }

    @Test
    public void tabsAndStripSwitchFramesAndMoveModes() throws Exception {
        editing("s201", 1, 2);
        // The frame strip shows the category's downloaded frames, in name order here.
        assertEquals(asList("p202", "s201"), e.offlineImages);
        int[] m = margins(e.object_list.get(0));
        e.randomMoveButton.performClick(); // rm 2: left and right
        // Mode 2 swaps the left and right margins.
        assertArrayEquals(new int[]{m[2], m[1], m[0], m[3]}, margins(e.object_list.get(0)));

        TabLayout tabs = (TabLayout) view(R.id.tabview);
        tabs.getTabAt(3).select(); // Family
        AppRun.settle(300);
        assertEquals(asList("p302"), e.offlineImages);
        click(view(R.id.recyclerViewFrame), 0);
        assertEquals("p302", FRAME_NAME);
        // p302 places no objects, so the first object view is hidden.
        assertEquals(GONE, e.object_list.get(0).getVisibility());
        m = margins(mask(0));
        e.randomMoveButton.performClick(); // rm 1: up and down
        // Mode 1 swaps the top and bottom margins.
        assertArrayEquals(new int[]{m[0], m[3], m[2], m[1]}, margins(mask(0)));

        tabs.getTabAt(0).select(); // All
        AppRun.settle(300);
        assertEquals(asList("p202", "p302", "s201"), e.offlineImages);
        click(view(R.id.recyclerViewFrame), 0);
        assertEquals("p202", FRAME_NAME);
        assertEquals(INVISIBLE, e.randomMoveButton.getVisibility());
        // p202 brings its own background colour for the frame layout.
        assertEquals(0xFFFF8800, ((ColorDrawable) view(R.id.main_images_layout).getBackground()).getColor());
        assertEquals(GONE, view(R.id.pipbackground).getVisibility()); // a collage frame, not PIP
    }

    static float[] values(Matrix m) {
        // The nine entries in row order, indexed with constants such as Matrix.MSCALE_X.
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void maskImageIsCentreCroppedForEveryPhotoAndDrawsWithoutOne() throws Exception {
        editing("s201", 1, 2);
        EditingMaskImageView mask = e.maskList.get(0);
        // The matrix after the centre crop of photo 0, used as the baseline.
        float[] cropped = values(mask.getImageMatrix());
        mask.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 60, 100, 0));
        AppRun.settle(300);
        // Dragging 40 pixels left shifts the horizontal translation by -40.
        assertEquals(cropped[Matrix.MTRANS_X] - 40, values(mask.getImageMatrix())[Matrix.MTRANS_X], 0.5f); // panned
        Uri picked = photo("Camera", "same.jpg", 320); // the size of 0.jpg
        view(R.id.galleryIVEdit).performClick();
        PhoneStub.answerPick(e, 1, picked);
        AppRun.settle(500);
        // A new photo of the same size returns to exactly the first crop, so the earlier pan is
        // not carried over.
        assertArrayEquals(cropped, values(mask.getImageMatrix()), 0.01f);

        // A view given its image in XML, not by setImageBitmap: cover fit 3 of a square, centred.
        EditingMaskImageView fixed = new EditingMaskImageView(e, Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/ic_banner").build());
        int w = fixed.getDrawable().getIntrinsicWidth();
        // A 3w x w view gets scale 3 to cover its width, so the scaled square is 3w tall and a
        // vertical shift of -w, (3w - w) / 2, centres it.
        fixed.layout(0, 0, 3 * w, w);
        assertEquals(3f, values(fixed.getImageMatrix())[Matrix.MSCALE_X], 0.01f);
        assertEquals(-w, values(fixed.getImageMatrix())[Matrix.MTRANS_Y], 1f);

        EditingMaskImageView empty = new EditingMaskImageView(e); // a mask shape, no image yet
        empty.setMaskBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        empty.layout(0, 0, 10, 10);
        // Drawing with a mask but no image must complete without throwing.
        empty.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }
}
