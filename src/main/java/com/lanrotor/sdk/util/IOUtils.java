/*
 * Stream helpers. The closeQuietly overloads skip null and swallow close errors. toBytes buffers a
 * whole stream into memory. read hands each chunk to a callback and lets it stop early. Both
 * readers close the input in finally and wrap IOException in the unchecked ResourceException.
 */
package com.lanrotor.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.Channel;

public class IOUtils {

	/**
	 * 默认缓冲区大小
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024;

	public static void closeQuietly(Reader input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void closeQuietly(Writer output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void closeQuietly(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void closeQuietly(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void closeQuietly(Channel channel) {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException ex) {
			}
		}
	}

	public static byte[] toBytes(InputStream input) {
		return toBytes(input, null, null);
	}

	public static byte[] toBytes(InputStream input, Integer bufferSize) {
		return toBytes(input, bufferSize, null);
	}

	public static byte[] toBytes(InputStream input, Integer bufferSize, IOCallback call) {
		// A null or 0 size falls back to the 1024-byte default.
		byte[] buf = new byte[getBufferSize(bufferSize)];
		ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
		try {
			int len;
			// The loop ends when read returns -1 at end of stream, or returns 0.
			while ((len = input.read(buf)) > 0) {
				byteArrayOutput.write(buf, 0, len);
				if (call != null)
					call.doInIO(buf, len, byteArrayOutput.size(), 0);
			}
			return byteArrayOutput.toByteArray();
		} catch (IOException ex) {
			throw new ResourceException(ex);
		} finally {
			// The bytes were already copied out by toByteArray. Closing a ByteArrayOutputStream
			// has no effect.
			closeQuietly(byteArrayOutput);
			closeQuietly(input);
		}
	}

	/**
	 * Returns the number of bytes read. If the callback returns false, reading stops, and the
	 * count still includes that last chunk. The buffer is reused on each read, so a callback must
	 * copy what it keeps.
	 */
	public static int read(InputStream input, Integer bufferSize, int totalLen, IOCallback call) {
		byte[] buf = new byte[getBufferSize(bufferSize)];
		try {
			int len;
			int count = 0;
			while ((len = input.read(buf)) > 0) {
				count += len;
				if (call != null) {
					if (!call.doInIO(buf, len, count, totalLen))
						break;
				}
			}
			return count;
		} catch (IOException ex) {
			throw new ResourceException(ex);
		} finally {
			closeQuietly(input);
		}
	}

	private static int getBufferSize(Integer bufferSize) {
		// For example, null gives 1024, 0 gives 1024, and 4096 stays 4096.
		return bufferSize == null || bufferSize == 0 ? DEFAULT_BUFFER_SIZE : bufferSize;
	}
}
