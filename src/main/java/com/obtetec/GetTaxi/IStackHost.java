/*
 * Stack of screens that can be pushed, popped, replaced, cleared or trimmed above a given screen.
 */
package com.obtetec.GetTaxi;

public interface IStackHost {
    void uiPush(ICommonUI ui);

    void uiPop();

    void uiReplace(ICommonUI ui);

    void uiClear();

    void uiRemoveTopOfMe(ICommonUI ui);
}
