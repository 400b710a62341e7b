/*
 * Renders each collection as a list row showing its name, description and banner, plus icon, title
 * and rating for the first three of its apps. Taps on the row go to different places. Tapping the
 * row or its more button opens CollectionActivity with the collection's id, banner, name and
 * description as extras. Only the more button also sends an analytics event, and only when
 * FlashActivity.turnGoogle is set. Tapping one of the three app cards passes that app to
 * Util.goToDetail. A ViewHolder stored as the row's tag caches the child views, so recycled rows
 * skip the lookups.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RatingBar;

import com.talvibex.appstorevn.CollectionActivity;
import com.talvibex.appstorevn.FlashActivity;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.model.Collection;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.ctrlplusz.anytextview.AnyTextView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

public class CollectionAdapter extends ArrayAdapter<Collection> {
	private Context context;
	private ArrayList<Collection> list;
	private LayoutInflater inflater;

	public CollectionAdapter(Context context, int resource,
			ArrayList<Collection> objects) {
		super(context, resource, objects);
		this.context = context;
		this.list = objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Child views are looked up only when a new row is inflated; a recycled convertView
		// already carries the ViewHolder that was set as its tag below.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_collection, null);
			vh.name = (AnyTextView) convertView.findViewById(R.id.name);
			vh.desc = (AnyTextView) convertView.findViewById(R.id.desc);
			vh.title1 = (AnyTextView) convertView.findViewById(R.id.title1);
			vh.title2 = (AnyTextView) convertView.findViewById(R.id.title2);
			vh.title3 = (AnyTextView) convertView.findViewById(R.id.title3);
			vh.avatar1 = (FadeInNetworkImageView) convertView
					.findViewById(R.id.avatar1);
			vh.avatar2 = (FadeInNetworkImageView) convertView
					.findViewById(R.id.avatar2);
			vh.avatar3 = (FadeInNetworkImageView) convertView
					.findViewById(R.id.avatar3);
			vh.star1 = (RatingBar) convertView.findViewById(R.id.star1);
			vh.star2 = (RatingBar) convertView.findViewById(R.id.star2);
			vh.star3 = (RatingBar) convertView.findViewById(R.id.star3);
			vh.more = (Button) convertView.findViewById(R.id.more);
			vh.app1 = (CardView) convertView.findViewById(R.id.app1);
			vh.app2 = (CardView) convertView.findViewById(R.id.app2);
			vh.app3 = (CardView) convertView.findViewById(R.id.app3);
			vh.banner = (FadeInNetworkImageView) convertView.findViewById(R.id.banner);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners can capture it. The listeners are reattached on every bind,
		// so a recycled row always acts on the collection it now shows.
		final Collection collection = getItem(position);
		vh.name.setText(collection.getName());
		vh.desc.setText(collection.getDes());
		// The three app slots read indexes 0, 1 and 2 of getList_app, so each collection must hold
		// at least three apps; with fewer, get throws IndexOutOfBoundsException while binding.
		vh.avatar1.setImageUrl(collection.getList_app().get(0).getIcon(),
				MyVolley.getImageLoader());
		vh.avatar2.setImageUrl(collection.getList_app().get(1).getIcon(),
				MyVolley.getImageLoader());
		vh.avatar3.setImageUrl(collection.getList_app().get(2).getIcon(),
				MyVolley.getImageLoader());
		vh.banner.setImageUrl(collection.getBanner(), MyVolley.getImageLoader());
		vh.title1.setText(collection.getList_app().get(0).getName());
		vh.title2.setText(collection.getList_app().get(1).getName());
		vh.title3.setText(collection.getList_app().get(2).getName());
		vh.star1.setRating(collection.getList_app().get(0).getRate());
		vh.star2.setRating(collection.getList_app().get(1).getRate());
		vh.star3.setRating(collection.getList_app().get(2).getRate());

		vh.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CollectionActivity.class);
				intent.putExtra("ID", collection.getId());
				intent.putExtra("BANNER", collection.getBanner());
				intent.putExtra("NAME", collection.getName());
				intent.putExtra("DES", collection.getDes());
				context.startActivity(intent);
				// The event is sent after the activity has started, with category Collection-Apps,
				// action Collection, the collection name as label and no value.
				if (FlashActivity.turnGoogle) {
					EasyTracker easyTracker = EasyTracker.getInstance(context);
					easyTracker.send(MapBuilder.createEvent("Collection-Apps",
							"Collection", collection.getName(), null).build());
				}
			}
		});
		// A tap on the whole row opens the same screen with the same four extras but records no
		// analytics event.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CollectionActivity.class);
				intent.putExtra("ID", collection.getId());
				intent.putExtra("BANNER", collection.getBanner());
				intent.putExtra("NAME", collection.getName());
				intent.putExtra("DES", collection.getDes());
				context.startActivity(intent);

			}
		});
		// Each card looks up its app by fixed index when tapped, so the card matches the slot
		// filled from the same index above.
		vh.app1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Apps data = collection.getList_app().get(0);
				Util.goToDetail(context, data, v);
			}
		});
		vh.app2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Apps data = collection.getList_app().get(1);
				Util.goToDetail(context, data, v);
			}
		});
		vh.app3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Apps data = collection.getList_app().get(2);
				Util.goToDetail(context, data, v);

			}
		});

		return convertView;
	}

	/**
	 * Filled only when a row is inflated and then reused through the row's tag.
	 */
	static class ViewHolder {
		AnyTextView name;
		AnyTextView desc;
		AnyTextView title1;
		AnyTextView title2;
		AnyTextView title3;
		FadeInNetworkImageView avatar1;
		FadeInNetworkImageView avatar2;
		FadeInNetworkImageView avatar3;
		RatingBar star1;
		RatingBar star2;
		RatingBar star3;
		Button more;
		CardView app1;
		CardView app2;
		CardView app3;
		FadeInNetworkImageView banner;
	}
}
