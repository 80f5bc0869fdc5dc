/*
 * Hook for extensions: it is first given an argument array, then asked to validate, and it fails
 * by throwing an exception.
 */
package com.rennero.common.patch.util;

public interface PatchExtensionInterface {

public void doInit(final String[] args);
    
	public void doValidate() throws Exception;
}
