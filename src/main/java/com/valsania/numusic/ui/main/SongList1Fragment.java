/*
 * Shows every track held by the shared MyMediaMetadata singleton as a scrolling list, one row per
 * track index, and starts playback of the tapped track through MainActivity. onCreateView inflates
 * the layout and setList wires the ListView to a ListArrayAdapter over m_arItems; onStart then
 * rebuilds m_arItems from the singleton, so the rows are refreshed each time the fragment starts.
 * Row position equals the metadata index, and both the click handler and the artwork lookup rely
 * on that. getView turns the stored millisecond duration into m:ss, sizes the text from the
 * display width and loads embedded artwork.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing all songs.
 */
public class SongList1Fragment extends Fragment {
    private final static String TAG = SongList1Fragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the 1-based section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Backing list shared with m_adapter, which was constructed over this same list object.
     */
    private List<ListItem> m_arItems;
    private ListArrayAdapter m_adapter;

    /**
     * Constructor
     */
    public SongList1Fragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SongList1Fragment newInstance(int index) {
        // Arguments go in a Bundle rather than a constructor so the framework can recreate the
        // fragment through the empty constructor and still find them.
        SongList1Fragment fragment = new SongList1Fragment();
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
        View root = inflater.inflate(R.layout.fragment_songlist1, container, false);
        // setList must run here, before onStart, because updateListItem uses the m_arItems and
        // m_adapter it creates.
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

        // Rebuilding in onStart picks up any change to the singleton's track list made while the
        // fragment was stopped.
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
                MyMediaMetadata myMediaMetadata = MyMediaMetadata.getInstance();
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    // The tapped row index is used directly as an index into the media path list,
                    // which holds because updateListItem adds rows in the same order as that list.
                    String mediaPath = myMediaMetadata.getMediaPathList().get(index);
                    mainActivity.setPlayerViewMediaPlayer(mediaPath);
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

    /**
     * Builds one row per track, with two text lines such as "Title\nArtist / Album" and the raw
     * duration string.
     */
    private void updateListItem() {
        m_arItems.clear();
        m_adapter.clear();

        MyMediaMetadata myMediaMetadata = MyMediaMetadata.getInstance();
        for (int i = 0; i < myMediaMetadata.getMediaPathList().size(); i++) {
            StringBuilder builder = new StringBuilder();
            String value = myMediaMetadata.getMetadataTitle(i);
            // An empty title falls back to the file name, so "/music/a.mp3" shows as "a.mp3".
            if (value.length() == 0) {
                String path = myMediaMetadata.getMediaPathList().get(i);
                builder.append(path.substring(path.lastIndexOf("/") + 1));
            }
            else {
                builder.append(value);
            }
            builder.append("\n");
            value = myMediaMetadata.getMetadataArtist(i);
            if (value.length() == 0) {
                builder.append(getString((R.string.unknown_artist)));
            }
            else {
                builder.append(value);
            }
            // The album suffix is added only when present, giving "Artist" or "Artist / Album".
            value = myMediaMetadata.getMetadataAlbum(i);
            if (value.length() != 0) {
                builder.append(" / " + value);
            }
            String strTitle = builder.toString();
            String strDuration = myMediaMetadata.getMetadataDuration(i);
            // The duration is kept as the unparsed metadata string and is only formatted in
            // getView.
            ListItem item = new ListItem(i, strTitle, strDuration);
            m_arItems.add(item);
        }
        // Because the adapter wraps m_arItems itself, adding to the list and then notifying is
        // enough to show the new rows.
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
            // Text size in pixels is width times this value over 480; on a 1080-pixel-wide display
            // that is 1080 * 16 / 480 = 36 px.
            float scale = 16.0f;				// デバイススケール

            // リストの各項目を作成する
            // LayoutInflaterから項目のレイアウトを読み込む
            View view = mInflater.inflate(R.layout.item_filelist_song, null);

            view.setBackgroundColor(Color.WHITE);

            // ListItem クラスを取り出しViewにセットする
            ListItem item = getItem(position);
            int[] text = {
                    R.id.textView_Title,
                    R.id.textView_Selected,
            };
            String[] data = {
                    item.strTitle,
                    item.strSelected,
            };
            // 再生時間(ms)を「分:秒」形式に変換
            int num = Integer.parseInt(data[1]);
            // For "185432" ms this gives 185 s, so sec is 5, min is 3 and the result is "3:05"
            // after zero padding.
            num = num / 1000;
            int sec = num % 60;
            int min = num / 60;
            String str = Integer.toString(sec);
            if (str.length() < 2) {
                str = "0" + str;
            }
            str = Integer.toString(min) + ":" + str;
            data[1] = str;

            // Textコンポーネント作成
            TextView textView[] = new TextView[text.length];
            for (int i = 0; i < textView.length; i++) {
                textView[i] = view.findViewById(text[i]);
                textView[i].setText(data[i]);
                // Scaling by display width keeps the text in the same proportion to the screen
                // across devices.
                textView[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, width * scale / 480);
            }

            MyMediaMetadata myMediaMetadata = MyMediaMetadata.getInstance();
            ImageView imageView = view.findViewById(R.id.imageView_Artwork);
            // position doubles as the metadata index here, as in the click handler.
            if (myMediaMetadata.getIsHaveArtwork(position)) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(myMediaMetadata.getMediaPathList().get(position));
                byte[] art = mmr.getEmbeddedPicture();
                // release declares IOException, which is caught and printed so a failed release
                // does not stop the row from being built.
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (art != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                    // Artwork is decoded at full size, then scaled to a fixed 120 by 120 bitmap
                    // for the row thumbnail.
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                    imageView.setImageBitmap(scaleBitmap);
                }
            }
            else {
                // Tracks without embedded artwork get a bundled placeholder; when artwork is
                // flagged but no bytes come back, the image view keeps whatever its layout
                // defines.
                imageView.setImageResource(R.drawable.image_artwork_light_song_mini);
            }

            return view;
        }
    }

    // リスト項目クラス
    class ListItem
    {
        /**
         * Index of the track in the metadata lists at the time the row was built.
         */
        int   index;
        String strTitle;
        String strSelected;

        public ListItem(int index, String strTitle, String strSelected)
        {
            this.index = index;
            this.strTitle = strTitle;
            this.strSelected = strSelected;
        }
    }
}
