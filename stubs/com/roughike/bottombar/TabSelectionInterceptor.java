/* Stand-in for com.roughike:bottom-bar's TabSelectionInterceptor (not served by any registry). */
package com.roughike.bottombar;

public interface TabSelectionInterceptor {
    /** Returning true keeps the bar on oldTabId instead of selecting newTabId. */
    boolean shouldInterceptTabSelection(int oldTabId, int newTabId);
}
