/*
 * Implements every listener callback as an empty method, so a subclass overrides only the events
 * it handles and ignores the rest.
 */
package com.rennero.common.license.business;

import com.rennero.common.license.model.LicenseEvent;
import com.rennero.common.license.model.LicenseListener;

/**
 * An instance used directly reacts to no event.
 */
public class LicenseAdapter implements LicenseListener {

    @Override
    public void licenseActivated(LicenseEvent event) {
    }

    @Override
    public void licenseActivateFailed(LicenseEvent event) {
    }

    @Override
    public void licenseUpdated(LicenseEvent event) {
    }

    @Override
    public void licenseUpdateFailed(LicenseEvent event) {
    }

    @Override
    public void licenseInit(LicenseEvent event) {
    }

    @Override
    public void periodicCheckSuccess(LicenseEvent event) {
    }

    @Override
    public void licenseCheckSuccess(LicenseEvent event) {
    }
}
