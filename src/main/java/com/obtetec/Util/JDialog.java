/*
 * Builds and shows Android alert dialogs and a single loading spinner from static helpers. Each
 * public showDialog, showMessage and showEditDialog overload forwards its arguments to a private
 * create method. That method fills an AlertDialog.Builder, passes the result through avoidDismiss
 * so the back key or an outside touch cannot close it, shows it and returns it. The spinner lives
 * in one shared static field: showLoading creates it only when the field is empty, and
 * cancelLoading dismisses it and empties the field, so a second showLoading has no effect until
 * cancelLoading has run.
 */
package com.obtetec.Util;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;

public class JDialog {
	/**
	 * The one loading dialog shared by every caller; null means none exists, which is how
	 * showLoading avoids stacking a second spinner.
	 */
	protected static ProgressDialog loading = null;

	/**
	 * 顯示加載視窗
	 * 
	 * @param context
	 * @param loadingMsg
	 * @return
	 */
	public static boolean showLoading(Context context, String loadingMsg) {
		boolean result1;
		// When a spinner already exists this returns false without touching it, so a second call
		// with a different message leaves the first message on screen.
		if (loading == null) {
			loading = new ProgressDialog(context);
			// 取消 dialog 的標題
			loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 去掉window的陰影
			loading.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			// With cancel off, the back key cannot close the spinner; only cancelLoading removes
			// it.
			loading.setCancelable(false); // disable cancel Dialog Button
											// Clicked
			loading.show();
			// The custom layout is set after show() because ProgressDialog installs its own
			// content on the first show, which would replace a layout set earlier; the text view
			// can be found only once this layout is in place.
			loading.setContentView(R.layout.progress_dialog);
			TextView hit = (TextView) loading.findViewById(R.id.progressing_hit);
			hit.setText(loadingMsg);
			result1 = true;
		} else {
			result1 = false;
		}
		return result1;
	}

