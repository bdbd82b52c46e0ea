/*
 * Connects every CheckBox added directly to the group to the group's shared checked-change
 * listener, and detaches it again on removal, so the group hears each box's check changes. Add and
 * remove events for any child are then passed on to the optional outer listener.
 */
package com.zenlanor.clock.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

final class CheckBoxHierarchyChangeListener implements
		android.view.ViewGroup.OnHierarchyChangeListener {
	final CheckBoxGroup group;
	ViewGroup.OnHierarchyChangeListener listener;

	CheckBoxHierarchyChangeListener(CheckBoxGroup checkBoxgroup) {
		group = checkBoxgroup;
	}

	public final void onChildViewAdded(View parent, View child) {
		if (parent == group && (child instanceof CheckBox)) {
			// A box without an id gets its hashCode, because the group tracks the checked box by
			// id and uses -1, which equals NO_ID, to mean that none is checked.
			if (child.getId() == View.NO_ID)
				child.setId(child.hashCode());
			((CheckBox) child).setOnCheckedChangeListener(group.childOnCheckedChangeListener);
		}
		if (listener != null)
			listener.onChildViewAdded(parent, child);
	}

	public final void onChildViewRemoved(View parent, View child) {
		if (parent == group && (child instanceof CheckBox))
			((CheckBox) child).setOnCheckedChangeListener(null);
		if (listener != null)
			listener.onChildViewRemoved(parent, child);
	}

}
