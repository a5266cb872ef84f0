/*
 * Fetches tracking details for a list of tracking numbers on a progress thread and turns them into
 * per-package text. run makes one provider call for all the numbers. It then pairs each number
 * with the order id at the same index, copies the matching result and fills it from that order.
 * Failures are stored rather than thrown, so callers check isExceptionOccured before reading
 * getPerPackageInfo, which stays null after a failure.
 */
package com.selsavio.tracking;

import com.selsavio.data.OrderBuffer;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SProgressThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TrackingInformationRetrievingTask extends SProgressThread {

	private TrackingInformationProvider provider;
	private String[] trackingNumbers;
	/**
	 * Parallel to trackingNumbers: orderIds[i] is the order for trackingNumbers[i], so it must be
	 * at least as long.
	 */
	private Long[] orderIds;
	private Exception exception;
	private String[] perPackageInfo;

	public TrackingInformationRetrievingTask(
			TrackingInformationProvider providerObj, String[] trkNums, Long[] ordIds) {
		provider = providerObj;
		this.trackingNumbers = trkNums;
		this.orderIds = ordIds;
	}
	
	public String getWorkTask() {
		return "Retrieving tracking information";
	}

	public void run() {
		try {
			PackageTrackingInfo[] trackingNumbersInfo = getPerTrackingNumberInfo();
			List<PackageTrackingInfo> packagesTrackingInfo = buildPerPackagesTrackingInfo(trackingNumbersInfo);
			this.perPackageInfo = SUtility
					.toString(packagesTrackingInfo
							.toArray(new PackageTrackingInfo[0]));
		} catch (Exception e) {
			// A failure from the provider, the order lookup or the text conversion is logged and
			// kept here, and perPackageInfo is left unset.
			Logger.getLogger("trace").error(e, e);
			this.exception = e;
		}
	}

	private PackageTrackingInfo[] getPerTrackingNumberInfo() throws Exception {
		return provider.retrieveTrackingInformation(trackingNumbers);
	}

	private ArrayList<PackageTrackingInfo> buildPerPackagesTrackingInfo(
			PackageTrackingInfo[] trackingNumbersInfo) {
		ArrayList<PackageTrackingInfo> packagesTrackingInfo = new ArrayList<PackageTrackingInfo>();
		// Numbers the provider returned nothing for are skipped, so the result can be shorter than
		// the input and its positions no longer line up with orderIds.
		for (int i = 0; i < trackingNumbers.length; i++) {
			String trackingNumber = trackingNumbers[i];
			PackageTrackingInfo trackingNumberInfo = find(trackingNumbersInfo,
					trackingNumber);
			if (trackingNumberInfo != null) {
				// tracking info was found, so add a copy to the collection
				PackageTrackingInfo packageTrackingInfo = trackingNumberInfo.copy();
				// also assign shipping info to it
				packageTrackingInfo.fillFromOrder(OrderBuffer.getInstance().getOrderByPK(orderIds[i]));
				packagesTrackingInfo.add(packageTrackingInfo);
			}
		}
		return packagesTrackingInfo;
	}

	private PackageTrackingInfo find(PackageTrackingInfo[] trackingNumbersInfo,
			String trackingNumber) {
		// Linear scan where the first result with an equal tracking number wins, so later
		// duplicates in the reply are ignored.
		for (PackageTrackingInfo each : trackingNumbersInfo) {
			if (each.getTrackingNumber().equals(trackingNumber)) {
				return each;
			}
		}
		return null;
	}

	public boolean isExceptionOccured() {
		return exception != null;
	}

	public Exception getException() {
		return exception;
	}

	public String[] getPerPackageInfo() {
		return perPackageInfo;
	}
}
