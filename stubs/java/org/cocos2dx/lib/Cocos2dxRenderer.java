/*
 * Stand-in for the Cocos2d-x engine's renderer (org.cocos2dx.lib): there is no GL context here, so
 * g_Gl10 is a GL10 whose calls do nothing (glReadPixels leaves the frame blank).
 */
package org.cocos2dx.lib;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer {

	public static GL10 g_Gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
}
