package com.dravalix.fanxian;

import android.content.Context;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Default uncaught exception handler. Writes the stack trace and the device infos to a log file
 * in the Log folder that C2Java.onNativeCrashed uses, then hands the exception on to the handler
 * that was there before.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
	static UnCaughtException g_instance;
	Thread.UncaughtExceptionHandler m_defaultHandler;

	private UnCaughtException() {
	}

	public static UnCaughtException getInstance() {
		if (g_instance == null) {
			g_instance = new UnCaughtException();
		}
		return g_instance;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = format.format(Calendar.getInstance().getTime());
			File log = new File(FanXian.sdcardPath + FanXian.sdRoot + "Log/log-" + date);
			log.getParentFile().mkdirs();
			PrintStream stream = new PrintStream(log);
			ex.printStackTrace(stream);
			stream.close();
			C2Java.printInfos(log.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (m_defaultHandler != null) {
			m_defaultHandler.uncaughtException(thread, ex);
		}
	}
}
