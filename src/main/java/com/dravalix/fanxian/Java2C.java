/*
 * Declares static native calls into native code; FanXian calls setRepair(1) on the fifth cover
 * tap.
 */
package com.dravalix.fanxian;

public class Java2C {
  
    public static native int getHeroLevel();

    public static native int getIntegerForKey(String key);
    
    public static native void wirteLog();
    
    public static native void uploadLog();
    
    public static native void setRepair(int isRepairing);
}
