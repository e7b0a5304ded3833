/*
 * Receives the tapped menu item view; MenuAnimator calls it after its collapse.
 */
package jy.telvaro.views.menu.listeners;

import android.view.View;

public interface OnMenuClickListener {
	void onClick(View clickedView);
}
