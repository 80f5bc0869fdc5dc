/*
 * Declares the GWT RPC suggestion lookup. Util builds its async proxy and points it at
 * dialogboxlov.view, relative to the current page.
 */
package com.rennero.raymedi.common.commonprint.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.SuggestOracle;

public interface IQuoteService extends RemoteService {

	SuggestOracle.Response getQuote(SuggestOracle.Request requestObj);

	

	/**
	 * Utility class for simplifying access to the instance of async service.
	 */
	public static class Util {

		public static IQuoteServiceAsync getInstance() {

			IQuoteServiceAsync instance = (IQuoteServiceAsync) GWT
					.create(IQuoteService.class);

			ServiceDefTarget target = (ServiceDefTarget) instance;
			

			String loc = Window.Location.getPath();
			// Keeps the path up to the module name: with page /app/mod/page.html and module mod,
			// the endpoint becomes /app/dialogboxlov.view.
			String contextPath = loc.substring(0, loc.indexOf(GWT
					.getModuleName()));

			target.setServiceEntryPoint(contextPath + "dialogboxlov.view");

			return instance;
		}
	}
}
