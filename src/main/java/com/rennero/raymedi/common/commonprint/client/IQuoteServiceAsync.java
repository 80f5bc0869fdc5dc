/*
 * Client-side async form of IQuoteService; the response comes back through the callback.
 */
package com.rennero.raymedi.common.commonprint.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle;

/**
 * The async counterpart of <code>IQuoteService</code>.
 */
public interface IQuoteServiceAsync {
	 void getQuote(SuggestOracle.Request request, AsyncCallback callback);
}
