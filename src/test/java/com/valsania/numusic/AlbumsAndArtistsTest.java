/*
 * Drives the Albums and Artists tabs and the three bottom sheets of the main activity through
 * Robolectric, using an activity that StartApp.launch builds fresh before each test. Taps on tab
 * rows open the album or artist sheet, and rows in those sheets load a song or open the album
 * sheet on top. Every sheet-state read goes through state(), which idles the main looper first, so
 * assertions see the settled state. Separate tests pin the order in which the back key collapses
 * the sheets, the lock on user drags and the way each sheet lays out its content.
 */
package com.valsania.numusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.valsania.numusic.device.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumsAndArtistsTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = StartApp.launch();
    }

    @Test
    public void albumsTabListsEachAlbumAndItsSheetPlaysItsSongs() {
        ListView albums = StartApp.tabList(activity, 1);
        // Album rows read title, newline, artist, tab, song count; untagged files fall under one
        // "Unknown artist" album named "Music", so four albums come from six songs.
        assertEquals(Arrays.asList("Leaves\nAlder\t2 Songs", "Roots\nAlder\t1 Songs",
                "Weather\nBirch\t2 Songs", "Music\nUnknown artist\t1 Songs"), StartApp.rows(albums));

        albums.performItemClick(null, 0, 0);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, state(R.id.layout_SongsFromAlbum));
        View sheet = activity.findViewById(R.id.songsFromAlbumView);
        assertEquals("Leaves\nAlder", StartApp.text(sheet, R.id.textView_songs));
        ListView songs = sheet.findViewById(R.id.listView_song);
        // The album sheet lists only that album's songs with their durations, in the same order as
        // the songs tab (Morning before Noon).
        assertEquals(Arrays.asList("Morning\n0:02\t", "Noon\n0:03\t"), StartApp.rows(songs));

        songs.performItemClick(null, 1, 1);
        // Tapping a song inside the sheet loads it into the player, whose title line is song and
        // artist, not album.
        assertEquals("Noon\nAlder", MainActivityTest.playerTitle(activity));

        sheet.findViewById(R.id.button_Back).performClick();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, state(R.id.layout_SongsFromAlbum));
    }

    @Test
    public void artistsTabListsEachArtistAndItsSheetOpensItsAlbums() {
        ListView artists = StartApp.tabList(activity, 2);
        assertEquals(Arrays.asList("Alder\n2 Albums 3 Songs\t", "Birch\n1 Albums 2 Songs\t",
                "Unknown artist\n1 Albums 1 Songs\t"), StartApp.rows(artists));

        artists.performItemClick(null, 0, 0);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, state(R.id.layout_AlbumsFromArtist));
        View sheet = activity.findViewById(R.id.albumsFromArtistView);
        assertEquals("Alder", StartApp.text(sheet, R.id.textView_songs));
        ListView albums = sheet.findViewById(R.id.listView_artist);
        assertEquals(Arrays.asList("Leaves\n2 Songs\t", "Roots\n1 Songs\t"), StartApp.rows(albums));

        // An album row inside the artist sheet opens the album sheet above it, so both sheets stay
        // expanded at once.
        albums.performItemClick(null, 1, 1);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, state(R.id.layout_SongsFromAlbum));
        View albumSheet = activity.findViewById(R.id.songsFromAlbumView);
        assertEquals("Roots\nAlder", StartApp.text(albumSheet, R.id.textView_songs));
        assertEquals(Arrays.asList("Night\n0:02\t"), StartApp.rows(albumSheet.findViewById(R.id.listView_song)));

        // The artist sheet collapses from a tap on its title text rather than from a separate back
        // button as the album sheet does.
        sheet.findViewById(R.id.textView_songs).performClick();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, state(R.id.layout_AlbumsFromArtist));
    }

    @Test
    public void artistSheetShowsAndOpensEachAlbumWithItsOwnCover() {
        StartApp.tabList(activity, 2).performItemClick(null, 0, 0);
        ListView albums = activity.findViewById(R.id.listView_artist);

        // Row 0 (Leaves) keeps the default mini artwork while row 1 (Roots) gets a different
        // drawable, so each row loads its own album's cover.
        assertEquals(R.drawable.image_artwork_light_album_mini, artworkResId(albums.getAdapter().getView(0, null, albums)));
        assertNotEquals(R.drawable.image_artwork_light_album_mini, artworkResId(albums.getAdapter().getView(1, null, albums)));

        albums.performItemClick(null, 1, 1);
        // The album sheet that opens from row 1 must not fall back to the full-size default
        // artwork either.
        assertNotEquals(R.drawable.image_artwork_light_album, artworkResId(activity.findViewById(R.id.songsFromAlbumView)));
    }

    @Test
    public void backKeyCollapsesPlayerThenAlbumThenArtistThenLeaves() {
        activity.setPlayerViewMediaPlayer(MainActivityTest.music("birch_rain.mp3"));
        StartApp.tabList(activity, 2).performItemClick(null, 0, 0);
        ((ListView) activity.findViewById(R.id.listView_artist)).performItemClick(null, 0, 0);
        // After this call the player, album and artist sheets are all expanded, which is the stack
        // the loop below unwinds one sheet per back press.
        activity.controlPlayerView();
        int[] sheets = {R.id.layout_Player, R.id.layout_SongsFromAlbum, R.id.layout_AlbumsFromArtist};
        // Expected peek heights after collapse: the player sheet keeps 180 and the two list sheets
        // drop to 0.
        int[] peekHeights = {150 + 30, 0, 0};

        for (int i = 0; i < sheets.length; i++) {
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, state(sheets[i]));
            activity.onBackPressed();
            assertEquals(BottomSheetBehavior.STATE_COLLAPSED, state(sheets[i]));
            assertEquals(peekHeights[i], BottomSheetBehavior.from(activity.findViewById(sheets[i])).getPeekHeight());
            assertFalse(activity.isFinishing());
        }
        // Only once all three sheets are collapsed does the back key reach the activity and finish
        // it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyOnThePlayerGivesPlayInfoItsPlayRoleBack() {
        activity.setPlayerViewMediaPlayer(MainActivityTest.music("birch_rain.mp3"));
        activity.controlPlayerView();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, state(R.id.layout_Player));
        ImageButton playInfo = activity.findViewById(R.id.button_Play_Info);
        // While the player is expanded, the shared play/info button shows the info icon.
        assertEquals(R.drawable.baseline_info_white_24, shadowOf(playInfo.getDrawable()).getCreatedFromResId());

        activity.onBackPressed();
        assertEquals(R.drawable.btn_image_play_off_white, shadowOf(playInfo.getDrawable()).getCreatedFromResId());
        // After collapse the same button acts as play: a tap switches it to the pause icon and
        // opens no info dialog.
        playInfo.performClick();
        assertEquals(R.drawable.btn_image_pause_off_white, shadowOf(playInfo.getDrawable()).getCreatedFromResId());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lockedSheetsIgnoreTouchesAndNestedScrolls() {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        for (int id : new int[]{R.id.layout_Player, R.id.layout_SongsFromAlbum, R.id.layout_AlbumsFromArtist}) {
            View sheet = activity.findViewById(id);
            CoordinatorLayout parent = (CoordinatorLayout) sheet.getParent();
            @SuppressWarnings("unchecked")
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            // Each of the three sheets uses a behavior that returns false for touch and
            // nested-scroll events, so only code moves them.
            assertFalse(behavior.onInterceptTouchEvent(parent, sheet, down));
            assertFalse(behavior.onTouchEvent(parent, sheet, down));
            assertFalse(behavior.onStartNestedScroll(parent, sheet, sheet, sheet, View.SCROLL_AXIS_VERTICAL, 0));
        }
    }

    @Test
    public void sheetViewsLayTheirContentOutFromTheirOwnCorner() {
        for (int id : new int[]{R.id.playerView, R.id.songsFromAlbumView, R.id.albumsFromArtistView}) {
            ViewGroup sheet = activity.findViewById(id);
            // The sheet is placed 40 pixels down; child coordinates are relative to the sheet, so
            // its content must span 0 to 800, not 40 to 840.
            sheet.layout(0, 40, 480, 840);
            View content = sheet.getChildAt(0);
            assertEquals(0, content.getTop());
            assertEquals(800, content.getBottom());
        }
    }

    private int state(int layoutId) {
        // Sheet state changes settle through posted work, so the looper is idled before the state
        // is read.
        shadowOf(activity.getMainLooper()).idle();
        return BottomSheetBehavior.from(activity.findViewById(layoutId)).getState();
    }

    private static int artworkResId(View view) {
        ImageView artwork = view.findViewById(R.id.imageView_Artwork);
        // Gives the resource id the artwork drawable was inflated from, which tells the default
        // artwork apart from a loaded cover.
        return shadowOf(artwork.getDrawable()).getCreatedFromResId();
    }
}
