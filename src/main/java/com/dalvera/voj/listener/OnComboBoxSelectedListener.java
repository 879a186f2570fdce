/*
 * Callback for a combo box choice, receiving the selected value, a URL and the selected name.
 */
package com.dalvera.voj.listener;

public abstract class OnComboBoxSelectedListener {

	public abstract void onSelected (int selectValue, String url, String selectName);
	
}
