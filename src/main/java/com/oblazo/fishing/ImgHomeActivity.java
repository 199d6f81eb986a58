/*
 * Shows a list of album images one at a time in a horizontally scrolling full-screen view.
 * initData picks a storage root, reads the album name, start position and base URL from the
 * launching Intent, asks Protocals for the album entries, and calls next() to show the first one.
 * The prev and next buttons move iImgPos and redraw through viewImg. Moving past the last entry
 * opens a dialog instead. mBitmap holds the image on screen and is shared by the display, save,
 * scroll-offset and wallpaper code. The wallpaper menu item builds a double-width bitmap on a
 * worker thread.
 */
package com.oblazo.fishing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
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
import android.widget.RelativeLayout;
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

public class ImgHomeActivity extends BaseImgActivity
{
	/**
	 * Pixel thresholds for isLargeScreen and isNormalScreen. Each test checks width and height
	 * against both values, so portrait and landscape sizes both match.
	 */
	public static final int NORMAL_SCREEN_WIDTH = 320;
	public static final int NORMAL_SCREEN_HEIGHT = 480;
	public static final int LARGE_SCREEN_WIDTH = 480;
	public static final int LARGE_SCREEN_HEIGHT = 800;
	
	
	private static final int SHOW_PROGRESS = 1;
	private static final int DISMISS_PROGRESS = 2;
	private static final int SHOW_DOWNLOADPERCENT = 3;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * can touch views.
	 */
	private MyHandler myHandler = new MyHandler();
	private final static String TAG = "ImgActivity";
	private static final int BUFFERSIZE = 1024;
	private static final int REQUEST_SAVE = 1;
	private static final int NOTIFY_CHANGED = 0;
	private static boolean mbAdView = true;
	private ImageView imgView;
	
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private HorizontalScrollView mhsv;
	/**
	 * Cached size of mDataAlbum; next() treats iImgPos == iAlbumnum - 1 as the last entry.
	 */
	private int iAlbumnum;
	private String strPath;
	private String mstrRoot;
	/**
	 * Index into mDataAlbum of the current image; initData starts it one below the Intent's
	 * position so that the first next() lands on that position.
	 */
	private int iImgPos;
	private int iFileSize;
	private int iDownloadSize;
	private boolean bclickable = true;
	/**
	 * Loop condition of QueryImgTask's polling thread; while it stays true the thread keeps
	 * reporting progress.
	 */
	private boolean bDownloading = true;
	private Bitmap mBitmap = null;
	private boolean bDownloadSuccess = true;
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	private List<String> mDataURLList = new ArrayList<String>();
    private String strRelativePath = "";
    private String strFilePath;
    private String strFilename;
    private String strImgUrl;
    private String strAlbumName;
    /**
     * True when the base URL lies under the local home folder; getObjectList then builds no remote
     * URL.
     */
    private Boolean bLocal = false;
    private String strLocalRoot ="";
    private static String mPath;
    private String strBookMark = "";
    private AdView adView;
    private ProgressDialog progressDialog = null;
    private Bitmap mBitmapTmp;
    View.OnClickListener mOnClickListener;
    @Override
	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		fullScreen();
		setContentView(R.layout.image);
		initView();
		initData();
	}	
    /**
     * Returns the tail of the last entry beyond the length of the first, e.g. ["/a/", "/a/b/c/"]
     * gives "b/c/". An empty or one-element list gives "", and a last entry shorter than the first
     * throws StringIndexOutOfBoundsException.
     */
    private String getRelativePath(List<String> mURLList){
    	String strRelativePath = "";
    	if(mURLList.size()<=1){
    		return strRelativePath;
    		
    	}
    	String strFirst = mURLList.get(0);
    	String strLast = mURLList.get(mURLList.size()-1);
    	strRelativePath = strLast.substring(strFirst.length());
    	return strRelativePath;
    }
    private void initData(){
    	// The root is /sdcard when external storage is mounted and /data otherwise; later paths
    	// are built from mstrRoot.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		mPath = "/sdcard" + Constant.WPPARENT + "/home/";
    		mstrRoot="/sdcard";
    	}
    	else{
    		mPath = "/data" + Constant.WPPARENT + "/home/";
    		mstrRoot="/data";
    	}
    	final Intent intent = getIntent();
    	final String stralbumname = intent.getStringExtra("album_name");
    	strAlbumName = stralbumname;
    	iImgPos = intent.getIntExtra("image_pos", 0); 
    	// Pre-decrement so that next() increments back, e.g. image_pos 3 → 2 → next() shows index
    	// 3. With no entries and image_pos 0 this gives -1 >= -1, so next() opens the last-image
    	// dialog at once.
    	iImgPos--;
    	strImgUrl = intent.getStringExtra("base_url");
    	strBookMark = intent.getStringExtra("bookmark");
    	// A base URL that contains the local home path means the images are already on the device,
    	// and local paths are built under home. Otherwise they are built under favorite.
    	if(strImgUrl.indexOf(mstrRoot+ Constant.WPPARENT + "/home/")>-1){
    		bLocal = true;
    		strLocalRoot = mstrRoot + Constant.WPPARENT + "/home/";
    		mDataURLList.add(mstrRoot+ Constant.WPPARENT + "/home/");
    	}
    	else{
    		strLocalRoot = mstrRoot + Constant.WPPARENT + "/favorite/";
    		mDataURLList.add(Protocals.strHomeRootURL);
    	}	
    	// The list now holds a root entry followed by the base URL.
    	mDataURLList.add(strImgUrl);
    	strRelativePath = "";
    	strFilename = stralbumname;
         // iAlbumnum is cached once here, so later navigation uses the count as it was at start.
         mDataAlbum = Protocals.getInstance().getHomeCategories(strImgUrl);
         iAlbumnum = mDataAlbum.size();	
         next();   
    }		
	
	/**
	 * Wires the buttons to prev and next, attaches a banner ad to the R.id.ad layout and starts
	 * loading it, then shows a usage tip toast.
	 */
	private void initView(){
		imgView = (ImageView)findViewById(R.id.image);
		if(null == imgView){
			System.out.println("imgView is null");
		}
		btnPrev = (ImageButton)findViewById(R.id.prev1);
		btnNext = (ImageButton)findViewById(R.id.next1);
		btnPrev.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				prev();
			}
			
		});
		btnNext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				next();
			}
			
		});	
		   
		   adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		   RelativeLayout layout = (RelativeLayout)findViewById(R.id.ad);
		   layout.addView(adView);
		   adView.loadAd(new AdRequest());
		   mhsv = (HorizontalScrollView)findViewById(R.id.hsv);
			
			Toast toast = Toast.makeText(getApplicationContext(), R.string.txt_viewimgtips, Toast.LENGTH_LONG);
			toast.show();
			
	}
	
	/**
	 * Hides the previous button at the first image, so prev() cannot be pressed at index 0. The
	 * next button is never hidden because next() handles the end itself.
	 */
	private void reajustbtn(){
		if(iImgPos <=0)
			btnPrev.setVisibility(View.GONE);
		else{
			btnPrev.setVisibility(View.VISIBLE);
		}	
		
	}
	
	
	/**
	 * At or past the last index it shows the more-images dialog and leaves iImgPos unchanged.
	 * Otherwise it advances and displays.
	 */
	private void next(){
		if(iImgPos >=iAlbumnum - 1){
			goMoreImg();
		}
		else{
			iImgPos++;	
			viewImg(iImgPos);
        
		}
	}
	
	/**
	 * Finds the local file for the current album entry through getObjectList element 1 and decodes
	 * it only if the file exists. If the file is missing, imgView and mBitmap keep the previous
	 * image.
	 */
	public void viewImg(int iPos)
	{
		Boolean bNetworkAvaible = ImgActivity.isNetworkAvailable(this);
		Protocals.Album album = mDataAlbum.get(iImgPos);
		String strLocalFile = (String)getObjectList(album)[1];
		if(FileUtil.fileExist(strLocalFile)){
   	  	  	  mBitmap = BitmapFactory.decodeFile(strLocalFile);	
   	  	  	  imgView.setImageBitmap(mBitmap);
   	  		  Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim);
   	  		  imgView.startAnimation(myFadeInAnimation);
		}
		

		// The button and scroll updates run whether or not a new image was decoded.
		reajustbtn();
		redjustImgPos();
		
		
	}	 	
	
	/**
	 * On screens that are neither large nor normal it scrolls by the inherited iScreenWidth.
	 * Otherwise it centres the image using a 960-pixel reference width and the screen height (see
	 * getOffsetX). With no bitmap loaded it leaves the scroll position as it is.
	 */
	private void redjustImgPos(){
		  //redjustify image position
		  if(!(isLargeScreen()) && !(isNormalScreen())){
		  	 mhsv.smoothScrollTo(iScreenWidth, 0);
		  }
		  else{
			   int iWidth = 960;
		  	   if(mBitmap != null){
		  	   mhsv.smoothScrollTo(getOffsetX(mBitmap, iWidth, iScreenHeight), 0);	
		  	   }
		  }		
		
	}
	/**
	 * Has no lower-bound check of its own; it relies on reajustbtn hiding the button once iImgPos
	 * <= 0.
	 */
	private void prev(){
		iImgPos--;
		viewImg(iImgPos);
	}
    /**
     * Returns [remote URL, local path, "1", small name]. The big name drops every "sm_", e.g.
     * "sm_lake.jpg" → "lake.jpg". In local mode the URL and small name are empty strings. Element
     * 2 is parsed by QueryImgTask as MultiDownloadNew's first argument.
     */
    private Object[] getObjectList(Protocals.Album acCurrent){
        Object[] arrObjects = new Object[4];
        String strBigName = acCurrent.name.replace("sm_", "");
        if (bLocal){
          arrObjects[0] = "";
          arrObjects[1] = strLocalRoot + strRelativePath +strBigName;
          arrObjects[2] = String.valueOf(1);
          arrObjects[3] = "";

        }
        else{

			arrObjects[0] = strImgUrl+strBigName;
    		arrObjects[1] = strLocalRoot + strRelativePath +strBigName;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = acCurrent.name;
        }
        return arrObjects;
    }
	
    @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       String strDir = "";
       if(requestCode ==REQUEST_SAVE && resultCode == RESULT_OK){
         	strDir = data.getStringExtra("M_DIR");
         
       }
        try{
           // Writes mBitmap as a quality-100 JPEG to the chosen directory plus strFilename, then
           // broadcasts the file's Uri. Any exception, such as an unopenable path, is swallowed,
           // and the stream is then left unclosed.
           if(bDownloadSuccess && strFilename !=null && strFilePath !=null){
           	
           	   strDir = strDir + strFilename;
                  File f = new File(strDir);
       		      FileOutputStream out = new FileOutputStream(f);
                  if(mBitmap !=null){
                  	mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    Intent intent = new Intent("");
   		         			Uri uri = Uri.fromFile(f);
   		         			intent.setData(uri);
   		         			sendBroadcast(intent);
                  }
                  out.close();              	
           }        	 
        }
         
        
         catch (Exception e){
        	 
         	}
      }
 

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event){
   	
   	   // Back finishes the activity explicitly, and the event still goes on to the superclass.
   	   if(keyCode ==KeyEvent.KEYCODE_BACK){
   		   finish();
   	   }
   	   return super.onKeyDown(keyCode, event);
   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
   
    	MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.image_home_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
    	// Always returns true, consuming every item; only set_wallpaper triggers work.
    	super.onOptionsItemSelected(menuItem);
    	
    	switch (menuItem.getItemId()) {
    	case R.id.set_wallpaper:
    		setWallpaperFun();
    		break;

       default:
            break;
        }

    	
    	return true;
    }
    
   
    
    /**
     * Appends strBookMark to favoritebookmark.xml under the storage root, using the "bookmark"
     * element name.
     */
    public void setBookMark(){
        BookMarkUtil bUtil = new BookMarkUtil(mstrRoot+Constant.WPPARENT+"/favoritebookmark.xml","bookmark");
        bUtil.add(strBookMark);
    }  
    
    /**
     * Shows an indeterminate progress dialog, then builds and applies the wallpaper on a new
     * thread so the UI thread is not blocked. The dialog is dismissed after either success or a
     * caught IOException.
     */
    public void setWallpaperFun(){
  	  // With no picture decoded yet there is nothing to set.
  	  if(mBitmap == null){
  		  return;
  	  }
  	  progressDialog = ProgressDialog.show(this, getResources().getString(R.string.txt_setWallpaper_title), getResources().getString(R.string.txt_setWallpaper_body), true);
  	  new Thread(new Runnable() {
  		  public void run() {
  	        try {
  				// The composite is kept in mBitmapTmp; on large screens combinHImageS2B returns
  				// mBitmap itself.
  				mBitmapTmp = combinHImageS2B(mBitmap);
  				setWallpaper(mBitmapTmp);
  				
  			} catch (IOException e) {
  				e.printStackTrace();
  			}
  			progressDialog.dismiss();
  		  }
  	 	}).start();
    }     
    
    /**
     * Returns a copy of the bitmap fitted to the display with its aspect ratio kept, or null when
     * getResizeScale leaves the size unchanged. Callers must handle null for images that already
     * fit.
     */
    private Bitmap getImageBmp(Bitmap bitmap){
		//得到手机的宽度和高度,为了根据图片大小,设置长宽比
    	int iHeightImg = bitmap.getHeight();
    	int iWidthImg = bitmap.getWidth();
		int iWidthPhone;
		int iHeightPhone;
		
    	DisplayMetrics dm = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	iWidthPhone = dm.widthPixels;
    	iHeightPhone = dm.heightPixels;
		
		
		Bitmap bitmapimg = null;
		
    	int iSize[] = this.getResizeScale(iWidthImg, iHeightImg, iWidthPhone,iHeightPhone);
    	
    	if(iSize[0] != iWidthImg || iSize[1] != iHeightImg)
    	{
			bitmapimg = Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
    	}
    	
    	return bitmapimg;
    }
    
    /**
     * An image that fits in both dimensions keeps its size. Otherwise the axis with the larger
     * overflow ratio is pinned to the phone. Example: 1000x600 on 480x800 gives ratioW 2.08 and
     * ratioH 0.75, so width 480 and height 600*480/1000 = 288.
     */
    private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone){
    	//如果图片的尺寸完全小于手机的尺寸,就按图片大小显示,否则按压缩的设置显示
    	int iSize[]={iWImg,iHImg};
    	if(iWImg<=iWPhone && iHImg<=iHPhone)
    	{
    		return iSize;
    	}
    	
    	double dRatioW = (double)iWImg/(double)iWPhone;
    	double dRatioH = (double)iHImg/(double)iHPhone;
    	if(dRatioH>dRatioW)
    	{
        	iSize[0]=(int)(iWImg*((double)iHPhone/(double)iHImg));
        	iSize[1]=iHPhone;
    	}
    	else
    	{
        	iSize[0] = iWPhone;
        	iSize[1]=(int)(iHImg*((double)iWPhone/(double)iWImg));
    	}
    	
    	return iSize;
    }
    
  
    @Override
    public void setWallpaper(InputStream data) throws IOException {
   
      // Delegates to the platform stream-based wallpaper setter unchanged.
      super.setWallpaper(data);
    }

    /**
     * OK switches MainActivity's tab host to tab 1 and closes this viewer. Cancel only dismisses,
     * so the user stays on the last image.
     */
    public void goMoreImg()
	{  	
    new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_lastimg_title)).setMessage(getResources().getString(R.string.txt_lastimg_body)).setIcon(R.drawable.icon)
              .setPositiveButton(getResources().getString(R.string.alert_ok_button), new android.content.DialogInterface.OnClickListener(){

                  @Override
                  public void onClick(DialogInterface dialog, int whichButton){

                      MainActivity.tabHost.setCurrentTab(1);
                      finish();
                  }

              }).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener(){


                  public void onClick(DialogInterface dialog, int whichButton){


                  }
              }).show();
		
	}	
    
    /**
     * True when (w >= 480 or h >= 800) and (w >= 800 or h >= 480). For 480x800 both parts hold.
     * For 480x320 the second part fails, so the result is false.
     */
    public boolean isLargeScreen(){        
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
    		int iScreenWidth = metrics.widthPixels;
    		int iScreenHeight = metrics.heightPixels;
    		float density = metrics.density;
        if((iScreenWidth >= LARGE_SCREEN_WIDTH ||iScreenHeight >= LARGE_SCREEN_HEIGHT) ){
        	if(iScreenWidth >= LARGE_SCREEN_HEIGHT ||iScreenHeight >= LARGE_SCREEN_WIDTH ){
        		return true;
        	}
        		
        }
        return false;
    }
    
    /**
     * Same test with 320/480. For 320x480 it is true and for 240x320 it is false. Every large
     * screen also passes.
     */
    public boolean isNormalScreen(){

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		int iScreenWidth = metrics.widthPixels;
    		int iScreenHeight = metrics.heightPixels;
        if((iScreenWidth >= NORMAL_SCREEN_WIDTH ||iScreenHeight >= NORMAL_SCREEN_HEIGHT) ){
        	if(iScreenWidth >= NORMAL_SCREEN_HEIGHT ||iScreenHeight >= NORMAL_SCREEN_WIDTH ){
        		return true;
        	}
        		
        }
        return false;
    }

     /**
      * Creates missing parent directories and an empty file only when the parent is absent, then
      * writes a quality-100 PNG. A failure to open the stream is ignored.
      */
     void saveBitmap(Bitmap bm, String strFile) { 
         File f = new File(strFile);
         if (!f.getParentFile().exists()) {
         	f.getParentFile().mkdirs();
         	try {
 					f.createNewFile();
 				} catch (IOException e) {
 					e.printStackTrace();
 				}
         }
         FileOutputStream out = null;
         try {
             out = new FileOutputStream(f);
         } 
         catch(Exception e){
         	
         }
         bm.compress(Bitmap.CompressFormat.PNG, 100, out);
	     	     try {
	 					out.flush();
	 					out.close();
	 				} catch (IOException e) {
	 					e.printStackTrace();
	 				}

     } 	    
   	
     /**
      * Images 800 px or taller are returned unchanged. Otherwise it paints a white canvas twice
      * the screen width and lays the image out three times: centred, with its right-edge strip in
      * the left margin and its left-edge strip in the right margin, so the scroll edges wrap.
      * Example: a 480x800 screen gives a 960x800 canvas with fLeft 240.
      */
     public Bitmap combinHImage(Bitmap bmBackground){

         int ivWidth = 0;
         int ivHeight = 0;
         int iImgWidth = 0;
         WindowManager wm = this.getWindowManager();
         Display display = wm.getDefaultDisplay();
    		int iScreenWidth = display.getWidth();
    		int iScreenHeight = display.getHeight();
         
         iImgWidth = bmBackground.getWidth();
         int iImgHeight = bmBackground.getHeight();
         if( iImgHeight >=800)
         	return bmBackground;
         
         ivWidth = iScreenWidth * 2;
         ivHeight = iScreenHeight;   	
         
         final Bitmap bm = Bitmap.createBitmap(ivWidth, ivHeight, Bitmap.Config.RGB_565);
         Canvas canvas = new Canvas(bm);
         canvas.drawColor(Color.WHITE);
         
         // Large screens first stretch the image to exactly screen size, so the source rectangles
         // can use screen coordinates.
         if(isLargeScreen()){

        								
           		 float fXWidth = iScreenWidth;
           		 float fYHeight = iScreenHeight;
           		 float fLeft =(ivWidth - fXWidth)/2;
           		 Bitmap bmpScale= ScaleBitmap(bmBackground, iScreenWidth,iScreenHeight);
           		 // This slice covers the rightmost fLeft columns of the scaled image and goes into
           		 // the left margin, 0..fLeft.
           		 Rect rtSrc = new Rect(bmpScale.getWidth()-Math.round(fLeft),0,iScreenWidth,iScreenHeight) ;
  					
           		 RectF rtDst = new RectF(0,(iScreenHeight - fYHeight)/2,Math.round(fLeft),(iScreenHeight - fYHeight)/2+fYHeight);
  					
           		 canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);
           		 // Widening the source to x = 0 draws the whole image into the centre band,
           		 // fLeft..fLeft+fXWidth.
           		 rtSrc.left = 0;
  					
           		 rtDst.left = fLeft;
           		 rtDst.right = fLeft + fXWidth;
  					
           		 canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);
  					
           		 // This slice covers the leftmost fLeft columns and goes into the right margin,
           		 // ivWidth - fLeft..ivWidth.
           		 rtSrc.right = Math.round(fLeft);
           		 rtDst.left = ivWidth - fLeft;
    					rtDst.right = ivWidth;
    					canvas.drawBitmap(bmpScale, rtSrc, rtDst, null);				
          }
          else {
        	  float fXWidth = iScreenWidth;
        	  float fYHeight = iScreenHeight;
        	  // Below normal size a fixed 240x320 band is used, centred vertically by (screen
        	  // height - 320)/2.
        	  if(!(isNormalScreen())){
        		  fXWidth = 240;
        		  fYHeight = 320;
        	  }
        	  
        	  
        	  float fLeft =(ivWidth - fXWidth)/2;
        	  // The same three-slice layout on the unscaled image. The source rectangles use the
        	  // bitmap's own size, so the drawn slices are stretched to the destination bands.
        	  Rect rtSrc = new Rect(bmBackground.getWidth()-Math.round(fLeft),0,bmBackground.getWidth(),bmBackground.getHeight()) ;
					
    					RectF rtDst = new RectF(0,(iScreenHeight - fYHeight)/2,Math.round(fLeft),(iScreenHeight - fYHeight)/2+fYHeight);
					
    					canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);
    					rtSrc.left = 0;
					
    					rtDst.left = fLeft;
    					rtDst.right = fLeft + fXWidth;
					
    					canvas.drawBitmap(bmBackground, rtSrc, rtDst, null);
					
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
      * Stretches the source to exactly iWidth x iHeight without keeping the aspect ratio. The
      * result is RGB_565, so any alpha is dropped.
      */
     public Bitmap ScaleBitmap(Bitmap bmSrc, int iWidth, int iHeight){
          Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);

          Canvas canvas = new Canvas(bmScale);
          Rect rtSrc = new Rect(0,0,bmSrc.getWidth(),bmSrc.getHeight()) ;
				
    	  Rect rtDst = new Rect(0,0,iWidth,iHeight);
				
  	      canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);

  	      canvas.save(Canvas.ALL_SAVE_FLAG);
  	      canvas.restore();

  	      return bmScale;

     	}     
     
     /**
      * Fits the image to the reference height and returns how far to scroll so its centre shows.
      * Example with 960 and height 800: 1920x1080 has ratio 0.5625 < 0.833, so the width scales to
      * 800*1920/1080 = 1422 and the offset is (1422-960)/2 = 231. For 600x800 the scaled width is
      * 960, which is not wider, so the offset is 960/4 = 240.
      */
     private int getOffsetX(Bitmap bInimg, int iStardWidth, int iStardHeight)
     {
     	int iOffsetX = iStardWidth;
     	try
     	{
     		int iImgWidth;
     		int iImgHeight;
     		iImgWidth = bInimg.getWidth();
     		iImgHeight = bInimg.getHeight();
     	
     		
     		int iScaleH = iStardHeight;
     		int iScaleW = iStardWidth / 2;
     		
     		float fRatioI = (float)iImgHeight/iImgWidth;
			float fRatioS = (float)iStardHeight/iStardWidth;
     		if(fRatioI < fRatioS)
     		{
     			iScaleW = iScaleH*iImgWidth/iImgHeight;
     		}
     		else
     		{
     			iScaleW = iStardWidth;
     			iScaleH = iStardWidth*iImgHeight/iImgWidth;
     		}
     		
     		if(iScaleW > iStardWidth)
     		{
     			iOffsetX = (iScaleW - iStardWidth)/2;
     		}
     		else
     		{
     			iOffsetX = iStardWidth/4;
     		}
     		
     	
     	}
     	catch(Exception e)
     	{
     		e.printStackTrace();
     		iOffsetX = iStardWidth/4;    		
     	}
     	
     	return iOffsetX;
     }    
     
     /**
      * On large screens the image is returned as is. Otherwise it returns a black canvas twice the
      * band width and the real screen height, with the whole image stretched across it by
      * ScaleBitmap.
      */
     public Bitmap combinHImageS2B(Bitmap bmBackground){


     		int ivWidth = 0;
     		Display display = this.getWindowManager().getDefaultDisplay();
	   		int iScreenWidth = display.getWidth();
	   		int iScreenHeight = display.getHeight();
     		 int iImgWidth = bmBackground.getWidth();
     		 int iImgHeight = bmBackground.getHeight();
	   		 if(isLargeScreen())
	   			 	return bmBackground;
	   		 float fXWidth = iScreenWidth;
         	 float fYHeight = iScreenHeight;
         	 // Same 240x320 fallback band as combinHImage for screens below normal size.
         	 if(!(isNormalScreen())){
         		  fXWidth = 240;
         		  fYHeight = 320;
         	  }
	   		 // The cast binds before the multiply; fXWidth is always a whole number here.
	   		 ivWidth = (int)fXWidth*2;
      		
      		  float fRatioI, fRatioS;
      		  fRatioI = (float)iImgHeight/iImgWidth;
      		  fRatioS = fYHeight/ivWidth;
      		  int iScaleH;
      		  int iScaleW;
      		  // Aspect fit against the doubled width. Example on 320x480: ivWidth 640, ratioS
      		  // 480/640 = 0.75. A 1024x768 image has ratio 0.75, not smaller, so width 640 and
      		  // height 768*640/1024 = 480.
      		  if(fRatioI<fRatioS)
      		  {
      			  iScaleH = (int)fYHeight;
      			  iScaleW = ((int)fYHeight*iImgWidth)/iImgHeight;
      		  }
      		  else
      		  {
      			  iScaleW = ivWidth;
      			  iScaleH = (iImgHeight*ivWidth)/iImgWidth;
      			  
      		  }
      		  Log.v("imgdbg", "ivWidth = " + ivWidth);
      		  Log.v("imgdbg", "iScreenHeight = " + iScreenHeight);   
      		 // The height is the real screen height even when the 320-pixel fallback band was
      		 // chosen.
      		 final Bitmap bm = Bitmap.createBitmap(ivWidth, iScreenHeight, Bitmap.Config.RGB_565);
      		 Canvas canvas = new Canvas(bm);
      		 canvas.drawColor(Color.BLACK);
      		 
      		 
          		 Bitmap bmpScale = ScaleBitmap(bmBackground, ivWidth, iScreenHeight);

          		 int dstHOff = 0, dstWOff = 0;
          		 
          		 // Half of the overflow on each axis, or 0 when the scaled image does not exceed
          		 // the canvas.
          		 if(iScaleW - ivWidth > 0)
 				{
 					dstWOff = (iScaleW - ivWidth)/2;
 				}
          		 
          		 if(iScaleH - iScreenHeight > 0)
 				{
 					dstHOff = (iScaleH - iScreenHeight)/2;
 				}  				
          		 
 				canvas.drawBitmap(bmpScale, 0, 0, null);
				
 				
 				canvas.save(Canvas.ALL_SAVE_FLAG);
 				canvas.restore();
 				
      		  return bm;

    	}      
     
     /**
      * Runs on the main thread and handles two codes. NOTIFY_DATA decodes the file path in msg.obj
      * into mBitmap, shows it and recentres the scroll. SHOW_MSG shows an alert with the bundle's
      * INFO text. Any other what value reaches no case and passes only to the base handler.
      */
     class MyHandler extends Handler
     {
     	  private static final int SHOW_DIALOG = 6;
     	  private static final int DISMISS_DIALOG =7;
     	  private static final int SHOW_MSG = 8;
          private static final String REMOTE_VERSION = "remote_version";
          private static final String INFO = "info";
     	
     	private static final int NOTIFY_DATA = 1;
     	private static final int DISMISS_PROGRESSBAR = 3;
     	private static final int SHOW_PROGRESSBAR = 2;
     	private static final int SHOW_DOWNLOAD_PERCENT = 4;
     	private static final int SET_PAGEINFO = 5;
     	
     	public void handleMessage(Message msg)
     	{
     		Bundle data;
     		switch (msg.what)
     		{

     		// The sender must put a file path String in msg.obj; the decoded bitmap replaces
     		// mBitmap for the save and wallpaper code as well.
     		case NOTIFY_DATA:
     			String strImgName = (String)msg.obj;
     			mBitmap = BitmapFactory.decodeFile(strImgName);
     			imgView.setImageBitmap(mBitmap);
     			redjustImgPos();
     			break;

          	
     		 case SHOW_MSG:
			   	  data = msg.getData();
			         if(data !=null)
			         {          
			                AlertDialog.Builder alertBuilder
			                 = new AlertDialog.Builder(ImgHomeActivity.this).setTitle("Message:").setIcon(R.drawable.toast_warnning);
			                 alertBuilder= alertBuilder.setMessage(data.getString(MyHandler.INFO));

			                 
			                  
			                 // Both buttons have empty listeners, so either one only closes the
			                 // dialog.
			                 alertBuilder = alertBuilder.setPositiveButton("Never show",new DialogInterface.OnClickListener() {
			                	 public void onClick(DialogInterface dialog, int which) {
			                		 				
			                	 		}						                        
			              
			         				});
			                 alertBuilder
			                  .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int which) {

			                                }
			                    }).show();
			           }
			   	  
			   	  break;
     	}
     		super.handleMessage(msg);
     	}
     	
     	

		/**
		 * Posts a bare code to this handler; handleMessage has no case for SHOW_DIALOG or
		 * DISMISS_DIALOG.
		 */
		private void dismissMyDialog()
		{
			this.sendEmptyMessage(DISMISS_DIALOG);
		}
		
     	/**
     	 * Posts NOTIFY_DATA with no obj, so no file path reaches the NOTIFY_DATA case.
     	 */
     	private void notifyDataSetChanged()
		{
     		Message m = new Message();
     		m.what = NOTIFY_DATA;
     		sendMessage(m);
     	}
     	

     	private void showMyDialog()
		{
     		this.sendEmptyMessage(SHOW_DIALOG);
     	}
     	

     }	
     
  
     /**
      * Takes the array from getObjectList. If the local file (args[1]) exists it posts NOTIFY_DATA
      * at once. Otherwise it starts MultiDownloadNew from args[0] to args[1] via the Tmp folder,
      * plus a watcher thread that reports progress. It returns true before the download completes.
      */
     class QueryImgTask extends AsyncTask 
 	{

 		@Override
 		protected void onCancelled(){
 			super.onCancelled();
 		}

 		

 		
 		
 		@Override
 		protected void onPreExecute(){
 			super.onPreExecute();
 		}
 		
 		protected void onPostExecute(String mStr){

 			// Posts NOTIFY_DATA with no obj attached.
 			myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);
 		}
 		protected void onProgressUpdate(final int iPercent){

 			Message m = new Message();
 			m.what =MyHandler.SHOW_DIALOG;
 			// The percentage travels as text such as "42%" in msg.obj.
 			m.obj = iPercent + "%";
 			myHandler.sendMessageDelayed(m, 0);
 		}
 		@Override
 		protected Object doInBackground(final Object[] args){
 			final File file = new File((String)args[1]);
 			
 		
 			if(file.exists()){

 				Message m = new Message();
 				m.obj =args[1];
 				m.what = MyHandler.NOTIFY_DATA;
 				myHandler.sendMessage(m);
 				myHandler.sendEmptyMessage(SHOW_DOWNLOADPERCENT);
 				return true;
 			}	
 			String bookFolderTMP = mstrRoot + Constant.WPPARENT +"/Tmp";
 			final String strAlbumImage = (String)args[1];
			// args[2] must be a numeric string; getObjectList always supplies "1".
			final MultiDownloadNew multiDownload = new MultiDownloadNew(Integer.parseInt((String)args[2]),(String)args[0], (String)args[1],bookFolderTMP);
	        multiDownload.start();
			Thread tdDownload = new Thread(new Runnable(){
				
				public void run() {
					long currData = 0;
					long lastdata = 0;
					
					Date dstart = new Date();
					long startData =dstart.getTime();// Convertble to long type
					myHandler.sendEmptyMessage(MyHandler.SHOW_PROGRESSBAR);					
					// Polls every 200 ms until the download reports 100 percent or bDownloading
					// turns false, posting the current percentage each time.
					while (multiDownload.getPercntInt() < 100 && bDownloading) {

						try {
							Thread.sleep(200);
							Date dcurrent = new Date();
							currData = multiDownload.getFileDownloadTotal();
							 if(currData !=lastdata){
								lastdata = currData;
							}
							
							

							Message m = new Message();
							m.obj =multiDownload.getPercntInt() + "%";
							m.what = MyHandler.SHOW_DOWNLOAD_PERCENT;
							myHandler.sendMessage(m);
						} catch (InterruptedException e) {

							Message m = new Message();
							// An interrupted sleep posts what = -1, which MyHandler has no case
							// for, and the loop keeps polling.
							m.what = -1;
							myHandler.sendMessage(m);
						}

					}

					Message m = new Message();
					// The state is checked again after the loop, so a download stopped through
					// bDownloading ends the progress display instead of showing a partial file.
					if(multiDownload.getPercntInt() == 100 && bDownloading)
					{
						m.obj =strAlbumImage;
						m.what = MyHandler.NOTIFY_DATA;
					}
					else
					{
						m.what = MyHandler.DISMISS_PROGRESSBAR;
					}
					myHandler.sendMessage(m);


				}});
			tdDownload.start();
 			// Returns without waiting for tdDownload, so the result only means the download was
 			// started.
 			return true;
 		}

 		
 	}     
}
