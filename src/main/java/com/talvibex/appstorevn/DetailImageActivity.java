/*
 * Loads the picture with the image loader MyVolley provides, which MyApplication.onCreate sets up,
 * into the layout's FadeInNetworkImageView.
 */
package com.talvibex.appstorevn;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;

/**
 * Shows one wallpaper full size from the link in the "LINK" extra.
 */
public class DetailImageActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_image);
        FadeInNetworkImageView image = (FadeInNetworkImageView) findViewById(R.id.image);
        // The extra is read once here. A missing LINK passes a null URL to the view.
        image.setImageUrl(getIntent().getStringExtra("LINK"), MyVolley.getImageLoader());
    }
}
