package com.talvibex.appstorevn;

import android.app.Application;
import android.os.Environment;

import com.sm.sdk.inapp.SmInAppSDK;
import com.talvibex.appstorevn.model.FileDownload;
import com.talvibex.appstorevn.network.MyVolley;

import java.io.File;
import java.util.ArrayList;

/**
 * App-wide state: the country code the splash loads (sent with every store request) and the
 * downloads now running. onCreate sets up the request queue, the download folder and the SDK.
 */
public class MyApplication extends Application {
    public static String lang = "VN";
    public static ArrayList<FileDownload> list_downloading = new ArrayList<FileDownload>();

    @Override
    public void onCreate() {
        super.onCreate();
        MyVolley.init(this);
        // DownloadGame saves into this folder and DownloadedFragment lists it
        new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Appstore/Apps/").mkdirs();
        SmInAppSDK.getInstance().init(this, getString(R.string.sdk_username));
    }
}
