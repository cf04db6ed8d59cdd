/*
 * Holds a debug toast helper whose body is empty, so calls do nothing.
 */
package com.Android.ShareLib;

import android.content.Context;

public class DebugTool {
	/*
	 * 调试用，当前为空实现
	 */
	public static void ShowToast(Context context, String msg) {
	}
}
