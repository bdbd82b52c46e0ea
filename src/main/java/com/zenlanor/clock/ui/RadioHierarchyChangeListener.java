/*
 * Does for a RedioCheckBoxGroup what the other hierarchy listener does for a plain group. Each
 * CheckBox added directly gets an id if it lacks one, plus the group's shared checked-change
 * listener. Removal detaches that listener, and every add or remove event still reaches the
 * optional outer listener.
 */
package com.zenlanor.clock.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

final class RadioHierarchyChangeListener implements android.view.ViewGroup.OnHierarchyChangeListener {
	final RedioCheckBoxGroup group;
	ViewGroup.OnHierarchyChangeListener listener;
	RadioHierarchyChangeListener(RedioCheckBoxGroup radioCheckBoxgroup) {
		group = radioCheckBoxgroup;
	}

    public final void onChildViewAdded(View parent, View child) {
        if (parent == group && (child instanceof CheckBox)) {
            // NO_ID equals -1, the value RadioCheckedChangeListener uses for no checked box, so a
            // box needs a real id to be told apart.
            if (child.getId() == View.NO_ID)
                child.setId(child.hashCode());
            ((CheckBox)child).setOnCheckedChangeListener(group.childOnCheckedChangeListener);
        }
        if (listener != null)
            listener.onChildViewAdded(parent, child);
    }

    public final void onChildViewRemoved(View parent, View child) {
        if (parent == group && (child instanceof CheckBox))
            ((CheckBox)child).setOnCheckedChangeListener(null);
        if (listener != null)
            listener.onChildViewRemoved(parent, child);
    }

	
}
