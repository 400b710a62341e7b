// Small working replacement for AnyButton (com.ctrlplusz), which no registry serves: a plain
// Button (the library only adds a custom typeface, which this app ships none of).
package com.ctrlplusz.anytextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AnyButton extends Button {

    public AnyButton(Context context) {
        super(context);
    }

    public AnyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
