/*
 * Plain View with the standard XML-inflation constructor and no behaviour of its own.
 */
package com.android.vhs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CameraControls extends View {

    public CameraControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
