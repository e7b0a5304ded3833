/*
 * Builds the views of one menu row: a square item layout holding an icon and an optional bottom
 * divider, plus a separate title text view of the same height. Fields of MenuObject pick each
 * look, with zero or null meaning unset and a fixed order of precedence among sources. Resource
 * values supply the defaults and spacing.
 */
package jy.telvaro.views.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.R;

public class MenuItemFactory {

  public static ImageView createIconView(Context context, MenuObject menuObject) {
    // An ImageButton made non-clickable and non-focusable, so taps go to the item layout's
    // listeners.
    ImageView icon = new ImageButton(context);
    LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    icon.setLayoutParams(params);
    
    icon.setPadding(
    		(int) context.getResources().getDimension(R.dimen.menu_item_padding),
    		(int) context.getResources().getDimension(R.dimen.menu_item_padding),
    		(int) context.getResources().getDimension(R.dimen.menu_item_padding),
    		(int) context.getResources().getDimension(R.dimen.menu_item_padding));
    
    icon.setClickable(false);
    icon.setFocusable(false);
    icon.setBackgroundColor(Color.TRANSPARENT);
    
    // The first set source wins, in this order: color, resource id, bitmap, drawable. With none
    // set, the icon stays empty.
    if(menuObject.getColor() != 0) {                       
    	icon.setImageDrawable(new ColorDrawable(menuObject.getColor()));
    } else if (menuObject.getResource() != 0) {                          
      icon.setImageResource(menuObject.getResource());   
    } else if (menuObject.getBitmap() != null){                         
      icon.setImageBitmap(menuObject.getBitmap());
    } else if (menuObject.getDrawable() != null){                         
      icon.setImageDrawable(menuObject.getDrawable());
    }
    
    icon.setScaleType(menuObject.getScaleType());    

    return icon;
  }
  
  public static TextView createTextView(final Context context, final MenuObject menuObject, int height) {
	  final TextView textView = new TextView(context);
	  // The height equals the item size, so each title lines up with its item in the parallel
	  // container.
	  LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
	  textView.setLayoutParams(params);
	  
	  textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_text_size));
	  
	  textView.setText(menuObject.getTitle());
	  textView.setPadding(0, 0, (int) context.getResources().getDimension(R.dimen.text_right_padding), 0);
	  textView.setGravity(Gravity.CENTER_VERTICAL);
	  
	  // A text color of 0 means unset and falls back to white.
	  textView.setTextColor(menuObject.getTextColor() == 0 ? 
			  context.getResources().getColor(android.R.color.white) : menuObject.getTextColor());
	  
	  // Applied after the color, so a text color defined in the chosen style replaces it; a style
	  // id of 0 or less selects the default style.
	  textView.setTextAppearance(context,
	            menuObject.getTextAppearanceStyle() > 0 ? menuObject.getTextAppearanceStyle() : R.style.TextView_DefaultStyle);

	  return textView;
  }
  
  public static RelativeLayout createItemLayout(Context context, MenuObject menuObject,
		  int height, OnClickListener onClickListener, OnLongClickListener onLongClickListener, boolean addDivider) {
	  
	    RelativeLayout item = new RelativeLayout(context);
	    android.widget.LinearLayout.LayoutParams params =
	    		new android.widget.LinearLayout.LayoutParams(height, height);
	    item.setLayoutParams(params);
	    item.setOnClickListener(onClickListener);
	    item.setOnLongClickListener(onLongClickListener);

	    item.addView(createIconView(context, menuObject));
	    
	    // MenuAnimator passes false for the last item.
	    if(addDivider) {	    
	    	item.addView(createDividerView(context, menuObject));
	    }

	    // Background precedence: color, then drawable, then resource, then the default menu color.
	    if (menuObject.getBgColor() != 0){                            
	      item.setBackgroundColor(menuObject.getBgColor());
	    } else if (menuObject.getBgDrawable() != null ) {               
	      item.setBackground(menuObject.getBgDrawable());
	    } else if (menuObject.getBgResource() != 0 ){                    
	      item.setBackgroundResource(menuObject.getBgResource());
	    } else {
	      item.setBackgroundColor(context.getResources().getColor(R.color.menu_item_background));
	    }
	    
	    return item;
	  }

	public static View createDividerView(Context context, MenuObject menuObject) {
		View view = new View(context);
		RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						(int) context.getResources().getDimension(R.dimen.divider_height));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.setLayoutParams(layoutParams);
		// Because it is clickable, the divider takes taps on its strip instead of passing them to
		// the item.
		view.setClickable(true);
		// Integer.MAX_VALUE marks an unset divider color, which leaves 0 usable as a real color.
		view.setBackgroundColor(menuObject.getDividerColor() == 
				Integer.MAX_VALUE ? context.getResources().getColor(R.color.divider_color) : 
					menuObject.getDividerColor());
		
		return view;
	}
	  
}
