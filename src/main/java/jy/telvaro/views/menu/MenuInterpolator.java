package jy.telvaro.views.menu;

import android.animation.TimeInterpolator;

/**
 * Decelerating curve for the menu animations.
 */
public class MenuInterpolator implements TimeInterpolator {

  @Override
  public float getInterpolation(float input) {
    return 1f - (1f - input) * (1f - input);
  }
}
