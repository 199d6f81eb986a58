/*
 * Shows a grid of home-category thumbnails that already exist on local storage, and opens an image
 * screen for a tapped thumbnail. onCreate sets the layout and banner ad, wires the grid (initView)
 * and picks the storage paths (initData), then calls showAlbums. showAlbums asks Protocals for the
 * categories and decodes each image file it finds into mDataImg, with a matching entry in
 * mDataAlbumName, and MyAdapter reads both lists by grid position. MyHandler runs on the main
 * thread and carries dialog and list updates from QueryImgTask, whose polling thread watches a
 * MultiDownloadNew transfer. The Back key opens a quit dialog, and a RESULT_OK from the image
 * screen also closes this one.
 */
package com.oblazo.fishing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblazo.util.Constant;
import com.oblazo.util.FileUtil;
import com.oblazo.util.MultiDownloadNew;
import com.oblazo.util.Protocals;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every add path appends one entry to both mDataImg and mDataAlbumName, so a grid position points
 * to the same item in each list.
 */
public class MyHomeActivity extends BaseImgActivity {
    private static final String TAG = "MyHomeActivity";
    
    private static boolean bPageInterrupt=false;
    
    private static final int DIALOG_ADDFAVORITE=0;
    private static final int NumPerPage=100;
    private GridView mGridView;
	private MyAdapter mAdapter;
    /**
     * The download polling thread keeps looping only while this is true; showAlbums and a grid
     * click set it to false, which ends any poll and makes it send DISMISS_DIALOG.
     */
    private boolean bIndownload = false;
    /**
     * Raw list of decoded Bitmaps that the adapter reads; an entry is null when BitmapFactory
     * could not decode the file.
     */
    private List mDataImg = new ArrayList();   
    private List<String> mDataAlbumName = new ArrayList();
    private List<Protocals.Album> mDataAlbum = new ArrayList();
    /**
     * Queue of albums still to fetch: each NOTIFY_DATA takes the head, starts a QueryImgTask for
     * it and removes it.
     */
    private List<Protocals.Album> mDataAlbumProc = new ArrayList();
    /**
     * The first entry is the local base and the last is the current location; getRelativePath
     * takes the part of the last entry beyond the first.
     */
    private List<String> mDataURLList = new ArrayList<String>();
    
    private static String mPath;
    
    private TextView mDownloadPercent;
    private String strRelativePath = "";
    
    /**
     * Set to mPath in initData; it is both the query passed to getHomeCategories and the base_url
     * extra given to the image screen.
     */
    private String strWebImgRootURL="";
    
    private String mRootDir;
    private ProgressBar mProgress;
    private RelativeLayout mProgressLayout;

    /**
     * False until the first onResume, so the resume that follows onCreate does not load the albums
     * a second time.
     */
    private Boolean bResume=false;
    private String strBookMark="";
    private Boolean bLocal=true;
    
    private ProgressDialog dialog;
    
    private AdView adView;
    
