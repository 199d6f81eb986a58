/*
 * A full-screen viewer that steps through the entries of one album list, shows each picture from a
 * local file or downloads it first, and can turn the picture on screen into a wallpaper. initData
 * decides whether the base path is local or remote, loads the album entries through Protocals and
 * calls next() to show the first picture. viewImg either decodes an existing file at once or
 * starts QueryImgTask, whose polling thread sends percent text and finally the file path to
 * MyHandler, which decodes it on the UI thread. mBitmap is shared state: scrolling, saving and the
 * wallpaper code all use whichever picture was decoded last.
 */
package com.oblazo.fishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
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
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * fullScreen, iScreenWidth and iScreenHeight come from BaseImgActivity; the screen-size checks
 * below read the display again on each call.
 */
public class ImgActivity extends BaseImgActivity {
	private final static String TAG = "ImgActivity";
	/**
	 * Pixel thresholds used by isNormalScreen and isLargeScreen, tested so that either orientation
	 * of the display can pass.
	 */
	public static final int NORMAL_SCREEN_WIDTH = 320;
	public static final int NORMAL_SCREEN_HEIGHT = 480;

	public static final int LARGE_SCREEN_WIDTH = 480;
	public static final int LARGE_SCREEN_HEIGHT = 800;

	private static final int BUFFERSIZE = 1024;

	// 正在下载的进度弹出层
	private static final int SHOW_PROGRESS = 1;
	private static final int DISMISS_PROGRESS = 2;
	private static final int NOTIFY_CHANGED = 0;
	private static final int SHOW_DOWNLOADPERCENT = 3;

	// 另存为的Activity标识
	private static final int REQUEST_SAVE = 1;

	/**
	 * Either "/sdcard" or "/data", chosen in initData; it prefixes the home, favorite and Tmp
	 * folders and the bookmark file.
	 */
	private String mstrRoot;

	private ImageButton btnPrev;
	private ImageButton btnNext;

	private ImageView imgView;
	/**
	 * Base location taken from the intent's "base_url"; for remote albums each picture URL is this
	 * string plus the picture name.
	 */
	private String strImgUrl;
	/**
	 * Part of the base location after the root, appended to strLocalRoot so downloaded files keep
	 * the same folder layout as the source.
	 */
	private String strRelativePath = "";
	private String strAlbumName;
	private String strFilename;
	private String strFilePath;
	private String strPath;
	/**
	 * Number of entries in mDataAlbum, fixed after initData; next() stops at index iAlbumnum - 1.
	 */
	private int iAlbumnum;
	/**
	 * Index into mDataAlbum of the picture on screen; it is -1 only between initData and its first
	 * call to next().
	 */
	private int iImgPos;

	private String strBookMark = "";

	private TextView txtProgress;
	private ProgressBar progressBar;

	private static boolean mbAdView = true;
	private AdView adView;

	private boolean bclickable = true;

	/**
	 * The polling thread keeps looping only while this is true, and percent text is shown only
	 * while it is true; viewImg sets it before each download.
	 */
	private boolean bDownloading = true;

	/**
	 * Last decoded picture, replaced by viewImg and by the NOTIFY_DATA case of MyHandler.
	 */
	private Bitmap mBitmap = null;

	private int iFileSize;
	private int iDownloadSize;

	private boolean bDownloadSuccess = true;
	
	private HorizontalScrollView mhsv;

	View.OnClickListener mOnClickListener;

	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Holds the root first and the base location second, so getRelativePath can cut one from the
	 * other.
	 */
	private List<String> mDataURLList = new ArrayList<String>();

	private MyHandler myHandler = new MyHandler();

	/**
	 * True when the base location lies under the home folder; getObjectList then gives no download
	 * URL.
	 */
	private Boolean bLocal = false;
	/**
	 * Home folder for local albums, favorite folder for remote ones, where downloads are written.
	 */
	private String strLocalRoot = "";

	private static String mPath;
	private Bitmap mBitmapTmp;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fullScreen();
		setContentView(R.layout.image);

