package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.rpc.RemoteService;

import java.util.List;
import java.util.Map;

/**
 * The Interface SuggestionService.
 */
public interface SuggestionService extends RemoteService {

	/**
	 * Gets the suggestions.
	 * 
	 * @param input
	 *            the input
	 * 
	 * @return the suggestions
	 */
	public List getSuggestions(String input);
	
	/**
	 * Gets the suggestions.
	 * 
	 * @param query
	 *            the query
	 * @param input
	 *            the input
	 * 
	 * @return the suggestions
	 */
	public List getSuggestions(Map query,String input);

}
