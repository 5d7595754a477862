/*
 * Returns a new, stateless helper on every call and ignores the given context.
 */
package com.android.vhs;

import android.content.Context;

public class AppHelper {

    public static AppHelper getInstance(Context context) {
        return new AppHelper();
    }
}
