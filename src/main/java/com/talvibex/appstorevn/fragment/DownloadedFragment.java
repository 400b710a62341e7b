/*
 * Lists the package archives saved in the Appstore/Apps folder on external storage, the folder
 * DownloadGame writes to. init starts, at most once, a background task that reads each file's
 * package data. The task builds entries holding the name, version, package, icon and path. Only
 * when the task finishes is the adapter created over that list and attached to the view. Files the
 * package manager cannot parse as archives are skipped.
 */
package com.talvibex.appstorevn.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.adapter.AppRestoreAdapter;
import com.talvibex.appstorevn.model.ApplicationRestore;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

import java.io.File;
import java.util.ArrayList;

public class DownloadedFragment extends Fragment {
    private StaggeredLoadModeView list_download;
    private View mParent;
    private AppRestoreAdapter adapter;
    private boolean isLoad = false;
    private ArrayList<ApplicationRestore> listApp = new ArrayList<ApplicationRestore>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_downloading, container, false);
        list_download = (StaggeredLoadModeView) mParent.findViewById(R.id.list_download);
        // Ends the list's load-more state at once, because this screen loads everything in one
        // pass and never pages.
        list_download.onLoadMoreComplete();
        return mParent;
    }

    public void init() {
        // Guards against scanning the folder a second time and appending the same entries again.
        if (!isLoad) {
            isLoad = true;
            new LoadAppRestore(getActivity()).execute();
        }
    }

    /**
     * Load application restore on local storage
     */
    private class LoadAppRestore extends AsyncTask<Void, Void, Void> {
        public LoadAppRestore(Context context) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is built only here, after the scan has filled listApp, so the list stays
            // empty until then.
            adapter = new AppRestoreAdapter(getActivity(), R.layout.item_app_restore, listApp);
            list_download.setAdapter(adapter);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getAppRestore();
            return null;
        }

        public ArrayList<ApplicationRestore> getAppRestore() {
            String pathFile = Environment.getExternalStorageDirectory() + "/Appstore/Apps/";

            File file = new File(pathFile);
            File files[] = file.listFiles();
            // folder missing or unreadable
            if (files == null) {
                return listApp;
            }
            // Every file is tried. getPackageArchiveInfo returns null for anything that is not a
            // parsable package, and that file is then skipped.
            for (int i = 0; i < files.length; i++) {
                String filePath = files[i].getPath();
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // The archive's application info is pointed at the file itself, so that the
                    // label and icon below are loaded from that archive.
                    if (Build.VERSION.SDK_INT >= 8) {
                        appInfo.sourceDir = filePath;
                        appInfo.publicSourceDir = filePath;
                    }
                    String version_name = packageInfo.versionName;
                    String appname = appInfo.loadLabel(getActivity().getPackageManager()).toString();
                    Drawable icon = appInfo.loadIcon(getActivity().getPackageManager());
                    Bitmap bmpIcon;
                    // A BitmapDrawable already holds a bitmap, which can be used directly without
                    // drawing.
                    if (icon instanceof BitmapDrawable) {
                        bmpIcon = ((BitmapDrawable) icon).getBitmap();
                    } else {
                        // adaptive and vector icons are drawn onto a bitmap of their own size
                        bmpIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmpIcon);
                        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        icon.draw(canvas);
                    }
                    String path = files[i].getPath();
                    String package_name = appInfo.packageName;
                    ApplicationRestore app = new ApplicationRestore();
                    app.setIcon(bmpIcon);
                    app.setNameapp(appname);
                    app.setPath(path);
                    app.setPackage_name(package_name);
                    app.setVersion(version_name);
                    // The filename is the bare name, while path holds the full location on
                    // storage.
                    app.setFilename(files[i].getName());
                    listApp.add(app);
                }
            }
            return listApp;
        }

    }
}
