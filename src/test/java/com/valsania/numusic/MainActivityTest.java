/*
 * Checks how the main activity starts, with and without the storage permission, and how the song
 * scan feeds its four tabs and the player. Most tests use StartApp.launch, which yields an
 * activity whose tabs are already built from the songs in the device's Music folder; the first
 * test instead builds the activity directly to see the permission request. Song taps are checked
 * through the player title and the "MediaPath" preference, which launch also reads back. The
 * helpers music and playerTitle are shared with the other tests in this package.
 */
package com.valsania.numusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.valsania.numusic.device.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchWithoutPermissionAsksForItAndDeniedShowsToastAndNoTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView title = activity.findViewById(R.id.textView_Title);
        assertEquals(activity.getString(R.string.appbar_name), title.getText().toString());
        for (int id : new int[]{R.id.layout_Player, R.id.layout_SongsFromAlbum, R.id.layout_AlbumsFromArtist}) {
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(activity.findViewById(id));
            // All three sheets use LockableBottomSheetBehavior and start collapsed even before
            // permission is granted.
            assertTrue(behavior instanceof LockableBottomSheetBehavior);
            assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        }

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 100 for READ_EXTERNAL_STORAGE alone; the result is fed back with
        // that same code below.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.toast_permission), ShadowToast.getTextOfLatestToast());
        // Denial leaves the view pager without an adapter, so no tabs exist.
        assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
    }

    @Test
    public void launchWithPermissionBuildsTheTabsFromTheSongs() {
        MainActivity activity = StartApp.launch();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        String[] titles = {"Songs", "Albums", "Artists", "Folder"};
        // Expected rows per tab: six songs, four albums, three artists and three entries in the
        // folder tab.
        int[] rowCounts = {6, 4, 3, 3};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int page = 0; page < titles.length; page++) {
            assertEquals(titles[page], pager.getAdapter().getPageTitle(page));
            assertEquals(rowCounts[page], StartApp.tabList(activity, page).getAdapter().getCount());
        }
    }

    @Test
    public void songsTabListsEachSongAndATapLoadsIt() {
        MainActivity activity = StartApp.launch();
        ListView list = StartApp.tabList(activity, 0);

        List<String> rows = StartApp.rows(list);
        assertEquals("Morning\nAlder / Leaves\t0:02", rows.get(0));
        assertEquals("Noon\nAlder / Leaves\t0:03", rows.get(1));
        // A file without tags shows its file name as title and "Unknown artist", with no album
        // part after a slash.
        assertEquals("hum.mp3\nUnknown artist\t0:03", rows.get(5));

        list.performItemClick(null, 3, 3);
        assertEquals("Rain\nBirch", playerTitle(activity));
        // A tap both loads the song and stores its full path under "MediaPath", the key launch
        // reads back.
        assertEquals(music("birch_rain.mp3"), PreferencesSub.getStringPreference(activity, "MediaPath", ""));
    }

    @Test
    public void launchLoadsTheStoredSongIntoThePlayer() {
        // The preference is written on the application before launch, so the activity finds it
        // during startup.
        PreferencesSub.setStringPreference(RuntimeEnvironment.getApplication(), "MediaPath", music("Alder/Roots/night.mp3"));

        MainActivity activity = StartApp.launch();

        assertEquals("Night\nAlder", playerTitle(activity));
    }

    @Test
    public void folderTabListsTheFilesLyingInTheMusicFolderAndATapLoadsOne() {
        MainActivity activity = StartApp.launch();
        ListView list = StartApp.tabList(activity, 3);

        List<String> rows = StartApp.rows(list);
        // Only files lying directly in the Music folder appear, not those in artist or album
        // subfolders; the row order is not fixed, so a set is compared. Tagged files show title
        // and album, while the untagged one shows its full path.
        assertEquals(new HashSet<>(Arrays.asList("Rain\nWeather\t0:03", "Wind\nWeather\t0:02",
                music("hum.mp3") + "\t0:03")), new HashSet<>(rows));

        // The row is found by its text because the folder list order can vary.
        int wind = rows.indexOf("Wind\nWeather\t0:02");
        list.performItemClick(null, wind, wind);
        assertEquals("Wind\nBirch", playerTitle(activity));
        assertEquals(music("birch_wind.mp3"), PreferencesSub.getStringPreference(activity, "MediaPath", ""));
    }

    @Test
    public void scanLeavesOutASongThatCanNoLongerBeReadAndKeepsTheTagsInLine() throws IOException {
        StartApp.launch();
        MyMediaMetadata metadata = MyMediaMetadata.getInstance();
        // The path list is queried first, then the file is corrupted, so the metadata pass meets a
        // path that no longer reads as audio.
        metadata.queryMediaPathList();
        Files.write(Paths.get(music("birch_rain.mp3")), "not audio".getBytes());

        metadata.setMetaDataFromMediaPath();

        assertEquals(5, metadata.getMediaPathList().size());
        assertFalse(metadata.getMediaPathList().contains(music("birch_rain.mp3")));
        // Rain sat at index 3 of six; once it is dropped, Wind moves from index 4 to 3 and its
        // title moves with it, so paths and tags stay index-aligned.
        assertEquals(music("birch_wind.mp3"), metadata.getMediaPathList().get(3));
        assertEquals("Wind", metadata.getMetadataTitle(3));
    }

    @Test
    public void folderTabLeavesOutAFileThatIsNotAudio() throws IOException {
        // The playlist file is written before launch so the scan sees it; the folder tab still
        // holds three rows, and the tap below checks the rows still map to the right files.
        Files.write(Paths.get(music("list.m3u")), "hum.mp3\n".getBytes());
        MainActivity activity = StartApp.launch();
        ListView list = StartApp.tabList(activity, 3);

        List<String> rows = StartApp.rows(list);
        assertEquals(3, rows.size());
        int hum = rows.indexOf(music("hum.mp3") + "\t0:03");
        list.performItemClick(null, hum, hum);
        assertEquals(music("hum.mp3"), PreferencesSub.getStringPreference(activity, "MediaPath", ""));
    }

    static String music(String name) {
        // Gives the absolute path of a name under the public Music directory, where the test songs
        // are placed.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name).getPath();
    }

    static String playerTitle(MainActivity activity) {
        // Reads the player's title line, which is song title, newline, artist.
        return StartApp.text(activity.findViewById(R.id.playerView), R.id.textView_title);
    }
}