    /**
     * Built while the activity is constructed, so it is bound to the main looper; the background
     * thread can post to it and UI changes still run on the main thread.
     */
    private MyHandler myHandler = new MyHandler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);          
        fullScreen();
        setContentView(R.layout.my_collection);
     
        //admob
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        LinearLayout layout = (LinearLayout)findViewById(R.id.adlayout);
        layout.addView(adView);
        AdRequest request = new AdRequest();
        adView.loadAd(request);

        // Order matters: showAlbums calls mAdapter and reads the paths and dialog, so initView and
        // initData must run first.
        initView();
        initData();
        showAlbums(strWebImgRootURL);
    }


    /**
     * Rebuilds the grid from scratch: clears the album lists and bitmaps, resets the path list,
     * fetches the categories and decodes each category image that is on disk; any exception is
     * swallowed and leaves whatever was added so far.
     */
    private void showAlbums(String strURL) {
    	try {
	    	mDataAlbum.clear();
	    	mDataAlbumName.clear();
	    	mDataAlbumProc.clear();
	    	clearImg();
	    	bIndownload=false;

	    	mDataURLList.clear();
    		bLocal=true;
    		// Both entries come out equal: mRootDir+"/home/" and mPath are the same string (for
    		// example "/sdcard/x/home/" for each), so strRelativePath becomes "".
    		mDataURLList.add(mRootDir+"/home/");
    		mDataURLList.add(strWebImgRootURL);
            // Lets the grid drop its old cells before the lists fill again.
            mAdapter.notifyDataSetChanged();
	    	mDataAlbum = Protocals.getInstance().getHomeCategories(strURL);
	    	
	    	System.out.println("------------> mDataAlbum.size() = " + mDataAlbum.size());
	    	System.out.println("------------> mDataImg.size()begin = " + mDataImg.size());
    	
    		// An empty category list returns before any dialog or toast.
    		if (mDataAlbum.size() == 0){
    			return;
    		}else {
    			ImgActivity.isNetworkAvailable(this);
				// This runs on the main thread, so this SHOW_DIALOG and the DISMISS_DIALOG below
				// are both queued and are handled in that order only after showAlbums returns.
				myHandler.showMyDialog();
		    	
				System.out.println("getRelativePath = " + getRelativePath(mDataURLList));
				strRelativePath = getRelativePath(mDataURLList);
				int iDataCount = 0;
				for (int iIndex = 0; iIndex < mDataAlbum.size(); iIndex++){
					Protocals.Album album = mDataAlbum.get(iIndex);
					if (album == null)
						continue;
					String strLocalImgPath = (String) getObjectList(album)[1];
					System.out.println("strLocalImgPath = " + strLocalImgPath);
					// Only images already on disk are shown and counted; a missing file is skipped
					// with no download.
					if (FileUtil.fileExist(strLocalImgPath))
	    				// show local file.
	    			{ 
	    				iDataCount++;
	    				addAdapterDataLocal(strLocalImgPath);
	    			}
	    		}
				
				myHandler.dismissMyDialog();
				System.out.println("------------> mDataImg.size() = " + mDataImg.size());
				
				// The no-data toast appears only when categories came back but none of their files
				// exist locally.
				if (iDataCount == 0) {
					String msgString = getResources().getString(R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
					toast.show();
				}
    		}
    	}
        catch (Exception e) {
    	}
    }
    
    /**
     * Builds the four-slot argument array that QueryImgTask reads; only slot 1 is filled, with
     * mRootDir+"/home/"+strRelativePath+album.name.
     */
    private Object[] getObjectList(Protocals.Album album) {
    	return new Object [] { "" , mRootDir+"/home/"+strRelativePath+album.name, "", "" };
    }
    
    /**
     * Drops every Bitmap reference so getSize returns 0; the bitmaps are not recycled here.
     */
    private void clearImg() {
    	for (int i=0; i<mDataImg.size(); i++) {
    		Bitmap bm = (Bitmap) mDataImg.get(i);
    	}
    	mDataImg.clear();
    }
    
    /**
     * Strips the first entry's length from the last entry, e.g. "/a/home/" and "/a/home/b/" give
     * "b/"; with fewer than two entries it returns "". The last entry must be at least as long as
     * the first, or substring throws.
     */
    private String getRelativePath(List<String> mURLList) {
    	String  strRelativePath;
    	if (mURLList.size() <= 1)
    		strRelativePath = "";
    	else {
    		String strFirst = mURLList.get(0);
    		String strLast = mURLList.get(mURLList.size()-1);
    		strRelativePath = strLast.substring(strFirst.length());
    	}
    	return strRelativePath;
    }
    
    /**
     * Uses /sdcard when external storage is mounted and /data otherwise; in both cases mPath is
     * mRootDir+"/home/".
     */
    private void initData() {
    	dialog = new ProgressDialog(this);
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		mPath = "/sdcard"+Constant.WPPARENT+"/home/";
    		mRootDir = "/sdcard"+Constant.WPPARENT;
    	} else {
    		mPath = "/data"+Constant.WPPARENT+"/home/";
    		mRootDir = "/data"+Constant.WPPARENT;
    	}
        strWebImgRootURL = mPath;
}
    
    private void initView(){
    	mProgress = (ProgressBar) findViewById(R.id.img_progressbar);
    	mDownloadPercent = (TextView) findViewById(R.id.txt_progress);
    	
    	mGridView = (GridView) findViewById(R.id.grid);
    	mAdapter = new MyAdapter();
        mGridView.setAdapter(mAdapter);
        // mDataAlbumName holds full file paths for local entries and bare names for downloaded
        // ones. Only entries containing "sm_" open a screen, and album_name is the text after the
        // first "sm_", e.g. ".../home/sm_lake.png" gives "lake.png".
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id){
                Intent intent = new Intent();
                Bundle bundle=new Bundle();
                
                String strName = mDataAlbumName.get(position);
                int iStart = strName.indexOf("sm_");
                if (iStart >= 0) {
                	bIndownload = false;
                	iStart += "sm_".length();
                    bundle.putString("album_name", strName.substring(iStart));
                    bundle.putInt("image_pos", position);
                    bundle.putString("base_url", strWebImgRootURL);
                    bundle.putString("bookmark", strBookMark);
                    intent.putExtras(bundle);
                    intent.setClass(MyHomeActivity.this, ImgHomeActivity.class);
    				// Request code 0 is the one onActivityResult acts on.
    				MyHomeActivity.this.startActivityForResult(intent, 0);
                }
            }
        });
        // Returning true consumes the long press, so no item click follows it.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id){
            	return true;
            }
        });
    }

	/**
	 * Linear search by exact name; returns the first match, or null if none matches.
	 */
	public Protocals.Album getAlbum(String strAlbumName) {
		Protocals.Album album = null;
		for (int i=0; i<mDataAlbum.size(); i++) {
			String strAlbumNameTmp = mDataAlbum.get(i).name;
			if(strAlbumNameTmp.equals(strAlbumName)) {
				album = mDataAlbum.get(i);
				break;
			}
		}
		return album;
	}
	
	/**
	 * Back always returns true after opening a dialog, so the activity closes only from a dialog
	 * button; a b_rate_on resource of "y" or "Y" picks the dialog with the rate button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key pressed

	    	if(keyCode == KeyEvent.KEYCODE_BACK) {
	    		String strRateYes = getResources().getString(R.string.b_rate_on);
	    		if (strRateYes.toUpperCase().equals("Y"))
	    			quitSystem();
	    		else
	    			quitSystemNoRate();
		         return true; 
	    	}
	         return super.onKeyDown(keyCode, event); 
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
}

    /**
     * The positive button just finishes; the negative button opens the store details page for this
     * package, then finishes.
     */
    public void quitSystem() {
    	getPackageManager();
    	final String packagename = getPackageName();
    	
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.txt_quit_title))
    	.setMessage(getResources().getString(R.string.txt_rate))
    	.setIcon(R.drawable.icon)
    	.setPositiveButton(getResources().getString(R.string.btn_rate_quit),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			MyHomeActivity.this.finish();
    		}
    	})
    	.setNegativeButton(getResources().getString(R.string.btn_rate),
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					Intent intent = new Intent(
    							Intent.ACTION_VIEW, Uri
    							.parse("market://details?id=" + packagename));
    					MyHomeActivity.this.startActivity(intent);
    					MyHomeActivity.this.finish();
    				}
    			})				
    			.show();
    }
    
    /**
     * OK finishes the activity; Cancel only closes the dialog.
     */
    public void quitSystemNoRate() {
    	
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.txt_quit_title))
    	.setMessage(getResources().getString(R.string.txt_quit_body))
    	.setIcon(R.drawable.icon)
    	.setPositiveButton(getResources().getString(R.string.alert_ok_button),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			MyHomeActivity.this.finish();
    		}
    	})
    	.setNegativeButton(getResources().getString(R.string.btn_cancel),
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {

    				}
    			})				
    			.show();
    }
    
    /**
     * A RESULT_OK from the image screen (request 0) is passed to this activity's caller as
     * RESULT_OK and closes this screen too; other results keep it open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 0:
            switch (resultCode) {
            case RESULT_OK: 
            	Intent resultIntent = new Intent();
            	setResult(RESULT_OK, resultIntent);
            	finish();
                break;
            }
        }
    }


    class QueryImgTask extends AsyncTask {
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    	}
    	
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    	protected void onPostExecute(String strtxt){
    		myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);
    	}
    	
        /**
         * SHOW_DIALOG shows the loading dialog; the percent text in obj is not read.
         */
        protected void onProgressUpdate(int iPercent) {
            Message m = new Message();
            m.what = MyHandler.SHOW_DIALOG;
            m.obj = iPercent+"%";
            myHandler.sendMessageDelayed(m, 0);
        }
    	/**
    	 * Starts MultiDownloadNew with args[0], args[1] and a thread count from args[2], hands the
    	 * progress checks to a separate thread and returns at once, so the task ends while the
    	 * download goes on.
    	 */
    	@Override
    	protected Object doInBackground(Object[] args) {
			final MultiDownloadNew multiDownload;
    		// On mounted storage this is mPath plus "/Tmp/", inside the home folder; otherwise it
    		// is a Tmp folder beside home under /data.
    		String bookFolderTMP = mPath+"/Tmp/";
    		if (! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    			bookFolderTMP = "/data"+Constant.WPPARENT+"/Tmp/";
    		}
			// args[2] must be a decimal integer string, or parseInt throws.
			int startThread = Integer.parseInt((String)args[2]);

			System.out.println(args[0]);
			System.out.println(args[1]);
			System.out.println(bookFolderTMP);

			// This name is sent with NOTIFY_DATA on success and is then decoded by addAdapterData.
			final String strAlbumImage = (String)args[3];
			multiDownload = new MultiDownloadNew(startThread,
					(String)args[0],
					(String)args[1],
					bookFolderTMP);
			multiDownload.start();
			final Thread tdDownload = new Thread(new Runnable() {


				public void run() {
					long currTime = new Date().getTime();
					long lastData = 0;
					long currData = 0;
					// Checks every 200 ms until the download reports 100 percent or bIndownload is
					// cleared.
					while (multiDownload.getPercntInt() < 100 && bIndownload){
						try{
							Thread.sleep(200);
							currTime = new Date().getTime();
							currData = multiDownload.getFileDownloadTotal();

							if (currData != lastData){
								lastData = currData;
							} 
							// Each check posts the percent as text under SHOW_PROGRESSBAR.
							Message m = new Message();
							m.obj = multiDownload.getPercntInt()+"";
				            m.what = MyHandler.SHOW_PROGRESSBAR;
				            myHandler.sendMessage(m);
						} catch (InterruptedException e){
							// An interrupt posts code -1, which matches no handler case, and the
							// loop goes on.
							Message m = new Message();
				            m.what = -1;
				            myHandler.sendMessage(m);
						}
					}

					Message m = new Message();
					// Success needs both 100% and bIndownload still set; otherwise DISMISS_DIALOG
					// closes the dialog.
					if (multiDownload.getPercntInt() == 100 && bIndownload){
						m.obj = strAlbumImage;
						m.what = MyHandler.NOTIFY_DATA;
					} else{
						m.what = MyHandler.DISMISS_DIALOG;
					}
					myHandler.sendMessage(m);
				}

			});
			tdDownload.start();

	        
    		return true;
    	}

    }

    class AlbumInfo {
        Protocals.Album mAlbum;
        Bitmap mThumbnail;

        int tag = -1;
        
        public AlbumInfo() {
        }
    }
    

    /**
     * The count and items come from mDataImg through getSize and getElement, so each change to
     * that list must be followed by notifyDataSetChanged on the main thread.
     */
    class MyAdapter extends BaseAdapter{

        public MyAdapter(){

        }

        public int getCount() {
            return getSize();
        }

        public Object getItem(int iIndex) {
            return getElement(iIndex);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell's cached ImageView through its ViewHolder tag; a null bitmap from
         * getElement leaves the cell blank.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder=null;
        	if (convertView == null)
        	{
        		holder = new ViewHolder();
        		convertView = LayoutInflater.from(MyHomeActivity.this).inflate(R.layout.my_collection_item, null);
            	holder.iv_img_cat=(ImageView)convertView.findViewById(R.id.grid_img);
        		convertView.setTag(holder);
        	} else {
        		holder=(ViewHolder)convertView.getTag();       
        	}
        	System.out.println("getView:pos="+position);
        	Bitmap bitmap = getElement(position);
        	holder.iv_img_cat.setImageBitmap(bitmap);
            return convertView;
        }
    }
	
	public final class ViewHolder{       
		public ImageView iv_img_cat;
	}


    /**
     * Runs on the main thread; only NOTIFY_DATA, SHOW_DIALOG, DISMISS_DIALOG and SHOW_MSG have
     * cases.
     */
    class MyHandler extends Handler {
        private static final String INFO = "info";
        private static final String REMOTE_VERSION = "remote_version";
    	private static final int NOTIFY_DATA = 1;
    	private static final int SHOW_PROGRESSBAR=2;
    	private static final int DISMISS_PROGRESSBAR=3;
    	private static final int SHOW_DOWNLOAD_PERCENT=4;
    	private static final int SET_PAGEINFO=5;
    	private static final int SHOW_DIALOG=6;
    	private static final int DISMISS_DIALOG=7;
    	private static final int SHOW_MSG=8;
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	// Closes the loading dialog, appends the image named in obj, then starts the next
        	// queued album, so downloads run one at a time, each chained to the end of the
        	// previous one.
        	case NOTIFY_DATA:
        		if (dialog != null)
        			dialog.dismiss();
                // notifyDataSetChanged sends this code with no obj, so strImgName is null in that
                // case.
                String strImgName = (String) msg.obj;
        		addAdapterData(strImgName);
        		if (mDataAlbumProc.size() > 0) {
	        		QueryImgTask qit = new QueryImgTask ();
	        		qit.execute(getObjectList(mDataAlbumProc.get(0)));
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
        		if (dialog != null) {
        			dialog.dismiss();
        		}
        		break;
        	// Shows the text stored under the INFO key; both buttons only close the alert.
        	case SHOW_MSG:
        		Bundle bundle = msg.getData();
                if (bundle != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyHomeActivity.this)
                            .setTitle("Message:")
                            .setIcon(R.drawable.toast_warnning);
                    builder = builder.setMessage(bundle.getString(INFO));
                    builder = builder.setPositiveButton("Never show", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        				}
        			});
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {

        				}
        			}).show();
                }
            	break;
        	}
        	// SHOW_PROGRESSBAR, sent while polling, matches no case and falls through to here.
        	super.handleMessage(msg);
        }

        /**
         * These helpers only queue messages, so any thread can call them, and their effect comes
         * later on the main thread.
         */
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
    }
    
    private int getSize(){
    	return mDataImg != null ? mDataImg.size() : 0;
    }
    
    /**
     * An out-of-range index returns null instead of throwing, and getView then shows an empty
     * cell.
     */
    private Bitmap getElement(int iIndex){
    	System.out.println("-----getElement:"+iIndex+", mDataImg.size="+mDataImg.size());
		return mDataImg != null && iIndex >= 0 && iIndex < mDataImg.size() ? (Bitmap) mDataImg.get(iIndex): null;
	}

	/**
	 * Returns the image field of the first album whose name matches, or "" when none does.
	 */
	private String GetImagePathByName(String strImgName)
	{
		for (int i=0; i<mDataAlbum.size(); i++) {
			Protocals.Album album = mDataAlbum.get(i);
			if(album.name.equals(strImgName))
				return album.image;
		}
		return "";
	}

	/**
	 * Joins mPath, strRelativePath and the name, e.g. "/sdcard/x/home/" + "" + "a.png" gives
	 * "/sdcard/x/home/a.png"; it notifies the adapter, so it must run on the main thread.
	 */
	private void addAdapterData(String strImgName) {
		mDataAlbumName.add(strImgName);
		String strImgPath = mPath+strRelativePath+strImgName;
		System.out.println("addAdapterData: strImgPath = " + strImgPath);
		Bitmap pngBM = BitmapFactory.decodeFile(strImgPath);
		mDataImg.add(pngBM);
        mAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores the full path as the name, so the grid click handler searches this path for "sm_".
	 */
	private void addAdapterDataLocal(String strImgPath) {
		mDataAlbumName.add(strImgPath);
		System.out.println("addAdapterDataLocal: strImgPath = " + strImgPath);
		Bitmap pngBM = BitmapFactory.decodeFile(strImgPath);
		mDataImg.add(pngBM);
        mAdapter.notifyDataSetChanged();
	}

	/**
	 * The only button closes the activity.
	 */
	public void showInfoNoWifi(String msgTitle, String msgString )
    {
    	new AlertDialog.Builder(this)
    	.setTitle(msgTitle)
    	.setMessage(msgString)
    	.setPositiveButton(getResources().getString(R.string.alert_ok_button),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			MyHomeActivity.this.finish();
    		}
    	})
    	.show();    	
    }
	
	/**
	 * The first resume comes right after onCreate has already loaded the albums, so it only sets
	 * the flag; each later resume reloads the grid.
	 */
	@Override
	public void onResume() {
        if (bResume) {
        	showAlbums(strWebImgRootURL);
        }
        else {
        	bResume = true;
        }
		super.onResume();
	}
	
}
