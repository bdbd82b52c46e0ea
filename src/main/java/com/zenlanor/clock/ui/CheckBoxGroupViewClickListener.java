package com.zenlanor.clock.ui;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxGroupViewClickListener implements android.view.View.OnClickListener {
	final CheckBoxGroup group;
	final View target;

	CheckBoxGroupViewClickListener(CheckBoxGroup checkboxgroup, View view) {
		super();
		this.group = checkboxgroup;
		this.target = view;
	}

	@Override
	public void onClick(View view) {
		((CheckBox) target).setChecked(!((CheckBox) target).isChecked());
		group.updateChecked((CheckBox) target);
		// The listener is optional and gets the target's id, not the id of the clicked view.
		if (group.onCheckedChangeListener != null)
			group.onCheckedChangeListener.onCheckedChanged(group, target.getId());
	}
}
