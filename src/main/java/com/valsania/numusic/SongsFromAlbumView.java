/*
 * Shows the songs of one album by one artist as a list with artwork, inside a view that
 * MainActivity places in a bottom sheet. Callers must call setContext, then setLayout, then
 * setControl, because setControl and the list read mActivity and mLayout. setControl filters the
 * shared MyMediaMetadata entries by album and artist into three parallel lists (paths, titles,
 * durations), then builds the adapter and fills it. Tapping row n plays the n-th path through
 * MainActivity, and the back button or the header closes the sheet.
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

public class SongsFromAlbumView extends LinearLayout {
	/** Logcat TAG. */
	private static final String TAG = "SongsFromAlbumView";

	/** 画面Activity. */
	private	Activity mActivity;
	/** レイアウトView. */
	private	View mLayout;

	/**
	 * One row of the song list; index is its position in the parallel lists.
	 */
	class ListItem {
		int			index;
		String		strTitle;
		String		strDuration;

		public ListItem(int index, String strTitle, String strDuration) {
			this.index = index;
			this.strTitle = strTitle;
			this.strDuration = strDuration;
		}
	}
	/**
	 * Backing list of m_adapter, which holds this same list, so changes made here show once
	 * notifyDataSetChanged is called.
	 */
	private List<ListItem>		m_arItems;
	private ListArrayAdapter	m_adapter;

	/** 再生ファイルPath. */
	private	List<String>	m_arMediaPathInAlbum;
	/** タイトルリスト. */
	private	List<String>	m_arMetadataTitle;
	/** Duration時間. */
	private	List<String>	m_arMetadataDuration;

	public SongsFromAlbumView(Context context) {
		super(context);
		init(null, 0);
	}

	public SongsFromAlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public SongsFromAlbumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Activityの設定を行う.
	 * 
	 * @param activity
	 */
	public void setContext(Activity activity) {
		// Must be set before setLayout or setControl, which use it for inflation, strings and
		// MainActivity calls.
		this.mActivity = activity;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 自分を計測。
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i=0; i<getChildCount(); i++) {
			// Each child fills this view, in this view's own coordinates. Children therefore
			// overlap instead of stacking as a LinearLayout normally would.
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	/** SongsFromAlbumView のレイアウトを行う. */
	public void setLayout(float width, float height) {
		// レイアウトを取得
		this.mLayout = View.inflate(mActivity, R.layout.view_songs_from_album, this);
	}

	/**
	 *
	 * @param file_path 再生ファイルのFile Path
	 * @param album		Album名
	 * @param artist	Artist名
	 * @param songNum	曲数
	 */
	public void setControl(String file_path, String album, String artist, int songNum) {
		// コントローラーの設定を行う。
		this.m_arMediaPathInAlbum = new ArrayList<String>();
		// Fresh lists on every call, so setControl for another album starts from empty.
		this.m_arMetadataTitle = new ArrayList<String>();
		this.m_arMetadataDuration = new ArrayList<String>();
		{
			// The back button and the album/artist header both close the same sheet, which
			// MainActivity identifies as 1.
			ImageButton	image = mLayout.findViewById(R.id.button_Back);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// メインActivityの SongsFromAlbum を閉じる。
					((MainActivity)mActivity).closeBottomSheetBehavior(1);
				}
			});
			TextView textView_songs = mLayout.findViewById(R.id.textView_songs);
			textView_songs.setText(album + "\n" + artist);
			textView_songs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// メインActivityの SongsFromAlbum を閉じる。
					((MainActivity)mActivity).closeBottomSheetBehavior(1);
				}
			});
		}

		{
			// アルバムアートワークを設定する
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// Artwork comes only from file_path, the one file the caller passes for the album.
			retriever.setDataSource(file_path);
			byte[] imgByte = retriever.getEmbeddedPicture();
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ImageView imageView_Artwork = mLayout.findViewById(R.id.imageView_Artwork);
			if (imgByte != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
				// width px、height px にリサイズ。
				final int	width = 500;
				final int	height = 500;
				// Scaled to a fixed 500 by 500 pixels whatever the source shape.
				imageView_Artwork.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
			} else {
				imageView_Artwork.setImageResource(R.drawable.image_artwork_light_album);
			}
		}

		// Fileリストを取得する
		getFileList(album, artist);
		// 曲リストの設定。
		setList();
		// 曲リストの表示更新。
		updateListItem();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/** 再生ファイルのリストを取得する. */
	private void getFileList(String album, String artist) {
		// 再生ファイルの設定を行う。
		this.m_arMediaPathInAlbum.clear();
		// Scans every entry of the shared metadata; i indexes both the path list and each
		// getMetadata lookup.
		MyMediaMetadata media_meta_data = MyMediaMetadata.getInstance();
		for (int i = 0; i < media_meta_data.getMediaPathList().size(); i++) {
			String	file_path = media_meta_data.getMediaPathList().get(i);
			String	artist_sub = media_meta_data.getMetadataArtist(i);
			// A blank artist becomes the unknown-artist string and a blank album becomes the name
			// of the folder holding the file, so the album and artist passed in must use these
			// same fallbacks for such songs to match.
			if (artist_sub.length() == 0) {
				artist_sub = mActivity.getString(R.string.unknown_artist);
			}
			String	album_sub = media_meta_data.getMetadataAlbum(i);
			if (album_sub.length() == 0) {
				album_sub = new File(file_path).getParentFile().getName();
			}
			if (	album.equals(album_sub) &&
					artist.equals(artist_sub)) {
				this.m_arMediaPathInAlbum.add(file_path);

				String	strTitle = media_meta_data.getMetadataTitle(i);
				if (strTitle.length() == 0) {
					// タイトルが無い場合はファイル名をタイトルにする。
					int		start = file_path.lastIndexOf("/");
					// For "/music/a.mp3" the title becomes "a.mp3"; a path with no '/' keeps the
					// blank title.
					if (start >= 0) {
						strTitle = file_path.substring(start + 1);
					}
				}
				m_arMetadataTitle.add(strTitle);
				String media_duration = media_meta_data.getMetadataDuration(i);
				m_arMetadataDuration.add(media_duration);
			}
		}
	}

	/** リストの内容を設定する. */
	private void setList() {
		// 曲リストのリスナーの設定を行う。
		ListView listView_song;

		// 曲リストのイベントハンドラーの設定を行う。
		listView_song = mLayout.findViewById(R.id.listView_song);
		listView_song.setScrollingCacheEnabled(false);
		// position maps straight to m_arMediaPathInAlbum because updateListItem adds the rows in
		// that list's order.
		listView_song.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 再生ファイルをPlayer画面に設定する。
				((MainActivity)mActivity).setPlayerViewMediaPlayer(m_arMediaPathInAlbum.get(position));
			}
		});

		m_arItems = new ArrayList<ListItem>();
		// The adapter wraps m_arItems itself, so updateListItem can fill that list directly.
		m_adapter = new ListArrayAdapter(this.mActivity, m_arItems);
		listView_song.setAdapter(m_adapter);
	}

	private void updateListItem() {
		m_arItems.clear();
		// The adapter shares m_arItems, so this clears the same list again and notifies the view.
		m_adapter.clear();

		for (int i=0; i < m_arMediaPathInAlbum.size(); i++){
			String	title = m_arMetadataTitle.get(i);
			String	duration = m_arMetadataDuration.get(i);

			final	ListItem		listItem = new ListItem(i, title, duration);
			m_arItems.add(listItem);
		}
		// Needed because the items were added to the backing list directly, not through the
		// adapter.
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * 曲リスト用のArrayAdapter.
	 */
	public class ListArrayAdapter extends ArrayAdapter<ListItem> {

		private LayoutInflater mInflater = null;

		public ListArrayAdapter(Context context, List<ListItem> objects) {
			super(context, -1, objects);
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Screen width in pixels drives the text size below.
			Display display = ((WindowManager)(mActivity.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			float width = point.x;

			// A new row is inflated on each call.
			View	layout = mInflater.inflate(R.layout.item_filelist, null);
			layout.setBackgroundColor(Color.WHITE);

			ListItem	item = getItem(position);
			TextView[]		textView = new TextView[2];
			int[]			iLabelView = new int[] { R.id.textView_Title, R.id.textView_Selected,};
			String[]	strValue = new String[] { item.strTitle, item.strDuration,};
			{
				// Durationを 分:秒 の形式にする。
				int		value = Integer.parseInt(strValue[1]) / 1000;
				// The duration string is in milliseconds: 215000 gives 215 s, shown as 3:35, and
				// 65000 gives 1:05 after the seconds are zero-padded; a non-numeric duration makes
				// Integer.parseInt throw.
				String	sec_str;
				String	min_str = Integer.toString(value / 60);
				sec_str = Integer.toString(value % 60);
				if (sec_str.length() < 2) {
					sec_str = "0" + sec_str;
				}
				// The title and the time share the first text view, and the second is blanked.
				strValue[0] = item.strTitle + "\n" + min_str + ":" + sec_str;
				strValue[1] = "";
			}
			float	textsize_listitem = 16.0f;
			for (int i=0; i < textView.length; i++) {
				textView[i] = layout.findViewById(iLabelView[i]);
				textView[i].setText(strValue[i]);
				// Scales 16 px against a 480 px wide screen, so a 1080 px wide screen gives
				// 16*1080/480 = 36 px.
				textView[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_listitem * width / 480.f);
			}

			// アルバムアートワークを取得する
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// Each row reads its artwork from its own song file every time the row is built.
			retriever.setDataSource(m_arMediaPathInAlbum.get(position));
			byte[] imgByte = retriever.getEmbeddedPicture();
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ImageView imageView_Artwork = layout.findViewById(R.id.imageView_Artwork);
			if (imgByte != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);

				// width px、height px にリサイズ。
				final int	width0 =  120;
				final int	height0 = 120;
				// Fixed 120 by 120 pixel thumbnail.
				bitmap = Bitmap.createScaledBitmap(bitmap, width0, height0, true);
				imageView_Artwork.setImageBitmap(bitmap);
			} else {
				imageView_Artwork.setImageResource(R.drawable.image_artwork_light_song_mini);
			}

			return layout;
		}
	}

	/** 初期化処理。*/
	private void init(AttributeSet attrs, int defStyle) {
	}
}
