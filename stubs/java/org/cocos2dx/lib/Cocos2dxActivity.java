/*
 * Stand-in for the Cocos2d-x engine's host activity (org.cocos2dx.lib), which is not part of this
 * project: it only sets a FrameLayout holding the game's GL view as the content view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(new Cocos2dxGLSurfaceView(this));
		setContentView(frameLayout);
	}
}
