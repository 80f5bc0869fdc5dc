package com.rennero.raymedi.common.type;

public final class EnumUtil {

	private EnumUtil() {

	}

	/**
	 * Retrieve the enum with the specified value n the specified enum.
	 * 
	 * @param enums
	 *            the enum array from which to retrieve
	 * @param value
	 *            the value of the enum to be retrieved
	 * @return the Enum with the specified value
	 * @throws UnknownEnumValueException
	 *             in case the value is invalid
	 */
	public static NamedEnumInterface getByValue(
			NamedEnumInterface[] enums, int value)
			throws UnknownEnumValueException {
		// Linear search where the first element with the value wins. A null array throws
		// NullPointerException.
		for (NamedEnumInterface enumElem : enums) {
			if (value == enumElem.getValue()) {
				return enumElem;
			}
		}
		// Unlike the name lookups, an unknown value throws instead of returning null.
		throw new UnknownEnumValueException("Could not able to get the Enum for "
				+ value);
	}

	public static NamedEnumInterface getByName(
			NamedEnumInterface[] enums, String name) {
		// Returns null on no match, just as getEnumByName does.
		return getEnumByName(enums, name);
	}
	/**
	 * Retrieve the Enum by name.
	 * 
	 * @param enums
	 *            the enum from which to retrieve
	 * @param name
	 *            the name of the Enum sought
	 * @return the Enum or null if the Enum for the specified name is not found
	 */
	public static <T extends NamedEnumInterface> T getEnumByName(
			T[] enums, String name) {
		// A null array or null name gives null. Names are compared by getName(), case-sensitively,
		// and the first match wins.
		if (enums != null && name != null) {
			for (NamedEnumInterface enumElem : enums) {
				if (name.equals(enumElem.getName())) {
					// The cast holds because every element comes from the T[] array.
					return (T) enumElem;
				}
			}
		}
		return null;
	}
	
	
    /**
     * Retrieve the Enum by name.
     * 
     * @param enums
     *            the enum from which to retrieve
     * @param name
     *            the name of the Enum sought
     * @return the Enum or null if the Enum for the specified name is not found
     */
    public static NamedEnumInterface getByEnumConstantName(
            NamedEnumInterface[] enums, String name) {
        // Compares getName(), not Enum.name(), so this matches getEnumByName without the generic
        // return type.
        if (enums != null && name != null) {
            for (NamedEnumInterface enumElem : enums) {
                if (name.equals(enumElem.getName())) {
                    return enumElem;
                }
            }
        }
        return null;
    }

	/**
	 * Retrieve the Enum's name for the given Enum's value.
	 * 
	 * @param enums
	 *            the enum from which to retrieve
	 * @param value
	 *            the value of the Enum sought
	 * @return the Enum's name
	 * @throws UnknownEnumValueException in case the value is invalid
	 */
	public static String getNameByValue(NamedEnumInterface[] enums, int value)
			throws UnknownEnumValueException {
		// getByValue throws on no match, so en is never null here.
		NamedEnumInterface en = getByValue(enums, value);
		return en.getName();
	}
}
