package com.talvibex.appstorevn;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.talvibex.appstorevn.util.GetLink;

/**
 * Follows the "LINK" extra through GetLink: an .apk is downloaded under the "NAME", "ICON" and
 * "ID" extras (kept "" when missing), any other link is opened.
 */
public class OpenActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        GetLink getLink = new GetLink(this);
        getLink.setApp_name(extras.getString("NAME", ""));
        getLink.setIcon(extras.getString("ICON", ""));
        getLink.setId(extras.getString("ID", ""));
        getLink.execute(extras.getString("LINK"));
    }
}
