/*
 * Posts a delayed finish of the given activity on the main looper; each onActivity call restarts
 * the delay and shutdown cancels it.
 */
package jy.telvaro.tools.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scan screen after 5 minutes without a scan.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/**
	 * 重新开始计时
	 */
	public void onActivity() {
		// Removing first keeps at most one pending finish, so repeated calls push the deadline
		// back instead of stacking.
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void onResume() {
		onActivity();
	}

	public void shutdown() {
		// Without this call, the posted finish still runs once the delay is over.
		handler.removeCallbacks(finisher);
	}
}
