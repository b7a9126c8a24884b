/*
 * Runs the shared ThemeManager chain on AsyncTask's thread pool and passes its outcome to the main
 * activity held by a weak reference. Each run call adds a new listener to the shared manager,
 * which turns the reported executor and flag into a ThemeServiceResult. setMainActivity must have
 * been called before a result arrives, because postResultThroughNotification reads the reference
 * field directly.
 */
package com.welvitix.slickwatchface.theme;

import android.os.AsyncTask;
import android.util.Log;

import com.welvitix.slickwatchface.MainActivity;
import com.welvitix.slickwatchface.theme.ThemeExecuteManager.ThemeExecuteResultListener;

import java.lang.ref.WeakReference;

public class ThemeService {

	private static final String TAG = "ThemeService";

	/**
	 * Weak so this static field does not keep the activity alive; if it has been collected, the
	 * result is dropped.
	 */
	private static WeakReference<MainActivity> mainActivityWeakReference;

	public static void setMainActivity(MainActivity mainActivity) {
		mainActivityWeakReference = new WeakReference<MainActivity>(mainActivity);
	}

	public static void run() {
		Log.d(TAG, "Start running");

		new ThemeServiceAsyncTask(ThemeManager.sharedManager(new ThemeExecuteResultListener() {

			@Override
			public void executeFinished(ThemeExecuteManager executor, boolean result, Object additonalInfo) {
				Log.d(TAG, "Executed, post notification");
				// If download fails, the executor is ThemeDownloadManager, so result is false and
				// verifiedResult stays true; if verify fails, both are false; if every step
				// passes, the executor is ThemeManager itself and both are true.
				boolean verifiedResult = true;
				if (executor instanceof ThemeVerifyManager) {
					verifiedResult = result;
				}

				postResultThroughNotification(result, verifiedResult);
			}
		})).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static void postResultThroughNotification(boolean result, boolean verifiedResult) {
		ThemeServiceResult event = new ThemeServiceResult();
		event.result = result;

		event.verifiedResult = verifiedResult;

		if (mainActivityWeakReference.get() != null) {
			mainActivityWeakReference.get().finishRunningThemeService(event);
		}
	}

	public static class ThemeServiceResult {
		public boolean result;
		public boolean verifiedResult;

		/**
		 * Defaults to true so a result that only sets result still counts as verified.
		 */
		public ThemeServiceResult() {
			verifiedResult = true;
		}

		public boolean isSuccess() {
			return result && verifiedResult;
		}
	}

	private static class ThemeServiceAsyncTask extends AsyncTask<Void, Void, Void> {

		private ThemeManager themeManager;

		public ThemeServiceAsyncTask(ThemeManager themeManager) {
			this.themeManager = themeManager;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "Doing stuffs in background");

			// This only starts the first step; later steps and the listener run from the steps'
			// own callbacks, after doInBackground may have returned.
			themeManager.execute();

			return null;
		}

	}

}
