/*
 * Callback that reports a selected view and its integer position.
 */
package jy.telvaro.views.menu.listeners;

import android.view.View;

public interface OnItemSelectedListener {
	
	void onItemSelected(View v, int position);
}
