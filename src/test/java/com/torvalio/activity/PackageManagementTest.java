/*
 * Robolectric tests of the pack download screen, run against the Play asset-pack manager on Wi-Fi
 * unless a test switches the network. Helpers open the activity, lay out its grid and click dialog
 * buttons. downloadUntilProgress steps the main looper until a download is part way. The tests
 * cover listing, downloading, completion and display on the home screen, and a download that
 * survives rotation. They also cover offline and mobile-data prompts, cancelling on back, removal,
 * the info panel, a retry after pack states can't be read, and opening a downloaded pack's
 * pictures in the puzzle.
 */
package com.torvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.mourrtec.housegardens.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import app.puzzle.state.PuzzleStateStore;

@RunWith(RobolectricTestRunner.class)
public class PackageManagementTest {
    /**
     * The application context, set by onWifi before each test.
     */
    private Context app;

    @Before
    public void onWifi() {
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi is the default so downloads start without the mobile-data confirmation.
        network(ConnectivityManager.TYPE_WIFI);
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network, for example network(-1) makes the device
        // offline; any other value gives a connected network of that type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PackageManagementActivity open() {
        // setup() runs create, start and resume; idle() then lets the asynchronous pack-state
        // queries fill the grid.
        PackageManagementActivity activity = Robolectric.buildActivity(PackageManagementActivity.class).setup().get();
        idle();
        return activity;
    }

