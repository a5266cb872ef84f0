package com.selsavio.autoimport;

import com.selsavio.base.Task;

public class MockTask extends Task {
	
	private MockConfiguration configuration;
	
	/**
	 * Reports the count at the time of the call, so the number changes after each run.
	 */
	@Override
	public String getName() {
		return "MockTask #" + configuration.executed;
	}

	public MockTask(MockConfiguration c) {
		this.configuration = c;
	}
	
	@Override
	public Object call() throws Exception {
		configuration.executed++;
		return null;
	}

}
