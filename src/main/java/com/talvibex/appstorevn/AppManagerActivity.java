/*
 * Lists the installed non-system packages on the device, sorted by label, and drops a row when a
 * package-removal broadcast arrives. onCreate starts a background task that reads the package
 * manager into listapp, and that task then builds the adapter on the UI thread and hides the
 * spinner. The adapter gets this activity as its delete listener: onDelete stores a row index in
 * position, and the receiver registered in onCreate removes the row of the package each broadcast
 * names from listapp. The receiver is unregistered in onDestroy, so the two calls must stay paired.
 */
package com.talvibex.appstorevn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talvibex.appstorevn.adapter.AdapterApp;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.view.OnDeleteApplicationListener;
import com.talvibex.appstorevn.view.SwipeBackActivity;
import com.talvibex.appstorevn.view.SwipeBackLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppManagerActivity extends SwipeBackActivity implements OnDeleteApplicationListener {
	private ListView lvApplication;
	private ArrayList<Apps> listapp = new ArrayList<Apps>();
	private AdapterApp adapter;
	private ProgressBar loading;
	/**
	 * Row index written by onDelete; it stays 0 until onDelete runs.
	 */
	private int position=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_manager);
		setDragEdge(SwipeBackLayout.DragEdge.LEFT);
		Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		lvApplication = (ListView) findViewById(R.id.list_app);
		loading = (ProgressBar)findViewById(R.id.loading);
		// The task fills listapp off the UI thread, so the adapter exists only after its
		// onPostExecute has run.
		new LoadAppGeneral().execute();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_UNINSTALL_PACKAGE);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI in their data, and a filter with no data scheme
		// would match none of them.
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);


	}

	private class LoadAppGeneral extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadApp(false);
			return null;
		}

		
		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			adapter = new AdapterApp(AppManagerActivity.this, R.layout.item_app, listapp);
			adapter.setOnDeleteApplicationListener(AppManagerActivity.this);
			lvApplication.setAdapter(adapter);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * Walks every installed package, skipping those with no versionName (loadAppSystem is
		 * false here) and those flagged FLAG_SYSTEM. For each one kept, it copies the label,
		 * package name, version, APK path and icon into a new Apps entry.
		 */
		private void loadApp(boolean loadAppSystem) {
			List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packs.size(); i++) {
				PackageInfo p = packs.get(i);
				if (!loadAppSystem && p.versionName == null) {
					continue;
				}

				// system apps are never listed
				if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					continue;
				}

				String appname = p.applicationInfo.loadLabel(getPackageManager()).toString();
				String appPackage = p.packageName;
				String appversion = p.versionName;

				Drawable appicon = p.applicationInfo.loadIcon(getPackageManager());
				String path = p.applicationInfo.sourceDir;
				Apps app = new Apps();
				app.setName(appname);
				app.setVersion(appversion);
				app.setPackage_name(appPackage);
				app.setLink(path);
				app.setIconApp(appicon);
				listapp.add(app);
				// The list is re-sorted by label, ignoring case, after every add, so it is in name
				// order once the loop ends; with n apps this runs n sorts.
				Collections.sort(listapp, new Comparator<Apps>() {

					@Override
					public int compare(Apps lhs, Apps rhs) {
						return lhs.getName().compareToIgnoreCase(rhs.getName());
					}
				});
			}
		}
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
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Removes the row of the package the intent names, if it is listed; an update, which
			// replaces the package, keeps it. Rows are left alone until the task built the adapter.
			if (adapter == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;
			}
			for (int i = 0; i < listapp.size(); i++) {
				if (listapp.get(i).getPackage_name().equals(intent.getData().getSchemeSpecificPart())) {
					listapp.remove(i);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	@Override
	public void onDelete(int position) {
		this.position = position;
	}

}
