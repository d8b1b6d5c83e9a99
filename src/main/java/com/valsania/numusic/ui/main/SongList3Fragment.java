/*
 * Builds an artist list from the MyMediaMetadata singleton. updateListItem first folds each media
 * path into an album keyed by artist and album name, then folds those albums into artists, summing
 * album and song counts per artist. For each artist row, m_arMediaPathInArtist1st keeps at the
 * same index the path of the first track of that artist's first album; the adapter reads its
 * artwork and the click handler hands it to MainActivity. onCreateView must run first, since it
 * creates that path list and, through setList, the item list and adapter that updateListItem
 * refills on every onStart.
 */
package com.valsania.numusic.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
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

public class SongList3Fragment extends Fragment
{
    // ログ用TAG
    private static final String TAG = "SongList3Fragment";

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The framework recreates fragments through this public no-argument constructor, so any setup
     * belongs in the lifecycle methods, not here.
     */
    public SongList3Fragment()
    {
    }
	
	/**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SongList3Fragment newInstance(int sectionNumber) 
    {
        // The section number goes into the arguments bundle rather than a field, because arguments
        // are restored when the framework recreates the fragment.
        SongList3Fragment fragment = new SongList3Fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onAttach(Context context) 
	{
	    super.onAttach(context);
		
		Log.v(TAG, "onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);

		Log.v(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		Log.v(TAG, "onCreateView");
		
	    // attachToRoot is false because the fragment manager adds the returned view to the
	    // container itself.
	    View rootView = inflater.inflate(R.layout.fragment_songlist3, container, false);

		// リストパス保管用リスト変数初期化
		m_arMediaPathInArtist1st = new ArrayList<String>();
			
		// リスト表示
		setList(rootView);
		
        return rootView;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // The list is rebuilt from the current metadata on each start, so artists added or removed
        // while the fragment was stopped show up; this needs the path list and adapter made in
        // onCreateView.
        super.onStart();

		// リスト更新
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
	
	// リスト設定
    private void setList(View v) 
    {
		// リスト初期化(リスト表示設定)
		ListView listView = v.findViewById(R.id.listView_song);
		listView.setScrollingCacheEnabled(false);
        
        // クリックリスナー登録
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
            // pos indexes both m_arItems and m_arMediaPathInArtist1st, since updateListItem
            // appends one entry to each per new artist in the same order; the counts were written
            // with Integer.toString, so they parse back to the same numbers.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,long id) 
            {
				// パスゲット
                String strPath = m_arMediaPathInArtist1st.get(pos);
                
                // 選択したアーティスト名ゲット
                String strName = m_arItems.get(pos).strArtist;

				// 選択したアーティストのアルバム数ゲット
                int nAlbumNum = Integer.parseInt(m_arItems.get(pos).strAlbumNum);

				// 選択したアーティストの楽曲数ゲット
                int nSongNum = Integer.parseInt(m_arItems.get(pos).strSongNum);
				
				// メイン画面へ戻る
				MainActivity activity = (MainActivity)getActivity();
				// getActivity() returns null once the fragment is detached, and the cast assumes
				// the host activity is MainActivity.
				if(activity != null)
				{
					// 選択したアルバムを表示するようにアルバムTabへ指示
					activity.callAlbumsFromArtistView(strPath, strName, nAlbumNum, nSongNum);
				}
            }
        });

		// リスト初期化(アイテムセット)
		m_arItems = new ArrayList<ListItem>();			
		// The adapter is built on m_arItems itself, so later changes to that list become the rows
		// after notifyDataSetChanged.
		m_adapter = new ListArrayAdapter(getActivity(), m_arItems);
		listView.setAdapter(m_adapter);
	}
	
	// リスト更新
	public void updateListItem() 
	{
		// リスト初期化
		m_arMediaPathInArtist1st.clear();
		// m_adapter.clear() on the next line empties the same backing list again; the path list is
		// cleared separately because the adapter does not know about it.
		m_arItems.clear();
		m_adapter.clear();
		
		{
			//----- Album 対応 -----
	        // メディアメタデータゲット
			MyMediaMetadata metaData = MyMediaMetadata.getInstance();

			// These four lists run in parallel, one entry per distinct artist and album pair;
			// arStrMediaPath holds the first track seen for that album and arSongNum counts its
			// tracks.
			List<String> arStrMediaPath = new ArrayList<>();
			List<String> arStrArtist = new ArrayList<>();
			List<String> arStrAlbum = new ArrayList<>();
			List<Integer> arSongNum = new ArrayList<>();

			// １曲１枚のアルバムだと思って準備
			for(int i=0; i<metaData.getMediaPathList().size(); i++)
			{
				// メディアパスゲット
				String strMedia = metaData.getMediaPathList().get(i);
								
				// アルバムゲット
				String strAlbum = metaData.getMetadataAlbum(i);
				// An untagged album is named after the track's folder, e.g.
				// /sdcard/Music/Live/a.mp3 falls into album "Live".
				if(strAlbum.length()==0)
				{
					// アルバム無いのでディレクトリ名にする
					strAlbum = new File(strMedia).getParentFile().getName();		
				}
				
				// アーティストゲット
				String strArtist = metaData.getMetadataArtist(i);
				if(strArtist.length()==0)
				{
					// アーティスト無いので不明にする
					strArtist = getString(R.string.unknown_artist);
				}
				

				// 最新曲のアーティストとアルバムに一致するアルバムを以前に登録してある？
				int n;
				// A linear search: n stops at the matching pair or ends equal to the size, which
				// the test below reads as not found.
				for(n=0; n<arStrArtist.size(); n++)
				{					
					if(strArtist.equals(arStrArtist.get(n)) && strAlbum.equals(arStrAlbum.get(n)))
					{
						break;
					}				
				}
			
				// 見つかった？
				if(n<arStrArtist.size())
				{
                    // 楽曲数カウントアップ
                    int nNewSongNum = arSongNum.get(n) + 1;
                    // A track of a known album only raises that album's song count; its path is
                    // not stored.
                    arSongNum.set(n, nNewSongNum);
				}
				else
				{
					// 新しいアルバム
					arStrMediaPath.add(strMedia);
					arStrArtist.add(strArtist);
					arStrAlbum.add(strAlbum);
					// A new album starts at one song, its first track.
					arSongNum.add(1);			
				}
			}
			
			//----- Artist 対応 -----
			List<String> arStrArtist1st = new ArrayList<>();
			// Parallel to arStrArtist1st: per artist, the number of albums and the total songs
			// across them.
			List<Integer> arAlbumNum1st = new ArrayList<>();
			List<Integer> arSongNum1st = new ArrayList<>();
			
			// Albums are visited in first-seen order, so artists appear in the order their first
			// track occurs in the metadata path list.
			for(int i=0; i<arStrArtist.size(); i++)
			{
				String strArtist = arStrArtist.get(i);
			
				// 最新曲のアーティストと一致するアーティストを以前に登録してある？
				int n;
				for(n=0; n<arStrArtist1st.size(); n++)
				{					
					if(strArtist.equals(arStrArtist1st.get(n)))
					{
						break;
					}				
				}
			
				// 見つかった？
				if(n<arStrArtist1st.size())
				{
					// アルバム数カウントアップ
					int nNewAlbumNum = arAlbumNum1st.get(n) + 1;
					// Each further album of an artist adds one album and its own song count:
					// albums of 3 and 2 tracks give 2 albums and 5 songs.
					arAlbumNum1st.set(n, nNewAlbumNum);
					
					// 楽曲数カウントアップ
					int nNewSongNum = arSongNum1st.get(n) + arSongNum.get(i);
					arSongNum1st.set(n, nNewSongNum);
				}
				else
				{
					// 新しいアーティスト
					arStrArtist1st.add(strArtist);
					arAlbumNum1st.add(1);
					// Only a new artist adds a path, which keeps m_arMediaPathInArtist1st
					// index-aligned with arStrArtist1st and so with the rows.
					arSongNum1st.add(arSongNum.get(i));					
					
					// １枚目のアルバムのメディアパスリストに追加
					m_arMediaPathInArtist1st.add(arStrMediaPath.get(i));
				}
			}
			
			
			//----- Song 対応 -----
			// リスト追加
			for(int i=0; i<arStrArtist1st.size(); i++)
			{
				// Counts are stored as strings for display and parsed back to ints in onItemClick.
				ListItem item = new ListItem(i, arStrArtist1st.get(i), arAlbumNum1st.get(i).toString(), arSongNum1st.get(i).toString());
			
				m_arItems.add(item);
			}
		}
		
		// リスト通知
		m_adapter.notifyDataSetChanged();
	}
	
	// リストアイテムクラス
	class ListItem 
	{
		int    index; 		// インデックス
		String strArtist; 	// アーティスト名
		String strAlbumNum;	// アルバム数
		String strSongNum;	// 楽曲数

		// 引数付コンストラクタ
		public ListItem(int index, String strArtist, String strAlbumNum, String strSongNum) 
		{
			this.index 	 	 = index;
			this.strArtist 	 = strArtist;
			this.strAlbumNum = strAlbumNum;
			this.strSongNum  = strSongNum;
		}
	}
	
	// リストアダプタクラス
	private ListArrayAdapter m_adapter;
	private List<ListItem>   m_arItems;
		
	/**
	 * getView inflates a fresh row on each call and never reuses convertView, so row views are not
	 * recycled.
	 */
	public class ListArrayAdapter extends ArrayAdapter<ListItem> 
	{
		// レイアウトインフレータ
		private LayoutInflater mInflater = null;
		
