/*
 * Holds a custom license entry: its skew code and order, how it applies to outlets (HQ, all
 * outlets or specific outlets), and whether it is active. The type and status setters pass input
 * through nested enums and store null for values they don't recognise. The status setter accepts
 * either a one-letter code or the full word.
 */
package com.rennero.common.license.model;

public class CustomLicense {

	private String skewCode;
	private Integer productId;
	private String menuName;
	private String orderNo;
	private String type;
	private Integer count;
	private String status;

	/**
	 * External strings differ from the constant names: ALL_OUTLETS is "ALL" and SPECIFIC_OUTLETS
	 * is "SPECIFIC".
	 */
	public enum TYPE {
		HQ("HQ"), ALL_OUTLETS("ALL"), SPECIFIC_OUTLETS("SPECIFIC"), INVALID(
				null);

		private String type;

		private TYPE(String type) {
			this.type = type;
		}

		public final String getType() {
			return this.type;
		}

		/**
		 * This comparison is case-sensitive, unlike the other lookups in this code, so "all" gives
		 * null while "ALL" gives "ALL".
		 */
		public static String getType(String type) {
			for (TYPE value : TYPE.values()) {
				if (value.getType() != null && value.getType().equals(type))
					return value.getType();
			}
			return INVALID.getType();
		}
	}

	public enum STATUS {
		ACTIVE("A", "ACTIVE"), INACTIVE("I", "INACTIVE"), INVALID(null, null);

		private String code;
		private String status;

		private STATUS(String code, String status) {
			this.code = code;
			this.status = status;
		}

		public final String getStatusCode() {
			return this.code;
		}

		public final String getStatus() {
			return this.status;
		}

		/**
		 * Matches the one-letter code, so "a" gives ACTIVE and "i" gives INACTIVE.
		 */
		public static STATUS getStatusFromCode(String code) {
			for (STATUS value : STATUS.values()) {
				if (value.getStatusCode() != null
						&& value.getStatusCode().equalsIgnoreCase(code))
					return value;
			}
			return INVALID;
		}

		public static STATUS getStatus(String st) {
			for (STATUS value : STATUS.values()) {
				if (value.getStatus() != null
						&& value.getStatus().equalsIgnoreCase(st))
					return value;
			}
			return INVALID;
		}
	}

	public String getSkewCode() {
		return skewCode;
	}

	public void setSkewCode(String skewCode) {
		this.skewCode = skewCode;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = TYPE.getType(type);
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Tries the one-letter code first, then the full word, so "a" and "active" both store
	 * "ACTIVE". Any other input stores null.
	 */
	public void setStatus(String s) {
		STATUS status_ = STATUS.getStatusFromCode(s);
		if (status_.equals(STATUS.INVALID)) {
			status_ = STATUS.getStatus(s);
		}
		this.status = status_.getStatus();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(200);
		sb.append("Custom License: { ");
		sb.append("Skew Code: ");
		sb.append(this.skewCode);
		sb.append(", Product ID: ");
		sb.append(this.productId);
		sb.append(", Order No: ");
		sb.append(this.orderNo);
		sb.append(", Type: ");
		sb.append(this.type);
		sb.append(", Count: ");
		sb.append(this.count);
		sb.append(", Status: ");
		sb.append(this.status);
		sb.append(" }");

		return sb.toString();
	}

}
