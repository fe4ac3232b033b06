/*
 * Stand-in for saschpe's android-customtabs 2.0.x (not served by Maven Central): opens a Uri in a
 * Custom Tabs browser through the served androidx.browser, or hands it to a fallback when the device
 * has none.
 */
package saschpe.android.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

public class CustomTabsHelper {
    public static final String EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }

    /** Asks the browser to keep this app alive by binding to its KeepAliveService. */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAliveIntent = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getName());
        intent.putExtra(EXTRA_CUSTOM_TABS_KEEP_ALIVE, keepAliveIntent);
    }

    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        List<ResolveInfo> browsers = context.getPackageManager()
                .queryIntentServices(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0);
        if (!browsers.isEmpty()) {
            // Takes the first service listed, while the library prefers the default browser when
            // it supports Custom Tabs.
            customTabsIntent.intent.setPackage(browsers.get(0).serviceInfo.packageName);
            customTabsIntent.launchUrl(context, uri);
        } else if (fallback != null) {
            fallback.openUri(context, uri);
        }
    }
}
