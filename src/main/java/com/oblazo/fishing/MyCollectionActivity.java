/*
 * Shows a grid of album thumbnails for the URL passed in the "url" extra, taken from a local
 * favorite folder or downloaded from a server. onCreate reads the extras and calls showAlbums.
 * showAlbums fetches the album list through Protocals, shows thumbnails already on disk, starts up
 * to three download tasks and queues the rest in mDataAlbumProc. Each finished download posts a
 * message to MyHandler, which adds the thumbnail to the grid and starts the next queued download,
 * so downloads run as a chain. Tapping a thumbnail opens ImgActivity, and an OK result from it
 * closes this screen too.
 */
package com.oblazo.fishing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblazo.util.BookMarkUtil;
import com.oblazo.util.Constant;
import com.oblazo.util.FileUtil;
import com.oblazo.util.MultiDownloadNew;
import com.oblazo.util.Protocals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {

	private static final String TAG = "MyCollectionActivity";

	private static final int NumPerPage = 100;
	private static final int DIALOG_ADDFAVORITE = 0;

	private GridView mGridView;

	private static boolean bPageInterrupt = false;

	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	private String strWebImgRootURLOriginal = "";

	private ProgressDialog dialog;
	/**
	 * Static, so every instance shares it. initData sets it before any path is built from it.
	 */
	private static String mPath = "";
	private String mRootDir = "";
	/**
	 * Set on the first onResume. Any later resume, such as coming back from ImgActivity, finishes
	 * the activity.
	 */
	private Boolean bResume = false;

	private String strBookMark = "";
	private Boolean bLocal = false;

	private MyAdapter mAdapter;

	/**
	 * Holds Bitmap objects, or null where decoding failed. It grows in step with mDataAlbumName,
	 * so index i in both lists is the same grid cell.
	 */
	private List mDataImg = new ArrayList();
	private List<String> mDataAlbumName = new ArrayList<String>();
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Albums waiting for a download slot. MyHandler takes them from the front, one per finished
	 * download.
	 */
	private List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * The first entry is the root and the last is the current URL. getRelativePath uses the
	 * difference between them to build local paths.
	 */
	private List<String> mDataURLList = new ArrayList<String>();

	private RelativeLayout mProgressLayout;
	private ProgressBar mProgress;
	private TextView mDownloadPercent;

	private MyHandler myHandler = new MyHandler();

	/**
	 * Polling threads keep running only while this is true. Clearing it makes each polling thread
	 * stop and send DISMISS_DIALOG instead of delivering its image.
	 */
	private boolean bIndownload = false;

	class AlbumInfo {
		Protocals.Album mAlbum;
		Bitmap mThumbnail;
		int tag = -1;

		public AlbumInfo() {
		}
	}

	/**
	 * Caches the cell's ImageView in the view tag, so a recycled cell skips findViewById.
	 */
	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fullScreen();

		setContentView(R.layout.my_collection);
		initData();
		initView();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Assumes the starting intent carries extras with "url". Without extras, bundle is
		// null and this line throws.
		strWebImgRootURL = bundle.getString("url");

		strWebImgRootURLOriginal = strWebImgRootURL;

		strBookMark = bundle.getString("bookmark");
		System.out.println("ImageLibrary.startGridActivity: url="
				+ strWebImgRootURL + ", bookmark=" + strBookMark);

		showAlbums(strWebImgRootURL);
	}

	private void showAlbums(String strURL) {
		System.out.println("------------> " + "showAlbums.strURL = " + strURL);

		try {
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			clearImg();

			bIndownload = false;

			mDataURLList.clear();

			// A URL that contains the local favorite folder is treated as local. bLocal is only
			// ever set to true here.
			if (strWebImgRootURL.indexOf(mRootDir + "/favorite/") > -1) {
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			} else {
				mDataURLList.add(Protocals.strHomeRootURL);
			}
			// The list now holds exactly the root and the current URL, so getRelativePath yields
			// the part of the URL past the root.
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();
			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);

			System.out.println("------------> " + "mDataAlbum.size() = "
					+ mDataAlbum.size() + "path=" + strURL);
			System.out.println("------------> " + "mDataImg.size()begin = "
					+ mDataImg.size());

			// With no albums, a dialog opens whose OK button finishes the activity.
			if (mDataAlbum.size() == 0) {
				String msgTitle = getResources().getString(
						R.string.txt_wifi_none_title);
				String msgString = getResources().getString(
						R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);
				return;
			}

			// Connectivity only matters for remote albums. A missing local file is skipped.
			Boolean bConn = ImgActivity.isNetworkAvailable(this);

			myHandler.showMyDialog();

			System.out.println("getRelativePath = "
					+ getRelativePath(mDataURLList));
			strRelativePath = getRelativePath(mDataURLList);

			int iTask = 0;

			// Only the first 51 albums are handled, or fewer if the list is shorter.
			int iMax = 51;
			int iDataCount = 0;
			if (mDataAlbum.size() < iMax) {
				iMax = mDataAlbum.size();
			}
			for (int iIndex = 0; iIndex < iMax; iIndex++) {

				Protocals.Album album = mDataAlbum.get(iIndex);
				if (album == null)
					continue;

				Object[] arrObjects = getObjectList(album);
				// Index 1 of the array is always the local file path, for both local and remote
				// albums.
				String strLocalImgPath = (String) arrObjects[1];
				if (FileUtil.fileExist(strLocalImgPath)) // File exist
				{
					iDataCount++;
					if (bLocal) {
						addAdapterDataLocal(strLocalImgPath);
					} else {
						addAdapterData(album.name);
					}
				} else // download from server
				{
					if (!bLocal && bConn) {
						iDataCount++;
						// iTask values 0, 1 and 2 start three downloads at once, with a 300 ms
						// pause before each. The rest wait in mDataAlbumProc until a running
						// download finishes.
						if (iTask <= 2) {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Must be true before the task starts, or its polling loop exits at
							// once.
							bIndownload = true;
							new QueryImgTask().execute(arrObjects);
							iTask++;
						} else {
							mDataAlbumProc.add(album);
						}
					}
				}
			}
			myHandler.dismissMyDialog();
			System.out.println("------------> " + "mDataImg.size() = "
					+ mDataImg.size());

			// iDataCount counts albums that are shown or downloading. Zero means nothing will
			// appear, so a toast reports it.
			if (iDataCount == 0) {
				String msgString = getResources().getString(
						R.string.txt_no_wifi_data);
				Toast.makeText(getApplicationContext(), msgString,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Builds the task parameters: [0] remote URL, [1] local path, [2] download thread count as a
	 * string, [3] album name. For a local album only [1] is filled. For example, root URL "R/a/"
	 * and album "sm_x.jpg" give [0] = "R/a/sm_x.jpg".
	 */
	private Object[] getObjectList(Protocals.Album album) {
		Object[] arrObjects = new Object[4];
		if (bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite/" + strRelativePath
					+ album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			arrObjects[0] = strWebImgRootURL + album.name;
			// from mPath
			arrObjects[1] = mPath + strRelativePath + album.name;
			arrObjects[2] = String.valueOf(1);
			// album name, handed back when the download completes
			arrObjects[3] = album.name;
		}

		return arrObjects;
	}

	private void clearImg() {
		for (int i = 0; i < mDataImg.size(); i++) {
			Bitmap bm = (Bitmap) mDataImg.get(i);
			bm = null;
		}

		mDataImg.clear();
	}

	/**
	 * Removes the first entry's length from the last entry. For example, "/r/favorite/" and
	 * "/r/favorite/cats/" give "cats/". The result is only meaningful when the last entry starts
	 * with the first, and substring throws if the last is shorter.
	 */
	private String getRelativePath(List<String> mURLList) {
		String s = "";
		if (mURLList.size() <= 1) {

			s = "";
		} else {
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			s = strLast.substring(strFirst.length());
		}
		return s;
	}

	/**
	 * Picks the storage root from external storage state. mPath is the favorite folder under that
	 * root.
	 */
	private void initData() {
		dialog = new ProgressDialog(this);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;

		} else {
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
	}

	private void initView() {
		this.mProgress = ((ProgressBar) findViewById(R.id.img_progressbar));
		this.mDownloadPercent = ((TextView) findViewById(R.id.txt_progress));
		this.mGridView = (GridView) findViewById(R.id.grid);
		this.mAdapter = new MyAdapter();
		this.mGridView.setAdapter(this.mAdapter);

		this.mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The position indexes mDataAlbumName, which lines up with the bitmaps
						// shown.
						String strName = mDataAlbumName.get(position);
						// Only names containing "sm_" open the viewer, and the album name passed
						// on is the text after it. For example, "a_sm_01.jpg" gives "01.jpg".
						int iStart = strName.indexOf("sm_");

						if (iStart >= 0) {
							// Clearing this makes any running polling threads stop before the
							// viewer opens.
							bIndownload = false;
							iStart = iStart + "sm_".length();
							bundle.putString("album_name",
									strName.substring(iStart));
							bundle.putInt("image_pos", position);
							bundle
									.putString("base_url", strWebImgRootURL);
							bundle.putString("bookmark", strBookMark);
							intent.putExtras(bundle);
							intent.setClass(MyCollectionActivity.this,
									ImgActivity.class);
							// Request code 0 is the one onActivityResult handles.
							startActivityForResult(intent, 0);
						}
					}
				});

		// Returning true consumes the long press, so it does not also count as a click.
		this.mGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView parent, View view,
							int position, long id) {
						return true;
					}
				});
	}

	/**
	 * Linear search that returns the first album with an equal name, or null if there is none.
	 */
	public Protocals.Album getAlbum(String strAlbumName) {
		Protocals.Album album = null;

		for (int i = 0; i < mDataAlbum.size(); i++) {
			String strAlbumNameTmp = mDataAlbum.get(i).name;
			if (strAlbumNameTmp.equals(strAlbumName)) {
				album = mDataAlbum.get(i);
				break;
			}
		}

		return album;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			// An OK result from the viewer is passed on to this activity's caller, and this screen
			// closes.
			if (resultCode == RESULT_OK) {
				Intent intentA = new Intent();
				setResult(RESULT_OK, intentA);
				finish();
				return;
			}
			break;
		}
	}

	private int getSize() {
		return mDataImg != null ? mDataImg.size() : 0;
	}

	/**
	 * Returns null for an out-of-range index, so a cell with no bitmap shows empty.
	 */
	private Bitmap getElement(int iIndex) {
		System.out.println("-----getElement:" + iIndex + ", mDataImg.size="
				+ mDataImg.size());

		return (mDataImg != null) && (iIndex >= 0) && (iIndex < mDataImg.size()) ? (Bitmap) mDataImg
				.get(iIndex) : null;
	}

	/**
	 * Returns the image field of the first album with a matching name, or "" if none matches.
	 */
	private String GetImagePathByName(String strImgName) {
		String strPath = "";

		for (int i = 0; i < mDataAlbum.size(); i++) {
			Protocals.Album album = mDataAlbum.get(i);
			if (album.name.equals(strImgName)) {
				strPath = album.image;
				break;
			}
		}

		return strPath;
	}

	/**
	 * doInBackground only starts the download and a polling thread, then returns at once.
	 * Completion is reported later by the polling thread's message to MyHandler.
	 */
	class QueryImgTask extends AsyncTask<Object, Integer, Object> {
		MultiDownloadNew multiDownload;

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Object doInBackground(Object[] arrParams) {
			String bookFolderTMP = mRootDir + "/Tmp/";
			// Only remote albums reach this task, because a local parameter array holds "" here,
			// which would not parse as an int.
			int startThread = Integer.parseInt((String) arrParams[2]);
			System.out.println(arrParams[0]);
			System.out.println(arrParams[1]);
			System.out.println(bookFolderTMP);
			final String strAlbumImage = (String) arrParams[3];

			multiDownload = new MultiDownloadNew(startThread,
					(String) arrParams[0], (String) arrParams[1], bookFolderTMP);

			multiDownload.start();
			Thread tdDownload = new Thread(new Runnable() {

				public void run() {
					long currData = 0;
					long lastdata = 0;
					long startTime = new Date().getTime();

					// Polls every 200 ms and posts the current percent with SHOW_PROGRESSBAR until
					// the download reaches 100, ends without it, or bIndownload is cleared.
					while ((multiDownload.getPercntInt() < 100)
							&& bIndownload && multiDownload.isDownloading()) {
						try {
							Thread.sleep(200);

							long curTime = new Date().getTime();
							currData = multiDownload.getFileDownloadTotal();

							if (currData != lastdata) {
								lastdata = currData;
							}

							Message m = new Message();
							m.obj = ("" + multiDownload.getPercntInt());
							m.what = MyHandler.SHOW_PROGRESSBAR;
							myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							Message m = new Message();
							m.what = -1;

							myHandler.sendMessage(m);
						}
					}

					Message m = new Message();

					// A complete download that was not cancelled sends NOTIFY_DATA with the album
					// name, which appends it to the grid; a failed one sends it with no name, so
					// that only its slot passes to a queued album. Otherwise only the dialog is
					// dismissed.
					if ((multiDownload.getPercntInt() == 100) && bIndownload) {
						m.obj = strAlbumImage;
						m.what = MyHandler.NOTIFY_DATA;
					} else if (bIndownload) {
						m.what = MyHandler.NOTIFY_DATA;
					} else {
						m.what = MyHandler.DISMISS_DIALOG;
					}

					myHandler.sendMessage(m);
				}
			});

			tdDownload.start();

			return true;
		}

		protected void onPostExecute(String strtxt) {
			MyCollectionActivity.this.myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);
		}

		protected void onProgressUpdate(int iPercent) {
			Message m = new Message();
			m.what = MyHandler.SHOW_DIALOG;
			m.obj = (iPercent + "%");
			MyCollectionActivity.this.myHandler.sendMessageDelayed(m, 0);
		}
	}

	/**
	 * Appends the name and the decoded bitmap together, keeping both lists aligned. The path is
	 * mPath plus the relative path plus the name, the same place getObjectList sends downloads.
	 */
	private void addAdapterData(String strImgName) {
		mDataAlbumName.add(strImgName);

		String strImgPath = mPath + strRelativePath + strImgName;

		System.out.println("addAdapterData: strImgPath = " + strImgPath);

		Bitmap pngBM = BitmapFactory.decodeFile(strImgPath);

		mDataImg.add(pngBM);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Local variant: the full path is stored as the name. That path is what the click handler
	 * searches for "sm_".
	 */
	private void addAdapterDataLocal(String strImgPath) {
		mDataAlbumName.add(strImgPath);

		System.out.println("addAdapterDataLocal: strImgPath = " + strImgPath);

		Bitmap pngBM = BitmapFactory.decodeFile(strImgPath);

		mDataImg.add(pngBM);
		mAdapter.notifyDataSetChanged();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.grid_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.savegrid:
			String msgString = "";

			// With no bookmark, the "already saved" message is shown. Otherwise setBookMark's
			// result chooses between the saved and already-saved messages.
			if ((strBookMark != null) && (!strBookMark.equals(""))) {
				if (setBookMark()) {
					msgString = getResources().getString(
							R.string.txt_album_save);
				} else {
					msgString = getResources().getString(
							R.string.txt_album_save_exist);
				}
			} else {
				msgString = getResources().getString(
						R.string.txt_album_save_exist);
			}

			Toast toast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
			break;
		}

		return true;
	}

	class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		}

		public int getCount() {
			return getSize();
		}

		public Object getItem(int iIndex) {
			return MyCollectionActivity.this.getElement(iIndex);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given, and always reloads the bitmap for the position,
		 * because recycled cells move between positions.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this)
						.inflate(R.layout.my_collection_item, null);
				holder.iv_img_cat = (ImageView) convertView
						.findViewById(R.id.grid_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			System.out.println("getView:pos=" + position);
			Bitmap bitmap = MyCollectionActivity.this.getElement(position);
			holder.iv_img_cat.setImageBitmap(bitmap);
			return convertView;
		}
	}

	/**
	 * Adds strBookMark to bookmark.xml in the favorite folder. The result of add chooses the toast
	 * text.
	 */
	public boolean setBookMark() {
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir
				+ "/favorite/bookmark.xml", "bookmark");
		return bUtil.add(strBookMark);
	}

	public void showInfoNoWifi(String msgTitle, String msgString) {
		new AlertDialog.Builder(this)

		.setTitle(msgTitle).setMessage(msgString)

		.setPositiveButton(getResources().getString(R.string.alert_ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// we need to finish activity.
						MyCollectionActivity.this.finish();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// Ends the polling threads, which then start no queued downloads.
		bIndownload = false;
		super.onDestroy();
	}

	public void onResume() {
		Log.v("startSocketMonitor", "________________resume called");
		if (bResume)
			finish();
		else
			bResume = true;
		super.onResume();
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper. All dialog
	 * and adapter updates therefore run on the UI thread, even when posted from download threads.
	 */
	class MyHandler extends Handler {

		private static final int DISMISS_DIALOG = 7;
		private static final int NOTIFY_DATA = 1;
		private static final int SHOW_DIALOG = 6;

		private void dismissMyDialog() {
			sendEmptyMessage(DISMISS_DIALOG);
		}

		private void notifyDataSetChanged() {
			Message msg = new Message();
			msg.what = NOTIFY_DATA;
			sendMessage(msg);
		}

		private void showMyDialog() {
			sendEmptyMessage(SHOW_DIALOG);
		}

		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int SET_PAGEINFO = 5;
		private static final String INFO = "info";
		private static final String REMOTE_VERSION = "remote_version";
		private static final int SHOW_MSG = 8;

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Adding a finished thumbnail and starting exactly one queued download keeps at most
			// three downloads running at a time.
			case NOTIFY_DATA:
				if (dialog != null) {
					dialog.dismiss();
				}
				String strImgName = (String) msg.obj;

				if (strImgName != null)
					addAdapterData(strImgName);

				if (mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();
					Protocals.Album album = mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
					mDataAlbumProc.remove(0);
				}
				break;
			case SHOW_DIALOG:
				if (dialog != null) {
					dialog.setMessage("Loading...");
					dialog.show();
				}
				break;
			case DISMISS_DIALOG:
				if (dialog != null)
					dialog.dismiss();
				break;
			
			// Shows the "info" string from the message's data bundle. Both buttons only close the
			// dialog.
			case SHOW_MSG:
	              Bundle bundle = msg.getData();
	              if (bundle != null)
	              {
	                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MyCollectionActivity.this).setTitle("Message:").setIcon(R.drawable.toast_warnning);
	                alertBuilder = alertBuilder.setMessage(bundle.getString(INFO));
	                alertBuilder = alertBuilder.setPositiveButton("Never show", new DialogInterface.OnClickListener()
	                {
	                  public void onClick(DialogInterface dialog, int which)
	                  {
	                  }
	                });
	                alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	                {
	                  public void onClick(DialogInterface dialog, int which)
	                  { 
	                  }
	                }).show();
	              }          
	              break;
	              default:
				break;
			}

			super.handleMessage(msg);
		}
	}
}
