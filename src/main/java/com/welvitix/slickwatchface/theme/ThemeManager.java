package com.welvitix.slickwatchface.theme;

import com.welvitix.slickwatchface.utils.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs its steps in order and moves on only when a step reports success; the first failure ends
 * the run and every subscriber is told the overall result.
 */
public class ThemeManager extends ThemeExecuteManager {

	private static ThemeManager sharedManager = null;

	/**
	 * Shared by the default steps and reaches them through sharedManager, so it relies on the
	 * singleton existing by the time a step finishes.
	 */
	private static ThemeExecuteResultListener defaultSubListener = new ThemeExecuteResultListener() {

		@Override
		public void executeFinished(ThemeExecuteManager executor,
				boolean result, Object additonalInfo) {
			if (result) {
				sharedManager.runNextExecutor();
			} else {
				// The overall result goes false here before subscribers are notified, so the
				// remaining steps never run.
				sharedManager.executeResult.set(false);
				sharedManager.notifyResult();
			}
		}
	};

	/**
	 * Download runs first, then verify. These instances are static, so every run reuses the same
	 * two objects.
	 */
	private static ThemeExecuteManager[] defaultSubManagers = { new ThemeDownloadManager(defaultSubListener), new ThemeVerifyManager(defaultSubListener) };

	private List<ThemeExecuteManager> subManagers;
	private List<ThemeExecuteResultListener> subscribers;

	private AtomicBoolean executeResult;

	private int currentStep;

	private ThemeManager(List<ThemeExecuteManager> subManagers, ThemeExecuteResultListener subscriber) {

		currentStep = 0;
		executeResult = new AtomicBoolean(true);

		this.subManagers = subManagers;

		subscribers = new ArrayList<ThemeExecuteManager.ThemeExecuteResultListener>();
		subscribers.add(subscriber);
	}

	@Override
	public void execute() {
		// Once currentStep is past the last step, subscribers get the accumulated result instead
		// of another step running.
		if (currentStep < Lists.size(subManagers)) {
			subManagers.get(currentStep).execute();
		} else {
			notifyResult();
		}
	}

	/**
	 * Runs on whatever thread delivered the previous step's result.
	 */
	private void runNextExecutor() {
		currentStep++;
		execute();
	}

	@Override
	protected void notifyResult() {
		// The step that ended the run, or this manager when every step passed.
		ThemeExecuteManager executor = currentStep < Lists.size(subManagers) ? subManagers.get(currentStep) : this;
		if (Lists.size(subscribers) > 0) {
			for (ThemeExecuteResultListener subscriber : subscribers) {
				subscriber.executeFinished(executor, executeResult.get(), null);
			}
		}
		// Each subscriber hears one run's result; the next run subscribes again.
		subscribers.clear();
		// The run is over: the next one starts again from the first step.
		resetStuff();
	}

	@Override
	protected void resetStuff() {
		// The step index and the overall result start afresh for the next run.
		currentStep = 0;
		executeResult.set(true);
	}

	/**
	 * The first call creates the singleton with this listener. Each later call adds one more
	 * subscriber; notifyResult removes them all once they have the run's result.
	 */
	public static ThemeManager sharedManager(ThemeExecuteResultListener listener) {
		synchronized (ThemeManager.class) {
			if (sharedManager == null) {
				sharedManager = createDefaultManager(listener);
			} else {
				sharedManager.subscribers.add(listener);
			}
		}
		return sharedManager;
	}

	private static ThemeManager createDefaultManager(ThemeExecuteResultListener listener) {
		return new ThemeManager(Arrays.asList(defaultSubManagers), listener);
	}

}
