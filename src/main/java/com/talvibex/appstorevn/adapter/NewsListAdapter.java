/*
 * Renders rows for a news list. A row shows either an ad banner or the article's thumbnail, title
 * and date, switched by the item's isShowAds flag. A new view is inflated for every position and
 * convertView is not read.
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

public class NewsListAdapter extends ArrayAdapter<News> {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<News> list;

	public NewsListAdapter(Context context, int resource, ArrayList<News> list) {
		super(context, resource, list);
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated on every call; the visibility of both branches is set explicitly below either
		// way.
		View view = inflater.inflate(R.layout.item_list_news, null);
		FadeInNetworkImageView thumb = (FadeInNetworkImageView) view.findViewById(R.id.thumb);
		AnyTextView title = (AnyTextView) view.findViewById(R.id.title);
		AnyTextView time = (AnyTextView) view.findViewById(R.id.time);
		AdView adView = (AdView) view.findViewById(R.id.ads);
		LinearLayout layoutcontent = (LinearLayout) view.findViewById(R.id.layoutcontent);
		News news = getItem(position);
		// When the flag is true, the content layout is hidden and an ad request is built and
		// loaded into the visible AdView for this row.
		if (news.isShowAds()) {
			layoutcontent.setVisibility(View.GONE);
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(new AdRequest.Builder().build());
		} else {
			layoutcontent.setVisibility(View.VISIBLE);
			adView.setVisibility(View.GONE);
		}
		// The text and image are filled even when the content layout is hidden by the ad branch.
		thumb.setImageUrl(news.getThumb(), MyVolley.getImageLoader());
		title.setText(news.getPost_title());
		time.setText(news.getPost_date());
		return view;
	}

	static class ViewHolder {
		FadeInNetworkImageView thumb;
		AnyTextView title;
		AnyTextView time;
		AdView adView;
		LinearLayout layoutcontent;
	}
}
