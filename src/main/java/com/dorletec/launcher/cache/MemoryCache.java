/*
 * A two-level bitmap cache keyed by string: a hard level that holds strong references up to a byte
 * budget, and a soft level of SoftReferences that takes entries pushed out of the hard level.
 * Every change is made while holding lock. totalHardSize tracks the summed rowBytes times height
 * of the hard entries. computeMemorySize moves the least recently used entries to the soft level
 * until that sum fits the budget. getBitmap promotes a live soft hit back into the hard level.
 */
package com.dorletec.launcher.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供软引用和硬引用的二级缓存
 */
public class MemoryCache{
	private LinkedHashMap<String, Bitmap> 					hardMemoryCache;
	private ConcurrentHashMap<String, SoftReference<Bitmap>> softMemoryCache;
	/**
	 * Byte budget for the hard level, compared with totalHardSize.
	 */
	private int size;
	private Object lock; 
	public MemoryCache(int size){
		this.size = size;
		lock = new Object();
		// With the third argument true the map keeps access order, so iteration runs from least to
		// most recently used, which computeMemorySize relies on.
		hardMemoryCache = new LinkedHashMap<String, Bitmap>(20, 0.75f,true){
			private static final long serialVersionUID = -7190622541619388252L;
		};
		softMemoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(20);
	}
	
	public boolean putBitmap(String key,Bitmap value){
		if(key==null || value==null)return false;
		if(value.isRecycled())return false;
		synchronized (lock) {
			// The replaced bitmap is subtracted first so reusing a key keeps the total right:
			// swapping a 40000-byte entry for a 60000-byte one adds 20000.
			totalHardSize -=getBitmapSize(hardMemoryCache.remove(key));
			hardMemoryCache.put(key, value);
			totalHardSize +=getBitmapSize(value);
			computeMemorySize();
		}
		return true;
	}
	
	/**
	 * 将对象强制的放到软引用中去，有回收的风险
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean putBitmapInSoftReference(String key,Bitmap value){
		// Unlike putBitmap, null input throws here, and the hard level and its total are left
		// untouched.
		if(key == null || value == null) throw new NullPointerException();
		synchronized (lock) {
			softMemoryCache.put(key, new SoftReference<Bitmap>(value));
		}
		return true;
	}
	
	public Bitmap getBitmapFromSoftReference(String key) { 
		if(key == null) throw new NullPointerException();
		synchronized (lock) {
			SoftReference<Bitmap> srBit = softMemoryCache.get(key);  
			Bitmap bitmap = null;  
			if (srBit != null) {  
				bitmap = srBit.get();  
				// A cleared or recycled entry is dropped and null returned; a live hit stays in
				// the soft map.
				if(bitmap == null || bitmap.isRecycled()){
					softMemoryCache.remove(key);
					bitmap = null;
				}
			} 
			return bitmap; 
		}
	}  
	
	/**
	 * 将从前面挤出去的加入到软引用中
	 */
	private void computeMemorySize(){
		// Runs with lock held. Keys are copied first so entries can be removed while walking them.
		// With a budget of 100000 and three 40000-byte entries, only the oldest moves to the soft
		// map, leaving 80000.
		if(totalHardSize > size){
			String[] key = new String[hardMemoryCache.size()];
			hardMemoryCache.keySet().toArray(key);
			for(int i=0;totalHardSize > size && i<key.length;i++){
				Bitmap bitmap = hardMemoryCache.remove(key[i]);
				totalHardSize -=getBitmapSize(bitmap);
				SoftReference<Bitmap> srBit = new SoftReference<Bitmap>(bitmap);  
				softMemoryCache.put(key[i], srBit);  
			}
		}
	}
	
	public Bitmap getBitmap(String key){
		if(key == null)return null;
		synchronized(lock){
			Bitmap bitmap = hardMemoryCache.get(key);
			if(bitmap == null){
				// A soft hit is taken out and put back into the hard level, which may push older
				// entries out; the nested putBitmap reenters the same lock.
				SoftReference<Bitmap> srBit = softMemoryCache.remove(key); 
				if (srBit != null) {
					bitmap = srBit.get();
					if(bitmap == null || bitmap.isRecycled()){
						bitmap = null;
					}else{
						putBitmap(key, bitmap);
					}
				}
			}
			return bitmap;
		}
	}
	
	private int totalHardSize;
	
	private int getBitmapSize(Bitmap bitmap){
		// Null and recycled bitmaps count as zero bytes.
		if(bitmap == null || bitmap.isRecycled()){
			return 0;
		}
		return bitmap.getRowBytes()*bitmap.getHeight();
	}
	
	public void refreshBitmap(String key,Bitmap bitmap){
		if(key == null) return ;
		synchronized (lock) {
			Bitmap bit = hardMemoryCache.remove(key);
			softMemoryCache.remove(key);
			totalHardSize -=getBitmapSize(bit);
			// putBitmap rejects a null bitmap, so refreshing with null only removes the key.
			putBitmap(key, bitmap);
		}
	}
	
	public void removeBitmap(String key){
		if(key == null) return ;
		synchronized (lock) {
			Bitmap bit = hardMemoryCache.remove(key);
			softMemoryCache.remove(key);
			totalHardSize -=getBitmapSize(bit);
		}
	}
	
	public void clear(){
		synchronized (lock){
			hardMemoryCache.clear();
			softMemoryCache.clear();
			totalHardSize = 0;
		}
	}
	
	public int getHardMemorySize(){
		return totalHardSize;
	}
}
