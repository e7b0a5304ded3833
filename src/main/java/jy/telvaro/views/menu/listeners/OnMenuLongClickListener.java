/*
 * Receives the long-pressed item view once the menu collapse animation finishes.
 */
package jy.telvaro.views.menu.listeners;

import android.view.View;

public interface OnMenuLongClickListener {
	
	void onLongClick(View longClickedView);

}
