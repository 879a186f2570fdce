/*
 * Holds one ComboBox entry: the displayed text plus a string or long value, depending on which
 * ComboBox.add overload created it.
 */
package com.dalvera.voj.api;

/**
 * ComboBox에서 사용할 데이터 클래스
 * 
 */
class Data {
	private String text;
	private String valueStr;
	/**
	 * Stays 0 for string-valued entries, so ComboBox.getLong parses valueStr when it is numeric
	 * and non-zero.
	 */
	private long valueLong;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValueStr() {
		return valueStr;
	}

	public void setValueStr(String valueStr) {
		this.valueStr = valueStr;
	}

	public long getValueLong() {
		return valueLong;
	}

	public void setValueLong(long valueLong) {
		this.valueLong = valueLong;
	}
}
