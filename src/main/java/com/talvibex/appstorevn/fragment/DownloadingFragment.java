/*
 * Builds the adapter over the shared list itself, so downloads added or updated elsewhere show up
 * once notifyDataSetChanged runs. That call comes from the receiver or from init. The receiver is
 * registered on the activity in onCreateView and removed in onDestroyView, pairing each view with
 * one registration.
 */
package com.talvibex.appstorevn.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvibex.appstorevn.MyApplication;
import com.talvibex.appstorevn.R;
import com.talvibex.appstorevn.adapter.DownloadingAdapter;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

/**
 * Lists the running downloads of MyApplication.list_downloading and redraws them on every
 * UPDATE_PROCESS_DOWNLOAD broadcast.
 */
public class DownloadingFragment extends Fragment {
    private StaggeredLoadModeView list_download;
    private View mParent;
    private DownloadingAdapter adapter;

    /**
     * Runs on the main thread for each broadcast. The adapter is created before the receiver is
     * registered, so it is non-null here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_downloading, container, false);
        list_download = (StaggeredLoadModeView) mParent.findViewById(R.id.list_download);
        list_download.onLoadMoreComplete();
        adapter = new DownloadingAdapter(getActivity(), R.layout.item_downloading, MyApplication.list_downloading);
        list_download.setAdapter(adapter);
        getActivity().registerReceiver(receiver, new IntentFilter("UPDATE_PROCESS_DOWNLOAD"));
        return mParent;
    }

    /**
     * Called each time the page becomes the current one, possibly before its view exists.
     */
    public void init() {
        // The adapter is null until onCreateView has run, and then there is nothing to refresh
        // yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView. Left registered, the receiver would keep
        // refreshing the old view's adapter after the view is gone.
        getActivity().unregisterReceiver(receiver);
    }
}
