/*
 * Builds an audio player panel that owns one MediaPlayer for one file, fills the inflated player
 * layout from that file's metadata, and connects play/pause, quick jumps, a position bar, speed
 * and pitch controls and a per-band equalizer to that player. The methods need setContext first,
 * then setLayout (which inflates into this view); initMediaPlayer uses mLayout for the end-time
 * label, and its completion handler uses the time bar that setControl assigns. Every listener
 * reads the mMediaPlayer field when it fires, so a later initMediaPlayer swaps the player beneath
 * the existing controls. That call also goes through releaseMediaPlayer, which clears the Handler
 * driving the position ticker. The current speed and semitone values are kept as the text of the
 * two reset buttons, which the plus/minus handlers parse back, while the speed and pitch bars map
 * progress 0..200 onto factors 0.5..2.0.
 */
package com.valsania.numusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The Activity passed to setContext must be a MainActivity, because the artwork, title and
 * completion handlers cast it to one.
 */
public class PlayerView extends LinearLayout {

    /**
     * Log tag, used only by the equalizer bar listener.
     */
    private static final String TAG = "PlayerView";

    /**
     * Host used for inflation, preferences, string resources, dialogs, toasts and runOnUiThread,
     * so it must be set before setLayout or any other method here.
     */
    private Activity mActivity;
    /**
     * Holds what View.inflate returns with this view as root, which is this view itself, so
     * mLayout.findViewById and findViewById search the same tree.
     */
    private View mLayout;

    /**
     * Null until initMediaPlayer runs, and null again after releaseMediaPlayer; listeners read
     * this field at event time rather than capturing a player.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Assigned in setControl with a max of 200; read by the completion handler, the ticker and the
     * seek computation, so it must be set before playback can end.
     */
    private SeekBar mSeekbarTime = null;
    /**
     * Last progress reported by the time bar, including the ticker's own setProgress calls; the
     * seek on touch release converts this value to milliseconds.
     */
    private int mSeekbarTimeProgress = 0;

    /**
     * Bound to the thread that constructs the view; it carries the repeating position ticker, and
     * releaseMediaPlayer removes all of its callbacks and messages.
     */
    private Handler mHandler = new Handler();

    /**
     * Attached to the current player's audio session; setupEqualizerFxAndUI releases it and makes
     * a new one for each new player.
     */
    private Equalizer mEqualizer = null;

    /**
     * None of the three constructors sets up the player, so setContext, setLayout, initMediaPlayer
     * and setControl must follow construction.
     */
    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before setLayout, since inflation and all resource lookups go through this
     * Activity.
     */
    public void setContext(Activity activity){
        mActivity = activity;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * The LinearLayout pass runs first, and the loop below then overrides each child's bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Every child fills this view, in this view's own coordinates, so children are stacked on
        // top of each other rather than arranged linearly.
        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }

