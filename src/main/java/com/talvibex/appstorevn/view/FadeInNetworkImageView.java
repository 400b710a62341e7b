package com.talvibex.appstorevn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley's NetworkImageView that fades a newly set bitmap in from transparent. The bitmap is
 * shown through a TransitionDrawable, so it is never handed out as the view's own BitmapDrawable.
 */
public class FadeInNetworkImageView extends NetworkImageView {
    private static final int FADE_IN_TIME_MS = 250;

    public FadeInNetworkImageView(Context context) {
        super(context);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            super.setImageBitmap(null);
            return;
        }
        TransitionDrawable fade = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(getResources(), bm)});
        setImageDrawable(fade);
        fade.startTransition(FADE_IN_TIME_MS);
    }
}
