/*
 * Stand-in for android-customtabs' WebViewFallback: opens the Uri in the stand-in's own
 * WebViewActivity when the device has no Custom Tabs browser.
 */
package saschpe.android.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebViewFallback implements CustomTabsHelper.CustomTabFallback {
    @Override
    public void openUri(Context context, Uri uri) {
        // Sends the Uri as data, while the library's fallback sends it as an extra.
        context.startActivity(new Intent(context, WebViewActivity.class).setData(uri));
    }
}
