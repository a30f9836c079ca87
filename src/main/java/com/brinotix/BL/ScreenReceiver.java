package com.brinotix.BL;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the screen going off and on. CTestPlayerAngular.onPause reads wasScreenOn as "this pause
 * came from the screen turning off", so it is true only after ACTION_SCREEN_OFF and false again
 * after ACTION_SCREEN_ON. It starts false, so an ordinary pause leaves a running exam alone.
 */
public class ScreenReceiver extends BroadcastReceiver {

	public static boolean wasScreenOn = false;

	/**
	 * A new receiver is made when an exam screen opens, with the screen on. Resetting here drops a
	 * screen-off left over from an earlier exam whose receiver was gone before the screen came on.
	 */
	public ScreenReceiver() {
		wasScreenOn = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			wasScreenOn = true;
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			wasScreenOn = false;
		}
	}
}
