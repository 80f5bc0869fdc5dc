package com.rennero.common.license.model;

/**
 * Outlets of one kit of a kit based licence: how many the kit licenses and how many are in use.
 */
public class KitLicense {

	/**
	 * Both counts are taken as given; nothing keeps usedCount within licensedCount.
	 */
	private final int licensedCount;

	private final int usedCount;

	public KitLicense(int licensedCount, int usedCount) {
		this.licensedCount = licensedCount;
		this.usedCount = usedCount;
	}

	public int getLicensedCount() {
		return licensedCount;
	}

	public int getUsedCount() {
		return usedCount;
	}
}
