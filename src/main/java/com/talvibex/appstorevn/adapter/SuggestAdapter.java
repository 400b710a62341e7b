/*
 * Shows suggested apps as cards with a title, banner, short description, an optional YouTube
 * button and an action button whose label and target depend on the app. Apps whose link type is
 * html5 get the play_now label and open PlayActivity with their link. Other apps get the setup
 * label and open OpenActivity when getPaid() is 0. Otherwise the adapter asks PairHelper for the
 * package name: a result of 0 opens DownloadActivity and any other value opens OpenActivity. The
 * action tap also sends an analytics event when FlashActivity.turnGoogle is set. One PairHelper,
 * created in the constructor, serves every row.
 */
package com.talvibex.appstorevn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talvibex.appstorevn.DownloadActivity;
import com.talvibex.appstorevn.FlashActivity;
import com.talvibex.appstorevn.OpenActivity;
import com.talvibex.appstorevn.PlayActivity;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.database.PairHelper;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.ctrlplusz.anytextview.AnyTextView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;

public class SuggestAdapter extends ArrayAdapter<Apps> {

    ArrayList<Apps> list;
    LayoutInflater inflater;
    private PairHelper pairHelper;

    public SuggestAdapter(Context context, int resource, int textViewResourceId,
            ArrayList<Apps> objects) {
        super(context, resource, textViewResourceId, objects);
        list = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Created once per adapter and shared by every row's click handler; the readable database
        // is opened up front and the result is not kept.
        pairHelper = new PairHelper(context);
        pairHelper.getReadableDatabase();

    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        Suggesrt_ViewHolder vHolder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.item_suggest, null);
            vHolder = new Suggesrt_ViewHolder();
            vHolder.image = (FadeInNetworkImageView) v.findViewById(R.id.item_suggest_image);
            vHolder.des = (AnyTextView) v.findViewById(R.id.item_suggest_des);
            vHolder.ins = (AnyTextView) v.findViewById(R.id.item_suggest_setting);
            vHolder.item_title = (AnyTextView) v.findViewById(R.id.item_title);
            vHolder.play_youtube = (ImageButton) v.findViewById(R.id.play_youtube);
            vHolder.layout_root = (LinearLayout) v.findViewById(R.id.layout_root);
            v.setTag(vHolder);
        } else {
            vHolder = (Suggesrt_ViewHolder) v.getTag();
        }
        // Final so the listeners below can capture the app bound to this row.
        final Apps apps = getItem(position);
        vHolder.item_title.setText(apps.getName());
        // TextUtils.equals compares safely with null, so a null link type does not throw and falls
        // to the setup label.
        if (TextUtils.equals(apps.getLink_type(), "html5")) {
            vHolder.ins.setText(this.getContext().getString(R.string.play_now));
            Log.e("LINK_TYPE", apps.getLink_type());
        } else {
            vHolder.ins.setText(this.getContext().getString(R.string.setup));
        }

        // Only an exact empty string hides the button; a null YouTube id does not equal "", so the
        // button stays visible.
        if (TextUtils.equals(apps.getYoutube(), "")) {
            vHolder.play_youtube.setVisibility(android.view.View.GONE);
        } else {
            vHolder.play_youtube.setVisibility(android.view.View.VISIBLE);
        }
        vHolder.play_youtube.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The video starts at 0 ms, autoplays and does not use lightbox mode. The cast
                // requires the adapter's context to be an Activity.
                Intent youtube = YouTubeStandalonePlayer.createVideoIntent(
                        ((Activity) getContext()), "YOUR_YOUTUBE_API_KEY", apps.getYoutube(), 0, true,
                        false);
                getContext().startActivity(youtube);
            }
        });
        vHolder.ins.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View amView) {
                // The event uses the ga_download_app string as category, Application as action and
                // the app name as label, and is sent before any screen opens.
                if (FlashActivity.turnGoogle) {
                    EasyTracker easyTracker = EasyTracker.getInstance(getContext());
                    easyTracker.send(MapBuilder
                            .createEvent(
                                    getContext().getString(R.string.ga_download_app), "Application",
                                    apps.getName(), null).build());
                }
                if (TextUtils.equals(apps.getLink_type(), "html5")) {
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("LINK", apps.getLink());
                    getContext().startActivity(intent);
                } else {
                    // Apps with paid value 0 go straight to OpenActivity with the link, name, icon
                    // and id, without a PairHelper lookup.
                    if (apps.getPaid() == 0) {
                        Intent intent = new Intent(getContext(), OpenActivity.class);
                        intent.putExtra("LINK", apps.getLink());
                        intent.putExtra("NAME", apps.getName());
                        intent.putExtra("ICON", apps.getIcon());
                        intent.putExtra("ID", apps.getId());
                        getContext().startActivity(intent);

                    } else {
                        // A PairHelper result of 0 for the package opens DownloadActivity with the
                        // name, link and package name; any other value takes the OpenActivity path
                        // with the same extras as the unpaid case.
                        if (pairHelper.getData(apps.getPackage_name()) == 0) {
                            Intent intent = new Intent(getContext(), DownloadActivity.class);
                            intent.putExtra("NAME", apps.getName());
                            intent.putExtra("LINK", apps.getLink());
                            intent.putExtra("PACKAGE_NAME", apps.getPackage_name());
                            getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), OpenActivity.class);
                            intent.putExtra("LINK", apps.getLink());
                            intent.putExtra("NAME", apps.getName());
                            intent.putExtra("ICON", apps.getIcon());
                            intent.putExtra("ID", apps.getId());
                            getContext().startActivity(intent);
                        }
                    }
                }
            }
        });
        // Reads the constructor's list directly instead of through getItem; the two give the same
        // item while the adapter is not filtered.
        vHolder.image.setImageUrl(list.get(position).getBanner(), MyVolley.getImageLoader());
        vHolder.des.setText(list.get(position).getShort_des());
        return v;
    }

    static class Suggesrt_ViewHolder {
        AnyTextView item_title;
        FadeInNetworkImageView image;
        AnyTextView des;
        AnyTextView ins;
        ImageButton play_youtube;
        LinearLayout layout_root;
    }
}
