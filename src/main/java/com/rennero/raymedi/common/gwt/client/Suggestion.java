package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The Class Suggestion.
 */
public class Suggestion implements IsSerializable,Comparable {

	/** The name. */
	public String name;

	/** The image url. */
	public String imageUrl;

	/**
	 * Instantiates a new suggestion.
	 */
	public Suggestion() {
	}

	/**
	 * Instantiates a new suggestion.
	 * 
	 * @param name
	 *            the name
	 * @param imageUrl
	 *            the image url
	 */
	public Suggestion(String name, String imageUrl) {
		this.name = name;
		this.imageUrl = imageUrl;
	}

	 /**
	  * Orders by name only, using String.compareTo, so the order is case-sensitive. A
	  * non-Suggestion argument throws ClassCastException, and a null name throws
	  * NullPointerException.
	  */
	 public int compareTo(Object o) {
	    	return  name.compareTo(((Suggestion)o).name);
	    	
	    }
}
