/*
 * Base for one theme step: execute first clears per-run state through resetStuff, then runs
 * doStuff, and subclasses report through ThemeExecuteResultListener.
 */
package com.welvitix.slickwatchface.theme;

public class ThemeExecuteManager {

	public void execute() {
		resetStuff();
		doStuff();
	}

	protected void doStuff() {

	}

	protected void notifyResult() {

	}

	protected void resetStuff() {

	}

	public interface ThemeExecuteResultListener {
		void executeFinished(ThemeExecuteManager executor, boolean result,
				Object additonalInfo);
	}

}
