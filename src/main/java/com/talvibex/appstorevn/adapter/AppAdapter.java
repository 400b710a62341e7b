/*
 * Shows store listings as cards with icon, name, install count, size, rating, an action label with
 * icon, and an optional banner. Tapping the action area waits 400 ms, logs a download event to
 * Google Analytics or Parse depending on FlashActivity.turnGoogle, and then opens one of four
 * destinations: the installed app, PlayActivity for html5 entries, OpenActivity, or
 * DownloadActivity. For paid entries the choice between the last two comes from PairHelper, which
 * the adapter creates once and queries by package name on each tap. Rows are recycled through a
 * ViewHolder kept in the row tag.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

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

public class AppAdapter extends ArrayAdapter<Apps> {
    private ArrayList<Apps> list = null;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Created in the constructor and shared by all rows; getData is called per tap, not per bind,
     * so the result reflects the database at tap time.
     */
    private PairHelper pairHelper;

    public AppAdapter(Context context, int resource, ArrayList<Apps> objects) {
        super(context, resource, objects);
        this.context = context;
        this.list = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pairHelper = new PairHelper(context);
        // Requests a readable database up front, before any row is bound or tapped.
        pairHelper.getReadableDatabase();
    }

    static private class ViewHolder {
        FadeInNetworkImageView avatar;
        AnyTextView name;
        AnyTextView total_download;
        AnyTextView size;
        AnyTextView state;
        ImageView img_download;
        RippleView download;
        RatingBar star;
        CardView       app_view;
        FadeInNetworkImageView banner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is inflated; recycled rows take the holder
        // from their tag, so each field below must be set on every bind, banner visibility
        // included.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_layout, null);
            holder.avatar = (FadeInNetworkImageView) convertView.findViewById(R.id.avatar);
            holder.name = (AnyTextView) convertView.findViewById(R.id.name);
            holder.total_download = (AnyTextView) convertView.findViewById(R.id.total_download);
            holder.size = (AnyTextView) convertView.findViewById(R.id.size);
            holder.state = (AnyTextView) convertView.findViewById(R.id.state);
            holder.download = (RippleView) convertView.findViewById(R.id.download);
            holder.star = (RatingBar) convertView.findViewById(R.id.star);
            holder.img_download = (ImageView) convertView.findViewById(R.id.download_gp);
            holder.app_view = (CardView) convertView.findViewById(R.id.app_view);
            holder.banner = (FadeInNetworkImageView) convertView.findViewById(R.id.banner);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Apps apps = getItem(position);
        // Disabled so the rating bar only displays the entry's rate and cannot be changed by
        // touch.
        holder.star.setEnabled(false);
        holder.avatar.setImageUrl(apps.getIcon(), MyVolley.getImageLoader());
        holder.name.setText(apps.getName());
        holder.total_download.setText(apps.getInstalls());
        // A size of 12 is shown as "12 Mb".
        holder.size.setText(apps.getSize() + " Mb");
        holder.star.setRating(apps.getRate());

        if (Util.isPackageInstalled(apps.getPackage_name(), context)) {
            holder.state.setText(context.getString(R.string.installed));
        } else {
            holder.state.setText(context.getString(R.string.free_install));
        }

        // html5 is tested first, so an html5 entry shows play_now and the play icon even when its
        // package is installed; other entries show open when installed and free_install otherwise.
        if (TextUtils.equals(apps.getLink_type(), "html5")) {
            holder.state.setText(context.getString(R.string.play_now));
            holder.img_download.setImageResource(R.drawable.play_now);
        } else if (Util.isPackageInstalled(apps.getPackage_name(), context)) {
            holder.state.setText(context.getString(R.string.open));
            holder.img_download.setImageResource(R.drawable.ic_open);
        } else {
            holder.state.setText(context.getString(R.string.free_install));
            holder.img_download.setImageResource(R.drawable.download_gp);
        }

        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Handler is created on the UI thread inside onClick, so the runnable runs
                // there 400 ms after the tap; all analytics and navigation below happen in that
                // delayed run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The static turnGoogle flag picks one analytics target per tap: Google
                        // Analytics gets an event with category ga_download_app, action
                        // "Application" and the app name as label; otherwise Parse gets the same
                        // event name with one dimension.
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
                            // The dimension key carries the current language: if
                            // MyApplication.lang were "en", the key would be "Application-en",
                            // with the app name as value.
                            dimensions.put("Application-" + MyApplication.lang, apps.getName());
                            ParseAnalytics.trackEventInBackground(
                                    context.getString(R.string.ga_download_app), dimensions
                            );
                        }

                        // The tap checks installation before html5, the reverse of the label order
                        // above, so an installed html5 entry labeled play_now launches the
                        // installed package instead of PlayActivity.
                        if (Util.isPackageInstalled(apps.getPackage_name(), context)) {
                            Intent open = context.getPackageManager().
                                    getLaunchIntentForPackage(apps.getPackage_name());
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher activity; such a package is not started.
                            if (open != null) {
                                context.startActivity(open);
                            }
                        } else if (TextUtils.equals(apps.getLink_type(), "html5")) {
                            Intent play = new Intent(context, PlayActivity.class);
                            play.putExtra("LINK", apps.getLink());
                            context.startActivity(play);
                        } else {
                            // A paid value of 0 goes straight to OpenActivity; any other value
                            // needs a nonzero pairHelper.getData result for the package to do the
                            // same.
                            if (apps.getPaid() == 0) {
                                Intent intent = new Intent(getContext(), OpenActivity.class);
                                intent.putExtra("LINK", apps.getLink());
                                intent.putExtra("NAME", apps.getName());
                                intent.putExtra("ICON", apps.getIcon());
                                intent.putExtra("ID", apps.getId());
                                getContext().startActivity(intent);
                            } else {
                                if (pairHelper.getData(apps.getPackage_name())!=0) {
                                    Intent intent = new Intent(getContext(), OpenActivity.class);
                                    intent.putExtra("LINK", apps.getLink());
                                    intent.putExtra("NAME", apps.getName());
                                    intent.putExtra("ICON", apps.getIcon());
                                    intent.putExtra("ID", apps.getId());
                                    getContext().startActivity(intent);
                                } else {
                                    // Reached for a paid entry whose package gets a zero getData
                                    // result; DownloadActivity receives the package name along
                                    // with name and link, but no icon or id.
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

        // Visibility is set in both branches because a recycled row may carry the banner state of
        // its previous entry.
        if (apps.getSticky() == 0){
            holder.banner.setVisibility(View.GONE);
        } else {
            holder.banner.setVisibility(View.VISIBLE);
            holder.banner.setImageUrl(apps.getBanner(), MyVolley.getImageLoader());
        }

        return convertView;
    }
}
