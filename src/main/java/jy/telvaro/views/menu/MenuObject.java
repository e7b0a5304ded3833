/*
 * A Serializable holder of one menu entry's title and icon resource. Every other appearance getter
 * returns a fixed default, so only these two values differ between entries.
 */
package jy.telvaro.views.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * One context-menu entry: a title and an icon resource; the other looks keep their defaults
 * (0 / null = unset, divider color Integer.MAX_VALUE = unset).
 */
public class MenuObject implements Serializable {

  private CharSequence title;
  private int resource;

  public MenuObject(CharSequence title, int resource) {
    this.title = title;
    this.resource = resource;
  }

  public CharSequence getTitle() { return title; }

  public int getResource() { return resource; }

  public int getColor() { return 0; }

  public Bitmap getBitmap() { return null; }

  public Drawable getDrawable() { return null; }

  public ImageView.ScaleType getScaleType() { return ImageView.ScaleType.CENTER_INSIDE; }

  public int getTextColor() { return 0; }

  public int getTextAppearanceStyle() { return 0; }

  public int getBgColor() { return 0; }

  public Drawable getBgDrawable() { return null; }

  public int getBgResource() { return 0; }

  /**
   * 0 cannot mark an unset divider because it is a valid ARGB value (fully transparent), so
   * Integer.MAX_VALUE is used instead.
   */
  public int getDividerColor() { return Integer.MAX_VALUE; }
}