		// コンストラクタ
		public ListArrayAdapter(Context context, List<ListItem> items) 
		{			
			// スーパークラスの初期化
			super(context, -1, items);
			
			// レイアウトインフレータゲット
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// アイテム毎のビュー生成
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) 
		{
			// 画面サイズゲット
			int nDisplayWidth;
			
			WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display  = wm.getDefaultDisplay();
			// Display.getSize exists from API 13; older levels read getWidth.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				Point size = new Point();
				display.getSize(size);
				nDisplayWidth  = size.x;
			}
			else
			{
				nDisplayWidth  = display.getWidth();
			}

			// 実サイズリサイズ比算出
			float fResizeRatio = nDisplayWidth / 480.0f;

			// ラベルサイズ調整
			float fTextSize = 16.0f * fResizeRatio;


			// レイアウト XML から ビュー生成
			convertView = mInflater.inflate(R.layout.item_filelist, null);

			// 背景
			convertView.setBackgroundColor(Color.WHITE);

			// リストアイテムビュー取得
			ListItem item = getItem(pos);

			// リストアイテム表示
			int[] nResIds = {R.id.textView_Title, R.id.textView_Selected};
			TextView[] arTextView = new TextView[nResIds.length];
			String[] arItem = new String[nResIds.length];

			// The first text shows the artist, then on a new line the album count and song count,
			// each followed by a label string; the second text view is left blank.
			arItem[0] = item.strArtist + "\n" + item.strAlbumNum + " " + getString(R.string.tab_text_2) + " " + item.strSongNum + " " + getString(R.string.tab_text_1);
			arItem[1] = "";
			for (int i = 0; i < nResIds.length; i++) {
				arTextView[i] = convertView.findViewById(nResIds[i]);
				arTextView[i].setText(arItem[i]);
				// Sizes are in raw pixels scaled from 16 px at a 480 px wide display, e.g. a 1080
				// px width gives a ratio of 2.25 and 36 px text.
				arTextView[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
			}

			// メディアメタデータゲット
			MyMediaMetadata metaData = MyMediaMetadata.getInstance();

			// listviewで選択されているmediaに対応するmetaDataのindexを入れる
			int nIndex = -1;

			// listviewで選択されているmediaに対応するmetaDataのindex見つける
			for (int i = 0; i < metaData.getMediaPathList().size(); i++) {
				// music pathが一致してる？
				if (metaData.getMediaPathList().get(i).equals(m_arMediaPathInArtist1st.get(pos))) {
					// The row's path is matched against the metadata list to get the index that
					// getIsHaveArtwork takes; nIndex stays -1 when no path matches.
					nIndex = i;
					break;
				}
			}

			// アルバムアートワークがnullじゃないときアートワークを設定する
			ImageView imageViewArtwork = convertView.findViewById(R.id.imageView_Artwork);
			// Artwork is read from the file itself on every getView call; when the embedded
			// picture comes back null, the freshly inflated image view keeps its layout default.
			if (metaData.getIsHaveArtwork(nIndex)) {
				// MediaMetadataRetriever初期化
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(m_arMediaPathInArtist1st.get(pos));

				// アルバムアートワーク取得
				byte[] coverArtwork = retriever.getEmbeddedPicture();
				try {
					// release is declared to throw IOException, which is only printed here.
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (coverArtwork != null) {
					Bitmap decodedBitmap = BitmapFactory.decodeByteArray(
							coverArtwork, 0, coverArtwork.length);
					// The decoded cover is scaled to a fixed 120 by 120 pixels with filtering.
					imageViewArtwork.setImageBitmap(Bitmap.createScaledBitmap(
							decodedBitmap, 120, 120, true));
				}
			} else {

				// アートワークがnullの場合は、初期画像をセットする
				imageViewArtwork.setImageResource(R.drawable.image_artwork_light_song_mini);
			}

			return convertView;
		}
	}
	
	// リストパス保管用リスト
	private List<String> m_arMediaPathInArtist1st;
}
