/*
 * Callback that receives a view together with its integer position.
 */
package jy.telvaro.views.menu.listeners;

import android.view.View;

public interface OnItemPositionListener {
	
	void onItemPosition(View v, int position);

}
