/*
 * Caches images as PNG files in the folder given by Constants.getImageCacheDir, keyed by the last
 * path segment of the image URL. Each lookup or path query resets the file's last-modified time to
 * now, so that time records the last use. FileLastModifSort orders cache files by that time.
 * Writes happen only while external storage is mounted and at least FREE_SD_SPACE_NEEDED_TO_CACHE
 * MB are free.
 */
package com.zenvilor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zenvilor.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;

public class WebImageSDCache {
	
	private static final String TAG = "WebCanche";
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 33;
	private static final int MB = 1024 * 1024;
	 
	/**
	 * Unlike checkImageIsExistInSD, this does not check whether storage is mounted or the URL is
	 * empty.
	 */
	public static boolean hasTheFile(String url) {
		String filename = convertUrlToFileName(url);
		String dir = Constants.getImageCacheDir();
		File file = new File(dir, filename);
		return file.exists();
	}
	
	public static Bitmap getImageFromSD(String url) {
		Bitmap bmp = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String filename = convertUrlToFileName(url);
			String dir = Constants.getImageCacheDir();
			updateFileTime(dir, filename);
			File file = new File(dir, filename);
			if (file.exists()) {
				try {
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
					Log.i(TAG, "Get Image from SD card");
					bmp = BitmapFactory.decodeStream(buf);
					buf.close();
				} catch (IOException e) {
				}
			}
		}
		return bmp;
	}
	 
	/**
	 * Returns false for a null or empty URL. The timestamp is touched before the existence test;
	 * on a missing file that touch has no effect.
	 */
	public static boolean checkImageIsExistInSD(String url) {
		if (url == null || url.length() < 1) {
			return false;
		}

		boolean hasDirectory = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (hasDirectory) {
			String filename = convertUrlToFileName(url);
			String dir = Constants.getImageCacheDir();
			updateFileTime(dir, filename);
			File file = new File(dir, filename);
			return file.exists();
		} else {
			return false;
		}
	}
	
	 
	public static void saveBmpToSd(Bitmap bm, String url) {
		if (bm == null) {
			return;
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// When space is short, removeCache is called and this bitmap is not written at all.
			if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
				removeCache(Constants.getImageCacheDir());
			} else {
				String filename = convertUrlToFileName(url);
				String dir = Constants.getImageCacheDir();
				File dirFile = new File(dir);
				File file = new File(dir, filename);
				try {
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					// An existing file is never overwritten, so a changed image at the same file
					// name keeps its old copy. For PNG the quality value 70 has no effect, because
					// PNG compression is lossless.
					if (!file.exists()) {
						file.createNewFile();
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
						bm.compress(Bitmap.CompressFormat.PNG, 70, bos);
						bos.flush();
						bos.close();
						Log.i(TAG, "Image saved tosd");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	 
	public static String convertUrlToFileName(String url) {
		int lastSlashIndex = url.lastIndexOf("/");
		if (lastSlashIndex != -1) {
			url = url.substring(lastSlashIndex);
		}
		return url;
	}

	/**
	 * Sorts in ascending order, so the least recently touched file comes first.
	 */
	static class FileLastModifSort implements Comparator<File>{

		@Override
		public int compare(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
		
	}
	 
	/**
	 * Free bytes divided by MB, truncated. Example: 10000 available blocks of 4096 bytes is
	 * 40960000 bytes, about 39.06 MB, which gives 39.
	 */
	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize())
				/ MB;
		return (int) sdFreeMB;
	}
	private static void removeCache(String dirPath) {
	}
	

	private static void updateFileTime(String dir,String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}
	
	/**
	 * Builds the path without checking that the file exists, and returns null when storage is not
	 * mounted. The name's leading slash produces a doubled slash after dir.
	 */
	public static String getImagePathFromURL(String url){
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return null;
		}
		String filename = convertUrlToFileName(url);
		String dir = Constants.getImageCacheDir();
		updateFileTime(dir, filename);
		return dir+"/"+filename;
	}
	
	/**
	 * Deletes recursively. Children are always removed, but the starting path itself is removed
	 * only when deleteThisPath is set, and a directory only once it is empty. The return value is
	 * always true.
	 */
	public static boolean deleteImageCacheFile(String filePath, boolean deleteThisPath) throws IOException {
		if(!TextUtils.isEmpty(filePath)){
			File file = new File(filePath);
			if(file.isDirectory()){
				File files[] = file.listFiles();
				for(int i=0; i<files.length; i++){
					deleteImageCacheFile(files[i].getAbsolutePath(), true);
				}
			}
			if(deleteThisPath){
				if(!file.isDirectory()){
					file.delete();
				}else{
					if(file.listFiles().length == 0){
						file.delete();
					}
				}
			}
		}
		return true;
	}
	
	public static void createFolder() {
		File dirFile = new File(Constants.getImageCacheDir());
		try {
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		} catch (Exception e) {
		}
	}
}
