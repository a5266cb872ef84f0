package com.selsavio.plugins;

/**
 * Queue builder for shipping modules which puts all of the given orders on the module's
 * shipping update thread without further user input.
 */
public class GeneralShippingQueueBuilder extends ShippingModuleQueueBuilder {

	private int unitsDone;
	private int totalWork;
	private GeneralShippingUpdateThread shippingUpdateThread;
	private ShippingModule module;

	public GeneralShippingQueueBuilder(ShippingModule module,
			GeneralShippingUpdateThread shippingUpdateThread) {
		this.module = module;
		this.shippingUpdateThread = shippingUpdateThread;
	}

	/**
	 * Clears whatever is already queued, so the thread ends up with exactly these orders. Progress
	 * counts one unit per queued id; for example, 5 ids give a totalWork of 5.
	 */
	@Override
	public void setQueue(final long[] orders) {
		
		/* Initialize progress information */
		totalWork = orders.length;
		unitsDone = 0;
		
		shippingUpdateThread.clear();
		for(long id : orders) {
			shippingUpdateThread.addOrder(id);
			unitsDone++;
		}
		
	}

	/**
	 * Queuing here cannot fail, so no exception is ever reported.
	 */
	@Override
	public Exception getException() {
		return null;
	}

	public int getTotalWork() {
		return totalWork;
	}

	public int getWorkDone() {
		return unitsDone;
	}

	public String getWorkTask() {
		return String.format("Queuing orders for %s...",
				module.getShipName());
	}

}
