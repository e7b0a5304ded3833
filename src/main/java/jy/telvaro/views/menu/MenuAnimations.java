/*
 * Factory methods that return unstarted animators. None of them sets a duration or an
 * interpolator, so callers choose those and start the animators.
 */
package jy.telvaro.views.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animators for the menu: titles fade and slide, items fold about X (side item about Y).
 */
public class MenuAnimations {

  public static Animator fadeInTitle(View view) {
    return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
  }

  public static Animator fadeOutTitle(View view) {
    return ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
  }

  public static Animator translateTitleOpen(View view, float distance) {
    // Opening a title starts it offset by distance and slides it back to its laid-out place;
    // closing runs the reverse.
    return ObjectAnimator.ofFloat(view, "translationX", distance, 0f);
  }

  public static Animator translateTitleClose(View view, float distance) {
    return ObjectAnimator.ofFloat(view, "translationX", 0f, distance);
  }

  public static ObjectAnimator rotateOpen(View view) {
    // At -90 degrees the view is edge-on and unseen, so going to 0 unfolds it; the close variants
    // run back to -90.
    return ObjectAnimator.ofFloat(view, "rotationX", -90f, 0f);
  }

  public static ObjectAnimator rotateOpenSide(View view) {
    return ObjectAnimator.ofFloat(view, "rotationY", -90f, 0f);
  }

  public static ObjectAnimator rotateClose(View view) {
    return ObjectAnimator.ofFloat(view, "rotationX", 0f, -90f);
  }

  public static ObjectAnimator rotateCloseSide(View view) {
    return ObjectAnimator.ofFloat(view, "rotationY", 0f, -90f);
  }

  public static AnimatorSet closeTitle(View view, float distance) {
    AnimatorSet set = new AnimatorSet();
    // Fade and slide share one set so they run in step.
    set.playTogether(fadeOutTitle(view), translateTitleClose(view, distance));
    return set;
  }
}
