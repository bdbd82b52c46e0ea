package com.zenlanor.clock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A RadioGroup made of check boxes: checking one unchecks the one checked before. The listener
 * hears of every change of the checked id, -1 when the checked box is unchecked.
 */
public class RedioCheckBoxGroup extends BaseCheckBoxGroup {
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
			takeChecked(child.getId());
		}
	}

	public void setOnCheckedChangeListener(OnRadioCheckedListener listener) {
		onCheckedChangeListener = listener;
	}

	/**
	 * Every change of the checked id goes to the listener.
	 */
	@Override
	final void setCheckedId(int id) {
		checkedId = id;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, checkedId);
		}
	}
}
