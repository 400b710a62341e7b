/*
 * Builds the pages of a swipeable banner carousel from a list of apps; each page shows the app's
 * banner, icon, name, install count, size and an action icon. instantiateItem inflates a new page
 * per position and adds it to the pager, destroyItem clears its banner image and removes it, and
 * isViewFromObject matches the page view returned as the key. Tapping the action area runs the
 * same delayed analytics and routing as AppAdapter's cards, with PairHelper deciding between
 * OpenActivity and DownloadActivity for paid apps. Tapping elsewhere on the page opens the app's
 * detail screen through Util.goToDetail.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.andexert.library.RippleView;
import com.talvibex.appstorevn.DownloadActivity;
import com.talvibex.appstorevn.FlashActivity;
import com.talvibex.appstorevn.MyApplication;
import com.talvibex.appstorevn.OpenActivity;
import com.talvibex.appstorevn.PlayActivity;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.database.PairHelper;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.ctrlplusz.anytextview.AnyTextView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.parse.ParseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BannerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<Apps> listBanner = null;
    private LayoutInflater inflater;
    /**
     * Holds only the page most recently built by instantiateItem; each call overwrites it, so it
     * cannot be used to reach an earlier page.
     */
    private View detailview;
    private PairHelper pairHelper;

    public BannerAdapter(Context context, ArrayList<Apps> listBanner) {
        this.context = context;
        this.listBanner = listBanner;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pairHelper = new PairHelper(context);
        pairHelper.getReadableDatabase();
    }

    @Override
    public int getCount() {
        // The page count follows the list's current size; changes to the list reach the pager only
        // after notifyDataSetChanged.
        return listBanner.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each position gets a freshly inflated page; nothing is reused across destroyItem calls.
        detailview = inflater.inflate(R.layout.banner_layout, null);

        final Apps apps = listBanner.get(position);

        FadeInNetworkImageView banner = (FadeInNetworkImageView)
                detailview.findViewById(R.id.banner);
        FadeInNetworkImageView icon = (FadeInNetworkImageView)
                detailview.findViewById(R.id.avatar);
        ImageView img_download = (ImageView) detailview.findViewById(R.id.img_play);
        AnyTextView name = (AnyTextView) detailview.findViewById(R.id.name);
        // If the layout gives the name marquee ellipsizing, being selected is what lets a long
        // name scroll.
        name.setSelected(true);
        RippleView download_gp = (RippleView) detailview.findViewById(R.id.download_gp);

        banner.setImageUrl(apps.getBanner(), MyVolley.getImageLoader());
        icon.setImageUrl(apps.getIcon(), MyVolley.getImageLoader());
        name.setText(apps.getName());

        AnyTextView installed = (AnyTextView) detailview.findViewById(R.id.installed);
        AnyTextView size = (AnyTextView) detailview.findViewById(R.id.size);
        installed.setText(apps.getInstalls());
        // If the size string were "Size" and the size 12, the text would read "Size 12Mb", with no
        // space before the unit, unlike the list cards.
        size.setText(context.getString(R.string.size) + " " + apps.getSize() + "Mb");

        // The icon is chosen with html5 first, then installed, then download, and is set only when
        // the page is built, so an install made while the page stays alive does not change it.
        if (TextUtils.equals(apps.getLink_type(), "html5")) {
            img_download.setImageResource(R.drawable.play_now);
        } else if (Util.isPackageInstalled(apps.getPackage_name(), context)) {
            img_download.setImageResource(R.drawable.ic_open);
        } else {
            img_download.setImageResource(R.drawable.download_gp);
        }

        download_gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Handler is created on the UI thread in onClick, so the analytics and
                // navigation run there 400 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The static turnGoogle flag picks Google Analytics or Parse for this tap,
                        // with the same event name and app name as the list cards.
                        if (FlashActivity.turnGoogle) {
                            Tracker mTracker = EasyTracker.getInstance(context);
                            mTracker.send(MapBuilder
                                            .createEvent(
                                                    context.getString(R.string.ga_download_app),
                                                    "Application",
                                                    apps.getName(),
                                                    null
                                            )
                                            .build()
                            );
                        } else {
                            Map<String, String> dimensions = new HashMap<>();
                            dimensions.put("Application-" + MyApplication.lang, apps.getName());
                            ParseAnalytics.trackEventInBackground(
                                    context.getString(R.string.ga_download_app), dimensions
                            );
                        }

                        // The tap checks installation before html5, so an installed html5 app is
                        // launched rather than opened in PlayActivity, even though its icon shows
                        // play_now.
                        if (Util.isPackageInstalled(apps.getPackage_name(), context)) {
                            Intent open = context.getPackageManager().
                                    getLaunchIntentForPackage(apps.getPackage_name());
                            if (open != null) {
                                context.startActivity(open);
                            }
                        } else if (TextUtils.equals(apps.getLink_type(), "html5")) {
                            Intent play = new Intent(context, PlayActivity.class);
                            play.putExtra("LINK", apps.getLink());
                            context.startActivity(play);
                        } else {
                            // A paid value of 0 goes straight to OpenActivity; any other value
                            // needs a nonzero pairHelper.getData result, or the app goes to
                            // DownloadActivity with its package name.
                            if (apps.getPaid() == 0) {
                                Intent intent = new Intent(context, OpenActivity.class);
                                intent.putExtra("LINK", apps.getLink());
                                intent.putExtra("NAME", apps.getName());
                                intent.putExtra("ICON", apps.getIcon());
                                intent.putExtra("ID", apps.getId());
                                context.startActivity(intent);
                            } else {
                                if (pairHelper.getData(apps.getPackage_name())!=0) {
                                    Intent intent = new Intent(context, OpenActivity.class);
                                    intent.putExtra("LINK", apps.getLink());
                                    intent.putExtra("NAME", apps.getName());
                                    intent.putExtra("ICON", apps.getIcon());
                                    intent.putExtra("ID", apps.getId());
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, DownloadActivity.class);
                                    intent.putExtra("NAME", apps.getName());
                                    intent.putExtra("LINK", apps.getLink());
                                    intent.putExtra("PACKAGE_NAME", apps.getPackage_name());
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                }, 400);
            }
        });

        // A separate listener on the whole page layout passes the tapped view to goToDetail along
        // with the app.
        RelativeLayout banner_layout = (RelativeLayout) detailview.findViewById(R.id.banner_layout);
        banner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.goToDetail(context, apps, v);
            }
        });

        // Adds the page at child index 0 and returns the same view, which is the key
        // isViewFromObject later matches.
        container.addView(detailview, 0);
        return detailview;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key passed in is the page view that instantiateItem returned.
        View view = (View) object;

        FadeInNetworkImageView imageView = (FadeInNetworkImageView) view.findViewById(R.id.banner);
        Drawable drawable = imageView.getDrawable();

        // The destroyed page lets go of its banner bitmap but does not recycle it: the bitmap
        // belongs to the image loader's cache, which hands it out again when the page returns or
        // the same image is shown elsewhere.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setImageBitmap(null);
                }
            }
        }

        // Removing the view pairs with the addView in instantiateItem, so each page leaves the
        // container when the pager drops it.
        container.removeView(view);
    }

}
