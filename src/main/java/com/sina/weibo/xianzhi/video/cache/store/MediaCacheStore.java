/*
 * Keeps an in-memory record of cache entries in two lists, one for downloading and one for
 * finished, guarded by a read-write lock. updateEntryState takes the write lock and moves an entry
 * into one list by cache key. contains and getEntry take the read lock and search the downloading
 * list before the finished one. The constructor sets the root directory, creates a video_cache
 * folder under the app files directory, and sets a 200 MB size limit and a 50 entry limit.
 */
package com.sina.weibo.xianzhi.video.cache.store;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.video.cache.CacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MediaCacheStore {
	
	private static String className = MediaCacheStore.class.getName();
	
	protected String			rootDir; //缓存根目录
	/**
	 * Stays null when the app files path is empty, because the folder is then never built.
	 */
	protected String			cacheDir; //应用files目录下的video_cache
	protected int				maxSize; //保留文件的最大值
	protected int				maxEntries;//保留文件的最大个数
	
	private ReadWriteLock lock;
	private Lock  readLock;
	private Lock  writeLock;
	
	/**
	 * Only updateEntryState adds to these lists, and it first removes any entry with the same key
	 * from both, so each key sits in at most one list.
	 */
	private ArrayList<CacheEntry> downloadingEntries;//正在下载
	private ArrayList<CacheEntry> finishedEntries;//下载完成的
	
	public MediaCacheStore(){
		this.rootDir = CacheUtils.getCacheDirectory();
        String folderPath = null;
		String appFilesPath = AppContext.application.getFilesDir().getAbsolutePath();
		if (!TextUtils.isEmpty(appFilesPath)) {
		    appFilesPath = appFilesPath + File.separator + "video_cache";
		    FileUtils.ensureFilePath(appFilesPath);
		    folderPath = appFilesPath;
		}
        this.cacheDir =  folderPath;
		
		// 200 * 1024 * 1024 = 209715200 bytes.
		this.maxSize = 209715200; // 200MB
		this.maxEntries = 50;
		
		this.lock = new ReentrantReadWriteLock();
		this.readLock = lock.readLock();
		this.writeLock = lock.writeLock();
		
		this.downloadingEntries = new ArrayList<CacheEntry>();
		this.finishedEntries = new ArrayList<CacheEntry>();
	}
	
	/**
	 * The constructor already creates both lists, so this lazy creation is only a fallback for a
	 * null field.
	 */
	private ArrayList<CacheEntry> getDownloadingEntries(){
		if(downloadingEntries == null)
			downloadingEntries = new ArrayList<CacheEntry>();
		return downloadingEntries;
	}
	
	private ArrayList<CacheEntry> getFinishedEntries(){
		if(finishedEntries == null)
			finishedEntries = new ArrayList<CacheEntry>();
		return finishedEntries;
	}
	
	/**
	 * @Title: updateEntryState
	 * @Description: 根据state即判断是下载状态还是下载完成状态
	 * @param @param entry
	 * @param @param state 0，下载中；1，下载完成；
	 * @return void
	 */
	public final void updateEntryState(CacheEntry entry, int state){
		// A null entry is ignored; a state other than 0 or 1 takes the lock and changes nothing.
		if(entry == null)
			return ;
		
		
		try {
			writeLock.lock();
			if(state == 0){
				ArrayList<CacheEntry> dllist =  getDownloadingEntries();
				ArrayList<CacheEntry> dflist =  getFinishedEntries();
				
				// 去除下载中的
				for(int i = 0; i < dllist.size();i++){
					// Calls equals on each stored entry's key, so a stored entry with a null key
					// would throw a NullPointerException here.
					if(dllist.get(i).GetCacheKey().equals(entry.GetCacheKey())){
						dllist.remove(i);
						break;
					}
				}
				
				// 去除下载完成的
				for(int i = 0; i < dflist.size();i++){
					if(dflist.get(i).GetCacheKey().equals(entry.GetCacheKey())){
						dflist.remove(i);
						break;
					}
				}
				
				entry.state = 0;
				// The entry goes to the end of the list, so list order follows the latest state
				// update. Example: keys A then B downloading, and A updated again, gives B, A.
				dllist.add(entry);
				
			}else if(state == 1){
				ArrayList<CacheEntry> dllist =  getDownloadingEntries();
				ArrayList<CacheEntry> dflist =  getFinishedEntries();
				
				// 去除下载中的
				for(int i = 0; i < dllist.size();i++){
					if(dllist.get(i).GetCacheKey().equals(entry.GetCacheKey())){
						dllist.remove(i);
						break;
					}
				}

				// 去已经存在的
				for(int i = 0; i < dflist.size();i++){
					if(dflist.get(i).GetCacheKey().equals(entry.GetCacheKey())){
						dflist.remove(i);
						break;
					}
				}
				
				// 加入下载完成list
				entry.state = 1;
				// The caller's object itself is stored, so later changes to it show up in the
				// store.
				dflist.add(entry);
			}
		} finally {
			writeLock.unlock();
		}
	}
	
	
	/**
	 * @Title: IsListEmpty
	 * @Description: 判断存储列表是否为空，为空返回true；非空返回false
	 * @param @param list
	 * @param @return
	 * @return boolean
	 */
	private static boolean IsListEmpty(ArrayList<CacheEntry> list) {
		// A null list and an empty list both count as empty.
		return ((list == null) || (list.size() == 0)) ? true : false;
	}
	
	/**
	 * @Title: contains
	 * @Description: 判断 指定 key 是否已经存在文件
	 * @param @param key
	 * @param @return
	 * @return boolean
	 */
	public final boolean contains(String key) {
		
		// A null key returns false, because equals(null) never matches a stored key.
		try {
			readLock.lock();
			
			// 当前无文件下载、无文件保存
			if(IsListEmpty(downloadingEntries) && IsListEmpty(finishedEntries))
				return false;
			
			// 再正在下载中的filelist中找
			for(CacheEntry en : downloadingEntries)
				if(en.GetCacheKey().equals(key))
					return true;

			// 在已经保存的filelist中找
			for(CacheEntry en : finishedEntries)
				if(en.GetCacheKey().equals(key))
					return true;
			
			return false;
		} finally {
			readLock.unlock();
		}
	}
	
	/**
	 * @Title: getEntry
	 * @Description: 根据key查找 数据， 找不到 则返回 null
	 * @param @param key
	 * @param @return
	 * @return CacheEntry
	 */
	public final CacheEntry getEntry(String key) {
		// The returned object is the one held in the list, not a copy, so callers that change its
		// fields change the stored entry.
		try {
			readLock.lock();
			
			if(IsListEmpty(downloadingEntries) && IsListEmpty(finishedEntries))
				return null;
			
			for(CacheEntry en : downloadingEntries)
				if(en.GetCacheKey().equals(key))
					return en;
			
			for(CacheEntry en : finishedEntries)
				if(en.GetCacheKey().equals(key))
					return en;
			
			return null;
		} finally {
			readLock.unlock();
		}
	}
}
