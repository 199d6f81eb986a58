/*
 * Reads and copies files bundled in the app's assets through the activity's AssetManager,
 * optionally passing each chunk through XMEnDecrypt.XMDecryptString. readTextFile returns an asset
 * as a String, getSplitsFilesInDir turns index.txt into a list through FileMatch, and the two
 * release methods stream an asset into a file on disk. Only the activity is kept between calls,
 * and each call opens its own stream.
 */
package com.oblazo.util;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class AssetUtil {
	/**
	 * Supplies getAssets() for every method, so a null activity makes each of them throw
	 * NullPointerException.
	 */
	private Activity activity=null;
	public AssetUtil(Activity activity){
		this.activity=activity;
	}
	
	
	/**
	 * Collects the asset in 2000-byte chunks and decodes the whole result with the named charset
	 * at the end. An IOException is printed, and the bytes gathered so far are still decoded, so a
	 * missing asset yields an empty string.
	 */
	public String readTextFile(String fileNameAsset,String encode,boolean bEnc){
		InputStream inputStream=null;
		AssetManager  assetManager=activity.getAssets();
		ByteArrayOutputStream bosText = new ByteArrayOutputStream();
		try{
			inputStream=assetManager.open(fileNameAsset);
			byte[] btBuffer=new byte[2000];
			int iRead=-1;
			while((iRead=inputStream.read(btBuffer))!=-1){
				if(bEnc){
					// The whole 2000-byte buffer is passed in, but only the first iRead bytes of
					// the result are kept. The bytes become a String once, with the encode
					// argument, so a character split between chunks stays whole.
					byte[] btTmp=XMEnDecrypt.XMDecryptString(btBuffer);
					bosText.write(btTmp, 0, iRead);
				}else{
					bosText.write(btBuffer, 0, iRead);
				}
			}
			inputStream.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		return new String(bosText.toByteArray(), Charset.forName(encode));
		
	}
	
	/**
	 * Always reads index.txt in a single read sized by available(). Only when that read returns
	 * exactly that many bytes is the content decoded as UTF-8 and matched on "fname"; otherwise
	 * null is returned. A missing index.txt throws from open to the caller.
	 */
	public List<String> getSplitsFilesInDir(String strDir) throws IOException{
		InputStream inputStream=null;
		AssetManager  assetManager=activity.getAssets();
		List<String>lstFiles=null;
		String strCon="";
		
		inputStream=assetManager.open("index.txt");
		if(inputStream!=null){
			int iLen=inputStream.available();
			byte btBuffer[]=new byte[iLen];
			int iReadedLen=inputStream.read(btBuffer);
				if(iReadedLen==iLen){
					byte btContent[]=XMEnDecrypt.XMDecryptString(btBuffer);
					try {
						strCon=new String(btContent,"utf-8");
						lstFiles=FileMatch.matchRootListNoencode(strCon,"fname");
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			try{
				inputStream.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		
		
		
		return	lstFiles;
	}
	
	/**
	 * Copies the asset in 1024-byte chunks. When bEnc is true the bytes pass unchanged; otherwise
	 * the whole buffer goes to XMDecryptString and only its first iLen bytes are written. Failures
	 * are printed, not thrown.
	 */
	public void releaseAssetRes(String strSrcFile,String strDestFile,boolean bEnc){
		InputStream inputStream=null;
		BufferedInputStream bufferedInput = null;
		BufferedOutputStream bufferedOutput = null;
		OutputStream fileOutput=null;
		AssetManager  assetManager=activity.getAssets();
		try{
			inputStream=assetManager.open(strSrcFile);
			bufferedInput = new BufferedInputStream(inputStream);
			// FileOutputStream creates the destination file or truncates an existing one.
			fileOutput=new FileOutputStream(strDestFile);
	        bufferedOutput = new BufferedOutputStream(fileOutput) ;  
	        int iLen=-1;
			byte[] btBuffer=new byte[1024];
			while((iLen=bufferedInput.read(btBuffer))!=-1){
				if(bEnc){
					bufferedOutput.write(btBuffer, 0,iLen);
				}else{
					byte[] btTmp=XMEnDecrypt.XMDecryptString(btBuffer);
					bufferedOutput.write(btTmp, 0,iLen);
				}
			}
			
			
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(bufferedInput!=null){
				try{
					bufferedInput.close();
				}catch(IOException e){
					e.printStackTrace();
				}
				
			}
			if(inputStream!=null){
				try{
					inputStream.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			if(bufferedOutput!=null){
				try{
					bufferedOutput.close() ;  
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			if(fileOutput!=null){
				try{
					fileOutput.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Does the same copy as releaseAssetRes but returns false when opening, reading or writing
	 * throws, and true otherwise. Errors while closing, including a final flush, leave the result
	 * true.
	 */
	public Boolean releaseAssetResRet(String strSrcFile,String strDestFile,boolean bEnc){
		InputStream inputStream=null;
		BufferedInputStream bufferedInput = null;
		BufferedOutputStream bufferedOutput = null;
		OutputStream fileOutput=null;
		AssetManager  assetManager=activity.getAssets();
		Boolean bRet=true;
		try{
			inputStream=assetManager.open(strSrcFile);
			bufferedInput = new BufferedInputStream(inputStream);
			fileOutput=new FileOutputStream(strDestFile);
	        bufferedOutput = new BufferedOutputStream(fileOutput) ;  
	        int iLen=-1;
			byte[] btBuffer=new byte[1024];
			while((iLen=bufferedInput.read(btBuffer))!=-1){
				if(bEnc){
					bufferedOutput.write(btBuffer, 0,iLen);
				}else{
					byte[] btTmp=XMEnDecrypt.XMDecryptString(btBuffer);
					bufferedOutput.write(btTmp, 0,iLen);
				}
			}
			
			
		}catch(IOException e){
			bRet=false;
			e.printStackTrace();
		}finally{
			if(bufferedInput!=null){
				try{
					bufferedInput.close();
				}catch(IOException e){
					e.printStackTrace();
				}
				
			}
			if(inputStream!=null){
				try{
					inputStream.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			if(bufferedOutput!=null){
				try{
					bufferedOutput.close() ;  
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			if(fileOutput!=null){
				try{
					fileOutput.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return bRet;
	}
}
