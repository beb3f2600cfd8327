/*
 * Hides the soft keyboard by passing the focused view's window token to the input method manager;
 * with no focused view it does nothing.
 */
package com.pelvafen.parking.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CloseInputUtil {

	/** 隐藏软键盘 */
	public static void closeInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
