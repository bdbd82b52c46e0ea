package com.zenlanor.clock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A LinearLayout of check boxes of which at most one is checked, like a RadioGroup. A check box
 * child is wired to the group directly; a child that is a row holding a check box also toggles
 * that box when the row itself is clicked. The listener hears of every click with the box's id.
 */
public class CheckBoxGroup extends BaseCheckBoxGroup {
	final CompoundButton.OnCheckedChangeListener childOnCheckedChangeListener;
	OnCheckBoxGroupCheckedListener onCheckedChangeListener;
	private final CheckBoxHierarchyChangeListener hierarchyChangeListener;

	public CheckBoxGroup(Context context) {
		this(context, null);
	}

	public CheckBoxGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		childOnCheckedChangeListener = new CheckBoxGroupCheckedListener(this);
		hierarchyChangeListener = new CheckBoxHierarchyChangeListener(this);
		super.setOnHierarchyChangeListener(hierarchyChangeListener);
	}

	@Override
	public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
		hierarchyChangeListener.listener = listener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Added first, so the hierarchy listener has given the box an id and its listener.
		super.addView(child, index, params);
		if (child instanceof CheckBox) {
			CheckBox box = (CheckBox) child;
			// A box added checked becomes the checked one.
			if (box.isChecked()) {
				updateChecked(box);
			}
			box.setOnClickListener(new CheckBoxGroupBoxClickListener(this, box));
		} else if (child instanceof ViewGroup) {
			CheckBox box = findCheckBox((ViewGroup) child);
			if (box != null) {
				// Ids as the hierarchy listener gives them to boxes added directly.
				if (box.getId() == View.NO_ID)
					box.setId(box.hashCode());
				box.setOnClickListener(new CheckBoxGroupBoxClickListener(this, box));
				child.setOnClickListener(new CheckBoxGroupViewClickListener(this, box));
			}
		}
	}

	private static CheckBox findCheckBox(ViewGroup row) {
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof CheckBox) {
				return (CheckBox) row.getChildAt(i);
			}
		}
		return null;
	}

	public void setOnCheckedChangeListener(OnCheckBoxGroupCheckedListener listener) {
		onCheckedChangeListener = listener;
	}

	/**
	 * Takes a box's new state after a click: a checked box becomes the group's only checked one.
	 * Boxes inside rows are not wired to childOnCheckedChangeListener, so this does their part.
	 */
	final void updateChecked(CheckBox box) {
		if (box.isChecked()) {
			if (checkedId != box.getId()) {
				takeChecked(box.getId());
			}
		} else if (checkedId == box.getId()) {
			checkedId = -1;
		}
	}

	@Override
	public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new CheckBoxGroupLayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		return params instanceof CheckBoxGroupLayoutParams;
	}

	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
		return new CheckBoxGroupLayoutParams();
	}
}
