package com.rennero.raymedi.common.type;

/**
 * Interface to be used by all the enums which have value and name. The name of
 * the enum would correspond to the string value of the enum to be used by other
 * systems.
 * 
 */
public interface NamedEnumInterface {

	/**
	 * EnumUtil matches this against the sought name, case-sensitively.
	 */
	String getName();

	/**
	 * EnumUtil's value lookup returns the first match, so values should be unique within one enum.
	 */
	int getValue();
}
