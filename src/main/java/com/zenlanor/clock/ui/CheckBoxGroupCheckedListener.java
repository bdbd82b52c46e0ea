package com.zenlanor.clock.ui;

import android.widget.CompoundButton;

final class CheckBoxGroupCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final CheckBoxGroup group;
	CheckBoxGroupCheckedListener(CheckBoxGroup checkBoxgroup) {
		group = checkBoxgroup;
	}

    public final void onCheckedChanged(CompoundButton button, boolean ischecked) {
        // The flag blocks re-entry: unchecking the old box calls back here, and that nested call
        // must not replace checkedId. A box that was unchecked leaves no box checked.
        if (!group.protectFromCheckedChange) {
        	group.protectFromCheckedChange = true;
            if (group.checkedId != -1)
                group.clearCheckedState(group.checkedId);
            group.protectFromCheckedChange = false;
            group.checkedId = ischecked ? button.getId() : -1;
        }
    }
	
}