    /**
     * Replaces any existing player and prepares the new one synchronously. Because
     * releaseMediaPlayer clears mHandler, the time bar ticker posted by setControl stops here, and
     * setControl has to run again to restart it. If setDataSource or prepare throws IOException,
     * the trace is printed and the end-time label and equalizer are left as they were.
     */
    public void initMediaPlayer(String mediaPath) {
        try {
            if (mMediaPlayer != null) {
                releaseMediaPlayer();
            }

            mMediaPlayer = new MediaPlayer();
            // The stream type is set before prepare, which is when MediaPlayer applies it.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(mediaPath);
            // When the track ends, this handler returns the play icons and the time bar to the
            // start. The play/info button is touched only when the host reports a non-expanded
            // state; otherwise it is left as it is.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    if (!((MainActivity) mActivity).isPlayerViewBehaviorState_EXPANDED()) {
                        // for play_Info button
                        ImageButton buttonPlayInfo = findViewById(R.id.button_Play_Info);
                        buttonPlayInfo.setImageResource(R.drawable.btn_image_play_off_white);
                    }
                    ImageButton buttonPlay = findViewById(R.id.button_Play);
                    buttonPlay.setImageResource(R.drawable.btn_image_play_off);

                    // setProgress also fires the time bar's onProgressChanged, which resets
                    // mSeekbarTimeProgress to 0.
                    mSeekbarTime.setProgress(0);
                    TextView textViewTimeStart = findViewById(R.id.textView_time_start);
                    textViewTimeStart.setText(getTimeString(0));
                }
            });
            // prepare blocks until the file is ready; getDuration and getAudioSessionId below need
            // a prepared player.
            mMediaPlayer.prepare();

            // The end label is filled here rather than in setControl because it needs the prepared
            // duration, e.g. 185000 ms gives "3:05".
            TextView textViewTimeEnd = mLayout.findViewById(R.id.textView_time_end);
            textViewTimeEnd.setText(getTimeString(mMediaPlayer.getDuration()));

            // Each new MediaPlayer has its own audio session id, so the equalizer and its bars are
            // rebuilt for every file.
            setupEqualizerFxAndUI();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Safe to call with no player. It removes the time bar's timer, stops only when playing, then
     * resets and releases; the field is nulled so a second call does nothing.
     */
    public void releaseMediaPlayer() {
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Inflates the player layout into this view. Every findViewById elsewhere depends on this, and
     * mActivity must already be set.
     */
    public void setLayout(float x, float y){
        mLayout =  View.inflate(mActivity, R.layout.view_player, this);
    }



    /**
     * Wires every control in the inflated layout for mediaPath and fills artwork, title and button
     * labels from it. Listeners are replaced on each call, and the position ticker is posted anew
     * and runs until releaseMediaPlayer clears mHandler. The play, speed and pitch handlers call
     * the player without a null check, so initMediaPlayer should have succeeded before they are
     * used.
     */
    public void setControl(final String mediaPath){

        ImageView imageViewArtwork = mLayout.findViewById(R.id.imageView_Artwork);
        imageViewArtwork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)mActivity).controlPlayerView();
            }
        });
        // The file is opened separately for the artwork; the retriever is released before
        // decoding, since only the byte array is kept.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(mediaPath);
        byte[] art = metaRetriever.getEmbeddedPicture();
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Embedded art is decoded and scaled to 120x120 px with filtering; a file without a
        // picture gets the default mini artwork drawable.
        if(art != null){
            Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
            Bitmap bitmapSongImage = Bitmap.createScaledBitmap(songImage, 120, 120, true);
            imageViewArtwork.setImageBitmap(bitmapSongImage);
        }else {
            imageViewArtwork.setImageResource(R.drawable.image_artwork_light_song_mini);
        }

        // Two lines, "title\nartist", with the fallbacks applied in getTitleString.
        String mediaTitle =  getTitleString(mediaPath);
        TextView textViewTitle = findViewById(R.id.textView_title);
        textViewTitle.setText(mediaTitle);
        // Tapping either the title or the artwork calls the host's controlPlayerView.
        textViewTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)mActivity).controlPlayerView();
            }
        });

        // Declared final so the jump, seek and ticker handlers can write the elapsed time into it.
        final TextView textViewTimeStart = findViewById(R.id.textView_time_start);

        final ImageButton buttonPlay = findViewById(R.id.button_Play);
        buttonPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the player's live state rather than on the icon, so the icon cannot
                // drift from actual playback.
                if (mMediaPlayer.isPlaying()){
                    mMediaPlayer.pause();
                    buttonPlay.setImageResource(R.drawable.btn_image_play_off);
                }else{
                    mMediaPlayer.start();
                    buttonPlay.setImageResource(R.drawable.btn_image_pause_off);
                }
            }
        });
        // Starts from the play icon and switches to pause only if a player exists and is already
        // playing, so re-wiring mid-track keeps the right icon.
        buttonPlay.setImageResource(R.drawable.btn_image_play_off);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            buttonPlay.setImageResource(R.drawable.btn_image_pause_off);
        }


        // Jump sizes in seconds come from preferences, defaulting to -5 and +5. The back value is
        // added to the position, so a negative value moves backward.
        String[] quickJumpPrefKeys = {"SETTINGS_SHIFT_TIME_BACK", "SETTINGS_SHIFT_TIME_FORWARD"};
        int[] quickJumpDefValue = {-5, 5};
        final int[] quickJumpValues = {
                PreferencesSub.getIntPreference(mActivity, quickJumpPrefKeys[0], quickJumpDefValue[0]),
                PreferencesSub.getIntPreference(mActivity, quickJumpPrefKeys[1], quickJumpDefValue[1])
        };

        // The back label is shown as stored (e.g. "-5"), while the forward one gets an explicit
        // sign (e.g. "+5").
        final String[] quickJumpsButtonText = {String.valueOf(quickJumpValues[0]), "+"+quickJumpValues[1]};

        final int[] resIds = {R.id.button_step_back, R.id.button_step_fwrd};
        Button[] quickJumpButton = new Button[resIds.length];
        for (int i = 0; i < quickJumpButton.length; i++) {
            quickJumpButton[i] = findViewById(resIds[i]);
            quickJumpButton[i].setText(quickJumpsButtonText[i]);
            // The same listener logic is attached to both buttons and picks the direction by
            // comparing the clicked view's id with resIds.
            quickJumpButton[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int vid = v.getId();
                    if(vid == resIds[0]) {
                        if (mMediaPlayer != null) {
                            int position = mMediaPlayer.getCurrentPosition();
                            // For example, at 3000 ms with -5 the sum is -2000, which is clamped
                            // to 0.
                            position = position + (1000*quickJumpValues[0]); // move back "sec"
                            if (position < 0) position = 0;
                            mMediaPlayer.seekTo(position);
                            textViewTimeStart.setText(getTimeString(position));
                        }
                    }else if(vid == resIds[1]){
                        int position = mMediaPlayer.getCurrentPosition();
                        // The forward jump is held inside the track, e.g. at 178000 ms of 180000
                        // with +5 the sum 183000 becomes 179999.
                        int duration = mMediaPlayer.getDuration(); // after file cursor out
                        int time_tomove = 1000*quickJumpValues[1]; // move forword "sec"
                        position += time_tomove;
                        if (position > duration - 1) {
                            position = duration - 1;
                        }
                        mMediaPlayer.seekTo(position);
                        textViewTimeStart.setText(getTimeString(position));
                    }
                }
            });
        }

        mSeekbarTime = mLayout.findViewById(R.id.seekbar_time);
        // The bar has 200 steps whatever the track length; for a 180000 ms track each step is 900
        // ms.
        int time_max = 200;
        mSeekbarTime.setMax(time_max);
        mSeekbarTime.setProgress(0);

        mSeekbarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null) {
                    // Progress 50 of 200 on a 180000 ms track seeks to 45000 ms. The double cast
                    // keeps duration*progress from overflowing int on tracks over about 3 hours.
                    int newPosition = (int) ((double) mMediaPlayer.getDuration() * mSeekbarTimeProgress / mSeekbarTime.getMax());
                    mMediaPlayer.seekTo(newPosition);
                    textViewTimeStart.setText(getTimeString(newPosition));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                // This records every change, including the ticker's, so the seek on release uses
                // the last value the bar held when the finger lifted.
                mSeekbarTimeProgress = progress;
            }
        });

        // Runs once immediately and then re-posts itself every 500 ms, whether or not anything is
        // playing, until releaseMediaPlayer removes it. It moves the bar only while playing: 45000
        // ms of 180000 ms -> 0.25*200 = progress 50.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    int mediaPosition = mMediaPlayer.getCurrentPosition();
                    int mediaMax = mMediaPlayer.getDuration();
                    // The division is done in double so the fraction survives; integer division
                    // would give 0 until the very end.
                    int seekProgress = (int) ((double) mediaPosition / mediaMax * mSeekbarTime.getMax());
                    mSeekbarTime.setProgress(seekProgress);
                    textViewTimeStart.setText(getTimeString(mediaPosition));
                }
                // Re-posting unconditionally keeps the ticker alive through pauses, so the bar
                // resumes with playback without being re-posted.
                mHandler.postDelayed(this, 500);
            }
        });

        // Both bars run from 0 to 200, with 100 meaning a factor of 1.00 (set further down).
        final SeekBar seekbarSpeed = mLayout.findViewById(R.id.seekbar_Speed);
        final SeekBar seekbarPitch = mLayout.findViewById(R.id.seekbar_Pitch);

        final Button buttonSpeedReset = findViewById(R.id.button_SpeedReset);
        buttonSpeedReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // PlaybackParams needs API 23; on older devices only the bar and label change. A
                // non-zero speed in setPlaybackParams also starts playback, so the prior state is
                // saved and the player is paused again if it was not playing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean flag_play = mMediaPlayer.isPlaying();
                    mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(1.0f));
                    if (!flag_play) mMediaPlayer.pause(); // キュー状態に戻す
                }

                // This setProgress also fires the bar's onProgressChanged, which applies speed
                // 1.00 live when playing and rewrites the label.
                seekbarSpeed.setProgress(100); // change seekbar

                float setSpeed = 1.00f;
                // The label doubles as the stored current speed, which the plus/minus handlers
                // parse back. Locale.JAPAN formats with a '.' decimal point, which
                // Double.parseDouble expects.
                buttonSpeedReset.setText(String.format(Locale.JAPAN,"%.2f", setSpeed));
            }
        });

        final Button buttonPitchReset = findViewById(R.id.button_PitchReset);
        buttonPitchReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean flag_play = mMediaPlayer.isPlaying();
                    mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setPitch(1.0f));
                    if (!flag_play) mMediaPlayer.pause(); // queing
                }

                seekbarPitch.setProgress(100); // change seekbar

                float setPitch = 1.00f;
                // Semitones are 12*log2(pitch), so a factor of 1.0 shows "0.00".
                float semitone = (float)(Math.log10(setPitch) / Math.log10(2.0) * 12);
                buttonPitchReset.setText(String.format(Locale.JAPAN,"%.2f", semitone));
            }
        });

        // set speed list
        float[][] speedLimitList =
                new float[][]{ // min ~ max (about speed)
                        {0.50f, 0.55f, 0.60f, 0.65f, 0.70f, 0.75f, 0.80f, 0.85f, 0.90f, 0.95f, 1.00f},
                        {1.00f, 1.10f, 1.20f, 1.30f, 1.40f, 1.50f, 1.60f, 1.70f, 1.80f, 1.90f, 2.00f}
                };
        // There are two rows of steps, 0.05 apart below 1.00 and 0.10 apart above it. The step
        // count comes from the first row, and both rows have 11 entries.
        final int N_SPEED_RANGE = speedLimitList.length;
        final int N_SPEED_STEPS = speedLimitList[0].length;

        Button buttonSpeedMinus = findViewById(R.id.button_Speed_Minus);
        buttonSpeedMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads back the speed last written to the reset button's label.
                float setSpeed = (float) Double.parseDouble(buttonSpeedReset.getText().toString());

                // Already at 0.50, the lowest step, so nothing changes.
                if (setSpeed <= speedLimitList[0][0]) return;

                boolean flagClicked = false;
                // Finds the first interval (a, b] that holds the speed and drops to a. For
                // example, 1.00 matches (0.95, 1.00] in the first row and gives 0.95; 1.15 gives
                // 1.10; and an off-grid 0.83 left by the bar snaps down to 0.80.
                for (int i = 0; i < N_SPEED_RANGE && !flagClicked; i++) {
                    for (int j = 0; j < N_SPEED_STEPS - 1 && !flagClicked; j++) {
                        if (setSpeed > speedLimitList[i][j] && setSpeed <= speedLimitList[i][j+1]) {
                            setSpeed = speedLimitList[i][j];
                            flagClicked = true; // break out i-loop, j-loop
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean flag_play = mMediaPlayer.isPlaying();
                    mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(setSpeed));
                    if (!flag_play) mMediaPlayer.pause(); // queing
                }

                // Inverts the bar mapping. Below 1.00 the progress is (speed*100-50)*2, e.g. 0.75
                // gives 75 and then 50; at 1.00 and above it is speed*100, e.g. 1.50 gives 150.
                float seekBarPos = setSpeed*100;
                if (seekBarPos < 100) seekBarPos = (seekBarPos - 50)*2;
                seekbarSpeed.setProgress((int) seekBarPos); // change seekbar
                buttonSpeedReset.setText(String.format(Locale.JAPAN,"%.2f", setSpeed));
            }
        });

        Button buttonSpeedPlus = findViewById(R.id.button_Speed_Plus);
        buttonSpeedPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                float setSpeed = (float) Double.parseDouble(buttonSpeedReset.getText().toString());

                // Already at 2.00, the highest step, so nothing changes.
                if (setSpeed >= speedLimitList[N_SPEED_RANGE - 1][N_SPEED_STEPS - 1]) return;

                boolean flagClicked = false;
                for (int i = 0; i < N_SPEED_RANGE && !flagClicked; i++) {
                    for (int j = 0; j < N_SPEED_STEPS - 1 && !flagClicked; j++) {
                        // Finds the interval [a, b) that holds the speed and moves up to b. For
                        // example, 0.95 gives 1.00, and 1.00 skips the first row, whose last entry
                        // it equals, matching [1.00, 1.10) to give 1.10.
                        if (setSpeed >= speedLimitList[i][j] && setSpeed < speedLimitList[i][j+1]) {
                            setSpeed = speedLimitList[i][j+1];
                            flagClicked = true; // break out i-loop, j-loop
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean flag_play = mMediaPlayer.isPlaying();
                    mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(setSpeed));
                    if (!flag_play) mMediaPlayer.pause(); // queing
                }

                float seekBarPos = setSpeed*100;
                if (seekBarPos < 100) seekBarPos = (seekBarPos - 50)*2;
                seekbarSpeed.setProgress((int) seekBarPos); // change seekbar
                buttonSpeedReset.setText(String.format(Locale.JAPAN,"%.2f", setSpeed));
            }
        });

        // Semitone steps of 1, from -12 to 0 and from 0 to 12, each row 13 entries long.
        float[][] pitchLimitList =
                new float[][]{ // min ~ max (about Semitone)
                        {-12, -11, -10, -9,-8, -7, -6, -5, -4, -3, -2, -1, 0},
                        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}
                };
        final int N_PITCH_RANGE = pitchLimitList.length;
        final int N_PITCH_STEPS = pitchLimitList[0].length;

        Button buttonPitchMinus = findViewById(R.id.button_Pitch_Minus);
        buttonPitchMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads back the semitone value last written to the pitch reset button's label.
                float setSemitone = (float) Double.parseDouble(buttonPitchReset.getText().toString());

                if (setSemitone <= pitchLimitList[0][0]) return;

                boolean flagClicked = false;
                for (int i = 0; i < N_PITCH_RANGE && !flagClicked; i++) {
                    for (int j = 0; j < N_PITCH_STEPS - 1 && !flagClicked; j++) {
                        // Same interval search as the speed minus handler, e.g. 0.00 matches (-1,
                        // 0] and gives -1, and -2.50 snaps down to -3.
                        if (setSemitone > pitchLimitList[i][j] && setSemitone <= pitchLimitList[i][j+1]) {
                            setSemitone = pitchLimitList[i][j];
                            flagClicked = true; // break out i-loop, j-loop
                        }
                    }
                }
                // Converts semitones to a frequency factor, 2^(s/12): -12 gives 0.5, 0 gives 1.0,
                // and +12 gives 2.0.
                float setPitch = (float)Math.pow (2.0, setSemitone / 12.0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean flag_play = mMediaPlayer.isPlaying();
                    mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setPitch(setPitch));
                    if (!flag_play) mMediaPlayer.pause(); // queing
                }

                // Maps the pitch factor onto the bar the same way as speed: -12 semitones gives
                // 0.5 and progress 0, 0 gives 100, and +12 gives 200.
                float seekBarPos = setPitch*100;
                if (seekBarPos < 100) seekBarPos = (seekBarPos - 50)*2;
                seekbarPitch.setProgress((int) seekBarPos); // change seekbar

                // The label is recomputed from the factor, so it shows the round trip of the
                // chosen step, e.g. 7 gives "7.00".
                setSemitone = (float)(Math.log10(setPitch) / Math.log10(2.0) * 12);
                buttonPitchReset.setText(String.format(Locale.JAPAN,"%.2f", setSemitone));
            }
        });

        Button buttonPitchPlus = findViewById(R.id.button_Pitch_Plus);
        buttonPitchPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                float setSemitone = (float) Double.parseDouble(buttonPitchReset.getText().toString());

                // Already at +12 semitones, so nothing changes.
                if (setSemitone >= pitchLimitList[N_PITCH_RANGE - 1][N_PITCH_STEPS - 1]) return;

                boolean flagClicked = false;
                for (int i = 0; i < N_PITCH_RANGE && !flagClicked; i++) {
                    for (int j = 0; j < N_PITCH_STEPS - 1 && !flagClicked; j++) {
                        // Same interval search as the speed plus handler, e.g. 0.00 skips the
                        // first row and matches [0, 1), giving 1.
                        if (setSemitone >= pitchLimitList[i][j] && setSemitone < pitchLimitList[i][j+1]) {
                            setSemitone = pitchLimitList[i][j+1];
                            flagClicked = true; // break out i-loop, j-loop
                        }
                    }
                }
                float setPitch = (float)Math.pow (2.0, setSemitone / 12.0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean flag_play = mMediaPlayer.isPlaying();
                    mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setPitch(setPitch));
                    if (!flag_play) mMediaPlayer.pause(); // queing
                }

                float seekBarPos = setPitch*100;
                if (seekBarPos < 100) seekBarPos = (seekBarPos  - 50)*2;
                seekbarPitch.setProgress((int) seekBarPos); // change seekbar

                setSemitone = (float)(Math.log10(setPitch) / Math.log10(2.0) * 12);
                buttonPitchReset.setText(String.format(Locale.JAPAN,"%.2f", setSemitone));
            }
        });

        // Progress 0..100 maps linearly to 0.50..1.00 (0.5*p+50 then /100), and 100..200 maps to
        // 1.00..2.00; e.g. 40 gives 0.70 and 130 gives 1.30.
        seekbarSpeed.setMax(200);
        seekbarSpeed.setProgress(100); // 1.00[-] = 1.00*100 ex. progress = 100

        seekbarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While paused, applying params would start playback, so this is done once on
                // release and followed by a pause. While playing, onProgressChanged has already
                // applied each value.
                if (!mMediaPlayer.isPlaying()) {
                    float setSpeed = seekBar.getProgress();
                    if (setSpeed < 100) setSpeed = 0.5f * setSpeed + 50;
                    // Rounds to two decimals, e.g. progress 33 gives 66.5, which rounds to 67 and
                    // yields 0.67.
                    setSpeed = (float)Math.round(0.01f * setSpeed * 100) / 100;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(setSpeed));
                        mMediaPlayer.pause(); // queing
                    }
                    buttonSpeedReset.setText(String.format(Locale.JAPAN,"%.2f", setSpeed));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                float setSpeed = progress;
                if (setSpeed < 100) setSpeed = 0.5f * setSpeed + 50;
                setSpeed = (float)Math.round(0.01f * setSpeed * 100) / 100;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // While playing, speed follows the bar live; while paused, only the label
                    // moves until the touch ends. The setProgress calls made by the reset and
                    // plus/minus handlers also arrive here.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(setSpeed));
                    }
                }
                buttonSpeedReset.setText(String.format(Locale.JAPAN,"%.2f", setSpeed));
            }
        });

        // Same 0..200 mapping to a factor of 0.5..2.0 as the speed bar, but the label shows
        // semitones: 0 gives -12.00, 150 gives 1.5 and 7.02, and 200 gives 12.00.
        seekbarPitch.setMax(200);
        seekbarPitch.setProgress(100); // 1.00[-] = 1.00*100 ex. progress = 100

        seekbarPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!mMediaPlayer.isPlaying()) {
                    float setPitch = seekBar.getProgress();
                    if (setPitch < 100) setPitch = 0.5f * setPitch + 50;
                    setPitch = (float)Math.round(0.01f * setPitch * 100) / 100;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setPitch(setPitch));
                        mMediaPlayer.pause(); // queing
                    }
                    // Converts the factor to semitones for the label, which the plus/minus
                    // handlers parse back.
                    setPitch = (float)(Math.log10(setPitch) / Math.log10(2.0) * 12);
                    buttonPitchReset.setText(String.format(Locale.JAPAN,"%.2f", setPitch));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                float setPitch = progress;
                if (setPitch < 100) setPitch = 0.5f * setPitch + 50;
                setPitch = (float)Math.round(0.01f * setPitch * 100) / 100;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setPitch(setPitch));
                    }
                }
                setPitch = (float)(Math.log10(setPitch) / Math.log10(2.0) * 12);
                buttonPitchReset.setText(String.format(Locale.JAPAN,"%.2f", setPitch));
            }
        });

        // set play_info button as play/pause control
        setPlayInfoButtonImage(false);

    }

    /**
     * Switches one button between two roles. With showInfo true, it opens the info dialog for the
     * path in the "MediaPath" preference, read at click time, not the path given to setControl.
     * Otherwise it is a second play/pause toggle.
     */
    public void setPlayInfoButtonImage(boolean showInfo) {
        final ImageButton buttonPlayInfo = findViewById(R.id.button_Play_Info);
        if (showInfo) { // show information
            buttonPlayInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mediaPath = PreferencesSub.getStringPreference(mActivity, "MediaPath", "");
                    showSongInfo(mediaPath);
                }
            });
            buttonPlayInfo.setImageResource(R.drawable.baseline_info_white_24);
        } else {
            buttonPlayInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton buttonPlay = findViewById(R.id.button_Play);
                    // Toggles on the player's live state and updates both this button's white icon
                    // and button_Play's icon, so the two controls stay in step.
                    if (mMediaPlayer.isPlaying()){
                        mMediaPlayer.pause();
                        buttonPlayInfo.setImageResource(R.drawable.btn_image_play_off_white);
                        buttonPlay.setImageResource(R.drawable.btn_image_play_off);
                    } else {
                        mMediaPlayer.start();
                        buttonPlayInfo.setImageResource(R.drawable.btn_image_pause_off_white);
                        buttonPlay.setImageResource(R.drawable.btn_image_pause_off);
                    }
                }
            });
            // The initial icon follows the current state, using pause only if a player exists and
            // is already playing.
            buttonPlayInfo.setImageResource(R.drawable.btn_image_play_off_white);
            // check status mediaPlayer
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                buttonPlayInfo.setImageResource(R.drawable.btn_image_pause_off_white);
            }
        }
    }

    /**
     * Starts the prepared player and shows pause icons on both buttons; initMediaPlayer must have
     * succeeded first, because mMediaPlayer is used unchecked.
     */
    public void setPlayForSelectedFile() {
        mMediaPlayer.start();
        ImageButton buttonPlayInfo = findViewById(R.id.button_Play_Info);
        ImageButton buttonPlay = findViewById(R.id.button_Play);
        buttonPlayInfo.setImageResource(R.drawable.btn_image_pause_off_white);
        buttonPlay.setImageResource(R.drawable.btn_image_pause_off);
    }

    /**
     * Opens its own retriever and returns "title\nartist". A missing title falls back to the text
     * after the last '/', e.g. "/music/a.mp3" gives "a.mp3"; with no '/', lastIndexOf gives -1 and
     * the whole path is used.
     */
    private String getTitleString(String mediaPath){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(mediaPath);

        StringBuilder stringBuilderTitle = new StringBuilder();
        String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        if(title == null){
            stringBuilderTitle.append(mediaPath.substring(mediaPath.lastIndexOf("/") + 1));
        }else{
            stringBuilderTitle.append(title);
        }
        stringBuilderTitle.append("\n");
        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        if(artist == null){
            stringBuilderTitle.append(mActivity.getString(R.string.unknown_artist));
        }else{
            stringBuilderTitle.append(artist);
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilderTitle.toString();
    }

    /**
     * Formats milliseconds as m:ss with minutes not wrapped into hours, e.g. 3725000 ms is 3725 s,
     * which gives "62:05".
     */
    private String getTimeString(int timeMs) {
        int time_sec = timeMs/1000;
        int time_min = time_sec/60;
        time_sec = time_sec%60;
        String str_sec = Integer.toString(time_sec);
        if ( str_sec.length() < 2 ) {
            str_sec = "0"+str_sec;
        }
        return Integer.toString(time_min) + ":" + str_sec;
    }


    /**
     * Shows a dialog with the tags, the bitrate and the file's details. Tags and a bitrate missing
     * from the file appear as "null".
     */
    private void showSongInfo(String pathMediaFile){
        // The retriever is released once all tag values are read; the file details after that come
        // from java.io.File.
        MediaMetadataRetriever metadataRtv = new MediaMetadataRetriever();
        metadataRtv.setDataSource(pathMediaFile);
        StringBuilder stringBuilderInfo = new StringBuilder();
        stringBuilderInfo.append(mActivity.getString(R.string.song_info_Title) + ": " + metadataRtv.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + "\n");
        stringBuilderInfo.append(mActivity.getString(R.string.song_info_Album) + ": " + metadataRtv.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) + "\n");
        stringBuilderInfo.append(mActivity.getString(R.string.song_info_Artist) + ": " + metadataRtv.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) + "\n");
        stringBuilderInfo.append(mActivity.getString(R.string.song_info_Genre) + ": " + metadataRtv.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)  + "\n");
        stringBuilderInfo.append(mActivity.getString(R.string.song_info_MimeType) + ": " + metadataRtv.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)  + "\n");
        String bitRate = metadataRtv.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        // The tag holds bits per second, so "320000" becomes "320.0kbps".
        if (bitRate != null) bitRate = Float.valueOf(bitRate) / 1000 + "kbps";
        stringBuilderInfo.append(mActivity.getString(R.string.song_info_BitRate) + ": " + bitRate  + "\n");
        try {
            metadataRtv.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File mediaFile = new File(pathMediaFile);
        stringBuilderInfo.append(mActivity.getString(R.string.song_info_FilePath) + ": " + mediaFile.getParent() + "\n");
        stringBuilderInfo.append(mActivity.getString(R.string.song_info_FileName) + ": " + mediaFile.getName()+ "\n");

        // Uses decimal units (1000, not 1024) with one decimal place, e.g. 5432100 bytes gives
        // 5432.1 K, then 5.4321 M, shown as 5.4MB. Sizes under 1000 print as a float, e.g.
        // "532.0B".
        float fileSize = mediaFile.length();
        float fileSizeK = fileSize / 1000;
        float fileSizeM = fileSizeK / 1000;
        float dispSize;
        if (fileSize < 1000) {
            stringBuilderInfo.append(mActivity.getString(R.string.song_info_FileSize) + ": " + fileSize + "B\n");
        } else if (fileSize >= 1000 && fileSizeK < 1000) {
            dispSize = Math.round(fileSizeK * 10)/10.0f;
            stringBuilderInfo.append(mActivity.getString(R.string.song_info_FileSize) + ": " + dispSize + "KB\n");
        } else {
            dispSize = Math.round(fileSizeM * 10)/10.0f;
            stringBuilderInfo.append(mActivity.getString(R.string.song_info_FileSize) + ": " + dispSize + "MB\n");
        }

        // The modification time is formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        stringBuilderInfo.append(mActivity.getString(R.string.song_info_Updated) + ": " + sdf.format(mediaFile.lastModified()) + "\n");

        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.song_info))
                .setMessage(stringBuilderInfo.toString())
                .setPositiveButton("OK", null)
                .show();
    }



    /**
     * Clears layout_eq, swaps in a new Equalizer at priority 0 on the current player's session,
     * and builds two rows per band: a centred frequency label, then a min label, a bar and a max
     * label. If UnsupportedOperationException is thrown, a toast shows the message and any rows
     * already added stay.
     */
    private void setupEqualizerFxAndUI() {

        LinearLayout parentView = mLayout.findViewById(R.id.layout_eq);
        parentView.removeAllViews();
        try {
            if (mEqualizer != null ) {
                mEqualizer.release();
                mEqualizer = null;
            }

            // Needs a prepared player, since the equalizer binds to its audio session id.
            mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
            mEqualizer.setEnabled(true);
            short bands = mEqualizer.getNumberOfBands();

            final short minEQLevel;
            final short maxEQLevel;
            if (mEqualizer != null) {
                // The band level range is in millibels, e.g. -1500 to 1500.
                minEQLevel = mEqualizer.getBandLevelRange()[0];
                maxEQLevel = mEqualizer.getBandLevelRange()[1];
            } else {
                maxEQLevel = minEQLevel = 0;
            }

            for (short i = 0; i < bands; i++) {
                final short band = i;

                LinearLayout rowLayout = new LinearLayout(mActivity);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL); // 横方向に要素を並べる
                rowLayout.setGravity(Gravity.CENTER_HORIZONTAL); // コンテンツを中央に配置する

                TextView centerFreqTextView = new TextView(mActivity);
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );// ウェイトを設定する
                lp.weight = 1.0f;
                centerFreqTextView.setLayoutParams(lp);
                centerFreqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                ViewGroup.MarginLayoutParams rowLp = (ViewGroup.MarginLayoutParams)centerFreqTextView.getLayoutParams();
                rowLp.setMargins(0, 20, 0, 0);
                centerFreqTextView.setLayoutParams(rowLp);
                // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz, e.g. 60000 shows
                // "60 Hz".
                centerFreqTextView.setText((mEqualizer.getCenterFreq(band) / 1000) + " Hz");

                rowLayout.addView(centerFreqTextView);
                parentView.addView(rowLayout);



                rowLayout = new LinearLayout(mActivity);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL); // 横方向に要素を並べる

                // dB clip min text view.
                TextView minDbTextView = new TextView(mActivity);
                minDbTextView.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                // Millibels divided by 100 give whole dB, e.g. -1500 shows "-15 dB".
                minDbTextView.setText((minEQLevel / 100) + " dB");

                // dB clip max text view.
                TextView maxDbTextView = new TextView(mActivity);
                maxDbTextView.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                maxDbTextView.setText((maxEQLevel / 100) + " dB");

                // Seek bar settings.
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                layoutParams.weight = 1.0f;

                SeekBar bar = new SeekBar(mActivity);
                bar.setLayoutParams(layoutParams);
                // Progress p maps to level min+p, so a range of -1500..1500 gives max 3000, and
                // the midpoint 1500 means 0 mB (flat).
                bar.setMax(maxEQLevel + Math.abs(minEQLevel));
                // This is set before the listener is attached, so the starting position does not
                // push a band level to the equalizer.
                bar.setProgress((maxEQLevel + Math.abs(minEQLevel)) / 2);


                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Turns bar progress back into millibels, e.g. progress 2100 with min
                        // -1500 gives 600 mB.
                        mEqualizer.setBandLevel(band, (short) (minEQLevel + progress));
                        Log.v(TAG, "onProgressChanged " + (short) (minEQLevel + progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                rowLayout.addView(minDbTextView);
                rowLayout.addView(bar);
                rowLayout.addView(maxDbTextView);

                parentView.addView(rowLayout);
            }
        } catch (UnsupportedOperationException e) {
            Toast.makeText(mActivity, "Equalizer: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


}
