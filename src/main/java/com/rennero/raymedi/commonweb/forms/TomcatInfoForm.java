/*
 * Holds only the value of the submit button, exposed through a single getter and setter.
 */
package com.rennero.raymedi.commonweb.forms;

import com.rennero.raymedi.common.base.CommonCoreActionForm;

public class TomcatInfoForm extends CommonCoreActionForm {
	private String submitButton = null;

	public String getSubmitButton() {
		return submitButton;
	}

	public void setSubmitButton(String submitButton) {
		this.submitButton = submitButton;
	}
}
