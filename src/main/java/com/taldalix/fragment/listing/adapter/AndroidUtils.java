/*
 * Reports whether the device runs API level 21 or newer.
 */
package com.taldalix.fragment.listing.adapter;

import android.os.Build;

public final class AndroidUtils {
public static boolean isLollipop() {
    return Build.VERSION.SDK_INT >= 21;
}
}