    private static View cell(PackageManagementActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridViewPackages);
        // Measuring and laying out at 320 by 470 pixels creates the cell views; the tests use
        // positions 0 (Flowers) and 1 (Trees).
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 470);
        return grid.getChildAt(position);
    }

    private static void click(AlertDialog dialog, int button) {
        // Idles after the click so work posted by the button's handler is done before the caller
        // asserts.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Asserts that the view shows the pack store's picture, decoded, at the size it is shown. */
    private void assertShows(String storePicture, ImageView view) throws IOException {
        // The cast assumes the view holds a BitmapDrawable; any other drawable fails the test with
        // a ClassCastException.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotNull(shown);
        // The expected picture is read from the test assets under assetpacks/, and
        // try-with-resources closes the stream.
        try (InputStream in = app.getAssets().open("assetpacks/" + storePicture)) {
            // The source is scaled with filtering to the shown bitmap's exact width and height, so
            // sameAs compares pixel for pixel.
            assertTrue(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), shown.getWidth(), shown.getHeight(), true).sameAs(shown));
        }
    }

    /** Taps the cell's download button and runs the download until the cell shows its progress. */
    private static TextView downloadUntilProgress(View cell) {
        cell.findViewById(R.id.buttonDownload).performClick();
        TextView size = cell.findViewById(R.id.textViewSize);
        // runOneTask steps the looper one task at a time and stops as soon as the size text is
        // set, leaving the download part way; idle() would run it to completion.
        while (size.getText().length() == 0)
            shadowOf(Looper.getMainLooper()).runOneTask();
        return size;
    }

    private void install(String pack) {
        // Fetching and idling leaves the pack installed before the activity reads pack states.
        AssetPackManagerFactory.getInstance(app).fetch(Collections.singletonList(pack));
        idle();
    }

    @Test
    public void listsEveryDownloadablePackWithCoverTitleAndState() {
        // Only Trees is installed, so the two cells differ: Flowers offers a download and Trees
        // offers removal.
        install("Trees");
        PackageManagementActivity activity = open();

        // Two downloadable packs are listed: Flowers and Trees.
        assertEquals(2, activity.packages.size());
        View flowers = cell(activity, 0);
        assertEquals("Flowers", ((TextView) flowers.findViewById(R.id.textViewPackageName)).getText().toString());
        assertTrue(((android.widget.ImageView) flowers.findViewById(R.id.imageViewBack)).getDrawable() != null);
        assertEquals(View.VISIBLE, flowers.findViewById(R.id.buttonDownload).getVisibility());
        assertEquals(View.GONE, flowers.findViewById(R.id.imageViewDownloaded).getVisibility());
        View trees = cell(activity, 1);
        assertEquals(View.VISIBLE, trees.findViewById(R.id.buttonRemove).getVisibility());
    }

    @Test
    public void downloadShowsProgressThenCompletesAndThePackShowsOnHome() throws IOException {
        PackageManagementActivity activity = open();
        View flowers = cell(activity, 0);
        TextView size = downloadUntilProgress(flowers);
        // While downloading, the size text shows a percentage ending in " %".
        assertTrue(size.getText().toString().endsWith(" %"));
        assertEquals(View.VISIBLE, flowers.findViewById(R.id.imageViewDownloaded).getVisibility());
        // Running the remaining tasks finishes the download.
        idle();

        assertEquals(activity.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        // Completion is recorded in PuzzleStateStore, which the home screen reads.
        assertTrue(PuzzleStateStore.isPackageDownloaded(activity, "Flowers"));
        assertEquals(View.VISIBLE, flowers.findViewById(R.id.buttonRemove).getVisibility());

        // A new home screen built after the download must list the pack alongside the one it
        // already had.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        RecyclerView packages = home.findViewById(R.id.recycleViewHomePackages);
        assertEquals(2, packages.getAdapter().getItemCount());
        // The second home entry is Flowers, as the seven images and the Flowers thumbnail asserted
        // next show.
        packages.getChildAt(1).performClick();
        idle();
        RecyclerView images = home.findViewById(R.id.recycleViewHomeImages);
        assertEquals(7, images.getAdapter().getItemCount());
        // The first image is compared with the pack's first thumbnail, scaled to the size shown.
        assertShows("Flowers/thumbs/Flowers-001.jpg", images.getChildAt(0).findViewById(R.id.imageViewBack));
    }

    @Test
    public void aDownloadGoingOnWhenTheScreenTurnsCompletesOnTheNewScreenAlone() {
        ActivityController<PackageManagementActivity> controller = Robolectric.buildActivity(PackageManagementActivity.class).setup();
        idle();
        downloadUntilProgress(cell(controller.get(), 0));
        // recreate() replaces the activity while the download is still going.
        controller.recreate();
        idle();

        // Exactly one toast proves the completion was reported once, on the new screen only, and
        // not also by the destroyed one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(PuzzleStateStore.isPackageDownloaded(controller.get(), "Flowers"));
    }

    @Test
    public void offlineDownloadAsksToRetryOrCancel() {
        // No active network, so the download can't start.
        network(-1);
        PackageManagementActivity activity = open();
        View download = cell(activity, 0).findViewById(R.id.buttonDownload);
        download.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_internet_connection), shadowOf(dialog).getMessage().toString());
        // An offline tap leaves nothing recorded as downloading.
        assertTrue(activity.downloadingPackages.isEmpty());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Retry while still offline shows a new dialog instead of reusing the old one.
        assertTrue(again != dialog && again.isShowing());
        click(again, DialogInterface.BUTTON_NEGATIVE);
        // Cancel closes the dialog but keeps this screen open.
        assertFalse(activity.isFinishing());

        network(ConnectivityManager.TYPE_WIFI);
        download.performClick();
        // Once back on Wi-Fi, the same button starts exactly one download.
        assertEquals(1, activity.downloadingPackages.size());
    }

    @Test
    public void backWhileDownloadingAsksToCancel() {
        // The download is started on mobile data; at the end the test expects the pack never to be
        // installed.
        network(ConnectivityManager.TYPE_MOBILE);
        PackageManagementActivity activity = open();
        cell(activity, 0).findViewById(R.id.buttonDownload).performClick();
        idle();

        // The first back press is answered with No, so the screen stays.
        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Confirming the second back press finishes the screen and drops every pending download.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(activity.downloadingPackages.isEmpty());
        activity.assetPackManager.getPackStates(Collections.singletonList("Flowers"))
                .addOnSuccessListener(states -> assertEquals(AssetPackStatus.NOT_INSTALLED, states.packStates().get("Flowers").status()));
        // The success listener only runs when the looper is idled, so the assertion inside it
        // takes effect here.
        idle();
    }

    @Test
    public void removeAsksThenDeletesThePack() {
        install("Flowers");
        // Writes the downloaded flag for Flowers into preferences, so the app treats the installed
        // pack as downloaded and the cell offers removal.
        app.getSharedPreferences((String) null, 0).edit().putString("PackageFlowersDownloaded", "Downloaded").commit();
        PackageManagementActivity activity = open();
        View flowers = cell(activity, 0);
        flowers.findViewById(R.id.buttonRemove).performClick();
        // Removal happens only after its confirmation dialog is accepted.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertFalse(PuzzleStateStore.isPackageDownloaded(activity, "Flowers"));
        // The pack files are gone: the asset-pack manager no longer has a location for Flowers.
        assertNull(AssetPackManagerFactory.getInstance(app).getPackLocation("Flowers"));
        assertEquals(View.VISIBLE, flowers.findViewById(R.id.buttonDownload).getVisibility());
        // The same cell view switches back to the download button, and a toast confirms the
        // deletion.
        assertEquals(activity.getString(R.string.package_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoPanelOpensAndClosesWithItsButtonOrBack() {
        PackageManagementActivity activity = open();
        View info = activity.findViewById(R.id.frameLayoutInfo);
        // The info button of the Trees cell fills the panel with that pack's title and
        // description.
        cell(activity, 1).findViewById(R.id.buttonInfo).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Trees", ((TextView) activity.findViewById(R.id.textViewPackageTitle)).getText().toString());
        assertEquals("Eight tree pictures.", ((TextView) activity.findViewById(R.id.textViewDescription)).getText().toString());
        // The panel is then closed through closeInfo; its view argument is passed as null.
        activity.closeInfo(null);
        assertEquals(View.GONE, info.getVisibility());

        cell(activity, 1).findViewById(R.id.buttonInfo).performClick();
        // With the panel open, back only closes the panel and doesn't finish the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreadablePackStatesOfferARetry() throws Exception {
        File storage = new File(app.getFilesDir(), "assetpacks");
        storage.getParentFile().mkdirs();
        // An empty file now occupies the assetpacks path, which this test relies on to make
        // reading pack states fail.
        storage.createNewFile();
        PackageManagementActivity activity = open();
        cell(activity, 0).findViewById(R.id.buttonDownload).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The failure shows a dialog offering a retry.
        assertEquals(activity.getString(R.string.retrieving_package_info_problem_message), shadowOf(dialog).getMessage().toString());

        storage.delete();
        // After the file is removed, retry reads the states again and the download runs through.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(PuzzleStateStore.isPackageDownloaded(activity, "Flowers"));
    }

    @Test
    public void onMobileDataTheDownloadIsConfirmedAndADenialRevertsThePack() {
        network(ConnectivityManager.TYPE_MOBILE);
        PackageManagementActivity activity = open();
        cell(activity, 0).findViewById(R.id.buttonDownload).performClick();
        idle();
        // Awaiting the mobile-data confirmation, the screen is in its loading state.
        assertTrue(activity.isLoading);
        // Declining resets the pack: it is no longer marked downloading, has no progress view and
        // was never fetched.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertFalse(activity.packages.get(0).downloading);
        assertFalse(activity.downloadViews.containsKey("Flowers"));
        assertNull(AssetPackManagerFactory.getInstance(app).getPackLocation("Flowers"));
    }

    @Test
    public void aDownloadedPackOpensItsPictureGridAndItsPicturesInThePuzzle() throws IOException {
        install("Flowers");
        PackageManagementActivity activity = open();
        // Tapping the cover of an installed pack opens its picture grid.
        cell(activity, 0).findViewById(R.id.imageViewBack).performClick();
        // The click-prevent panel becomes visible so no other cell can be tapped while the next
        // screen opens.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fLayoutclickPreventPanel).getVisibility());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The grid is built from the intent the management screen started, so its extras are the
        // ones under test.
        ImageSelectorActivity grid = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
        GridView images = grid.findViewById(R.id.gridViewImages);
        assertEquals(7, images.getAdapter().getCount());
        // Picture 1 of the pack is unlocked from the start.
        assertTrue(com.torvalio.manager.ImageUnlockHelper.isUnlocked(grid, "Flowers", 1));
        // Layout creates the cell views; the 4000-pixel height fits all seven.
        images.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 320, 4000);
        View second = images.getChildAt(1);
        assertShows("Flowers/thumbs/Flowers-002.jpg", second.findViewById(R.id.imageViewBack));

        // Position 1 is picture 2, and the puzzle built from the resulting intent shows the pack's
        // full-size picture 2 as its help image.
        images.performItemClick(second, 1, 1);
        ImagePuzzle puzzle = Robolectric.buildActivity(ImagePuzzle.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertShows("Flowers/images/Flowers-002.jpg", puzzle.helpImage);
    }
}
