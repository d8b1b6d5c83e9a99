/*
 * Groups the tracks from the shared MyMediaMetadata singleton by the pair of album and artist, and
 * shows one row per group with its song count and the artwork of the first track found in it.
 * updateListItem, run from onStart, scans the tracks in order and fills parallel lists of artist,
 * album and count plus m_arMediaPathInAlbum1st, all indexed by group, so row i always matches
 * entry i of each. A missing album falls back to the track's parent folder name and a missing
 * artist to the unknown_artist string. Tapping a row passes that group's first path, album, artist
 * and count to MainActivity.callSongsFromAlbumView.
 */
package com.valsania.numusic.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valsania.numusic.MainActivity;
import com.valsania.numusic.MyMediaMetadata;
import com.valsania.numusic.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing songs grouped by album and artist.
 */
public class SongList2Fragment extends Fragment {
    private final static String TAG = SongList2Fragment.class.getSimpleName();

    private static final String ARG_SECTION_NUMBER = "section_number";

    private List<ListItem> m_arItems;
    private ListArrayAdapter m_adapter;
    /**
     * First-seen media path of each album group, in row order; the click handler and getView both
     * index it by row position.
     */
    private List<String> m_arMediaPathInAlbum1st;

    /**
     * Constructor
     */
    public SongList2Fragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SongList2Fragment newInstance(int index) {
        SongList2Fragment fragment = new SongList2Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_songlist2, container, false);
        // Created before setList so the list exists for the click handler and for updateListItem
        // in onStart.
        m_arMediaPathInAlbum1st = new ArrayList<>();
        setList(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Regrouping on every start reflects any change to the singleton's track list made while
        // stopped.
        updateListItem();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setList(View root) {
        // ListView取得
        ListView listView = root.findViewById(R.id.listView_song);
        listView.setScrollingCacheEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The row index selects the group's first path directly, relying on updateListItem
                // adding paths and rows in the same order.
                String strMediaPath = m_arMediaPathInAlbum1st.get(index);
                String strAlbum = m_arItems.get(index).strAlbum;
                String strArtist = m_arItems.get(index).strArtist;
                // strSongNum was built from an Integer, so parsing it back gives the group's
                // count.
                int songNumInAlbum = Integer.parseInt(m_arItems.get(index).strSongNum);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.callSongsFromAlbumView(strMediaPath, strAlbum, strArtist, songNumInAlbum);
                }
            }
        });

        // arrayList
        m_arItems = new ArrayList<ListItem>();

        // Adapter生成
        m_adapter = new ListArrayAdapter(getActivity(), m_arItems);

        // ListViewにAdapterを設定
        listView.setAdapter(m_adapter);
    }

    private void updateListItem() {
        // All three collections are cleared together so the row and path indices stay aligned.
        m_arMediaPathInAlbum1st.clear();
        m_arItems.clear();
        m_adapter.clear();

        MyMediaMetadata myMediaMetadata = MyMediaMetadata.getInstance();
        // Parallel lists indexed by group: entry j of each belongs to the same album and artist
        // pair.
        List<String> arrayListArtist = new ArrayList<>();
        List<String> arrayListAlbum = new ArrayList<>();
        List<Integer> arrayListSongInAlbum = new ArrayList<>();
        for (int i = 0; i < myMediaMetadata.getMediaPathList().size(); i++) {
            String path = myMediaMetadata.getMediaPathList().get(i);
            String strAlbum = myMediaMetadata.getMetadataAlbum(i);
            if (strAlbum.length() == 0) {
                // A track with no album tag is grouped under its folder name, so
                // "/music/Road/01.mp3" joins the "Road" group.
                strAlbum = new File(path).getParentFile().getName();
            }
            String strArtist = myMediaMetadata.getMetadataArtist(i);
            if (strArtist.length() == 0) {
                strArtist = getString(R.string.unknown_artist);
            }
            // Linear search for an existing group; a match needs both album and artist equal, so
            // the same album name by two artists makes two groups.
            int index = -1;
            for (int j = 0; j < arrayListAlbum.size(); j++) {
                if (strAlbum.equals(arrayListAlbum.get(j)) && strArtist.equals(arrayListArtist.get(j))) {
                    index = j;
                    break;
                }
            }
            if (index > -1) {
                // An existing group only gains one to its count; its first path stays that of the
                // earliest track.
                int countNum = arrayListSongInAlbum.get(index) + 1;
                arrayListSongInAlbum.set(index, countNum);
            }
            else {
                // A new group starts at count 1 and records this track's path as the group's
                // representative.
                arrayListArtist.add(strArtist);
                arrayListAlbum.add(strAlbum);
                arrayListSongInAlbum.add(1);
                m_arMediaPathInAlbum1st.add(path);
            }
        }

        for (int i = 0; i < arrayListAlbum.size(); i++) {
            // Rows are created in the order groups were first met while scanning the track list.
            ListItem item = new ListItem(i, arrayListAlbum.get(i), arrayListArtist.get(i), arrayListSongInAlbum.get(i).toString());
            m_arItems.add(item);
        }
        m_adapter.notifyDataSetChanged();
    }

    // 独自のArrayAdapter
    public class ListArrayAdapter extends ArrayAdapter<ListItem> {
        private LayoutInflater mInflater = null;  // レイアウトインフレータ
        // コンストラクタ
        public ListArrayAdapter(Context context, List<ListItem> objects) {
            // The -1 layout resource is never used, since getView inflates its own row layout.
            super(context, -1, objects);

            // レイアウトインフレータを取得
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();

            Point size = new Point();
            disp.getSize(size);

            float width = size.x;				// ディスプレイの横幅
            float scale = 16.0f;				// デバイススケール

            // リストの各項目を作成する
            // LayoutInflaterから項目のレイアウトを読み込む
            View view = mInflater.inflate(R.layout.item_filelist, null);

            view.setBackgroundColor(Color.WHITE);

            // ListItem クラスを取り出しViewにセットする
            ListItem item = getItem(position);
            int[] text = {
                    R.id.textView_Title,
                    R.id.textView_Selected,
            };
            // The count line reuses the tab_text_1 string as its label, giving for example "12 "
            // followed by that label.
            String[] data = {
                    item.strAlbum + "\n" + item.strArtist,
                    item.strSongNum + " " + getString(R.string.tab_text_1),
            };

            // Textコンポーネント作成
            TextView textView[] = new TextView[text.length];
            for (int i = 0; i < textView.length; i++) {
                textView[i] = view.findViewById(text[i]);
                textView[i].setText(data[i]);
                // Text size follows display width: on a 1080-pixel-wide display, 1080 * 16 / 480 =
                // 36 px.
                textView[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, width * scale / 480);
            }

            MyMediaMetadata myMediaMetadata = MyMediaMetadata.getInstance();
            // Finds the metadata index of the group's first path, because the artwork flag is
            // looked up by track index, not by row.
            int songIndex = -1;
            for (int i = 0; i < myMediaMetadata.getMediaPathList().size(); i++) {
                String mediaPath = myMediaMetadata.getMediaPathList().get(i);
                if (mediaPath.equals(m_arMediaPathInAlbum1st.get(position))) {
                    songIndex = i;
                    break;
                }
            }
            ImageView imageView = view.findViewById(R.id.imageView_Artwork);
            if (myMediaMetadata.getIsHaveArtwork(songIndex)) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                // Artwork is read from the group's first track only.
                mmr.setDataSource(m_arMediaPathInAlbum1st.get(position));
                byte[] art = mmr.getEmbeddedPicture();
                try {
                    // release declares IOException, which is caught and printed so a failed
                    // release does not stop the row from being built.
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (art != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                    // The decoded image is scaled to a fixed 120 by 120 thumbnail.
                    imageView.setImageBitmap(scaleBitmap);
                }
            }
            else {
                // Groups whose first track has no embedded artwork get a bundled placeholder.
                imageView.setImageResource(R.drawable.image_artwork_light_song_mini);
            }

            return view;
        }
    }

    // リスト項目クラス
    class ListItem
    {
        /**
         * Position of the group in row order at the time the row was built.
         */
        int   index;
        String strAlbum;
        String strArtist;
        String strSongNum;

        public ListItem(int index, String strAlbum, String strArtist, String strSongNum)
        {
            this.index = index;
            this.strAlbum = strAlbum;
            this.strArtist = strArtist;
            this.strSongNum = strSongNum;
        }
    }
}
