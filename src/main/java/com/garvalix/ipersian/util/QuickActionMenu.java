/*
 * Inflates the menu into the given wrapper below the bar with id barId and wires the toggle button
 * to it. A click reads the toggle's new state. Unchecked hides this menu; checked hides every menu
 * in viewsToHide and then shows this one, so menus listed for each other are never open together.
 * setList fills the inner list and marks the selected item, while setView replaces all of the
 * menu's content with a single view.
 */
package com.garvalix.ipersian.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.garvalix.ipersian.R;

/**
 * A menu that drops below the tools bar while its toggle button is checked: a list of items or
 * one given view. Opening it hides the menus given to setViewsToHide.
 */
public class QuickActionMenu implements View.OnClickListener {

	private Context context;
	private ToggleButton button;
	private ViewGroup menuView;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	private QuickActionMenu[] viewsToHide = new QuickActionMenu[0];
	private int selectedItem = -1;

	public QuickActionMenu(ViewGroup wrapper, ToggleButton mButton, int barId) {
		context = wrapper.getContext();
		button = mButton;
		// Inflated with the wrapper as parent but not attached, so the layout params are the
		// wrapper's RelativeLayout params, which the next line adds a rule to.
		menuView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.quickaction_menu_wrapper, wrapper, false);
		listView = (ListView) menuView.findViewById(R.id.popup_listview);
		((RelativeLayout.LayoutParams) menuView.getLayoutParams()).addRule(RelativeLayout.BELOW, barId);
		wrapper.addView(menuView);
		button.setOnClickListener(this);
	}

	public void setMenuWidth(int width) {
		menuView.getLayoutParams().width = toPixels(width);
	}

	public void setMenuHeight(int height) {
		menuView.getLayoutParams().height = toPixels(height);
	}

	private int toPixels(int dp) {
		// Sizes are given in dp. At density 2.0 a width of 150 becomes 300 pixels, and any
		// fraction is cut off.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	public void setSelectedItem(int position) {
		selectedItem = position;
	}

	/**
	 * Shows the items in the menu's list, which gets the very tag given, and returns that list.
	 */
	public ListView setList(String[] items, String tag) {
		adapter = new ArrayAdapter<String>(context, R.layout.quickaction_menu_single_item, R.id.quickaction_single_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// The start value of -1 shows no marker, and a new selectedItem appears when rows
				// are next drawn.
				row.findViewById(R.id.quickaction_selected_item).setVisibility(position == selectedItem ? View.VISIBLE : View.INVISIBLE);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setTag(tag);
		return listView;
	}

	public void setView(View view) {
		menuView.removeAllViews();
		menuView.addView(view);
	}

	public void setViewsToHide(QuickActionMenu[] menus) {
		viewsToHide = menus;
	}

	public ArrayAdapter<String> getAdapter() {
		return adapter;
	}

	public void hide() {
		menuView.setVisibility(View.GONE);
		button.setChecked(false);
	}

	@Override
	public void onClick(View view) {
		// The toggle button has already changed its state when its click arrives.
		if (!button.isChecked()) {
			hide();
			return;
		}
		for (QuickActionMenu menu : viewsToHide)
			menu.hide();
		menuView.setVisibility(View.VISIBLE);
	}
}
