/*
 * Stand-in for android-customtabs' WebViewFallback. The library's WebViewActivity isn't here, so it
 * opens the Uri in whatever app views it.
 */
package saschpe.android.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebViewFallback implements CustomTabsHelper.CustomTabFallback {
    @Override
    public void openUri(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