	/**
	 * 取消加載視窗
	 */
	public static boolean cancelLoading() {
		boolean result;
		// Returns true when a visible spinner was found, and false if none exists or it is not
		// showing; in the false case the field is left as it was.
		if ((loading != null) && loading.isShowing()) {
			try {
				loading.dismiss();
				// Cleared only after a successful dismiss; if dismiss throws, the stack trace is
				// printed, the field keeps the old dialog and true is still returned.
				loading = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 顯示只有訊息的視窗
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            標題
	 * @param msg
	 *            訊息
	 * @return Dialog
	 */
	public static Dialog showMessage(Context context, String title, String msg) {
		// A null listener still gives a working "完成" button, because AlertDialog buttons close the
		// dialog after their listener, if any, runs.
		return showMessage(context, title, msg, null);
	}

	public static Dialog showDialog(Context context, String title, String msg, OnClickListener l, OnClickListener l2) {

		// showCancel is false here, so l2 never reaches a button and the dialog has a single "完成"
		// button bound to l.
		return createDialog(context, title, msg, l, false, l2);
	}

	public static Dialog showDialog(Context context, String title, String msg, OnClickListener l, boolean showCancel, OnClickListener l2) {
		return createDialog(context, title, msg, l, showCancel, l2);
	}

	public static Dialog showDialog(Context context, String title, String msg,
			String confirmButton, String cancelButton,
			OnClickListener confirmAction, boolean showCancel,
			OnClickListener cancelAction, int showGrapity) {

		// showGrapity matters only when it equals Gravity.BOTTOM; every other value leaves the
		// dialog at the window's default position.
		return createDialog(context, title, msg, confirmButton, cancelButton,
				confirmAction, showCancel, cancelAction, showGrapity);
	}

	/**
	 * 顯示帶有確定取消按鈕的視窗
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            標題
	 * @param msg
	 *            訊息
	 * @param confrimStr
	 *            確定String
	 * @param cancelStr
	 *            取消String
	 * @param confirmAction
	 *            確定action
	 * @param cancelAction
	 *            取消action
	 * @return Dialog
	 */
	public static Dialog showDialog(Context context, String title, String msg,
			String confrimStr, String cancelStr,
			OnClickListener confirmAction, boolean showCancel,
			OnClickListener cancelAction) {
		// -1 never equals Gravity.BOTTOM, so this overload always uses the default position.
		return createDialog(context, title, msg, confrimStr, cancelStr,
				confirmAction, showCancel, cancelAction, -1);
	}

	public static Dialog showDialog(Context context, String title, String msg, OnClickListener l, OnClickListener l2, OnClickListener l3) {
		// Three buttons: l on "撥號註冊", l2 on "返回", l3 on "幫助".
		return createLoginDialog(context, title, msg, l, l2, l3);

	}

	public static Dialog showDialog(Context context, String title, String msg, String confirmStr, OnClickListener l) {
		return createDialog(context, title, msg, confirmStr, l);
	}

	/**
	 * 顯示帶有完成按鈕的視窗
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            標題
	 * @param msg
	 *            訊息
	 * @param listener
	 *            完成action
	 * @return Dialog
	 */
	public static Dialog showMessage(Context context, String title, String msg,
			OnClickListener listener) {
		return createDialog(context, title, msg, listener, false, null);
	}

	/**
	 * 顯示(增/修改)地址的輸入視窗
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            標題
	 * @param msg
	 *            訊息
	 * @param confirmStr
	 *            確定String
	 * @param cancelStr
	 *            取消String
	 * @param confirmAction
	 *            確定action
	 * @param cancelAction
	 *            取消action
	 * @return Dialog
	 */
	public static Dialog showEditDialog(Context context, String title,
			String msg, String confirmStr, String cancelStr,
			OnClickListener confirmAction, final OnClickListener cancelAction) {
		return createDialog(context, title, msg, confirmStr, cancelStr,
				confirmAction, cancelAction);
	}

	/**
	 * 創建視窗
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            標題
	 * @param msg
	 *            訊息
	 * @param confirmAction
	 *            確定action
	 * @param showCancel
	 *            是否顯示取消按鈕
	 * @param cancelAction
	 *            取消action
	 * @return Dialog
	 */
	private static Dialog createDialog(Context context, String title,
			String msg, OnClickListener confirmAction, boolean showCancel,
			OnClickListener cancelAction) {

		// showCancel picks the button set: true gives "確定" bound to confirmAction and "取消" bound
		// to cancelAction; false gives only "完成" bound to confirmAction, and cancelAction is
		// dropped.
		Builder builder = new Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);

		if (showCancel) {
			builder.setPositiveButton("確定", confirmAction);
			builder.setNegativeButton("取消", cancelAction);
		} else {
			builder.setPositiveButton("完成", confirmAction);
		}

		AlertDialog dialog = builder.create();
		// avoidDismiss runs before show() so the dialog is never on screen while it can still be
		// cancelled.
		avoidDismiss(dialog);
		dialog.show();
		return dialog;
	}

	private static Dialog createLoginDialog(Context context, String title,
			String msg, OnClickListener confirmAction,
			OnClickListener cancelAction, OnClickListener infonAction) {
		Builder builder = new Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("撥號註冊", confirmAction);
		builder.setNegativeButton("返回", cancelAction);
		builder.setNeutralButton("幫助", infonAction);
		AlertDialog dialog = builder.create();
		avoidDismiss(dialog);
		dialog.show();
		return dialog;
	}

	/**
	 * 創建視窗
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            標題
	 * @param msg
	 *            訊息
	 * @param confirmAction
	 *            確定action
	 * @param cancelAction
	 *            取消action
	 * @return Dialog
	 */
	private static Dialog createDialog(Context context, String title,
			String msg, String confrimStr, String cancelStr,
			OnClickListener confirmAction, final OnClickListener cancelAction) {
		Builder builder = new Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// 加入可以輸入的EditText
		int MAX_LIMIT_LENTH = 20;
		EditText editText = new EditText(context);
		// The field is built in code, not inflated, so the fixed id 1001 is the handle for reading
		// it: dialog.findViewById(1001) returns it once the dialog is shown.
		editText.setId(1001);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		editText.setEms(10);
		// The length filter cuts input beyond 20 characters, so pasting 25 characters into the
		// empty field keeps the first 20.
		InputFilter[] FilterArray = { new InputFilter.LengthFilter(
				MAX_LIMIT_LENTH) };
		editText.setFilters(FilterArray);
		// The LinearLayout's center gravity keeps the 10-em-wide field centered instead of pinned
		// to the left edge.
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(editText);
		builder.setView(layout);
		builder.setPositiveButton(confrimStr, confirmAction);
		builder.setNegativeButton(cancelStr, cancelAction);
		AlertDialog dialog = builder.create();
		avoidDismiss(dialog);
		dialog.show();
		return dialog;
	}

	/**
	 * 創建視窗
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            標題
	 * @param msg
	 *            訊息
	 * @param confirmStr
	 *            確定String
	 * @param confirmAction
	 *            確定action
	 * @return Dialog
	 */
	private static Dialog createDialog(Context context, String title,
			String msg, String confirmStr,
			final OnClickListener confirmAction) {
		Builder builder = new Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// Inflated with a null parent, so layout parameters on the layout's root element are not
		// applied; the builder provides the container.
		View main = LayoutInflater.from(context).inflate(
				R.layout.in_dispatch_car_arrived, null);
		builder.setView(main);
		builder.setPositiveButton(confirmStr, confirmAction);
		AlertDialog dialog = builder.create();
		avoidDismiss(dialog);
		dialog.show();
		return dialog;
	}

	/**
	 * 創建視窗
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            標題
	 * @param msg
	 *            訊息
	 * @param confirmAction
	 *            確定action
	 * @param showCancel
	 *            是否顯示取消按鈕
	 * @param cancelAction
	 *            取消action
	 * @return Dialog
	 */
	private static Dialog createDialog(Context context, String title,
			String msg, String confrimStr, String cancelStr,
			OnClickListener confirmAction, boolean showCancel,
			OnClickListener cancelAction, int showGrapity) {
		Builder builder = new Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(confrimStr, confirmAction);
		// Without showCancel the dialog has only the positive button, and cancelStr and
		// cancelAction are ignored.
		if (showCancel) {
			builder.setNegativeButton(cancelStr, cancelAction);
		}
		AlertDialog dialog = builder.create();
		avoidDismiss(dialog);

		// The gravity is set on the window after create() and before show(), so the dialog first
		// appears at the bottom.
		if (showGrapity == Gravity.BOTTOM) {
			dialog.getWindow().setGravity(Gravity.BOTTOM);
		}

		dialog.show();
		return dialog;
	}

	/**
	 * 讓戶去掉視窗的取消鍵（包括返回按鈕）
	 * 
	 * @param dialog
	 * @return
	 */
	public static <T extends Dialog> T avoidDismiss(final T dialog) {
		// Non-cancelable means neither the back key nor a touch outside the dialog closes it.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog1, int keyCode,
					KeyEvent event) {
				// Only the first press of the search key is consumed; repeats while it is held,
				// and every other key, return false and go through normal handling.
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else {
					return false;
				}
			}
		});
		return dialog;
	}
}
