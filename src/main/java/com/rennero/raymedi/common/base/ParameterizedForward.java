/*
 * Copies a forward's path and redirect flag so query parameters can be added to the copy.
 */
package com.rennero.raymedi.common.base;

import org.apache.struts.action.ActionForward;

public class ParameterizedForward extends ActionForward {

	public ParameterizedForward(ActionForward frd) {
		super(frd.getPath(), frd.getRedirect());
	}

	public void addParameter(String key, String val) {
		StringBuffer buff = new StringBuffer(this.getPath());
		if (key == null || key.length() <= 0) {
			return;
		}
		// For example, /a.do becomes /a.do?x=1 and then /a.do?x=1&y=2.
		if (this.getPath().indexOf('?') == -1) {
			buff.append('?');
		} else {
			buff.append('&');
		}
		buff.append(key).append("=").append(val);
		this.setPath(buff.toString());
	}

}
