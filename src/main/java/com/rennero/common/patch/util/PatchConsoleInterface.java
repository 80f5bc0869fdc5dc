/*
 * Contract for a patch progress display that also takes property-change events, so it can be
 * registered as a listener.
 */
package com.rennero.common.patch.util;

import com.rennero.raymedi.common.util.ProgressTask;

import java.beans.PropertyChangeListener;

public interface PatchConsoleInterface extends PropertyChangeListener  {
	public void doInit();
    public void showErrorMessage(String errorMessage);
    public void setProgressBar(ProgressTask task);
}
