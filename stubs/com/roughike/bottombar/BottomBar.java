/*
 * Stand-in for com.roughike:bottom-bar's BottomBar (not served by any registry). A horizontal row of
 * tabs read from the XML resource named by app:bb_tabXmlResource, one <tab id="@+id/…"
 * title="…" icon="@drawable/…"/> element each. A click on a tab asks the interceptor first and
 * selects the tab only when it doesn't intercept; the selected tab shows in the active colour.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.selvolio.android.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class BottomBar extends LinearLayout implements View.OnClickListener {
    private TabSelectionInterceptor tabSelectionInterceptor;
    private int activeTabColor = Color.WHITE;
    private int selectedTabId = View.NO_ID;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Only the tab XML resource is read from the layout. Attributes that the library honours,
        // such as bb_activeTabColor or bb_behavior, change nothing here, so colours come only from
        // setActiveTabColor.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXmlResource = attributes.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        attributes.recycle();
        if (tabXmlResource != 0) {
            inflateTabs(tabXmlResource);
        }
    }

    private void inflateTabs(int tabXmlResource) {
        XmlResourceParser parser = getResources().getXml(tabXmlResource);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Bad tab XML resource", e);
        } finally {
            parser.close();
        }
        if (getChildCount() > 0) {
            selectedTabId = getChildAt(0).getId();
        }
        updateTabColors();
    }

    private void addTab(XmlResourceParser parser) {
        TextView tab = new TextView(getContext());
        tab.setId(parser.getAttributeResourceValue(null, "id", View.NO_ID));
        int titleResource = parser.getAttributeResourceValue(null, "title", 0);
        tab.setText(titleResource != 0 ? getResources().getText(titleResource) : parser.getAttributeValue(null, "title"));
        int iconResource = parser.getAttributeResourceValue(null, "icon", 0);
        if (iconResource != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(0, iconResource, 0, 0);
        }
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(this);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    @Override
    public void onClick(View tab) {
        int newTabId = tab.getId();
        if (tabSelectionInterceptor != null
                && tabSelectionInterceptor.shouldInterceptTabSelection(selectedTabId, newTabId)) {
            return;
        }
        selectedTabId = newTabId;
        updateTabColors();
    }

    public void setTabSelectionInterceptor(TabSelectionInterceptor interceptor) {
        tabSelectionInterceptor = interceptor;
    }

    public void setActiveTabColor(int color) {
        activeTabColor = color;
        updateTabColors();
    }

    /** The selected tab takes the active colour; the others show it at 60% opacity. */
    private void updateTabColors() {
        int inactiveTabColor = (activeTabColor & 0x00FFFFFF) | 0x99000000;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            int color = tab.getId() == selectedTabId ? activeTabColor : inactiveTabColor;
            tab.setTextColor(color);
            TextViewCompat.setCompoundDrawableTintList(tab, ColorStateList.valueOf(color));
        }
    }
}
