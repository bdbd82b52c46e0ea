/*
 * Click handler that ties one CheckBox to a CheckBoxGroup: it keeps the box's current checked
 * state, unlike CheckBoxGroupViewClickListener which flips it, passes the box to the group's
 * updateChecked, then reports the box id to the group's listener if one is set.
 */
package com.zenlanor.clock.ui;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxGroupBoxClickListener implements android.view.View.OnClickListener {
	final CheckBoxGroup group;
	final CheckBox box;

	CheckBoxGroupBoxClickListener(CheckBoxGroup checkboxgroup, CheckBox checkbox) {
		super();
		this.group = checkboxgroup;
		this.box = checkbox;
	}

	@Override
	public void onClick(View view) {
		box.setChecked(box.isChecked());
		group.updateChecked(box);
		if (group.onCheckedChangeListener != null)
			group.onCheckedChangeListener.onCheckedChanged(group, box.getId());
	}
}
