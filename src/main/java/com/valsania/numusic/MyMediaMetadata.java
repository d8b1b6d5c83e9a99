/*
 * Holds the list of audio file paths from the device's MediaStore and, in parallel lists, the
 * title, artist, album, duration and artwork flag read from each file. queryMediaPathList fills
 * the paths and setMetaDataFromMediaPath then reads tags for each path, so it must follow every
 * query to keep indices aligned. Callers turn a path into an index with getMediaPathIndex and use
 * that index with the getters.
 */
package com.valsania.numusic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One process-wide instance, created by the static initializer. setContext must run before
 * queryMediaPathList, and the instance keeps that Context for as long as the class is loaded.
 */
public class MyMediaMetadata {

    private final static String TAG = "MyMediaMetadata";

    // Activityからセット済みのContext
    private Context mContext;

    /**
     * Assigned once in the static block below and returned by getInstance, so every caller shares
     * the same lists.
     */
    private static final MyMediaMetadata instance;

    // メディアファイルパス一覧
    private List<String> m_arMediaPath = new ArrayList<>();

    // 取得データ保持用（取得したらリストに追加していく）
    private List<String> m_arMetadataTitle = new ArrayList<>();
    /**
     * These lists are parallel to m_arMediaPath: after setMetaDataFromMediaPath, index i in each
     * of them describes the path at index i.
     */
    private List<String> m_arMetadataArtist = new ArrayList<>();
    private List<String> m_arMetadataAlbum = new ArrayList<>();
    private List<String> m_arMetadataDuration = new ArrayList<>();
    private List<Boolean> m_arIsHaveArtwork = new ArrayList<>();

    // ContextをActivityからセット
    public void setContext(Context context) {
        this.mContext = context;
    }

    static {
        // static初期化を利用し、インスタンスを生成する。
        instance =new MyMediaMetadata();
    }

    // 獲得したStaticなインスタンスを返す。
    public static MyMediaMetadata getInstance() {
        return instance;
    }

    // 楽曲ファイル一覧リスト取得
    public void queryMediaPathList() {
        // 取得前に一度リストを初期化
        m_arMediaPath.clear();

        // mContext must already be set, otherwise this line throws NullPointerException.
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.COMPOSER,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME
        }, null, null, null);

        // With no cursor the path list stays empty, because it was cleared above.
        if (cursor == null) {
            return;
        }
        cursor.moveToFirst();

        // Audioのメタデータ取得
        int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int mediaPathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

        // On an empty result isAfterLast is already true, so the loop body never runs. Only the
        // DATA column is stored; title and artist are only logged.
        while (cursor.isAfterLast() == false) {
            Log.i(TAG, "曲名 : " + cursor.getString(titleIndex) + " 作家 : " + cursor.getString(artistIndex));
            // 保持リストに追加
            m_arMediaPath.add(cursor.getString(mediaPathIndex));
            // 次の行に移動
            cursor.moveToNext();
        }
        cursor.close();
    }

    // 楽曲ファイルメタデータ取得
    public void setMetaDataFromMediaPath() {
        // 取得前に一度リストを初期化
        m_arMetadataTitle.clear();
        m_arMetadataArtist.clear();
        m_arMetadataAlbum.clear();
        m_arMetadataDuration.clear();
        m_arIsHaveArtwork.clear();

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // One retriever is reused for every file. A path that setDataSource refuses (none, or an
        // unreadable file) is removed, so the tag lists stay as long as m_arMediaPath.
        for(int iMedia = 0; iMedia < m_arMediaPath.size(); ++iMedia) {
            // メディアファイルソース指定
            try {
                mediaMetadataRetriever.setDataSource(m_arMediaPath.get(iMedia));
            } catch (RuntimeException e) {
                // Removing the path and stepping iMedia back makes the next pass revisit the same
                // index, which now holds the following path. For paths a, b, c with b failing at
                // index 1, b is removed, iMedia becomes 0, the ++ brings it back to 1, and c is
                // read.
                m_arMediaPath.remove(iMedia--);
                continue;
            }

            String strWork  = "";

            strWork = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if( strWork == null ) strWork = "";
            m_arMetadataTitle.add(strWork);

            strWork = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if( strWork == null ) strWork = "";
            m_arMetadataArtist.add(strWork);

            strWork = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            if( strWork == null ) strWork = "";
            m_arMetadataAlbum.add(strWork);

            // 再生時間（ミリ秒）
            strWork = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration is kept as a string of milliseconds; a file without one stores "0" rather
            // than an empty string.
            if( strWork == null ) strWork = "0";
            m_arMetadataDuration.add(strWork);

            // アートワークの有無
            Boolean bIsHaveArtwork = false;
            // Only whether embedded art exists is recorded; the picture bytes are dropped.
            byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
            if( art != null ) bIsHaveArtwork = true;
            m_arIsHaveArtwork.add(bIsHaveArtwork);
        }
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // メディアデータの保持先を返す
    public List<String> getMediaPathList() {
        // Returns the live list, not a copy. A later queryMediaPathList clears and refills it in
        // place.
        return m_arMediaPath;
    }

    // 取得データ保持用リストのindex返す
    public int getMediaPathIndex(String strMediaPath) {
        // Linear search that returns the first equal path, or -1 if none matches; strMediaPath
        // must not be null because equals is called on it.
        for(int i = 0; i < m_arMediaPath.size(); ++i) {
            if( strMediaPath.equals(m_arMediaPath.get(i)) ) {
                return i;
            }
        }
        return -1;
    }

    // strTitle = 曲名
    public String getMetadataTitle(int index) {
        // index must be a valid position from getMediaPathIndex, not -1, or get throws
        // IndexOutOfBoundsException; the same holds for the getters below.
        return m_arMetadataTitle.get(index);
    }

    // strArtist = 作家
    public String getMetadataArtist(int index) {
        return m_arMetadataArtist.get(index);
    }

    // strAlbum = アルバム名
    public String getMetadataAlbum(int index) {
        return m_arMetadataAlbum.get(index);
    }

    // strDuration = 再生時間
    public String getMetadataDuration(int index) {
        return m_arMetadataDuration.get(index);
    }

    // ArtWorkの有無チェック
    public Boolean getIsHaveArtwork(int index) {
        return m_arIsHaveArtwork.get(index);
    }
}
