/*
 * Shows one app collection: a header with the banner, name and description taken from the
 * launching intent, above a staggered list of apps loaded from the network. onCreate attaches the
 * header and adapter to the list before it reads the extras, then calls getCollection, which asks
 * NetworkOperator for the collection-detail list of the given ID. The success listener appends the
 * parsed apps to listapp, refreshes the adapter and tells the list that loading has ended. The
 * list's load-more callback, onLoadMode, calls getCollection again. Tapping a row opens that app's
 * detail screen.
 */
package com.talvibex.appstorevn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.adapter.AppAdapter;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;
import com.ctrlplusz.anytextview.AnyTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends ActionBarActivity implements StaggeredLoadModeView.OnLoadMode{
	private StaggeredLoadModeView list_app;
	private FadeInNetworkImageView banner;
	private AnyTextView name, des;
	private ColorDrawable drawable;
	private ProgressBar loading;
	private NetworkOperator networkOperator;
	/**
	 * Raised by 20 on each status-0 response, for example from 0 to 20 after the first page.
	 */
	private int limit = 0;
	private ArrayList<Apps> listapp=new ArrayList<Apps>();
	private AppAdapter adapter;
	private ActionBar actionBar;
	private View mHeader;
	private String link_banner = "",id_collection = "",text_name,text_des;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		drawable = new ColorDrawable(getResources().getColor(R.color.app_color));
		// With alpha 0 the action bar background starts fully transparent, so the banner header
		// shows through beneath it.
		drawable.setAlpha(0);
		actionBar.setBackgroundDrawable(drawable);
		actionBar.setTitle("");
		actionBar.setElevation(0);
		networkOperator = NetworkOperator.getInstance().init(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The header is inflated with no parent and is added to the list before setAdapter is
		// called below.
		mHeader = inflater.inflate(R.layout.item_collection_banner, null);
		banner = (FadeInNetworkImageView) mHeader.findViewById(R.id.banner);
		name = (AnyTextView) mHeader.findViewById(R.id.name);
		des = (AnyTextView) mHeader.findViewById(R.id.des);
		list_app = (StaggeredLoadModeView) findViewById(R.id.list_app);
		loading = (ProgressBar) findViewById(R.id.loading);
		list_app.setOnLoadMode(this);
		adapter = new AppAdapter(this, R.layout.item_layout, listapp);
		list_app.addHeaderView(mHeader);
		list_app.setAdapter(adapter);
		Intent i=getIntent();
		// Any extra missing from the intent comes back null and is shown or requested as it is.
		if(i!=null){
			link_banner = i.getStringExtra("BANNER");
			id_collection = i.getStringExtra("ID");
			text_name=i.getStringExtra("NAME");
			text_des=i.getStringExtra("DES");
			name.setText(text_name);
			des.setText(text_des);
			banner.setImageUrl(link_banner, MyVolley.getImageLoader());
			getCollection();
		}
		
		list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Apps apps=(Apps)parent.getItemAtPosition(position);
				Util.goToDetail(CollectionActivity.this, apps, view);
			}
		});
	}
	private void getCollection() {
		// The request type is the literal collection-detail; a new listener pair is built on each
		// call.
		networkOperator.getListCollections(limit, "collection-detail", id_collection, getSuccess(), getError());

	}
	private Response.Listener<JSONObject> getSuccess() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				loading.setVisibility(View.GONE);
				try {
					// Only status 0 counts as success. Any other status, or a missing or
					// non-integer status field, only hides the spinner.
					int status = response.getInt("status");
					if (status == 0) {
						limit = limit + 20;
						// The adapter was built around the original listapp object, so the new
						// rows appear only if getApps returns that same list.
						listapp = JsonUtil.getApps(response, listapp);
						adapter.notifyDataSetChanged();
						// Tells the list that this load has ended.
						list_app.onLoadMoreComplete();
					} else {
						loading.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading.setVisibility(View.GONE);
				}
			}
		};
	}

	private Response.ErrorListener getError() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged and the spinner is hidden; the list keeps its current
				// rows.
				error.printStackTrace();
				loading.setVisibility(View.GONE);
			}
		};
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLoadMode() {
		getCollection();

	}
}
