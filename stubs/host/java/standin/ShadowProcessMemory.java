/*
 * Stand-in for the device's per-process memory figures, which Robolectric's ActivityManager
 * answers with null: each pid gets a Debug.MemoryInfo whose PSS is this JVM's own heap in use, in
 * KB. Robolectric's other ActivityManager answers are kept.
 */
package standin;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Runtime runtime = Runtime.getRuntime();
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			infos[i].otherPss = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
		}
		return infos;
	}
}
