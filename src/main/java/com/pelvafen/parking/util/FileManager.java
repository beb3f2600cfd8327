/*
 * Stores serialized objects under the app's private files directory through CacheHttpUtil, and
 * sizes or empties directory trees by recursion; the singleton holds no other state.
 */
package com.pelvafen.parking.util;

import android.content.Context;

import com.pelvafen.parking.http.CacheHttpUtil;

import java.io.File;

/**
 * 文件管理：在应用私有目录中保存序列化对象，统计和删除目录
 */
public class FileManager {

	private static final FileManager INSTANCE = new FileManager();

	public static FileManager getInstance() {
		return INSTANCE;
	}

	/** 将对象序列化到 getFilesDir()/fileName，obj 可为 null */
	public void writeObject(Context context, String fileName, Object obj) {
		CacheHttpUtil.writeObject(new File(context.getFilesDir(), fileName), obj);
	}

	/** 读取 writeObject 保存的对象，没有时返回 null */
	public Object readObject(Context context, String fileName) {
		return CacheHttpUtil.readObject(new File(context.getFilesDir(), fileName));
	}

	public boolean deleteFile(File dir, String fileName) {
		return new File(dir, fileName).delete();
	}

	/** 文件或目录(递归)的字节数 */
	public long getFileSize(File file) {
		// A null or missing file counts as 0, and a directory whose listFiles returns null adds
		// nothing.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/** 删除目录下的全部内容 */
	public void removedir(File dir) {
		// Only the contents go and dir itself stays; a plain file or an unlistable directory gives
		// null and returns at once.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Children are emptied first because a non-empty directory cannot be deleted.
			removedir(child);
			child.delete();
		}
	}

}
