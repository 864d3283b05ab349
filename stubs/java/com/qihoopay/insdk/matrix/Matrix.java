/*
 * Stand-in for the 360 pay SDK's entry class (com.qihoopay.insdk.matrix), which is not part of
 * this project: destroy does nothing.
 */
package com.qihoopay.insdk.matrix;

import android.content.Context;

public class Matrix {

	public static void destroy(Context context) {
	}
}
