package com.zenlanor.clock.ui;

import android.widget.CompoundButton;

final class RadioCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final RedioCheckBoxGroup group;
	RadioCheckedChangeListener(RedioCheckBoxGroup radioCheckBoxgroup) {
		group = radioCheckBoxgroup;
	}

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean ischecked) {
        // The flag blocks re-entry: clearing the old box fires this listener again, and that
        // nested call must not overwrite checkedId. A box that was unchecked leaves no box checked.
        if (!group.protectFromCheckedChange) {
        	group.protectFromCheckedChange = true;
            if (group.checkedId != -1)
                group.clearCheckedState(group.checkedId);
            group.protectFromCheckedChange = false;
            group.setCheckedId(ischecked ? compoundbutton.getId() : -1);
        }
    }
	
}
