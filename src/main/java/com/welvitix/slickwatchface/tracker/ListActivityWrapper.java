/*
 * ListActivity counterpart of ActivityWrapper: start tracks "<SimpleClassName>_start" and opens a
 * Flurry session, stop ends it, and destroy flushes Mixpanel events.
 */
package com.welvitix.slickwatchface.tracker;

import android.app.ListActivity;

import com.flurry.android.FlurryAgent;

public class ListActivityWrapper extends ListActivity {

	@Override
	protected void onDestroy() {
		TrackingWrapper.sharedInstance().flush();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		TrackingWrapper.sharedInstance().track(
				String.format("%s_start", this.getClass().getSimpleName()));
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
