package com.dravalix.fanxian.clipimg;

import android.app.Activity;
import android.content.Intent;

/**
 * Takes the activity results that FanXian hands on. Nothing in the game starts an image pick, so
 * there is no result to take yet.
 */
public class ClipImg {
	static ClipImg g_instance;

	public static ClipImg getInstance(Activity activity) {
		if (g_instance == null) {
			g_instance = new ClipImg();
		}
		return g_instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
