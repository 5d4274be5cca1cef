/*
 * Keeps a list of ICommonUI screens used as a stack, whose last entry is the top. Every event the
 * host receives goes to the top screen only; while the stack is empty it does nothing and returns
 * false or null. The stack fills lazily: the first viewActive creates the base screen from
 * getBaseUI. Push, pop, replace and remove change the list and then call viewActive(-1), which
 * activates the new top and shows the tab.
 */
package com.obtetec.GetTaxi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One tab's stack of screens. The base screen comes from getBaseUI; the top screen is the one
 * shown and gets the host's calls. viewActive(0) goes back to the base screen, any other id shows
 * the top one again.
 */
public abstract class StackHost implements ICommonUI, IStackHost {
	/**
	 * The activity and preferences are held weakly, so the host does not keep them alive.
	 */
	protected WeakReference<FragmentActivity> mCtx;
	protected WeakReference<SharedPreferences> mPrefs;
	/**
	 * Passed to UiHelper.showCurrentTab on every activation; this class never sets it.
	 */
	protected ITmcView.TmcViewId mTmcViewId;
	/**
	 * Index 0 is the base screen and the last index is the top.
	 */
	private final ArrayList<ICommonUI> mStack = new ArrayList<ICommonUI>();

	public StackHost(FragmentActivity ctx, SharedPreferences prefs) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(prefs);
	}

	public abstract ICommonUI getBaseUI(FragmentActivity ctx, SharedPreferences pref, IStackHost stack);

	private ICommonUI top() {
		// Throws on an empty list, so every caller checks isEmpty first.
		return mStack.get(mStack.size() - 1);
	}

	/**
	 * Used when unwinding several screens, so one failing viewClose does not stop the rest from
	 * closing.
	 */
	private void closeQuietly(ICommonUI ui) {
		try {
			ui.viewClose();
		} catch (Exception e) {
		}
	}

	@Override
	public void viewActive(int subId) {
		FragmentActivity a = mCtx.get();
		// Example: with [base, A, B], viewActive(0) closes B, then A, then calls
		// base.viewActive(0).
		if (subId == 0) {
			while (mStack.size() > 1) {
				closeQuietly(mStack.remove(mStack.size() - 1));
			}
		}
		// Empty on first use and after viewClose or uiClear; a fresh base screen is created.
		if (mStack.isEmpty()) {
			mStack.add(getBaseUI(a, mPrefs.get(), this));
		}
		top().viewActive(subId);
		// The activity must implement ITmcView.
		UiHelper.showCurrentTab(a, (ITmcView) a, mTmcViewId);
	}

	@Override
	public void viewSave() {
		if (!mStack.isEmpty())
			top().viewSave();
	}

	@Override
	public void viewClose() {
		// Closes from the top down and leaves the stack empty; the next viewActive builds a new
		// base screen.
		while (!mStack.isEmpty()) {
			closeQuietly(mStack.remove(mStack.size() - 1));
		}
	}

	@Override
	public void uiPush(ICommonUI ui) {
		// The old top is saved rather than closed, so it can be shown again when the new screen is
		// popped.
		if (!mStack.isEmpty())
			top().viewSave();
		mStack.add(ui);
		// Any subId other than 0 activates the top without unwinding.
		viewActive(-1);
	}

	@Override
	public void uiPop() {
		// The base screen is never popped. Unlike the multi-screen paths, a failing viewClose here
		// propagates and skips viewActive.
		if (mStack.size() > 1) {
			mStack.remove(mStack.size() - 1).viewClose();
			viewActive(-1);
		}
	}

	@Override
	public void uiReplace(ICommonUI ui) {
		// On an empty stack the given screen is simply added and becomes the base in place of
		// getBaseUI's.
		if (!mStack.isEmpty())
			mStack.remove(mStack.size() - 1).viewClose();
		mStack.add(ui);
		viewActive(-1);
	}

	@Override
	public void uiClear() {
		// Closes every screen, then rebuilds a fresh base screen.
		viewClose();
		viewActive(-1);
	}

	@Override
	public void uiRemoveTopOfMe(ICommonUI ui) {
		// indexOf matches by equals, and a screen not in the stack changes nothing. Example: with
		// [base, A, B, C] and ui A, C and then B are closed and A becomes the top.
		int i = mStack.indexOf(ui);
		if (i < 0)
			return;
		while (mStack.size() > i + 1) {
			closeQuietly(mStack.remove(mStack.size() - 1));
		}
		viewActive(-1);
	}

	@Override
	public boolean evtIntent(Intent intent, boolean fOnCreate) {
		// Returns false on an empty stack without calling anything.
		return !mStack.isEmpty() && top().evtIntent(intent, fOnCreate);
	}

	@Override
	public void onClick(View v) {
		if (!mStack.isEmpty())
			top().onClick(v);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!mStack.isEmpty())
			top().onClick(dialog, which);
	}

	@Override
	public boolean onLongClick(View v) {
		return !mStack.isEmpty() && top().onLongClick(v);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return mStack.isEmpty() ? null : top().onCreateDialog(id);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!mStack.isEmpty())
			top().onWindowFocusChanged(hasFocus);
	}

	@Override
	public void doStartQryState() {
		if (!mStack.isEmpty())
			top().doStartQryState();
	}

	@Override
	public void doQryOnCarMenu() {
		if (!mStack.isEmpty())
			top().doQryOnCarMenu();
	}

	@Override
	public void doQryInDispatchList() {
		if (!mStack.isEmpty())
			top().doQryInDispatchList();
	}

	@Override
	public void doPostStatusUpdate(String refrenceId, String status, String lat, String lng, String srcName) {
		if (!mStack.isEmpty())
			top().doPostStatusUpdate(refrenceId, status, lat, lng, srcName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (!mStack.isEmpty())
			top().onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return !mStack.isEmpty() && top().dispatchTouchEvent(ev);
	}

	@Override
	public void onKsDispatchTouch(MotionEvent ev) {
		if (!mStack.isEmpty())
			top().onKsDispatchTouch(ev);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if (!mStack.isEmpty())
			top().onCameraChange(position);
	}
}
