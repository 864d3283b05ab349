package com.lanrotor.sdk.util;

/**
 * Returning false stops IOUtils.read. toBytes ignores the result and always passes a totalSize of
 * 0.
 */
public interface IOCallback {

	/**
	 * IO回调
	 * @param buf 缓冲区
	 * @param size 本次读取的大小
	 * @param currentSize 当前大小
	 * @param totalSize 总大小
	 * @return 是否继续
	 */
	boolean doInIO(byte[] buf, int size, int currentSize,int totalSize);

}
