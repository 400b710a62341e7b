/*
 * Renders news items. Each row shows either a banner ad or the article content, chosen per item by
 * isShowAds. The thumbnail, title and date are bound in both cases, even when the content block is
 * hidden. Every call inflates a fresh row, so no view state carries over from an earlier item.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.model.News;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.ctrlplusz.anytextview.AnyTextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<News> {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<News> list;

	public NewsAdapter(Context context, int resource, ArrayList<News> list) {
		super(context, resource, list);
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh inflation each time means the visibility set below always starts from the
		// layout's defaults, and no state from a recycled row has to be undone.
		convertView = inflater.inflate(R.layout.item_news_layout, null);
		FadeInNetworkImageView thumb = (FadeInNetworkImageView) convertView.findViewById(R.id.thumb);
		AnyTextView title = (AnyTextView) convertView.findViewById(R.id.title);
		AnyTextView time = (AnyTextView) convertView.findViewById(R.id.time);
		AdView adView = (AdView) convertView.findViewById(R.id.ads);
		LinearLayout contentview = (LinearLayout) convertView.findViewById(R.id.contentview);
		News news = getItem(position);
		// Ad items hide the content block and start a new ad request on every bind of that row.
		if (news.isShowAds()) {
			contentview.setVisibility(View.GONE);
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(new AdRequest.Builder().build());
		} else {
			contentview.setVisibility(View.VISIBLE);
			adView.setVisibility(View.GONE);
		}
		// Bound for ad items as well, into views that are hidden.
		thumb.setImageUrl(news.getThumb(), MyVolley.getImageLoader());
		title.setText(news.getPost_title());
		time.setText(news.getPost_date());
		return convertView;
	}
	static class ViewHolder {
		FadeInNetworkImageView thumb;
		AnyTextView title;
		AnyTextView time;
		AdView adView;
		LinearLayout contentview;
	}
}
