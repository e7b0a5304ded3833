/*
 * A menu dialog built in code. newInstance stores the item height and a copy of the entries in the
 * arguments, and onCreate reads them back. onCreateView makes two empty vertical columns that
 * MenuAnimator fills and animates open. Click and long-click events come back to this fragment,
 * which forwards them to the host activity and then dismisses itself.
 */
package jy.telvaro.views.menu;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jy.telvaro.views.menu.listeners.OnMenuClickListener;
import jy.telvaro.views.menu.listeners.OnMenuLongClickListener;

/**
 * Full-screen menu: titles on the left, icon items on the right, opened by MenuAnimator. A picked
 * item is passed on to the activity when it implements the listener, then the menu closes.
 */
public class ContextMenuDialogFragment extends DialogFragment implements OnMenuClickListener, OnMenuLongClickListener {

  private List<MenuObject> menuObjects;
  private int itemHeight;

  public static ContextMenuDialogFragment newInstance(int itemHeight, List<MenuObject> menuObjects) {
    ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
    // kept in the arguments, so a fragment the system recreates (a rotation) has them too
    Bundle args = new Bundle();
    args.putInt("item_height", itemHeight);
    // Copied into an ArrayList because putSerializable needs a Serializable object and the given
    // List type may not be one; MenuObject itself is Serializable.
    args.putSerializable("menu_objects", new ArrayList<>(menuObjects));
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    itemHeight = getArguments().getInt("item_height");
    menuObjects = (List<MenuObject>) getArguments().getSerializable("menu_objects");
    // No frame over a translucent theme, so the screen behind shows around the menu columns.
    setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout root = new LinearLayout(getActivity());
    // Right gravity packs both columns against the right edge, with the titles to the left of
    // their items.
    root.setGravity(Gravity.RIGHT);
    LinearLayout titleContainer = new LinearLayout(getActivity());
    titleContainer.setOrientation(LinearLayout.VERTICAL);
    titleContainer.setGravity(Gravity.RIGHT);
    LinearLayout itemContainer = new LinearLayout(getActivity());
    itemContainer.setOrientation(LinearLayout.VERTICAL);
    root.addView(titleContainer);
    root.addView(itemContainer);
    MenuAnimator menuAnimator = new MenuAnimator(getActivity(), itemContainer, titleContainer, menuObjects, itemHeight);
    menuAnimator.setOnClickListener(this);
    menuAnimator.setOnLongClickListener(this);
    menuAnimator.open();
    return root;
  }

  @Override
  public void onClick(View clickedView) {
    // If the activity implements neither listener, a tap only closes the menu.
    if (getActivity() instanceof OnMenuClickListener) {
      ((OnMenuClickListener) getActivity()).onClick(clickedView);
    }
    dismiss();
  }

  @Override
  public void onLongClick(View longClickedView) {
    if (getActivity() instanceof OnMenuLongClickListener) {
      ((OnMenuLongClickListener) getActivity()).onLongClick(longClickedView);
    }
    dismiss();
  }
}
