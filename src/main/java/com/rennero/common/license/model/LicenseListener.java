/*
 * Callback contract for license lifecycle outcomes: each method receives a LicenseEvent, and
 * extending EventListener marks it as a listener type.
 */
package com.rennero.common.license.model;

import java.util.EventListener;

public interface LicenseListener extends EventListener {

	void licenseActivated(LicenseEvent licenseEvent);

	void licenseActivateFailed(LicenseEvent licenseEvent);

	void licenseUpdated(LicenseEvent licenseEvent);

	void licenseUpdateFailed(LicenseEvent licenseEvent);

	void licenseInit(LicenseEvent licenseEvent);

	void periodicCheckSuccess(LicenseEvent licenseEvent);

	void licenseCheckSuccess(LicenseEvent licenseEvent);

}