		// initView must run first, because initData ends in next(), which uses imgView, the
		// buttons and mhsv.
		initView();
		initData();
	}

	/**
	 * Returns the last entry with the first entry's length cut off, or "" when there are fewer
	 * than two entries. For example "root/" and "root/cat/" give "cat/". Only the length is used,
	 * so the last entry must begin with the first; a shorter last entry makes substring throw.
	 */
	private String getRelativePath(List<String> li) {
		String strRet = null;
		if (li.size() <= 1) {
			strRet = "";
		} else {
			String strFirst = li.get(0);
			String strlast = li.get(li.size() - 1);
			strRet = strlast.substring(strFirst.length());
		}

		return strRet;
	}

	private void dismissProgress() {

		progressBar.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
	}

	private void showProgress() {

		progressBar.setVisibility(View.VISIBLE);
		txtProgress.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// External storage is used when it is mounted; otherwise paths are built under "/data".
		String strSdcardPath = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? "/sdcard" : "/data";
		mPath = strSdcardPath + Constant.WPPARENT + "/favorite/";
		mstrRoot = strSdcardPath;

		Intent intent = getIntent();
		String stralbumname = intent.getStringExtra("album_name");
		strAlbumName = stralbumname;
		// One is subtracted because next() adds one before showing, so the picture at index
		// image_pos is shown. With image_pos 3 the field becomes 2, and next() moves it to 3 when
		// at least four entries exist. The default of 0 gives -1, then 0.
		iImgPos = intent.getIntExtra("image_pos", 0) - 1;

		strImgUrl = intent.getStringExtra("base_url");
		strBookMark = intent.getStringExtra("bookmark");

		// A base location containing the home folder path means the pictures are already on the
		// device.
		if (strImgUrl.indexOf(mstrRoot + Constant.WPPARENT + "/home/") > -1) {
			// local
			bLocal = true;
			strLocalRoot = mstrRoot + Constant.WPPARENT + "/home/";
			mDataURLList.add(mstrRoot + Constant.WPPARENT + "/home/"); // root
		} else {
			strLocalRoot = mstrRoot + Constant.WPPARENT + "/favorite/";
			mDataURLList.add(Protocals.strHomeRootURL); // root
		}
		mDataURLList.add(strImgUrl); // base url
		strRelativePath = getRelativePath(mDataURLList); // relative

		strFilename = stralbumname;
		mDataAlbum = Protocals.getInstance().getCategories(strImgUrl, false);
		iAlbumnum = mDataAlbum.size();
		// With an empty list iAlbumnum is 0 and iImgPos is -1, so next() finds -1 >= -1 and opens
		// the end-of-album dialog instead of showing a picture.
		next();
	}

	private void initView() {
		imgView = (ImageView) findViewById(R.id.image);
		if (imgView == null) {
			System.out.println("imgView is null");
		}
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);

		progressBar = (ProgressBar) findViewById(R.id.img_progressbar);
		txtProgress = (TextView) findViewById(R.id.txt_progress);
		// The percent text starts at "0%" and is reset to it each time SHOW_PROGRESSBAR is
		// handled.
		txtProgress.setText("0%");

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prev();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});

        // The banner ad view is built in code and placed inside the R.id.ad layout.
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");  
		RelativeLayout rlo = (RelativeLayout) findViewById(R.id.ad);
		rlo.addView(adView);
		adView.loadAd(new AdRequest());
		
		// redjustImgPos pans this scroller horizontally so that a picture wider than the view is
		// centered.
		mhsv = (HorizontalScrollView) findViewById(R.id.hsv);
		
		Toast toast = Toast.makeText(getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Created as a field initializer while the activity is built on the main thread, so its
	 * messages are handled there. The download threads post to it instead of touching views
	 * themselves.
	 */
	class MyHandler extends Handler {
		private static final String INFO = "info";
		private static final String REMOTE_VERSION = "remote_version";
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		/**
		 * NOTIFY_DATA carries the path of a finished image file in obj; SHOW_DOWNLOAD_PERCENT
		 * carries a text such as "42%".
		 */
		private static final int NOTIFY_DATA = 1;
		private static final int SET_PAGEINFO = 5;
		private static final int SHOW_DIALOG = 6;
		private static final int DISMISS_DIALOG = 7;
		private static final int SHOW_MSG = 8;

		private void dismissMyDialog() {
			sendEmptyMessage(DISMISS_DIALOG);
		}

		private void showMyDialog() {
			sendEmptyMessage(SHOW_DIALOG);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Decodes the named file, replaces mBitmap, fades the picture in, hides the progress
			// views and pans again for the new picture's width. A file that is no longer the
			// current entry's, because the user moved on during its download, only hides them.
			case NOTIFY_DATA:
				String strImgName = (String) msg.obj;
				if (!getObjectList(mDataAlbum.get(iImgPos))[1].equals(strImgName)) {
					dismissProgress();
					break;
				}
				mBitmap = BitmapFactory.decodeFile(strImgName);
				imgView.setImageBitmap(mBitmap);
				// Animation
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(
						ImgActivity.this, R.anim.anim);
				imgView.startAnimation(myFadeInAnimation);

				dismissProgress();
				redjustImgPos();
				break;
			case SHOW_PROGRESSBAR:
				showProgress();
				txtProgress.setText("0%");
				break;
			case DISMISS_PROGRESSBAR:
				dismissProgress();
				break;
			case SHOW_DOWNLOAD_PERCENT:
				// Percent updates that arrive once bDownloading is false leave the text unchanged.
				if (bDownloading) {
					txtProgress.setText((String) msg.obj);
				}
				break;
			case SHOW_MSG:
				// The message text comes from the "info" string in the message's data Bundle; both
				// buttons only close the dialog.
				Bundle bun = msg.getData();
				if (bun != null) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
							ImgActivity.this).setTitle("Message:").setIcon(
							R.drawable.toast_warnning);
					alertBuilder = alertBuilder.setMessage(bun.getString(INFO));
					alertBuilder = alertBuilder.setPositiveButton(
							"Never show",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertBuilder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

		private void notifyDataSetChanged() {
			Message msg = new Message();
			msg.what = NOTIFY_DATA;
			this.sendMessage(msg);
		}
	}

	private void reajustbtn() {
		// Only the previous button is hidden, at index 0 or below; the next button stays visible
		// because next() opens the end dialog itself.
		if (iImgPos <= 0) {
			btnPrev.setVisibility(View.GONE);
		} else {
			btnPrev.setVisibility(View.VISIBLE);
		}
	}

	private void next() {

		// At the last index no move happens; for example with five entries and iImgPos 4 the
		// end-of-album dialog opens.
		if (iImgPos >= iAlbumnum - 1) {
			goMoreImg();
		} else {
			iImgPos++;
			viewImg(iImgPos);
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; it returns false when there is no
	 * connectivity service or no network info.
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void viewImg(int iPos) {
		myHandler.sendEmptyMessage(MyHandler.DISMISS_PROGRESSBAR);
		Boolean bConn = isNetworkAvailable(this);

		// The entry is taken from the iImgPos field; both callers pass that same value as iPos.
		Protocals.Album album = mDataAlbum.get(iImgPos);
		Object[] arrObjects = getObjectList(album);

		// Index 1 of the array is the local path; when it exists the picture is decoded at once on
		// the UI thread, with no download.
		String strLocalFile = (String) arrObjects[1];
		if (FileUtil.fileExist(strLocalFile)) {
			mBitmap = BitmapFactory.decodeFile(strLocalFile);
			imgView.setImageBitmap(mBitmap);
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,
					R.anim.anim);
			imgView.startAnimation(myFadeInAnimation);
		} else {

			// A missing file of a remote album is downloaded only when some network is connected;
			// otherwise a toast is shown and the previous picture stays on screen.
			if (!bLocal && bConn) {
				myHandler.sendEmptyMessage(MyHandler.SHOW_PROGRESSBAR);

				bDownloading = true;
				QueryImgTask qit = new QueryImgTask();
				qit.execute(arrObjects);
			} else {
				String msgString = getResources().getString(
						R.string.txt_no_wifi_data);
				Toast toast = Toast.makeText(getApplicationContext(),
						msgString, Toast.LENGTH_LONG);
				toast.show();
			}

		}
		// Both run right away, before any download ends, so the first pan uses the old mBitmap;
		// NOTIFY_DATA pans again after the new picture is decoded.
		reajustbtn();
		redjustImgPos();		
	}

	/**
	 * A raw AsyncTask whose argument is the array from getObjectList: remote URL, local path,
	 * thread count as text and original name.
	 */
	class QueryImgTask extends AsyncTask {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String result) {
			myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);
		}

		protected void onProgressUpdate(int iPercent) {
			Message m = new Message();
			m.what = MyHandler.SHOW_DIALOG;
			m.obj = iPercent + "%";

			myHandler.sendMessageDelayed(m, 0);
		}

		@Override
		protected Object doInBackground(Object... arrayObj) {

			Message m;
			File file = new File((String) arrayObj[1]);
			// The file may have appeared since viewImg checked, so it is shown directly and the
			// progress views are hidden.
			if (file.exists()) {
				m = new Message();
				m.obj = arrayObj[1];
				m.what = MyHandler.NOTIFY_DATA;
				myHandler.sendMessage(m);
				
				myHandler.sendEmptyMessage(MyHandler.DISMISS_PROGRESSBAR);
			} else {
				 final String bookFolderTMP = mstrRoot + Constant.WPPARENT + "/Tmp";
				// The thread count comes from index 2, which getObjectList sets to "1" for remote
				// entries.
				int startThread = Integer.parseInt((String) arrayObj[2]);
				final String strAlbumImage = (String) arrayObj[1];

				final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, (String) arrayObj[0], (String) arrayObj[1], bookFolderTMP);
				multiDownload.start();

				// Polling runs on its own thread, so doInBackground returns as soon as the
				// download has started.
				Thread tdDownload = new Thread(new Runnable() {
					@Override
					public void run() {

						long lastdata = 0;
						long currData = 0;
						Date date = null;

						// 显示提示条
						myHandler.sendEmptyMessage(MyHandler.SHOW_PROGRESSBAR);

						// Checks every 200 ms until the download reports 100 percent, has ended
						// without it, or bDownloading becomes false, sending the current percent
						// each time.
						while (multiDownload.getPercntInt() < 100 && bDownloading
								&& multiDownload.isDownloading()) {
							try {
								Thread.sleep(200);

								date = new Date();
								currData = multiDownload.getFileDownloadTotal();
								lastdata = currData;

								Message vmessage;
								vmessage = new Message();
								vmessage.obj = multiDownload.getPercntInt() + "%";
								vmessage.what = MyHandler.SHOW_DOWNLOAD_PERCENT;
								myHandler.sendMessage(vmessage);

							} catch (InterruptedException e) {
								Message vmessage;
								vmessage = new Message();
								// An interrupted sleep sends code -1, which the handler's default
								// case ignores, and the loop goes on.
								vmessage.what = -1;
								myHandler.sendMessage(vmessage);
							}
						}
						Message msg = new Message();
						// Only a download at exactly 100 percent with bDownloading still set leads
						// to the picture being decoded; any other exit just hides the progress
						// views.
						if (multiDownload.getPercntInt() == 100 && bDownloading) {
							msg.obj = strAlbumImage;
							msg.what = MyHandler.NOTIFY_DATA;
						} else {
							msg.what = MyHandler.DISMISS_PROGRESSBAR;
						}
						myHandler.sendMessage(msg);

					}
					
				});
				tdDownload.start();
				
			}

			return true;
		}

	}

	private void redjustImgPos() {
		// On normal and large screens the pan uses getOffsetX with 960 as the target width and the
		// inherited iScreenHeight. With no bitmap yet getOffsetX falls back to 960 / 4 = 240.
		if (isLargeScreen() || isNormalScreen()) {
			mhsv.smoothScrollTo(getOffsetX(mBitmap, 960, iScreenHeight), 0);
 		} else {
			mhsv.smoothScrollTo(iScreenWidth, 0);
		}

	}

	private void prev() {

		// There is no lower bound check here; the previous button is hidden at index 0 by
		// reajustbtn.
		iImgPos--;
		viewImg(iImgPos);
	}

	// 获取图片的下载地址、本地路径等信息
	private Object[] getObjectList(Protocals.Album album) {
		Object[] arrObjects = new Object[4];

		// The full-size name is the list name with "sm_" removed, so "sm_a.jpg" gives "a.jpg".
		String strBigName = album.name.replace("sm_", "");
		// Local entries get only the path in index 1; the other slots are empty strings.
		if (bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = strLocalRoot + strRelativePath + strBigName;
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			// 远程
			arrObjects[0] = strImgUrl + strBigName;
			arrObjects[1] = strLocalRoot + strRelativePath + strBigName;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;

		}

		return arrObjects;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		String strDir = "";
		// 得到新纪录路径的返回参数
		if (requestCode == REQUEST_SAVE && resultCode == RESULT_OK) {
			strDir = imageReturnedIntent.getStringExtra("M_DIR");
		}

		try {
			// Writing needs bDownloadSuccess together with both strFilename and strFilePath set;
			// the album name from the intent is the file name, and mBitmap is written as JPEG at
			// quality 100.
			if (bDownloadSuccess && strFilename != null
					&& strFilePath != null) {
				strDir += strFilename;

				FileOutputStream fos;

				File file = new File(strDir);
				fos = new FileOutputStream(file);

				if (mBitmap != null) {
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					Intent intent = new Intent("");
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					sendBroadcast(intent);
				}

				fos.close();
			}
		} catch (Exception err) {

		}
	}

	@Override
	protected void onDestroy() {
		// Ends the polling threads of downloads that are still running.
		bDownloading = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.image_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Only the wallpaper item is handled, and true is returned for every item.
		switch (item.getItemId()) {
		case R.id.set_wallpaper:
			setWallpaperFun();
			break;
		}
		return true;
	}

	public void setBookMark() {
		// The bookmark given in the intent is added to favoritebookmark.xml under the storage
		// root.
		BookMarkUtil bUtil= new BookMarkUtil(mstrRoot + Constant.WPPARENT + "/favoritebookmark.xml", "bookmark");
		bUtil.add(this.strBookMark);
	}

	public void setWallpaperFun() {
		// With no picture decoded yet there is nothing to set.
		if (mBitmap == null) {
			return;
		}
		progressDialog = ProgressDialog
				.show(ImgActivity.this,
						getResources().getString(R.string.txt_setWallpaper_title),
						getResources().getString(R.string.txt_setWallpaper_body),
						true);
		// The wallpaper bitmap is built and set off the UI thread. The dialog is dismissed both
		// after success and after a caught IOException.
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					mBitmapTmp = combinHImageS2B(mBitmap);
					setWallpaper(mBitmapTmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}

		});
		thread.start();
	}

	/**
	 * Returns a scaled copy only when getResizeScale changes the size; a picture that already fits
	 * gives null.
	 */
	private Bitmap getImageBmp(Bitmap bitmap) {

		Bitmap bitmapTmp = null;

		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int iWidthPhone = dm.widthPixels;
		int iHeightPhone = dm.heightPixels;

		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone,
				iHeightPhone);

		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
			// 尺寸被重置
			bitmapTmp = Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1],
					false);
		}

		return bitmapTmp;
	}

	/**
	 * Shrinks to fit the screen while keeping the aspect ratio, and never enlarges. Image 960x800
	 * on a 480x800 screen: the width ratio 2 beats the height ratio 1, so the result is 480 wide
	 * and 800*480/960 = 400 high.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = { iWImg, iHImg };
		if ((iWImg <= iWPhone && iHImg <= iHPhone)
				|| (iWImg <= iWPhone && iHImg <= iHPhone)) {
			// 无需重置
		} else {
			double dRatioW = (double) iWImg / (double) iWPhone;
			double dRatioH = (double) iHImg / (double) iHPhone;
			if (dRatioH > dRatioW) {
				iSize[0] = (int) ((double) iWImg * ((double) iHPhone / (double) iHImg));
				iSize[1] = iHPhone;
			} else {
				iSize[0] = iWPhone;
				iSize[1] = (int) ((double) iHImg * ((double) iWPhone / (double) iWImg));
			}
		}

		return iSize;
	}

	@Override
	public void setWallpaper(InputStream data) throws IOException {

		super.setWallpaper(data);
	}

	/**
	 * OK switches MainActivity's shared tabHost to tab index 1 and closes this viewer; Cancel
	 * leaves the position unchanged.
	 */
	public void goMoreImg() {
		new AlertDialog.Builder(ImgActivity.this)
				.setTitle(getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						getResources().getString(R.string.txt_lastimg_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Log.v("startSocketMonitor",
										"changed to tab1 (it was tab 2 before)");
								MainActivity.tabHost.setCurrentTab(1);
								finish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								/* User clicked Cancel */
							}
						}).show();

	}
	
	/**
	 * 判断是否为大于4寸手机
	 */
	public boolean isLargeScreen(){
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics); // 获取分辨率
		int iScreenWidth =  metrics.widthPixels;    // 屏幕的宽
		int iScreenHeight = metrics.heightPixels;   // 屏幕的高
		float density = metrics.density;
		
		// 480x800 and 800x480 both pass, as does 540x540; 320x480 fails because neither side
		// reaches the first test.
		if((iScreenWidth >= LARGE_SCREEN_WIDTH || iScreenHeight >= LARGE_SCREEN_HEIGHT) && (iScreenWidth >= LARGE_SCREEN_HEIGHT || iScreenHeight>= LARGE_SCREEN_WIDTH)){
			//大于4寸
			return true;
		}
		
		return false;
	}
	/**
	 * 判断是否为普通尺寸及以上的屏幕
	 */
	public boolean isNormalScreen(){
		
		DisplayMetrics dm = new DisplayMetrics();  
		
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int iScreenWidth =  dm.widthPixels;    // 屏幕的宽
		int iScreenHeight = dm.heightPixels;   // 屏幕的高
		
		// 320x480 and 480x320 pass; 240x320 fails because neither width reaches 320 nor height
		// 480.
		if((iScreenWidth >= NORMAL_SCREEN_WIDTH || iScreenHeight >= NORMAL_SCREEN_HEIGHT) && (iScreenWidth >= NORMAL_SCREEN_HEIGHT|| iScreenHeight>= NORMAL_SCREEN_WIDTH)){
			return true;
		}
		
		return false;
	}

	void saveBitmap(Bitmap bm, String strFile) {

		File file = new File(strFile);
		// Missing parent folders are created first, and the PNG is then written at quality 100.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (Exception e) {
		}

		bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 将两幅同样的图片横向拼在一起，中间有部分是重叠的
	 */
	public Bitmap combinHImage(Bitmap bmBackground) {

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int iScreenWidth = display.getWidth(); // 屏幕的宽
		int iScreenHeight = display.getHeight(); // 屏幕的高

		int iImgHeight = bmBackground.getHeight();

		// Pictures at least 800 pixels high are returned unchanged.
		if (iImgHeight >= 800) {
			return bmBackground;
		}

		float fXWidth = iScreenWidth; // 保留 NextWallpaper 的长
		float fYHeight = iScreenHeight; // 保留 NextWallpaper 的高

		// The result is twice the screen width. fLeft = (2W - fXWidth) / 2 is the width of each
		// side strip; for W = 480 it is 240, so the center runs from 240 to 720.
		int ivWidth = iScreenWidth * 2; // NewWallpaper 的宽

		Bitmap bm = Bitmap
				.createBitmap(ivWidth, iScreenHeight, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.WHITE);
		float fLeft;

		// On large screens the picture is first stretched to the screen size, so the strips cut
		// from it match the screen.
		if (isLargeScreen()) {

			fLeft = (ivWidth - fXWidth) / 2;// NextWallpaper 中间那部分的左边距离
			Bitmap bmpScale = ScaleBitmap(bmBackground, iScreenWidth,
					iScreenHeight);
			// The left strip shows the right end of the scaled picture, the center the whole
			// picture, and the right strip its left end, so each seam continues the picture. For W
			// = 480 the source x ranges are 240 to 480, 0 to 480 and 0 to 240. Each step changes
			// only the rectangle fields that differ from the step before, so their order matters.
			Rect rtSrc = new Rect(bmpScale.getWidth() - Math.round(fLeft), 0,
					iScreenWidth, iScreenHeight);
			RectF rtDst = new RectF(0,

			(iScreenHeight - fYHeight) / 2,

			Math.round(fLeft),

			(iScreenHeight - fYHeight) / 2 + fYHeight);
			// 1.画左边
			canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);

			// 2.画中间
			rtSrc.left = 0;
			rtDst.left = fLeft;
			rtDst.right = fLeft + fXWidth;

			canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);

			// 3.画最后面的
			rtSrc.right = Math.round(fLeft);
			rtDst.left = ivWidth - fLeft;
			rtDst.right = ivWidth;

			canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);
		} else {

			fYHeight = iScreenHeight; // 保留 NextWallpaper 的高

			// On screens below normal size the center is held at 240x320, centered vertically, and
			// the side strips fill the rest.
			if (!isNormalScreen()) {

				// 2.3 inch
				fXWidth = 240; // 保留 NextWallpaper 的长
				fYHeight = 320; // 保留 NextWallpaper 的高
			}
			fLeft = (ivWidth - fXWidth) / 2;// NextWallpaper 中间那部分的左边距离

			Rect rtSrc = new Rect(bmBackground.getWidth() - Math.round(fLeft),
					0, bmBackground.getWidth(), bmBackground.getHeight());
			RectF rtDst = new RectF(0,

			(iScreenHeight - fYHeight) / 2,

			Math.round(fLeft),

			(iScreenHeight - fYHeight) / 2 + fYHeight);
			// 1.画左边
			canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);

			// 2.画中间
			rtSrc.left = 0;
			rtDst.left = fLeft;
			rtDst.right = fLeft + fXWidth;

			canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);

			// 3.画最后面的
			rtSrc.right = Math.round(fLeft);
			rtDst.left = ivWidth - fLeft;
			rtDst.right = ivWidth;

			canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);

		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bm;

	}
	
	/**
	 * Stretches the whole source into exactly iWidth by iHeight in RGB_565, without keeping the
	 * aspect ratio.
	 */
	public Bitmap ScaleBitmap(Bitmap bmSrc, int iWidth,
			int iHeight) {

		Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmScale);

		Rect rtSrc = new Rect(0, 0, bmSrc.getWidth(), bmSrc.getHeight());

		Rect rtDst = new Rect(0, 0, iWidth, iHeight);

		// 缩放图片
		canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bmScale;
	}

	/**
	 * 获取图片居中时的偏移
	 */
	private int getOffsetX(Bitmap bInimg, int iStardWidth, int iStardHeight) {
		int iOffsetX = 0;
		try {

			int iImgWidth = bInimg.getWidth();
			int iImgHeight = bInimg.getHeight();

			int iScaleW = iStardWidth; // 目标宽等于手机的宽
			int iScaleH = iStardHeight;
			int iHalfStardWidth = iStardWidth / 2;

			// The picture is scaled to fill the box; when the scaled width is wider, the offset is
			// half the excess. Image 1200x800 in 960x800: scaled width 1200, offset (1200 - 960) /
			// 2 = 120. Image 600x800 keeps a width of 960, so the offset is 960 / 4 = 240.
			float fRatioI = (float) iImgHeight / (float) iImgWidth;
			float fRatioS = (float) iStardHeight / (float) iStardWidth;
			if (fRatioI < fRatioS) {
				// 拉伸图片 iStardHeight / iImgHeight = iScaleW / iImgWidth;
				iScaleW = iImgWidth * iStardHeight / iImgHeight;
			} else {
				// 拉伸图片 iStardWidth / iImgWidth = iScaleH / iImgHeight;
				iScaleH = iImgHeight * iStardWidth / iImgWidth;
			}
			if (iScaleW > iStardWidth) { // 大于宽时才移位置
				iOffsetX = (iScaleW - iStardWidth) / 2;
			} else {
				iOffsetX = iStardWidth / 4;
			}
		} catch (Exception e) {
			e.printStackTrace();
			iOffsetX = iStardWidth / 4;
		}
		return iOffsetX;
	}

	/**
	 * 将两幅同样的图片横向拼在一起，
	 * 图片的尺寸根据屏幕尺寸自适应调整，使图片在横向屏幕上左右 拼接处图片一致，中间过度平稳。并居中
	 * 
	 * @param bmBackground
	 * @return
	 */
	public Bitmap combinHImageS2B(Bitmap bmBackground) {

		Display display = getWindowManager().getDefaultDisplay();

		int iScreenWidth = display.getWidth(); // 屏幕的宽
		int iScreenHeight = display.getHeight(); // 屏幕的高

		int iImgWidth = bmBackground.getWidth();
		int iImgHeight = bmBackground.getHeight();

		// Large screens get the picture back unchanged.
		if (isLargeScreen()) {
			return bmBackground;
		}

		float fYHeight = iScreenHeight; // 保留 NextWallpaper 的高

		int ivWidth = iScreenWidth * 2; // NewWallpaper 的宽

		int iScaleW;
		int iScaleH;

		float fXWidth = iScreenWidth;

		if (!isNormalScreen()) {

			// 2.3 inch
			fXWidth = 240; // 保留 NextWallpaper 的长
			fYHeight = 320; // 保留 NextWallpaper 的高
		}

		// The wallpaper width is twice fXWidth: a 320x480 screen gives 640, and a screen below
		// normal size gives 480.
		ivWidth = (int) fXWidth * 2;

		float fRatioI = (float) iImgHeight / (float) iImgWidth;
		float fRatioS = fYHeight / ivWidth;

		if (fRatioI < fRatioS) {
			// 拉伸图片 iStardHeight / iImgHeight = iScaleW / iImgWidth;
			iScaleW = (int) fYHeight * iImgWidth / iImgHeight;
			iScaleH = (int) fYHeight;
		} else {
			// 拉伸图片 iStardWidth / iImgWidth = iScaleH / iImgHeight;
			iScaleW = ivWidth;
			iScaleH = iImgHeight * ivWidth / iImgWidth;
		}

		Log.v("wpdev", "ivWidth = " + ivWidth);
		Log.v("wpdev", "iScreenHeight = " + iScreenHeight);

		Bitmap bm = Bitmap
				.createBitmap(ivWidth, iScreenHeight, Bitmap.Config.RGB_565);

		int iHalfExtraW;
		int iHalfExtraH;

		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.BLACK);

		// The whole picture is stretched to exactly ivWidth by iScreenHeight and drawn at the top
		// left, so it covers the black fill completely.
		Bitmap bmpScale = ScaleBitmap(bmBackground, ivWidth, iScreenHeight);

		if (iScaleW - ivWidth > 0) {
			// 图片的实际宽度大于屏幕宽时才做移动处理
			iHalfExtraW = (iScaleW - ivWidth) / 2;
		}

		if (iScaleH - iScreenHeight > 0) {
			// 图片的实际高度大于屏幕高时才做移动处理
			iHalfExtraH = (iScaleH - iScreenHeight) / 2;
		}

		// 按照左上对齐的原则来画图
		canvas.drawBitmap(bmpScale, 0, 0, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bm;
	}
}
