/*
 * Keeps at most one RadioButton checked among all RadioButtons in its subtree, not only direct
 * children. Each added child goes through track, which gives every RadioButton in it the shared
 * mChildListener; that listener unchecks the previous button by its id and reports the new id
 * through setCheckedId.
 */
package com.pelvafen.parking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：其中任意层级的RadioButton只能有一个选中
 */
public class MyRadioGroup extends LinearLayout {

	private int mCheckedId = View.NO_ID;
	/**
	 * Set while the old button is unchecked, so its change event is ignored instead of briefly
	 * reporting NO_ID.
	 */
	private boolean mProtect = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtect) {
				return;
			}
			if (isChecked) {
				// 取消之前选中的按钮
				if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
					// Found again by id, so buttons need distinct ids.
					View old = findViewById(mCheckedId);
					if (old instanceof RadioButton) {
						mProtect = true;
						((RadioButton) old).setChecked(false);
						mProtect = false;
					}
				}
				setCheckedId(buttonView.getId());
			} else if (buttonView.getId() == mCheckedId) {
				setCheckedId(View.NO_ID);
			}
		}
	};

	/** 跟踪加入的子控件及其中嵌套的RadioButton */
	private OnHierarchyChangeListener mHierarchyListener = new OnHierarchyChangeListener() {
		@Override
		public void onChildViewAdded(View parent, View child) {
			track(child);
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	};

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered in the constructor, so children inflated from layout are tracked as they are
		// added.
		setOnHierarchyChangeListener(mHierarchyListener);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	private void track(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(mChildListener);
			// A button added already checked is reported at once, unchecking any earlier one.
			if (button.isChecked()) {
				mChildListener.onCheckedChanged(button, true);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				track(group.getChildAt(i));
			}
		}
	}

	private void setCheckedId(int id) {
		// Repeated ids are dropped, so the listener hears each change once.
		if (id == mCheckedId) {
			return;
		}
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}
}
