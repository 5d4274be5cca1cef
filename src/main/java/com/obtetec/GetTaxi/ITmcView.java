/*
 * Services the hosting activity gives to screens: timers via ScheduledFuture, click listener
 * wiring, switching views by TmcViewId, progress and info dialogs, toasts, dialing, and reopening
 * the history and user-location databases. Screens reach it by casting their activity, as
 * HistoryRecList does.
 */
package com.obtetec.GetTaxi;

import com.obtetec.GetTaxi.Adapter.HistoryDBAdapter;
import com.obtetec.GetTaxi.Adapter.UserLocDBAdapter;

import java.util.concurrent.ScheduledFuture;

public interface ITmcView {
    void evtTmcViewClearTimeout(ScheduledFuture<?> handle);

    void evtTmcViewSetClickListener(int resId, boolean isLinkedActivity);

    void evtTmcViewSetLongClickListener(int resId, boolean isLinkedActivity);

    ScheduledFuture<?> evtTmcViewSetTimeout(Runnable runnable, long delay);

    void evtTmcViewPager(boolean fAfter, String[] oldViewSel, String[] newViewSel,
            String[] oldUiId);

    void evtTmcViewFinish(int iReason);

    void evtTmcViewKeyClick(String key);

    /**
     * HistoryRecList calls this with -1 as nUiDST when returning to SETTING.
     */
    void evtTmcViewChange(TmcViewId view, int nUiDST);

    /**
     * View IDs
     */
    public enum TmcViewId {
        TAXIMENU,
        DISPATCH,
        IN_DISPATCH,
        ON_CAR,
        HISTORY,
        SETTING,
        GMAP,
        PAY_TAB
    }

    boolean evtTmcShowProgressDialog(String msg, String from);

    boolean evtTmcDismissProgressDialog();

    /**
     * HistoryRecList closes the returned adapter itself once it has read the rows it needs.
     */
    public HistoryDBAdapter evtTmcViewReopenHistoryDb();

    public UserLocDBAdapter evtTmcViewReopenUserLocDb();

    public void evtTmcDial(final String callNum);

    public void evtTmcShowInfoDialog(String msg);

    public void evtTmcShowToast(String msg);

    public static final int DLG_IN_PROGRESS = 10;
    public static final int DLG_INFORM = 11;
    public static final int DLG_DIAL_CONFIRM = 12;
}
