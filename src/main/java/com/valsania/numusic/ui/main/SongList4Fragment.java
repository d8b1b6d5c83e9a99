/*
 * Scans the public Music directory when the view is created, storing each regular file's path in
 * m_arMediaPath and showing the names and directory in text views; the storage root is listed only
 * to the log. On every start, updateListItem reads each stored path's metadata, drops paths the
 * retriever cannot open, and builds one row per remaining path. Because dropped paths leave
 * m_arMediaPath itself, row positions and paths stay aligned for the click handler. A banner ad is
 * loaded in onCreateView and destroyed in onDestroyView.
 */
package com.valsania.numusic.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valsania.numusic.MainActivity;
import com.valsania.numusic.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files lying directly in the public Music directory, with title, album and duration.
 * Tapping a row loads that file into MainActivity's player.
 */
public class SongList4Fragment extends Fragment
{
    // ログ用TAG
    private static final String TAG = "SongList4Fragment";

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public SongList4Fragment()
    {
    }
	
	/**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SongList4Fragment newInstance(int sectionNumber) 
    {
        // The section number goes into the arguments bundle, which is restored when the fragment
        // is recreated.
        SongList4Fragment fragment = new SongList4Fragment();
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
		
		// レイアウトリソースゲット
	    View rootView = inflater.inflate(R.layout.fragment_songlist4, container, false);
		
		// リストパス保管用リストインスタンス生成
		m_arMediaPath = new ArrayList<String>();
		
		// ファイルリスト表示
		getFileList(rootView);
		
		// リスト表示
		setList(rootView);
		
		// AdMob
        AdView adView = rootView.findViewById(R.id.adView);
        // A default request with no extra targeting; loadAd fetches the ad asynchronously.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return rootView;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Paths are collected only in onCreateView, so each start re-reads metadata for the same
        // list, minus any paths an earlier pass removed.
        super.onStart();

		// リスト更新
		updateListItem();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
    public void onPause() 
	{
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
    public void onDestroyView() {
        // 広告の破棄
        ((AdView) getView().findViewById(R.id.adView)).destroy();
        // The banner was destroyed above before calling super, while getView() still returns the
        // root built in onCreateView.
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
	
	// ファイルリスト生成
    private void getFileList(View v) 
    {
		// システムディレクトリ下のファイルリスト
		{
			// ルートディレクトリパスゲット
			String strMountRootPath = Environment.getExternalStorageDirectory().getPath();
			
			// ファイルリスト作成
			File filePath = new File(strMountRootPath);
			
			// ルートディレクトリ下のファイル
			File[] files0 = filePath.listFiles();		
			// Concatenating the array logs its object reference, not its contents; listFiles
			// returns null when the directory cannot be read.
			Log.v(TAG, "files0: " + files0);
			
			// 許可有り？ファイルリスト無し？
			if(files0!=null)
			{
				// ログ表示
				for(int i = 0; i < files0.length; i++)
				{
					// Root entries are only logged and never stored.
					Log.v(TAG, "files0: " + files0[i].getName());
				}
			}
		}
		
		// ユーザー領域のファイルリスト
		{
			// Musicディレクトリゲット
			File externalStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			
			// ディレクトリ名表示
			TextView textView = v.findViewById(R.id.textView_title);
			// The top text view shows the Music directory's full path.
			textView.setText(externalStorageDirectory.toString());
			
			// パス名ゲット
			String strPath = externalStorageDirectory.getPath();
			Log.v(TAG, "strPath: " + strPath);
			
			// ファイルリスト作成
			File filePath = new File(strPath);
			
			// Musicディレクトリ下のファイル
			File[] files = filePath.listFiles();
			Log.v(TAG, "files: " + files);
			
			// ファイルリスト表示用テキスト
			StringBuilder sb = new StringBuilder();
			
			// 許可有り？ファイルリスト無し？
			if(files!=null)
			{
				// ファイルリスト生成
				for(int i = 0; i < files.length; i++)
				{
					// ファイル？フォルダ？
					if (files[i].isFile()) 
					{
						// 画面表示用文字列生成
						sb.append(files[i].getName() + "\n");
						
						// 楽曲リスト保存
						String strMediaPath = strPath + "/" + files[i].getName();
						// Only regular files are kept, in listFiles order; subfolders are skipped
						// and not searched.
						m_arMediaPath.add(strMediaPath);
					}
				}
			}
			
			// 画面に表示
			textView = v.findViewById(R.id.textView_list);
			// One file name per line; the text stays empty when the directory could not be listed.
			textView.setText(sb.toString());
		}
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
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,long id) 
            {
				// pos indexes m_arMediaPath because updateListItem removes unreadable files from
				// it in step with the rows it skips.
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null) {
					mainActivity.setPlayerViewMediaPlayer(m_arMediaPath.get(pos));
				}
            }
        });

		// リスト初期化(アイテムセット)
		m_arItems = new ArrayList<ListItem>();			
		// The adapter is built on m_arItems itself, so updateListItem's changes to that list
		// become the rows.
		m_adapter = new ListArrayAdapter(getActivity(), m_arItems);
		listView.setAdapter(m_adapter);		
	}
	
	// リスト更新
	public void updateListItem() 
	{
		// リスト初期化
		m_arItems.clear();
		// m_adapter.clear() empties the same backing list that m_arItems.clear() just emptied.
		m_adapter.clear();
		
		// MediaMetadataRetriever初期化
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				
		// 曲名リスト
		Log.v(TAG, "m_arMediaPath.size() " + m_arMediaPath.size());
		// After a removal, i-- cancels the loop's increment: with [a.mp3, notes.txt, b.mp3],
		// failing at i=1 removes notes.txt, and the next pass reads b.mp3 at i=1.
		for(int i=0; i<m_arMediaPath.size(); i++)
		{
			// 選択したファイルのパスゲット
			String strPath = m_arMediaPath.get(i);
			Log.v(TAG, "strPath " + strPath);
		
			// データソース設定
			try {
				// setDataSource throws a RuntimeException subclass when the path cannot be opened
				// as media.
				mmr.setDataSource(strPath);
			} catch (RuntimeException e) {
				// A file that is not audio is left out of the rows and of the paths they index.
				m_arMediaPath.remove(i--);
				continue;
			}
		
			// 画面表示用文字列生成
			StringBuilder sb = new StringBuilder();
			
			// 楽曲タイトルゲット
			String strTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			// 楽曲タイトル無し？
			if(strTitle==null)
			{
				// パス表示
				sb.append(strPath);		
			}
			else
			{
				// 楽曲名表示
				sb.append(strTitle);	
			
				// アルバム名表示
				sb.append("\n");		
				String strAlbum = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				// The album line is added only when a title exists; an untitled file shows just
				// its path.
				if(strAlbum!=null) sb.append(strAlbum);
			}
									
			// 楽曲の長さゲット
			String strDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration is kept as the raw millisecond string, "0" when the file has none.
			// getView turns it into m:ss.
			if(strDuration==null) strDuration = "0";
			Log.v(TAG, sb.toString() + " " + strDuration);

			// リスト追加
			ListItem item = new ListItem(i, sb.toString(), strDuration);
			// i here is the position after removals, matching both the row index and the path
			// index.
			m_arItems.add(item);
		}
			
		try {
			// One retriever serves every file and is released once after the loop; release is
			// declared to throw IOException, which is only printed.
			mmr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// リスト通知
		m_adapter.notifyDataSetChanged();
	}
	
	// リストアイテムクラス
	class ListItem 
	{
		int    index; 		// インデックス
		String strTitle; 	// 曲名
		/**
		 * Holds the duration as a millisecond string, formatted in getView.
		 */
		String strSelected;	// 選択的に使う項目(ここでは曲の長さ)

