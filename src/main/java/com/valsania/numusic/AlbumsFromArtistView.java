/*
 * Shows one artist's albums as a list built from the shared MyMediaMetadata song list. The caller
 * must use setContext, then setLayout, then setControl: setLayout inflates with mActivity, and
 * setControl looks up views in mLayout. setControl filters the songs by artist into two parallel
 * lists of paths and album names, then groups them into one row per album with a song count and
 * the path of that album's first song. Tapping a row passes that path, the album, the artist and
 * the count to MainActivity.callSongsFromAlbumView, and the back button and title both close
 * bottom sheet 2.
 */
package com.valsania.numusic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumsFromArtistView extends LinearLayout {
    private final static String TAG = "AlbumsFromArtistView";

    private Activity mActivity;
    private View mLayout;

    /**
     * Parallel with m_arMetadataAlbum: index i of both lists describes the same song; getFileList
     * fills them and updateListItem reads them.
     */
    private List<String> m_arMediaPathInArtist;
    private List<String> m_arMetadataAlbum;
    /** Parallel to m_arItems: the path of each album's first song, read by row position. */
    private List<String> m_arMediaPathInAlbum1st = new ArrayList<String>();

    /**
     * This same list object is handed to m_adapter, so adding to or clearing it changes what the
     * ListView shows once the adapter is notified.
     */
    private List<ListItem> m_arItems;
    private ListArrayAdapter m_adapter;

    /**
     * One album row; index is its position in first-seen album order, and strCount is the song
     * count as decimal text that the click handler parses back to an int.
     */
    class ListItem {
        int index;
        String strAlbum;
        String strCount;

        public ListItem(int _index, String _strAlbum, String _strCount) {
            index = _index;
            strAlbum = _strAlbum;
            strCount = _strCount;
        }
    }

    public AlbumsFromArtistView(Context context) {
        super(context);
        init(null, 0);
    }

    public AlbumsFromArtistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AlbumsFromArtistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

    }

    /**
     * Must run before setLayout and setControl, which use mActivity to inflate, read strings and
     * reach MainActivity.
     */
    public void setContext(Activity ma) {
        mActivity = ma;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each child fills this view, in this view's own coordinates.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    /**
     * inflate attaches the layout to this view and returns this view, so mLayout.findViewById
     * searches the inflated children.
     */
    public void setLayout(float width, float height) {
        //layout 레이아웃 불러옴
        mLayout = inflate(mActivity, R.layout.view_albums_from_artist, this);

    }

    /**
     * Needs setLayout to have run first; rebuilds the song lists on every call.
     */
    public void setControl(String strMediaPath, String strArtistTitle, int numOfAlbums,  int numOfSongs) {
        m_arMediaPathInArtist = new ArrayList<String>();
        m_arMetadataAlbum = new ArrayList<String>();

        ImageButton button_Back = mLayout.findViewById(R.id.button_Back);
        button_Back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)mActivity).closeBottomSheetBehavior(2);
            }
        });

        TextView textView_songs = mLayout.findViewById(R.id.textView_songs);
        textView_songs.setText(strArtistTitle);
        textView_songs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)mActivity).closeBottomSheetBehavior(2);
            }
        });

        // The order matters: setList creates m_arItems and m_adapter, which updateListItem then
        // fills from the lists getFileList built.
        getFileList(strArtistTitle, numOfAlbums);
        setList(strArtistTitle);
        updateListItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @SuppressWarnings("ConstantConditions")
    private void getFileList(String strArtist, int numOfAlbums) {
        m_arMediaPathInArtist.clear();
        m_arMetadataAlbum.clear();

        MyMediaMetadata myMediaMetadata = MyMediaMetadata.getInstance();

        for(int i = 0; i < myMediaMetadata.getMediaPathList().size(); i++) {
            String path = myMediaMetadata.getMediaPathList().get(i);

                String fArtist = myMediaMetadata.getMetadataArtist(i);

                // An empty artist tag becomes the localized unknown_artist text, so an artist row
                // titled with that text collects every untagged song.
                if(fArtist.length() == 0) {
                    fArtist = mActivity.getString(R.string.unknown_artist);
                }

                if (strArtist.equals(fArtist)) {
                    m_arMediaPathInArtist.add(path);

                    String fAlbum = myMediaMetadata.getMetadataAlbum(i);
                    // An empty album tag falls back to the song's folder name, e.g.
                    // "/music/Live/track.mp3" gives "Live".
                    if(fAlbum.length() == 0) {
                        File file = new File(path);
                        fAlbum = file.getParentFile().getName();
                    }

                    m_arMetadataAlbum.add(fAlbum);
                }


        }
    }


    /**
     * The click handler reads m_arMediaPathInAlbum1st and m_arItems at the same position, which
     * holds because updateListItem appends to both in the same album order.
     */
    private void setList(final String strArtistTitle) {
        ListView listView = mLayout.findViewById(R.id.listView_artist);

        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String strFile = m_arMediaPathInAlbum1st.get(position);
                String strAlbum = m_arItems.get(position).strAlbum;
                int numOfSongs = Integer.parseInt(m_arItems.get(position).strCount);

                 ((MainActivity)mActivity).callSongsFromAlbumView(strFile, strAlbum, strArtistTitle, numOfSongs);
            }
        });

        m_arItems = new ArrayList<AlbumsFromArtistView.ListItem>();
        m_adapter = new ListArrayAdapter(mActivity, m_arItems);

        listView.setAdapter(m_adapter);
    }

    /**
     * Groups songs by album name with a linear search, keeping first-seen order; for albums [A, B,
     * A] it yields rows A with count 2 and B with count 1, with the first-song paths of songs 0
     * and 1.
     */
    private void updateListItem() {
        m_arItems.clear();
        m_adapter.clear();
        m_arMediaPathInAlbum1st.clear();

        List<String> arAlbum = new ArrayList<String>();
        List<Integer> arCount = new ArrayList<Integer>();

        for (int i = 0; i < m_arMediaPathInArtist.size(); i++) {
            String path = m_arMediaPathInArtist.get(i);
            String album = m_arMetadataAlbum.get(i);

            int index = -1;
            for (int j = 0; j < arAlbum.size(); j++) {
                if (album.equals(arAlbum.get(j))) {
                    index = j;
                    break;
                }
            }

            if (index > -1) {
                arCount.set(index, arCount.get(index) + 1);
            }
            else {
                arAlbum.add(album);
                arCount.add(1);
                // The path is stored only when an album is first seen, keeping this list
                // index-aligned with arAlbum and the rows.
                m_arMediaPathInAlbum1st.add(path);
            }
        }

        for (int i = 0; i < arAlbum.size(); i++) {
            ListItem item = new ListItem(i, arAlbum.get(i), arCount.get(i).toString());

            m_arItems.add(item);
        }

        // Items were added to the backing list, not through the adapter, so the adapter has to be
        // told to redraw.
        m_adapter.notifyDataSetChanged();
    }

    //listview에 들어갈 항목 어뎁터
    public class ListArrayAdapter extends ArrayAdapter<ListItem> {
        private LayoutInflater mInflater = null;

        /**
         * The resource id -1 is never inflated by ArrayAdapter because getView builds every row
         * from item_filelist itself.
         */
        public ListArrayAdapter(Context context, List<ListItem> arItems) {
            super(context, -1, arItems);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WindowManager wm = (WindowManager)(mActivity.getSystemService(Context.WINDOW_SERVICE));
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float width = size.x;

            View v = mInflater.inflate(R.layout.item_filelist, null);

            v.setBackgroundColor(Color.WHITE);

            ListItem data = getItem(position);

            // The array only fixes the loop count at two; each pass looks up its own TextView by
            // id[i].
            TextView[] textview = new TextView[2];

            int[] id =  {
                    R.id.textView_Title,
                    R.id.textView_Selected
            };

            String[] str = {
                    data.strAlbum + "\n" + data.strCount + " " +
                                        AlbumsFromArtistView.this.mActivity.getString(R.string.tab_text_1),
                    ""
            };

            int i = 0;
            for (TextView tv : textview) {
                tv = v.findViewById(id[i]);
                tv.setText(str[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.f * width / 480);
                i++;
            }

            // Artwork is read from the album's first song on every getView call.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(m_arMediaPathInAlbum1st.get(position));
            byte[] rawArt = mmr.getEmbeddedPicture();
            // release() is declared to throw IOException, so the call sits in a try block.
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ImageView imgArt = v.findViewById(R.id.imageView_Artwork);
            // Without embedded art the row shows the bundled mini album image; otherwise the
            // decoded picture is scaled to 120 by 120 pixels.
            if (rawArt != null) {
                Bitmap bitArt = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
                imgArt.setImageBitmap(Bitmap.createScaledBitmap(bitArt, 120, 120, true));
            }
            else {
                imgArt.setImageResource(R.drawable.image_artwork_light_album_mini);
            }

            return v;
        }


    }
}
