/*
 * Click handler for a view paired with a CheckBox: each click flips the box, passes it to the
 * group's updateChecked, then reports the box id to the group's listener if one is set.
 */
package com.zenlanor.clock.ui;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxGroupViewClickListener implements android.view.View.OnClickListener {
	final CheckBoxGroup group;
	final CheckBox target;

	CheckBoxGroupViewClickListener(CheckBoxGroup checkboxgroup, CheckBox checkbox) {
		super();
		this.group = checkboxgroup;
		this.target = checkbox;
	}

	@Override
	public void onClick(View view) {
		target.setChecked(!target.isChecked());
		group.updateChecked(target);
		if (group.onCheckedChangeListener != null)
			group.onCheckedChangeListener.onCheckedChanged(group, target.getId());
	}
}
