/*
 * Shows a single wheel with two fixed choices and reports the chosen text to a listener when the
 * dialog closes. onCreate inflates the layout from Layoutset, fills the wheel and wires the two
 * buttons. Each button sets the right flag and dismisses. The overridden dismiss then reads the
 * wheel position and calls the listener with that text, a null second item and the flag.
 */
package com.obtetec.object;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obtetec.GetTaxi.R;
import com.obtetec.mbc.Layoutset;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class OneWheelViewDialog extends AlertDialog {
	private View viewOneDialog;

	private WheelView OneWheel;

	private OnOneDismssListener onDisMiss;

	private String main[];

	private Boolean right = false;
	private Context mContext;
	
	public OneWheelViewDialog(Context context) {
		super(context);
		mContext = context;

	}

	public OneWheelViewDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		
	}

	private void setView() {
		// 依照解析度換算出大小
		int textSize = pixelsToDip(mContext.getResources(), 18);
		// wheelview字體的大小
		((ArrayWheelAdapter<?>) OneWheel.getViewAdapter())
				.setTextSize(textSize);

	}
	  
	public int pixelsToDip(Resources res, int pixels) {
		final float SCALE = res.getDisplayMetrics().density;
		int dps = (int) (pixels * 1.0 + 0.5);
		return dps;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewOneDialog = Layoutset.dialogOneWheelview(mContext);

		setContentView(viewOneDialog);
		Button btncancel = (Button) viewOneDialog
				.findViewById(R.id.dialog_one_wheelview_button_cancel);
		Button btnnext = (Button) viewOneDialog
				.findViewById(R.id.dialog_one_wheelview_button_next);

		OneWheel = (WheelView) viewOneDialog
				.findViewById(R.id.dialog_one_wheelviewone);

		// Wheel index 0 maps to the first entry, which becomes the initial selection below.
		main = new String[] { "男", "女" };
		// wheelview顯示幾筆
		OneWheel.setVisibleItems(5);
		// wheelview的adapter
		OneWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(),
				main));
		// 最後初始化
		setView();
		OneWheel.setCurrentItem(0);
		// The dialog closes on a touch event of the next button rather than on a click; right true
		// marks confirmation, while cancel sets it false.
		btnnext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				right = true;
				OneWheelViewDialog.this.dismiss();
				return false;
			}
		});

		btncancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				right = false;
				OneWheelViewDialog.this.dismiss();
				return false;
			}
		});

	}

	/**
	 * Reads the wheel after the base dismiss. The wheel and main are assigned only in onCreate.
	 * onDisMiss must be set through setOnOneDismssLintener before the dialog closes, because it is
	 * called without a check.
	 */
	public void dismiss() {
		super.dismiss();
		String one = main[OneWheel.getCurrentItem()];

		onDisMiss.onOneDismissListener(one, null, right);
	}

	public void setOnOneDismssLintener(OnOneDismssListener listener) {
		onDisMiss = listener;
	}

	/**
	 * Callback that receives the selected text, a second item this dialog always passes as null,
	 * and whether next was pressed.
	 */
	public interface OnOneDismssListener {
		void onOneDismissListener(String itemsone, String itemstwo,
				Boolean right);
	}

}
