package com.dravalix.fanxian;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Storage facts for the game. One instance, made with the first context.
 */
public class Utils {
	static Utils g_instance;
	Context m_Context;

	private Utils(Context context) {
		m_Context = context;
	}

	public static Utils getInstance(Context context) {
		if (g_instance == null) {
			g_instance = new Utils(context);
		}
		return g_instance;
	}

	/**
	 * MB in use on the external storage: all blocks less the available ones.
	 */
	public long getUsedSdcardSize() {
		StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = statfs.getBlockSize();
		long usedBlocks = statfs.getBlockCount() - statfs.getAvailableBlocks();
		return usedBlocks * blockSize / (1024) / (1024);
	}

	/**
	 * How many external storage volumes the device has.
	 */
	public int getSdcardNumber() {
		return m_Context.getExternalFilesDirs(null).length;
	}
}