		// 引数付コンストラクタ
		public ListItem(int index, String strTitle, String strSelected) 
		{
			this.index 	     = index;
			this.strTitle    = strTitle;
			this.strSelected = strSelected;
		}
	}
	
	// リストアダプタクラス
	private ListArrayAdapter m_adapter;
	private List<ListItem>   m_arItems;
		
	/**
	 * getView inflates a fresh row on each call and never reuses convertView.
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
			// Display.getSize is used from API 13 on; older levels read getWidth.
			WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display  = wm.getDefaultDisplay();
			// SDKチェック→13以上？
			// Display.getSize exists from API 13. Older levels read getWidth.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				// API 13以上のSDK処理
				Point size = new Point();
				display.getSize(size);
				nDisplayWidth  = size.x;
			}
			else
			{
				// API 12以下のSDK処理
				nDisplayWidth  = display.getWidth();
			}
			// 実サイズリサイズ比基準生成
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
			int[] nResIds = {R.id.textView_Title,  R.id.textView_Selected};
			TextView[] arTextView = new TextView[nResIds.length];
			String[]   arItem = new String[nResIds.length];
			
			// テキスト設定
			arItem[0]   = item.strTitle;
			arItem[1]   = item.strSelected;

			// 曲の長さ表記調整
			int nTime 	     = Integer.parseInt(arItem[1]);
			// Milliseconds become m:ss: 185000 ms is 185 s, giving 3 minutes and 5 seconds, shown
			// as "3:05".
			String sSec 	 = Integer.toString((nTime/1000)%60);
			// Seconds below 10 get a leading zero so the field is always two digits.
			String sSec2digit= sSec.length()<2 ? "0" + sSec : sSec; 
			arItem[1] = Integer.toString((nTime/1000)/60) + ":" + sSec2digit;

			// テキストビュー設定
			for (int i = 0; i < nResIds.length; i++) 
			{
				arTextView[i] = convertView.findViewById(nResIds[i]);
				arTextView[i].setText(arItem[i]);
				// Raw pixels scaled from 16 px at a 480 px wide display, e.g. 720 px wide gives 24
				// px text.
				arTextView[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
			}		
			
			return convertView;
		}
	}
	
	// リストパス保管用リスト
	private List<String> m_arMediaPath;	
}
