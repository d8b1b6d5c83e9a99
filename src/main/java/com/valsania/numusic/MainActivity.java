/*
 * Runs the music player screen, which has a tabbed pager, three stacked bottom sheets (player,
 * songs of an album, albums of an artist) and a banner ad. onCreate wires the views, gives each
 * sheet view the window size, locks the three sheet behaviors and starts the storage permission
 * check. Only after permission is granted does procAfterPermission fill the shared MyMediaMetadata
 * instance, build the tabs and reload the last played file. The public methods expand or collapse
 * single sheets. Back collapses the first expanded sheet, checked in player, album, artist order.
 * The last played path passes between setPlayerViewMediaPlayer and procAfterPermission through the
 * "MediaPath" preference.
 */
package com.valsania.numusic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.valsania.numusic.ui.main.SectionsPagerAdapter;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned only in callViewPager, so it stays null until storage permission is granted and
     * procAfterPermission has run.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Request code passed to requestPermissions in checkPermission; onRequestPermissionsResult
     * matches on it to recognise the storage request.
     */
    private final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100;
    private final static String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // アプリアイコンおよび文字列を表示
        ImageView imageView = findViewById(R.id.imageView_Icon);
        imageView.setImageResource(R.drawable.ic_launcher_round_96);
        TextView textView = findViewById(R.id.textView_Title);
        textView.setText(R.string.appbar_name);

        // 画面サイズの取得
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point sizeDisp = new Point();
        // getSize fills x with the width and y with the height in pixels, and the three sheet
        // views receive these through setLayout.
        disp.getSize(sizeDisp);

        // 音源のメタデータを保持
        MyMediaMetadata metadata = MyMediaMetadata.getInstance();
        // The Context must be set before queryMediaPathList reads the content resolver, and it is,
        // because checkPermission, which can lead to that query, runs later in this method.
        metadata.setContext(this);

        // 設定ボタン押下処理
        final Button buttonSettings = findViewById(R.id.button_Settings);
        // The listener only swaps the icon, gray while pressed and white on release, then returns
        // false so the touch is not consumed and the click listener below still fires.
        buttonSettings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    buttonSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_setting_gray, 0);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    buttonSettings.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_setting_white, 0);
                }
                return false;
            }
        });
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 画面遷移
                Intent intent = new Intent();
                // The target is resolved by class name, so a SettingsActivity must exist in this
                // package; the result arrives in onActivityResult with request code 0.
                intent.setClassName(getPackageName(), getPackageName() + ".SettingsActivity");
                startActivityForResult(intent, 0);
            }
        });

        // 状態(展開、折り畳み)と多重タッチ防止
        // 表示されるレイアウトのリソースIDを格納
        int[] iResLayout = new int[] { R.id.layout_Player, R.id.layout_SongsFromAlbum, R.id.layout_AlbumsFromArtist };
        LinearLayout[] layout = new LinearLayout[iResLayout.length];
        LockableBottomSheetBehavior[] bottomSheetBehavior = new LockableBottomSheetBehavior[iResLayout.length];
        for(int iLayout = 0; iLayout < iResLayout.length; iLayout++) {
            // レイアウトからビヘイビア設定
            layout[iLayout] = findViewById(iResLayout[iLayout]);
            // The cast needs each layout's declared behavior to be a LockableBottomSheetBehavior,
            // otherwise it throws ClassCastException.
            bottomSheetBehavior[iLayout] = (LockableBottomSheetBehavior) BottomSheetBehavior.from(layout[iLayout]);
            // 多重タッチ防止のため、初期状態はlock設定
            bottomSheetBehavior[iLayout].setLocked(true);
        }

        // プレイヤーView関連
        PlayerView playerView = findViewById(R.id.playerView);
        playerView.setContext(this);
        playerView.setLayout(sizeDisp.x, sizeDisp.y);
        // Returning true marks every touch that reaches this view as handled, so the view's own
        // onTouchEvent is not called for it; the same pattern is used for the album and artist
        // views below.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // タッチ無効化
                return true;
            }
        });
        // AdView関連
        AdView adView = findViewById(R.id.adView);
        // A plain request with no extra targeting options; the ad view must be destroyed in
        // onDestroy.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // アルバム関連
        SongsFromAlbumView songsFromAlbumView = findViewById(R.id.songsFromAlbumView);
        songsFromAlbumView.setContext(this);
        songsFromAlbumView.setLayout(sizeDisp.x, sizeDisp.y);
        songsFromAlbumView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // タッチ無効化
                return true;
            }
        });
        // アーティスト関連
        AlbumsFromArtistView albumsFromArtistView = findViewById(R.id.albumsFromArtistView);
        albumsFromArtistView.setContext(this);
        albumsFromArtistView.setLayout(sizeDisp.x, sizeDisp.y);
        albumsFromArtistView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // タッチ無効化
                return true;
            }
        });

        // 権限によっては、アプリ動作が正常動作しない為
        // Android6.0以降の場合は機能開始前に、明示的に許可を求める必要がある。
        checkPermission();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // プレイヤーの破棄
        PlayerView playerView = findViewById(R.id.playerView);
        // Releases the player's resources, since this activity is the only place that tears the
        // player view down.
        playerView.releaseMediaPlayer();
        // 広告の破棄
        AdView adView = findViewById(R.id.adView);
        adView.destroy();
    }

    // アクティビティ間のデータの送受信ライフサイクル
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the superclass runs, so the settings screen's result (request code 0) has no effect
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 戻るキーが押下された時の処理
    @Override
    public void onBackPressed() {
        // BottomSheetを単体ずつ取得
        LinearLayout[] arLayout = {
                findViewById(R.id.layout_Player),
                findViewById(R.id.layout_SongsFromAlbum),
                findViewById(R.id.layout_AlbumsFromArtist) };

        // The array holds three slots but each behavior is looked up only when the sheets before
        // it are not expanded, so at most one sheet is collapsed per Back press.
        LockableBottomSheetBehavior[] bottomSheetBehavior = new LockableBottomSheetBehavior[arLayout.length];

        // 1つ目のレイアウト  プレーヤー
        bottomSheetBehavior[0] = (LockableBottomSheetBehavior) BottomSheetBehavior.from(arLayout[0]);

        // Only STATE_EXPANDED counts, so a sheet that is dragging or settling falls through to the
        // next check.
        if( bottomSheetBehavior[0].getState() == BottomSheetBehavior.STATE_EXPANDED ) {
            // 展開されている場合のみ折り畳み
            bottomSheetBehavior[0].setState(BottomSheetBehavior.STATE_COLLAPSED);
            // BottomSheetの高さを調節→子のadViewの表示を取得して設定
            AdView adView = findViewById(R.id.adView);
            int iAdSize = adView.getHeight();
            // The collapsed player keeps a strip 30 px taller than the ad, for example a 150 px ad
            // gives a peek height of 180 px; if the ad has not been laid out yet its height is 0
            // and the peek is 30 px.
            bottomSheetBehavior[0].setPeekHeight( iAdSize + 30 );
            // The collapsed player's play_Info button plays and pauses again.
            PlayerView playerView = findViewById(R.id.playerView);
            playerView.setPlayInfoButtonImage(false);
        } else {
            // 2つ目のレイアウト  アルバム
            bottomSheetBehavior[1] = (LockableBottomSheetBehavior) BottomSheetBehavior.from(arLayout[1]);
            // Album and artist sheets collapse with a peek height of 0, so nothing of them stays
            // visible. When no sheet is expanded, the default Back handling runs.
            if( bottomSheetBehavior[1].getState() == BottomSheetBehavior.STATE_EXPANDED ) {
                // 展開されている場合のみ折り畳み
                bottomSheetBehavior[1].setState(BottomSheetBehavior.STATE_COLLAPSED);
                // BottomSheetの高さを調節
                bottomSheetBehavior[1].setPeekHeight( 0 );
            } else {
                // 3つ目のレイアウト  アーティスト
                bottomSheetBehavior[2] = (LockableBottomSheetBehavior) BottomSheetBehavior.from(arLayout[2]);
                if( bottomSheetBehavior[2].getState() == BottomSheetBehavior.STATE_EXPANDED ) {
                    // 展開されている場合のみ折り畳み
                    bottomSheetBehavior[2].setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // BottomSheetの高さを調節
                    bottomSheetBehavior[2].setPeekHeight( 0 );
                } else {
                    // いずれも展開されていない場合、戻るキーを実行
                    super.onBackPressed();
                }
            }
        }
    }

    // 展開しているBottomSheetBehaviorを折り畳み
    public void closeBottomSheetBehavior(int iLayoutNo) {
        // iLayoutNo 0 selects the player, 1 the album sheet and any other value the artist sheet.
        // The peek rules match onBackPressed, but the current state is not checked and the player
        // button image is left unchanged.
        LinearLayout layout;
        // 表示するレイアウトのリソースIDを格納
        int iPeekHeight;
        if( iLayoutNo == 0 ) {
            layout = findViewById(R.id.layout_Player);
            // BottomSheetの高さを調節→子のadViewの表示を取得して設定
            AdView adView = findViewById(R.id.adView);
            int iAdSize = adView.getHeight();
            // Same rule as onBackPressed: ad height plus 30 px, so a 150 px ad gives 180 px.
            iPeekHeight = iAdSize + 30;
        } else {
            if( iLayoutNo == 1 ) {
                layout = findViewById(R.id.layout_SongsFromAlbum);
            } else {
                layout = findViewById(R.id.layout_AlbumsFromArtist);
            }
            iPeekHeight = 0;
        }
        // ビヘイビア設定
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(layout);

        // 表示コントロール設定
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // BottomSheetの高さを調節
        bottomSheetBehavior.setPeekHeight( iPeekHeight );
    }

    // プレイヤーBottomSheetBehavior表示状態取得
    public boolean isPlayerViewBehaviorState_EXPANDED() {
        // Returns true only for STATE_EXPANDED; collapsed, dragging, settling and hidden all give
        // false.
        LinearLayout layout;
        layout = findViewById(R.id.layout_Player);
        // BottomSheetBehavior設定
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(layout);

        if( bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ) {
            return true;
        } else {
            return false;
        }
    }

    // プレーヤー切り替え処理
    public void controlPlayerView() {
        //PlayerViewBottomSheetLayoutを取得
        LinearLayout layout = findViewById(R.id.layout_Player);
        // BottomSheetBehavior設定
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(layout);

        // The state is read once, before toggling, and the same value drives the button image at
        // the end.
        int iBottomSheetStat = bottomSheetBehavior.getState();
        if( iBottomSheetStat == BottomSheetBehavior.STATE_EXPANDED ) {
            // 展開されている場合のみ折り畳み
            closeBottomSheetBehavior(0);
        } else {
            // プレーヤー表示
            callPlayerView();
        }

        // プレーヤーボタン表示変更
        PlayerView playerView = findViewById(R.id.playerView);
        // Passes true when the sheet was not expanded and is being opened, and false when it was
        // expanded and is being collapsed.
        playerView.setPlayInfoButtonImage(iBottomSheetStat != BottomSheetBehavior.STATE_EXPANDED);
    }

    // MediaPlayerの設定処理
    public void setPlayerViewMediaPlayer(String strMediaPath) {
        // initMediaPlayer runs before setControl for the same path, and the path is then saved
        // under "MediaPath" so procAfterPermission can restore it the next time it runs.
        PlayerView playerView = findViewById(R.id.playerView);
        playerView.initMediaPlayer(strMediaPath);
        playerView.setControl(strMediaPath);

        // 再生ファイルのストレージパスを保持
        PreferencesSub.setStringPreference(this, "MediaPath", strMediaPath);
    }

    // プレーヤーView表示処理
    public void callPlayerView() {
        // プレーヤー関連
        LinearLayout layout;
        // Only expands the player sheet; unlike controlPlayerView it leaves the play-info button
        // image unchanged.
        BottomSheetBehavior bottomSheetBehavior;

        // プレーヤー表示
        layout = findViewById(R.id.layout_Player);
        bottomSheetBehavior = BottomSheetBehavior.from(layout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    // 指定アルバムの楽曲リスト取得
    public void callSongsFromAlbumView(String strMediaPath, String strAlbum, String strArtist, int iSongNum) {
        // アルバム関連
        LinearLayout layout;
        // The sheet is expanded first, then the view is filled with the album, artist and song
        // number it should show.
        BottomSheetBehavior bottomSheetBehavior;

        // 表示
        layout = findViewById(R.id.layout_SongsFromAlbum);
        bottomSheetBehavior = BottomSheetBehavior.from(layout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        SongsFromAlbumView songsFromAlbumView = findViewById(R.id.songsFromAlbumView);
        // Albumビューコンポーネント設定
        songsFromAlbumView.setControl(strMediaPath, strAlbum, strArtist, iSongNum);
    }

    // 指定アーティストのアルバムリスト取得
    public void callAlbumsFromArtistView(String strMediaPath, String strArtist, int iAlbumNum, int iSongNum) {
        // アーティスト関連
        LinearLayout layout;
        // Same order as the album sheet: expand first, then pass artist, album number and song
        // number to the view.
        BottomSheetBehavior bottomSheetBehavior;

        // 表示
        layout = findViewById(R.id.layout_AlbumsFromArtist);
        bottomSheetBehavior = BottomSheetBehavior.from(layout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        AlbumsFromArtistView albumsFromArtistView = findViewById(R.id.albumsFromArtistView);
        // Albumビューコンポーネント設定
        albumsFromArtistView.setControl(strMediaPath, strArtist, iAlbumNum, iSongNum);
    }

    // 権限確認AndroidM23以降必要
    private void checkPermission() {
        // Below API 23 permissions are granted at install time, so loading starts at once; on
        // newer versions it starts here only if permission is already held, otherwise after the
        // user answers the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // 許可通過
                procAfterPermission();
            } else {
                // 権限をリクエスト
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else {
            // 許可通過
            procAfterPermission();
        }
    }

    // 権限許可コールバック
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty result array counts as a refusal, so the toast is shown and no music is
                // loaded.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // UIスレッドで処理する
                    new Handler().post(new Runnable() {
                        // A Handler created on the main thread posts to the main looper, so
                        // procAfterPermission runs on the UI thread after this callback has
                        // returned.
                        public void run() {
                            // 権限がOKになったら処理する。
                            procAfterPermission();
                        }
                    });
                } else {
                    Toast.makeText(this,
                            getString(R.string.toast_permission),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // 音楽ファイル取得（権限した後）
    private void procAfterPermission() {

        // Order matters: paths are queried first because setMetaDataFromMediaPath iterates that
        // list, tabs are built once the metadata exists, and the last played file is restored
        // last.
        MyMediaMetadata myMediaMetadata = MyMediaMetadata.getInstance();

        // 音楽ファイル一覧取得
        myMediaMetadata.queryMediaPathList();

        // メタデータ取得
        myMediaMetadata.setMetaDataFromMediaPath();

        // タブ設定
        callViewPager();

        // 前回の再生ファイルを設定
        String strMediaPath = PreferencesSub.getStringPreference(this, "MediaPath", "");
        // The default "" means no path was ever saved; only a non-empty stored path is loaded into
        // the player.
        if( strMediaPath.length() > 0 ) {
            setPlayerViewMediaPlayer(strMediaPath);
        }
    }

    /**
     * A new adapter is created on each call; setupWithViewPager then builds the tabs from the
     * adapter's pages.
     */
    private void callViewPager() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(mSectionsPagerAdapter);
        // タブ設定
        TabLayout tabLayout = findViewById(R.id.tabs);
        // MODE_SCROLLABLE lets the tab strip scroll sideways instead of squeezing every tab into
        // the screen width.
        tabLayout.setupWithViewPager(viewPager);
        // タブの伸縮幅選択（FIXED or SCROLLABLE）
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }
}
