package com.selsavio.autoimport;

/**
 * Counts scheduling requests instead of starting a Timer, so tests need not wait for real periods.
 */
public class MockAutoImportController extends AutoImportController {

	public int scheduledRuns;

	public MockAutoImportController(AutoImportConfiguration configuration) {
		super(configuration);
	}
	
	/**
	 * Reached only when the period is not OFF, because scheduleNextRun returns early for OFF.
	 */
	protected void actualScheduleNextRun() {
		scheduledRuns++;
	}
}
