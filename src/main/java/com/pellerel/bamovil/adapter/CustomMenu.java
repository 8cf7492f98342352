package com.pellerel.bamovil.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerel.bamovil.R;

import java.util.ArrayList;

/**
 * Popup menu the header screens open with the menu key: one row of items (image and caption) in
 * a PopupWindow at the bottom of the window of the view given to show. Tapping an item hides the
 * menu and hands the item to the listener.
 */
public class CustomMenu {

	/**
	 * Implemented by the screens that open the menu.
	 */
	public interface OnMenuItemSelectedListener {
		public void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	private Context mContext;
	private OnMenuItemSelectedListener mListener;
	private LayoutInflater mLayoutInflater;
	private ArrayList<CustomMenuItem> mMenuItems = new ArrayList<CustomMenuItem>();
	private PopupWindow mPopupWindow;

	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater inflater) {
		mContext = context;
		mListener = listener;
		mLayoutInflater = inflater;
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	/**
	 * Replaces the items; they are laid out at the next show.
	 */
	public void setMenuItems(ArrayList<CustomMenuItem> items) {
		mMenuItems = items;
	}

	/**
	 * Shows the items in one row along the bottom of the window that holds parent, or of the
	 * menu's own screen when parent is null.
	 */
	public void show(View parent) {
		if (parent == null) {
			parent = ((Activity) mContext).getWindow().getDecorView();
		}
		LinearLayout row = (LinearLayout) mLayoutInflater.inflate(R.layout.custom_menu, null);
		for (final CustomMenuItem item : mMenuItems) {
			View itemView = mLayoutInflater.inflate(R.layout.custom_menu_item, row, false);
			itemView.setId(item.getId());
			((TextView) itemView.findViewById(R.id.custom_menu_item_caption)).setText(item.getCaption());
			((ImageView) itemView.findViewById(R.id.custom_menu_item_image)).setImageDrawable(getItemImage(item));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					mListener.MenuItemSelectedEvent(item);
				}
			});
			row.addView(itemView);
		}

		mPopupWindow = new PopupWindow(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside the row close the menu.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.custom_menu_background)));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void hide() {
		if (isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * The focus image while the item is pressed, selected or focused; the normal image otherwise.
	 */
	private StateListDrawable getItemImage(CustomMenuItem item) {
		Resources res = mContext.getResources();
		StateListDrawable image = new StateListDrawable();
		image.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(item.getImageResourceIdFocus()));
		image.addState(new int[] { android.R.attr.state_selected }, res.getDrawable(item.getImageResourceIdFocus()));
		image.addState(new int[] { android.R.attr.state_focused }, res.getDrawable(item.getImageResourceIdFocus()));
		image.addState(new int[0], res.getDrawable(item.getImageResourceId()));
		return image;
	}
}
