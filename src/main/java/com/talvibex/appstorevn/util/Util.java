/*
 * Static helpers: a short toast, opening the detail page for an Apps item, checking whether a
 * package is installed, and formatting a byte count. None of them keeps state; each call works
 * only on its arguments.
 */
package com.talvibex.appstorevn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.Toast;

import com.talvibex.appstorevn.DetailActivity;
import com.talvibex.appstorevn.model.Apps;

import java.text.DecimalFormat;

public class Util {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the detail page of apps; from an activity the tapped view moves over as the page's
     * "DETAIL" icon.
     */
    public static void goToDetail(Context context, Apps apps, View view) {
        Intent intent = new Intent(context, DetailActivity.class);
        // Each Apps field goes as its own extra under the key shown, so any screen that reads them
        // must use these same keys.
        intent.putExtra("ID", apps.getId());
        intent.putExtra("LINK_TYPE", apps.getLink_type());
        intent.putExtra("NAME", apps.getName());
        intent.putExtra("INSTALLED", apps.getInstalls());
        intent.putExtra("SIZE", apps.getSize());
        intent.putExtra("DES", apps.getDesc());
        intent.putExtra("LINK", apps.getLink());
        intent.putExtra("BANNER", apps.getBanner());
        intent.putExtra("ICON", apps.getIcon());
        intent.putExtra("DEV_NAME", apps.getDeveloper());
        intent.putExtra("VERSION", apps.getVersion());
        intent.putExtra("YOUTUBE", apps.getYoutube());
        intent.putExtra("PACKAGE_NAME", apps.getPackage_name());
        intent.putExtra("PAIR", apps.getPaid());
        intent.putStringArrayListExtra("SCREENSHOT", apps.getScreenshot());
        // Without an Activity or a view there is nothing to animate from, so it falls back to a
        // plain start with no shared element transition.
        if (context instanceof Activity && view != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, view, "DETAIL");
            ActivityCompat.startActivity((Activity) context, intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        // A null name returns false before the package manager is asked.
        if (packagename == null) {
            return false;
        }
        try {
            // Only whether the lookup succeeds matters; the returned info is discarded, and a
            // missing package surfaces as NameNotFoundException.
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A byte count as text in the largest fitting unit, e.g. 1536 -> "1.5 KB". */
    public static String getFileSize(long size) {
        // Zero and negative sizes stop here, which also keeps log10 off values where it returns
        // negative infinity or NaN.
        if (size <= 0) {
            return "0 B";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // group is the whole number of 1024 steps: 5000000 gives 6.699/3.010 = 2.22, truncated to
        // 2, then 5000000/1048576 = 4.77, formatted as 4.8 MB.
        int group = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }
}
