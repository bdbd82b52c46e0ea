package com.zenlanor.clock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * What CheckBoxGroup and RedioCheckBoxGroup share: a LinearLayout of check boxes of which at most
 * one, checkedId, is checked.
 */
public abstract class BaseCheckBoxGroup extends LinearLayout {
	int checkedId = -1;
	/** Set while the group itself checks or unchecks boxes, so their listeners leave checkedId alone. */
	boolean protectFromCheckedChange;

	BaseCheckBoxGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Checks the box with this id and unchecks the one checked before; -1 unchecks all.
	 */
	public void check(int id) {
		if (id != -1 && id == checkedId) {
			return;
		}
		protectFromCheckedChange = true;
		if (checkedId != -1) {
			setCheckedState(checkedId, false);
		}
		if (id != -1) {
			setCheckedState(id, true);
		}
		protectFromCheckedChange = false;
		setCheckedId(id);
	}

	/**
	 * The id of the checked box, or -1 when none is checked.
	 */
	public int getCheckedId() {
		return checkedId;
	}

	void setCheckedId(int id) {
		checkedId = id;
	}

	/**
	 * Makes the box with this id the checked one, unchecking the one checked before.
	 */
	final void takeChecked(int id) {
		protectFromCheckedChange = true;
		if (checkedId != -1) {
			clearCheckedState(checkedId);
		}
		protectFromCheckedChange = false;
		setCheckedId(id);
	}

	final void clearCheckedState(int id) {
		setCheckedState(id, false);
	}

	private void setCheckedState(int id, boolean checked) {
		View view = findViewById(id);
		if (view instanceof CheckBox) {
			((CheckBox) view).setChecked(checked);
		}
	}
}
