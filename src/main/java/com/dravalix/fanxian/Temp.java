/*
 * Copies one listed asset to external storage and advances the shared copy progress;
 * startCopyFiles builds one per list line.
 */
package com.dravalix.fanxian;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Temp implements Runnable {

	//sdcard root
	String m_sdcard_root = FanXian.sdRoot;
	
	//copy to
	String m_to = null;
	//copy from
	String m_from = null;
	
	public Temp(String fileName) {
		//parser from and to;
		String path = FanXian.sdcardPath+m_sdcard_root+fileName;
		if(!new File(path).getParentFile().exists())
		{
			new File(path).getParentFile().mkdirs();
		}
		m_to = path;
		m_from = fileName.substring(1);//remove the first '/'		
	}
	@Override
	public void run() {
		// Tasks skip copying once any failure has been flagged.
		if (!FanXian.s_isFail) {			
		
		try {
			InputStream inputStream = FanXian.context.getAssets().open(m_from);
			FileOutputStream outputStream = new FileOutputStream(m_to);
			byte[] buffer = new byte[1024];
			int len = 0;
			while (-1 != (len = inputStream.read(buffer))) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.close(); 
			inputStream.close();
			Log.e("FanXian", "Success:  "+ m_from);
		} catch (Exception e) {
                        // A failed copy still counts toward the progress below.
                        FanXian.CheckFailReason();
		}
		++FanXian.s_count;
		// Integer percent: 300 of 1200 files gives 25.
		FanXian.s_percent = FanXian.s_count * 100 / FanXian.s_total;		
		}
	}

}
