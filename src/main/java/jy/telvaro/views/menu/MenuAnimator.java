/*
 * Drives a vertical menu whose square items flip into view one after another while their titles
 * fade and slide in beside them, and flips them away again. The constructor builds the item and
 * title views, poses them, and prebuilds an open set and a close set, and open() switches between
 * the two. A tap or long press on an item is accepted only while the menu is open and idle. It
 * runs a separate collapse toward that item, and when the tapped item's own rotation ends, its
 * view goes to the click or long-click callback. The opened and animating flags choose which set
 * runs and drop calls made mid-animation.
 */
package jy.telvaro.views.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import jy.telvaro.R;
import jy.telvaro.views.menu.listeners.OnMenuClickListener;
import jy.telvaro.views.menu.listeners.OnMenuLongClickListener;

public class MenuAnimator {

  private Context context;
  private boolean opened = false;
  private boolean animating = false;
  /**
   * Per-animator duration in milliseconds, applied to each child animator. The open and close sets
   * read it in the constructor, so setDuration afterwards only affects the collapse started by a
   * click.
   */
  private int duration = 50;
  /**
   * Edge length of each square item; it is also the distance hidden titles sit shifted to the
   * right, and the basis for the rotation pivots.
   */
  private int itemHeight;

  private OnMenuClickListener onClickCallback;
  /**
   * Captured when an item is clicked and consumed by closeAnimatorListener once the collapse ends;
   * the long-click slot wins when both are set.
   */
  private OnMenuClickListener pendingClickCallback;
  private OnMenuLongClickListener onLongClickCallback;
  private OnMenuLongClickListener pendingLongClickCallback;

  private AnimatorSet openAnimator;
  private AnimatorSet closeAnimator;
  
  /** the layout which contains the menu item views */
  private LinearLayout itemContainer;
  private LinearLayout titleContainer;
  
  /** the menu items need to add in this container */
  private List<MenuObject> menuItems;
  /**
   * Item view that started the current collapse; it is handed to the callback when the collapse
   * finishes.
   */
  private View clickedView;

  private View.OnClickListener itemClickListener = new View.OnClickListener() {

    @Override
		public void onClick(View v) {
			// Clearing the long-click slot keeps an earlier long press from taking priority over
			// this short tap.
			pendingClickCallback = onClickCallback;
			pendingLongClickCallback = null;
			onItemClicked(v);
		}
	};
    
  private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			pendingLongClickCallback = onLongClickCallback;
			onItemClicked(v);
			
