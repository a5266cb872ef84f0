/*
 * Fetches tracking summaries for a batch of tracking numbers, possibly throwing.
 */
package com.selsavio.tracking;

public interface TrackingInformationProvider {
	public PackageTrackingInfo[] retrieveTrackingInformation(String[] trackingNumbers) throws Exception;
}
