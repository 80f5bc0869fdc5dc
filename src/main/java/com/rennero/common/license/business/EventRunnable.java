/*
 * Delivers one license event to one listener by choosing the callback from the event's numeric
 * type.
 */
package com.rennero.common.license.business;

import com.rennero.common.license.model.LicenseEvent;
import com.rennero.common.license.model.LicenseListener;

/**
 * Holds the listener and event fixed at construction, so run can be invoked later on whatever
 * thread executes it.
 */
class EventRunnable implements Runnable {

    private final LicenseListener listener;
    private final LicenseEvent event;

    public EventRunnable(LicenseListener listener, LicenseEvent event) {
        this.event = event;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Types 1 to 7 each map to one listener method; for example, type 4 calls licenseUpdated.
        // Any other type returns without calling the listener.
        switch (event.getEventType()) {
            case 2:
                listener.licenseActivated(event);
                break;
            case 3:
                listener.licenseActivateFailed(event);
                break;
            case 4:
                listener.licenseUpdated(event);
                break;
            case 5:
                listener.licenseUpdateFailed(event);
                break;
            case 1:
                listener.licenseInit(event);
                break;
            case 6:
                listener.periodicCheckSuccess(event);
                break;
            case 7:
                listener.licenseCheckSuccess(event);
                break;
        }
    }
}
