/*
 * Exercises the player view's controls with a song already loaded before each test: play and
 * pause, the step buttons, the time bar, speed and pitch, the equalizer, completion, the info
 * dialog and release on destroy. A create listener registered before launch records every
 * MediaPlayer Robolectric builds, and the helpers read the last one, which is the player for the
 * most recently loaded song. Timed behaviour is driven by idling the main looper for set spans,
 * and position() idles before reading so posted seeks have landed. Bar listeners are called by
 * hand through onStopTrackingTouch because setProgress alone does not end a drag.
 */
package com.valsania.numusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Equalizer;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsania.numusic.device.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    /**
     * Filled by the create listener in creation order; the last entry is the player in use.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();
    private MainActivity activity;
    private PlayerView player;

    @Before
    public void loadSong() {
        // Registered before launch so no player created during startup or loading is missed.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> mPlayers.add(mediaPlayer));
        activity = StartApp.launch();
        activity.setPlayerViewMediaPlayer(MainActivityTest.music("birch_rain.mp3"));
        player = activity.findViewById(R.id.playerView);
    }

    @Test
    public void playerShowsTheSongAndPlaysAndPausesWithBothButtons() {
        assertEquals("Rain\nBirch", text(R.id.textView_title));
        assertEquals(R.drawable.image_artwork_light_song_mini, resId(R.id.imageView_Artwork));
        // The end label is the song's length, 0:03, and the step buttons show the default 5-second
        // steps.
        assertEquals("0:03", text(R.id.textView_time_end));
        assertEquals("-5", text(R.id.button_step_back));
        assertEquals("+5", text(R.id.button_step_fwrd));

        player.findViewById(R.id.button_Play).performClick();
        assertTrue(mediaPlayer().isReallyPlaying());
        assertEquals(R.drawable.btn_image_pause_off, resId(R.id.button_Play));

        player.findViewById(R.id.button_Play_Info).performClick();
        // The play/info button pauses too, and both buttons switch their icons together.
        assertFalse(mediaPlayer().isReallyPlaying());
        assertEquals(R.drawable.btn_image_play_off_white, resId(R.id.button_Play_Info));
        assertEquals(R.drawable.btn_image_play_off, resId(R.id.button_Play));

        player.findViewById(R.id.button_Play_Info).performClick();
        assertTrue(mediaPlayer().isReallyPlaying());
        assertEquals(R.drawable.btn_image_pause_off_white, resId(R.id.button_Play_Info));
        assertEquals(R.drawable.btn_image_pause_off, resId(R.id.button_Play));
    }

    @Test
    public void stepButtonsJumpBySecondsAndClampAtBothEnds() {
        // Starting at 2000 ms, a 5 s step back would reach -3000, so the position clamps to 0.
        mediaPlayer().setCurrentPosition(2000);
        player.findViewById(R.id.button_step_back).performClick();
        assertEquals(0, position());
        assertEquals("0:00", text(R.id.textView_time_start));

        player.findViewById(R.id.button_step_fwrd).performClick();
        int duration = mediaPlayer().getDurationRaw();
        // A 5 s step forward from 0 passes the 3 s end, so it clamps to one millisecond before the
        // duration.
        assertEquals(duration - 1, position());
    }

    @Test
    public void timeBarFollowsPlaybackAndSeeksWhenADragEnds() {
        SeekBar bar = player.findViewById(R.id.seekbar_time);
        assertEquals(200, bar.getMax());
        player.findViewById(R.id.button_Play).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1600));
        int duration = mediaPlayer().getDurationRaw();
        // The bar has 200 steps, so progress maps to ms as progress × duration / 200; after 1600
        // ms the shown position must lie between 1000 and 1600, as the bar updates in steps.
        int shownPosition = bar.getProgress() * duration / 200;
        assertTrue(shownPosition >= 1000 && shownPosition <= 1600);
        assertEquals("0:01", text(R.id.textView_time_start));

        player.findViewById(R.id.button_Play).performClick();
        bar.setProgress(100);
        // Seeking happens only when the drag ends; step 100 of 200 seeks to half the duration.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(duration * 100 / 200, position());
    }

    @Test
    public void speedStepsSnapAcrossOneStopAtTheEndsAndFollowTheBar() {
        int[] clicks = {R.id.button_Speed_Minus, R.id.button_Speed_Plus, R.id.button_Speed_Plus,
                R.id.button_Speed_Minus, R.id.button_Speed_Minus};
        // From 1.00, minus gives 0.95, two plus steps give 1.00 then 1.10, and two minus steps
        // come back through 1.00 to 0.95; each step sets the player's speed to the label.
        String[] labels = {"0.95", "1.00", "1.10", "1.00", "0.95"};
        for (int i = 0; i < clicks.length; i++) {
            player.findViewById(clicks[i]).performClick();
            assertEquals(labels[i], text(R.id.button_SpeedReset));
            assertEquals(Float.parseFloat(labels[i]), playbackParams().getSpeed(), 0.001f);
        }
        // Changing speed does not start playback.
        assertFalse(mediaPlayer().isReallyPlaying());

        SeekBar bar = player.findViewById(R.id.seekbar_Speed);
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("0.50", text(R.id.button_SpeedReset));
        player.findViewById(R.id.button_Speed_Minus).performClick();
        // Bar position 0 is speed 0.50, the floor, so a further minus step leaves it there.
        assertEquals("0.50", text(R.id.button_SpeedReset));

        bar.setProgress(200);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(2.0f, playbackParams().getSpeed(), 0.001f);
        player.findViewById(R.id.button_Speed_Plus).performClick();
        // Bar position 200 is speed 2.00, the ceiling, so a further plus step leaves it there.
        assertEquals("2.00", text(R.id.button_SpeedReset));

        player.findViewById(R.id.button_SpeedReset).performClick();
        assertEquals("1.00", text(R.id.button_SpeedReset));
        // Reset brings speed back to 1.00 and the bar to its middle step, 100.
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void pitchStepsBySemitonesAndTheBarSpansAnOctaveEachWay() {
        player.findViewById(R.id.button_Pitch_Minus).performClick();
        assertEquals("-1.00", text(R.id.button_PitchReset));
        // Pitch steps by one semitone: -1 sets the player's pitch factor to 2^(-1/12), about
        // 0.944.
        assertEquals(Math.pow(2, -1 / 12.0), playbackParams().getPitch(), 0.001);
        player.findViewById(R.id.button_Pitch_Plus).performClick();
        player.findViewById(R.id.button_Pitch_Plus).performClick();
        assertEquals("1.00", text(R.id.button_PitchReset));

        SeekBar bar = player.findViewById(R.id.seekbar_Pitch);
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Bar position 0 is -12 semitones and 200 is +12, an octave each way, with minus clamped
        // at -12.
        assertEquals("-12.00", text(R.id.button_PitchReset));
        player.findViewById(R.id.button_Pitch_Minus).performClick();
        assertEquals("-12.00", text(R.id.button_PitchReset));
        bar.setProgress(200);
        // Unlike the speed bar, the pitch label follows setProgress at once, with no drag end
        // needed.
        assertEquals("12.00", text(R.id.button_PitchReset));

        player.findViewById(R.id.button_PitchReset).performClick();
        assertEquals("0.00", text(R.id.button_PitchReset));
    }

    @Test
    public void equalizerHasARowPerBandWhoseBarSetsTheBandLevel() {
        LinearLayout rows = player.findViewById(R.id.layout_eq);
        // Each band has two child rows, a frequency label row and a level row, so five bands give
        // ten children.
        assertEquals(2 * 5, rows.getChildCount());
        assertEquals("60 Hz", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
        ViewGroup levelRow = (ViewGroup) rows.getChildAt(3);
        // The level row's label shows -15 dB, the low end of the band range.
        assertEquals("-15 dB", ((TextView) levelRow.getChildAt(0)).getText().toString());
        assertEquals("230 Hz", ((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(0)).getText().toString());

        ((SeekBar) levelRow.getChildAt(1)).setProgress(2000);

        Equalizer equalizer = ReflectionHelpers.getField(player, "mEqualizer");
        // Band levels are in millibels, so progress 2000 giving 500 mB matches a bar whose zero
        // sits at -1500 mB, the -15 dB floor.
        assertEquals(500, equalizer.getBandLevel((short) 1));
    }

    @Test
    public void completionResetsThePlayIconsTheBarAndTheStartLabel() {
        player.findViewById(R.id.button_Play).performClick();
        // Four seconds outlast the 3-second song, so playback reaches its end.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertFalse(mediaPlayer().isReallyPlaying());
        assertEquals(R.drawable.btn_image_play_off, resId(R.id.button_Play));
        assertEquals(R.drawable.btn_image_play_off_white, resId(R.id.button_Play_Info));
        assertEquals(0, ((SeekBar) player.findViewById(R.id.seekbar_time)).getProgress());
        assertEquals("0:00", text(R.id.textView_time_start));
    }

    @Test
    public void titleTapOpensThePlayerWhoseInfoButtonShowsTheSongInformation() {
        // A tap on the title expands the player; the looper is idled so the sheet state settles.
        player.findViewById(R.id.textView_title).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isPlayerViewBehaviorState_EXPANDED());
        player.findViewById(R.id.button_Play_Info).performClick();

        File song = new File(MainActivityTest.music("birch_rain.mp3"));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The info dialog lists the tags, MIME type, bitrate, folder and file name, size in KB
        // rounded to one decimal, and modification time; e.g. 12345 bytes gives 123 then 12.3KB.
        assertEquals("Title: Rain\nAlbum: Weather\nArtist: Birch\nGenre: null\nType: audio/mpeg\n"
                + "Bitrate: 32.0kbps\nFolder: " + song.getParent() + "\nFile name: birch_rain.mp3\n"
                + "Size: " + Math.round(song.length() / 100.0) / 10.0f + "KB\nUpdated: "
                + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(song.lastModified()) + "\n", message);

        // A tap on the artwork collapses the expanded player again.
        player.findViewById(R.id.imageView_Artwork).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.isPlayerViewBehaviorState_EXPANDED());
    }

    @Test
    public void destroyingTheActivityReleasesThePlayer() {
        // A separate activity is built here; its player is the last one recorded, so mediaPlayer()
        // reads it after destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().setPlayerViewMediaPlayer(MainActivityTest.music("hum.mp3"));
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, mediaPlayer().getState());
    }

    private ShadowMediaPlayer mediaPlayer() {
        // Reads the most recently created player, which belongs to the latest loaded song.
        return shadowOf(mPlayers.get(mPlayers.size() - 1));
    }

    private PlaybackParams playbackParams() {
        return mPlayers.get(mPlayers.size() - 1).getPlaybackParams();
    }

    private int position() {
        // Idles first so any posted seek has reached the player before the raw position is read.
        shadowOf(activity.getMainLooper()).idle();
        return mediaPlayer().getCurrentPositionRaw();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int resId(int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
