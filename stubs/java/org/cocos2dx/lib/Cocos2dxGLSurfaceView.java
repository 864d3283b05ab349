/*
 * Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib): it renders nothing and only
 * makes itself the view that the engine's static field points at.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mCocos2dxGLSurfaceView = this;
	}
}
