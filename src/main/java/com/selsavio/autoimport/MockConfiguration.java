package com.selsavio.autoimport;

import com.selsavio.base.Task;

/**
 * Test configuration whose controller is the counting mock and whose task increments executed.
 */
public class MockConfiguration extends AutoImportConfiguration {

	public int executed;

	public MockConfiguration() {
		super();
		executed = 0;
	}

	@Override
	public Task createAutoImportTask() {
		return new MockTask(this);
	}
	
	@Override
	protected AutoImportController createController() {
		return new MockAutoImportController(this); 
	}

	@Override
	public String getDescription() {
		return "Mock";
	}

	@Override
	public String getName() {
		return "Mock";
	}
	
	/**
	 * Returns null until activate has created the controller.
	 */
	public MockAutoImportController getMockController() {
		return (MockAutoImportController) controller;
	}

}
