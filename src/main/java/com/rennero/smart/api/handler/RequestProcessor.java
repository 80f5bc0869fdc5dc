package com.rennero.smart.api.handler;

import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;

/**
 * A handler of API calls on a resource.
 */
public interface RequestProcessor {

	/**
	 * Answers every outcome, errors included, through apiResponse; no checked exception is thrown.
	 */
	void processRequest(APIRequest apiRequest, APIResponse apiResponse);
}
