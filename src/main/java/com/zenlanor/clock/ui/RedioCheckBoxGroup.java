package com.zenlanor.clock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A RadioGroup made of check boxes: checking one unchecks the one checked before. The listener
 * hears of every change of the checked id, -1 when the checked box is unchecked.
 */
public class RedioCheckBoxGroup extends LinearLayout {
	int checkedId = -1;
	boolean protectFromCheckedChange;
	final CompoundButton.OnCheckedChangeListener childOnCheckedChangeListener;
	private OnRadioCheckedListener onCheckedChangeListener;
	private final RadioHierarchyChangeListener hierarchyChangeListener;

	public RedioCheckBoxGroup(Context context) {
		this(context, null);
	}

	public RedioCheckBoxGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		childOnCheckedChangeListener = new RadioCheckedChangeListener(this);
		hierarchyChangeListener = new RadioHierarchyChangeListener(this);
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
		if (child instanceof CheckBox && ((CheckBox) child).isChecked() && child.getId() != checkedId) {
			// A box added checked becomes the checked one.
			protectFromCheckedChange = true;
			if (checkedId != -1) {
				clearCheckedState(checkedId);
			}
			protectFromCheckedChange = false;
			setCheckedId(child.getId());
		}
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

	public void setOnCheckedChangeListener(OnRadioCheckedListener listener) {
		onCheckedChangeListener = listener;
	}

	final void setCheckedId(int id) {
		checkedId = id;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, checkedId);
		}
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
