/*
 * Activity base that, on each start, tracks a "<SimpleClassName>_start" event and opens a Flurry
 * session; it ends the session on stop and flushes Mixpanel on destroy. A subclass named
 * MainActivity tracks "MainActivity_start".
 */
package com.welvitix.slickwatchface.tracker;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

public class ActivityWrapper extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		TrackingWrapper.sharedInstance().track(String.format("%s_start", this.getClass().getSimpleName()));
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onDestroy() {
		// Flush runs before super.onDestroy so queued events are sent while the activity still
		// exists.
		TrackingWrapper.sharedInstance().flush();
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
