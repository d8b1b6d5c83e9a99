// Stand-in for the device's media library under Robolectric, whose own media provider answers
// nothing: one row per audio file found under the Music directory, subfolders included, in path
// order, with its absolute path as DATA and the other asked columns read from the file.
package com.valsania.numusic.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rebuilds the whole library on each query: files under the Music directory are gathered
 * recursively, sorted by path and opened with MediaMetadataRetriever; files it rejects are
 * skipped, and unknown columns are null.
 */
public class DeviceMediaStore extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the platform's media provider, this ignores uri, selection, selectionArgs and
        // sortOrder, so each query returns every file.
        List<String> paths = new ArrayList<>();
        collectFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), paths);
        Collections.sort(paths);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String path : paths) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
            } catch (IllegalArgumentException e) {
                continue; // not audio
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = column(projection[i], path, retriever);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object column(String name, String path, MediaMetadataRetriever retriever) {
        switch (name) {
            case MediaStore.Audio.Media.DATA:
                return path;
            case MediaStore.Audio.Media.DISPLAY_NAME:
                return new File(path).getName();
            case MediaStore.Audio.Media.TITLE:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            case MediaStore.Audio.Media.ARTIST:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            case MediaStore.Audio.Media.DURATION:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            default:
                return null;
        }
    }

    private static void collectFiles(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file, paths);
            } else {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The media library is read from the Music directory");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media library is read from the Music directory");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media library is read from the Music directory");
    }
}