			// Returning true consumes the long press, so the item's short-click listener does not
			// fire as well.
			return true;
		}
	};	

  public MenuAnimator(Context context,LinearLayout itemContainer,LinearLayout titleContainer, List<MenuObject> menuItems, int itemHeight) {
    this.context = context;
    this.itemContainer = itemContainer;
    this.titleContainer = titleContainer;
    this.menuItems = menuItems;
    this.itemHeight = itemHeight;
    
    // Views must exist before they are posed and before the sets are built, because both steps
    // look up children by index.
    addMenuViews();
    initItemStates();
    
    // false walks items top to bottom with open animators; true walks bottom to top with close
    // animators.
    openAnimator = createAnimatorSet(false);
    closeAnimator = createAnimatorSet(true);
  }
  
  /**
   * Builds one full open or close set: title animators and item rotations each form their own
   * sequential chain, and the two chains play together, so item i and its title move in step. Both
   * lists passed to addItemAnimators end up in sequential sets started together, so which list
   * holds which kind does not change timing.
   */
  private AnimatorSet createAnimatorSet(boolean secondSequence) {
	  ArrayList<Animator> itemsSequence = new ArrayList<Animator>();
	  ArrayList<Animator> nameSequence = new ArrayList<Animator>();
		  
	  if(secondSequence) {				  
		  for (int i = getItemCount() - 1; i >= 0; i--) {
			  addItemAnimators(true, itemsSequence, nameSequence, i);
		  }
	  } else {		  
		  for (int i = 0; i < getItemCount(); i++) {
			  addItemAnimators(false, itemsSequence, nameSequence, i);
		  }
	  }
	  
	  AnimatorSet itemsSet = new AnimatorSet();
	  itemsSet.playSequentially(itemsSequence);
	  
	  AnimatorSet nameSet = new AnimatorSet();
	  nameSet.playSequentially(nameSequence);
	  
	  AnimatorSet set = new AnimatorSet();
	  set.playTogether(nameSet, itemsSet);
	  // The set's duration is given to every child, so with 5 items and 50 ms the chain takes
	  // about 250 ms.
	  set.setDuration(secondSequence ? duration : duration);
		  
	  // At the end this clears the animating flag set by open(), releasing open() and item clicks.
	  set.addListener(openAnimatorListener);
	  set.setStartDelay(secondSequence ? 0 : 0);
	  set.setInterpolator(new MenuInterpolator());
		  
	  return set;
  }
  
  /**
   * Folds an item edge-on about its right edge: rotationY -90 with the pivot at (itemHeight,
   * itemHeight/2), e.g. (100, 50) for a 100 px item. Angles are reset only while closed; an open
   * menu keeps its angles and only gets new pivots.
   */
  private void setItemClosedState(View view) {
	  if(!opened) {			  
		  ViewHelper.setRotation(view, 0f);
		  ViewHelper.setRotationY(view, -90);
		  ViewHelper.setRotationX(view, 0f);
	  }
	  
	  ViewHelper.setPivotX(view, itemHeight);
	  ViewHelper.setPivotY(view, itemHeight / 2);
  }
  
  /**
   * Folds an item about a horizontal edge with rotationX -90. true puts the pivot on the bottom
   * edge and false on the top edge, so for itemHeight 100 it is (50, 100) or (50, 0). Angles are
   * reset only while closed.
   */
  private void setItemPose(View view, boolean rotation) {
	  if(!opened) {			  
		  ViewHelper.setRotation(view, 0f);
		  ViewHelper.setRotationY(view, 0f);
		  ViewHelper.setRotationX(view, -90f);
	  }
	  
	  ViewHelper.setPivotX(view, itemHeight / 2);
	  ViewHelper.setPivotY(view, rotation ? itemHeight : 0);
  }
  
  /**
   * For index i, adds a title set (fade plus a slide by text_right_translation, played together)
   * to the first list and one item rotation to the second. Item 0 uses the side rotation that
   * matches setItemClosedState, and the others use the flip that matches setItemPose.
   */
  private void addItemAnimators(boolean reverse, List<Animator> nameList, List<Animator> itemList, int i) {
	  AnimatorSet itemNameSet = new AnimatorSet();
	  
	  Animator alpha = reverse ? MenuAnimations.fadeOutTitle(titleContainer.getChildAt(i)) : MenuAnimations.fadeInTitle(titleContainer.getChildAt(i));
	  Animator translate = reverse ? MenuAnimations.translateTitleClose(titleContainer.getChildAt(i), context.getResources().getDimension(R.dimen.text_right_translation)) :
		  MenuAnimations.translateTitleOpen(titleContainer.getChildAt(i), context.getResources().getDimension(R.dimen.text_right_translation));
		  
	  itemNameSet.playTogether(alpha, translate);
	  nameList.add(itemNameSet);
		  
	  ObjectAnimator itemRotation = reverse ? 
			  i == 0 ? MenuAnimations.rotateCloseSide(itemContainer.getChildAt(i)) : MenuAnimations.rotateClose(itemContainer.getChildAt(i)):
			  i == 0 ? MenuAnimations.rotateOpenSide(itemContainer.getChildAt(i)) :	MenuAnimations.rotateOpen(itemContainer.getChildAt(i));
	  itemList.add(itemRotation);
  }
  
  /** Closes all items, ending with the item at the given position. */
  private void openMenuAt(int position) {
	  List<Animator> firstNamePart = new ArrayList<Animator>();
	  List<Animator> firstRotationPart = new ArrayList<Animator>();
	  
	  // Items above the clicked one close from the top down, pivoting on their bottom edge.
	  for (int i = 0; i < position; i++) {
		  View view = itemContainer.getChildAt(i);
		  setItemPose(view, true);
		 
		  firstRotationPart.add(MenuAnimations.rotateClose(view));
		  firstNamePart.add(MenuAnimations.closeTitle(titleContainer.getChildAt(i), context.getResources().getDimension(R.dimen.text_right_translation)));
	  }
	  
	  AnimatorSet firstRotationPartSet = new AnimatorSet();
	  firstRotationPartSet.playSequentially(firstRotationPart);
	  
	  AnimatorSet firstNamePartSet = new AnimatorSet();
	  firstNamePartSet.playSequentially(firstNamePart);
	  
	  List<Animator> secondNamePart = new ArrayList<Animator>();
	  List<Animator> secondRotationPart = new ArrayList<Animator>();  
	  
	  // Items below close from the last one upward, pivoting on their top edge, so both groups
	  // fold toward the clicked item.
	  for (int i = getItemCount() - 1; i > position; i--) {
		  View view = itemContainer.getChildAt(i);
		  setItemPose(view, false);
	      secondRotationPart.add(MenuAnimations.rotateClose(view));
	      secondNamePart.add(MenuAnimations.closeTitle(titleContainer.getChildAt(i), context.getResources().getDimension(R.dimen.text_right_translation)));
	  }
	 
	  AnimatorSet secondRotationPartSet = new AnimatorSet();
	  secondRotationPartSet.playSequentially(secondRotationPart);
	  
	  AnimatorSet secondNamePartSet = new AnimatorSet();
	  secondNamePartSet.playSequentially(secondNamePart);
	  
	  setItemClosedState(itemContainer.getChildAt(position));
	  ObjectAnimator rotation = MenuAnimations.rotateCloseSide(itemContainer.getChildAt(position));
	  // Only the clicked item's rotation carries closeAnimatorListener, so the callback fires at
	  // the end of the collapse, and animating is cleared there.
	  rotation.addListener(closeAnimatorListener);
	  AnimatorSet name = MenuAnimations.closeTitle(titleContainer.getChildAt(position), context.getResources().getDimension(R.dimen.text_right_translation));
	  
	  AnimatorSet rotationSet = new AnimatorSet();
	  rotationSet.play(firstRotationPartSet).with(secondRotationPartSet);
	  
	  AnimatorSet nameSet = new AnimatorSet();
	  nameSet.play(firstNamePartSet).with(secondNamePartSet);

	  // The clicked item goes after the longer group, and ties go to the upper group. With 5 items
	  // and position 1, the upper group has 1 item and the lower group has 3 (items 4, 3, 2), so
	  // the clicked item follows the lower chain.
	  if(firstRotationPart.size() >= secondRotationPart.size()) {	  
		  rotationSet.play(firstRotationPartSet).before(rotation);
		  nameSet.play(firstNamePartSet).before(name);
	  } else {		  
		  rotationSet.play(secondRotationPartSet).before(rotation);
		  nameSet.play(secondNamePartSet).before(name);
	  }

	  AnimatorSet set = new AnimatorSet();
	  set.playTogether(rotationSet, nameSet);
	  set.setDuration(duration);
	  set.setInterpolator(new MenuInterpolator());
	  // Built and started on each click, so it uses the current duration.
	  set.start();

  }
  
  private Animator.AnimatorListener openAnimatorListener = new Animator.AnimatorListener() {

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
      toggleAnimating();
    }

    @Override 
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}
    
  };
  
  private Animator.AnimatorListener closeAnimatorListener = new Animator.AnimatorListener() {

	    @Override
	    public void onAnimationStart(Animator animation) {

	    }

	    @Override
	    public void onAnimationEnd(Animator animation) {
	      // animating is cleared before the callback runs, so a callback that calls open() is not
	      // dropped.
	      toggleAnimating();
	      
	      if(pendingLongClickCallback != null) {
	    	  pendingLongClickCallback.onLongClick(clickedView);
	      } else if(pendingClickCallback != null) {
	    	  pendingClickCallback.onClick(clickedView);
	      }
	    }

	    @Override 
	    public void onAnimationCancel(Animator animation) {}

	    @Override
	    public void onAnimationRepeat(Animator animation) {}
	    
  };
  
  /**
   * While closed, titles are transparent and shifted right by itemHeight; while open, they are
   * opaque at their resting x.
   */
  private void setTitleState(View view) {
	  ViewHelper.setAlpha(view, !opened ? 0f : 1f);
	  ViewHelper.setTranslationX(view, !opened ? itemHeight : 0f);
  }
  
  private void addMenuViews() {
		// Titles and items are appended in the same order, so child i of each container belongs to
		// menuItems.get(i), and every index lookup here relies on that. Each item except the last
		// gets a divider: with 3 items, items 0 and 1 do.
		for (int i = 0; i < menuItems.size(); i++) {
				MenuObject menuItem = menuItems.get(i);
				
				titleContainer.addView(MenuItemFactory.createTextView(context, menuItem, itemHeight));
				itemContainer.addView(MenuItemFactory.createItemLayout(
						context,
						menuItem,
						itemHeight,
						itemClickListener,
						itemLongClickListener,
						i != menuItems.size() - 1));
		} 
	}

  private void onItemClicked(View view) {
	  // Clicks are ignored while closed or mid-animation, and so is a view that is not in
	  // itemContainer (index -1).
	  if(opened && !animating) {  
		  clickedView = view;
		  int position = itemContainer.indexOfChild(view);
		  if(position != -1) {
			  // animating stays true until closeAnimatorListener runs; opened flips to false at
			  // once, so a later open() runs the open set.
			  toggleAnimating();
			  openMenuAt(position);
			  toggleOpened();
		  }
	  }
  }
  
  private void initItemStates() {
	  // Poses views from opened before open() flips it. While closed, titles are hidden and items
	  // folded; while open, only the pivots change, so the visible items stay in place for the
	  // close set.
	  for(int i = 0; i < getItemCount(); i++) {
			setTitleState(titleContainer.getChildAt(i));
			if(i == 0) {
				setItemClosedState(itemContainer.getChildAt(i));
			} else {
				setItemPose(itemContainer.getChildAt(i), false);
			}
	  }
  }
  
  private void toggleAnimating() {
	  animating = !animating;
  }
  
  private void toggleOpened() {
	  opened = !opened;
  }
  
  public int getItemCount() {
	  return menuItems.size();
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }
  
  public void setOnClickListener(ContextMenuDialogFragment callback) {
    this.onClickCallback = callback;
  }
  
  /**
   * Calls made during an animation are dropped. opened is flipped right after the start, and
   * animating is cleared by openAnimatorListener.
   */
  public void open() {
    if(!animating) {
      initItemStates();
      animating = true;
      if (opened) {
        closeAnimator.start();
      } else {
        openAnimator.start();
      }
      
      toggleOpened();
    }
  }

public void setOnLongClickListener(ContextMenuDialogFragment callback) {
	this.onLongClickCallback = callback;
}
}
