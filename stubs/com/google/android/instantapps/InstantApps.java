/*
 * Imitates the two Instant Apps calls MainActivity uses, answering from the framework's
 * instant-app flag and a store-page intent.
 */
package com.google.android.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Stand-in for the Instant Apps library, which no registry here serves. It holds only the two
 * members that MainActivity calls: the framework says whether the app runs as an instant app, and
 * the install prompt is the store page of the app's package.
 */
public class InstantApps {

    public static boolean isInstantApp(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }

    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + activity.getPackageName() + "&referrer=" + referrer));
        intent.putExtra(Intent.EXTRA_INTENT, postInstallIntent);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
