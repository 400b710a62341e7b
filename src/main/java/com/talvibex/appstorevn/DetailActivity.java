/*
 * Shows one app's detail page from values passed in the launching intent, and opens, plays or
 * starts installing that app when the download area is tapped. onCreate binds the views, fills
 * them from intent extras and picks the button label from install state, link type and the shared
 * MyApplication.list_downloading. Two broadcast receivers later update the same label and progress
 * bar when a package is added or a download-progress broadcast arrives. Related apps are fetched
 * through NetworkOperator into a horizontal list whose taps open another detail page, and a scroll
 * listener fades the action bar in over the banner.
 */
package com.talvibex.appstorevn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.adapter.ScreenshotAdapter;
import com.talvibex.appstorevn.adapter.SuggestAppAdapter;
import com.talvibex.appstorevn.database.PairHelper;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.talvibex.appstorevn.view.NotifyingScrollView;
import com.ctrlplusz.anytextview.AnyTextView;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.parse.ParseAnalytics;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends ActionBarActivity {

    /**
     * Values copied from the launching intent's extras in onCreate; the click handler, share
     * button, player and suggestion request all read them later, so they must be set before any of
     * those run.
     */
    private String id,link_type = "",nameapp,installedapp,sizeapp,desapp,link,bannerapp,iconapp,dev_name,
                    version,id_youtube = "";
    private AnyTextView name,installed,size,des,name_dev,version_detail,file_size_detail,text_download;
    private FadeInNetworkImageView banner,avatar;
    private HListView list_screenshot,list_suggest;
    private ScreenshotAdapter adapter;
    private SuggestAppAdapter adapterSuggest;
    private ArrayList<String> screenshot = new ArrayList<>();
    private FloatingActionMenu multiple_actions;
    private FloatingActionButton action_error,action_share;
    private NotifyingScrollView scrollView;
    private ActionBar actionBar;
    private ColorDrawable drawable;
    private RippleView download_gp;
    private ImageButton play_youtube;
    private PairHelper pairHelper;
    /**
     * Read from the "PAIR" extra; 0 sends a non-html5, not-installed app straight to OpenActivity,
     * while any other value lets pairHelper choose between OpenActivity and DownloadActivity.
     */
    private int paid = 0;
    private NumberProgressBar downloading;

    private NetworkOperator networkOperator;

    /**
     * Request code for the YouTube player activity; onActivityResult only handles results carrying
     * this code.
     */
    private int REQ_PLAYER_CODE = 1;

    /**
     * Suggested apps, filled by JsonUtil.getApps from the related-apps response and handed to the
     * suggestion adapter.
     */
    private ArrayList<Apps> listapp = new ArrayList<Apps>();
    /**
     * Package name from the intent, compared with packages announced by the install receiver and
     * used to test or launch the installed app.
     */
    private String package_name;

    /**
     * Runs on package-added broadcasts; when the added package matches this page's app, ignoring
     * case, it hides the progress bar, shows the open label and re-enables the download area that
     * a tap had disabled.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a package: data URI the scheme-specific part is the package name itself.
            String pack = intent.getData().getSchemeSpecificPart();
            if (pack != null && pack.equalsIgnoreCase(package_name)) {
                downloading.setVisibility(View.GONE);
                text_download.setText(getString(R.string.open));
                download_gp.setEnabled(true);
            }
        }
    };

    /**
     * Runs on the "UPDATE_PROCESS_DOWNLOAD" broadcast and scans the shared download list; an
     * entry whose id is this app's id puts the page in installing mode with that entry's progress.
     */
    private BroadcastReceiver update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                       for(int i=0;i<MyApplication.list_downloading.size();i++){
                           if(MyApplication.list_downloading.get(i).getId().equals(id)){
                               text_download.setText("Installing");
                               downloading.setVisibility(View.VISIBLE);
                               downloading.setProgress(MyApplication.list_downloading.get(i).getProgress());
                               download_gp.setEnabled(false);
                           }
                       }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // The operator is initialised with this activity before getListSuggest uses it at the end
        // of onCreate.
        networkOperator = NetworkOperator.getInstance().init(this);

        scrollView = (NotifyingScrollView) findViewById(R.id.scroll_view);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        drawable = new ColorDrawable(getResources().getColor(R.color.app_color));
        // The action bar starts fully transparent over the banner; the scroll listener raises this
        // alpha as the page scrolls.
        drawable.setAlpha(0);
        actionBar.setBackgroundDrawable(drawable);
        actionBar.setTitle("");
        actionBar.setElevation(0);

        list_screenshot = (HListView) findViewById(R.id.list_screenshot);
        action_error = (FloatingActionButton) findViewById(R.id.action_report);
        action_share = (FloatingActionButton) findViewById(R.id.action_share);
        banner = (FadeInNetworkImageView) findViewById(R.id.banner);
        avatar = (FadeInNetworkImageView) findViewById(R.id.avatar);
        // Shared-element name for the icon, so the transition started from the previous screen can
        // land on this view.
        ViewCompat.setTransitionName(avatar, "DETAIL");
        downloading = (NumberProgressBar) findViewById(R.id.downloading);
        name = (AnyTextView) findViewById(R.id.name);
        play_youtube = (ImageButton) findViewById(R.id.play_youtube);
        multiple_actions = (FloatingActionMenu) findViewById(R.id.multiple_actions);
        list_suggest = (HListView) findViewById(R.id.list_suggest);
        // Selecting the title view lets a marquee-styled text view scroll a long app name.
        name.setSelected(true);
        installed = (AnyTextView) findViewById(R.id.installed);
        size = (AnyTextView) findViewById(R.id.size);
        des = (AnyTextView) findViewById(R.id.des);
        download_gp = (RippleView) findViewById(R.id.download_gp);
        name_dev = (AnyTextView) findViewById(R.id.name_dev);
        version_detail = (AnyTextView) findViewById(R.id.version_detail);
        file_size_detail = (AnyTextView) findViewById(R.id.file_size_detail);
        text_download = (AnyTextView) findViewById(R.id.text_download);

        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("ID");
            link_type = intent.getStringExtra("LINK_TYPE");
            nameapp = intent.getStringExtra("NAME");
            installedapp = intent.getStringExtra("INSTALLED");
            sizeapp = intent.getStringExtra("SIZE");
            desapp = intent.getStringExtra("DES");
            link = intent.getStringExtra("LINK");
            bannerapp = intent.getStringExtra("BANNER");
            iconapp = intent.getStringExtra("ICON");
            dev_name = intent.getStringExtra("DEV_NAME");
            version = intent.getStringExtra("VERSION");
            id_youtube = intent.getStringExtra("YOUTUBE");
            package_name = intent.getStringExtra("PACKAGE_NAME");
            paid = intent.getIntExtra("PAIR", 0);
            pairHelper = new PairHelper(this);
            // Opening the readable database here means it is ready when the click handler calls
            // pairHelper.getData.
            pairHelper.getReadableDatabase();

            name_dev.setText(dev_name);
            file_size_detail.setText(sizeapp +"Mb");
            version_detail.setText(version);
            name.setText(nameapp);
            installed.setText(installedapp);
            size.setText(getString(R.string.size) + " " + sizeapp + "Mb");
            // The description is treated as HTML markup and rendered as styled text.
            des.setText(Html.fromHtml(desapp));
            banner.setImageUrl(bannerapp, MyVolley.getImageLoader());
            avatar.setImageUrl(iconapp , MyVolley.getImageLoader());
            // The trailer button is hidden only when the YouTube id equals the empty string.
            if(TextUtils.equals(id_youtube,"")){
                play_youtube.setVisibility(View.GONE);
            }
            else{
                play_youtube.setVisibility(View.VISIBLE);
            }
            // Label priority: an installed package always shows open, then html5 links show play
            // now, and only the rest consult the download list.
            if(Util.isPackageInstalled(package_name,this)){
                text_download.setText(getString(R.string.open));
            }
            else{
                if(TextUtils.equals(link_type,"html5")){
                    text_download.setText(getString(R.string.play_now));
                }
                else{
                   // The entry whose id is this id switches to installing mode with its progress
                   // and ends the scan; every other entry sets the setup label. With an empty list
                   // no label is set here.
                   for(int i=0;i<MyApplication.list_downloading.size();i++){
                       if(MyApplication.list_downloading.get(i).getId().equals(id)){
                           text_download.setText("Installing");
                           downloading.setVisibility(View.VISIBLE);
                           downloading.setProgress(MyApplication.list_downloading.get(i).getProgress());
                           download_gp.setEnabled(false);
                           break;
                       }
                       else{
                           text_download.setText(getString(R.string.setup));
                       }
                   }

                }
            }

            download_gp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Handler belongs to the main thread, so the delayed runnable below runs
                    // there 400 ms after the tap and may touch views directly.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Track with Google Analytics when enabled, otherwise with Parse
                            if (FlashActivity.turnGoogle) {
                                EasyTracker.getInstance(DetailActivity.this).send(MapBuilder
                                        .createEvent(getString(R.string.ga_download_app),
                                                "Application",
                                                nameapp,
                                                null)
                                        .build());
                            } else {
                                // Parse dimensions key the app name by the current language, e.g.
                                // "Application-" plus MyApplication.lang.
                                Map<String, String> dimensions = new HashMap<String, String>();
                                dimensions.put("Application-" + MyApplication.lang, nameapp);
                                ParseAnalytics.trackEventInBackground(getString(R.string
                                        .ga_download_app), dimensions);
                            }

                            // Install state is checked again at tap time, because the package may
                            // have been installed since onCreate set the label.
                            if (Util.isPackageInstalled(package_name, DetailActivity.this)) {
                                Intent open = getPackageManager().getLaunchIntentForPackage(package_name);
                                if (open != null) {
                                    startActivity(open);
                                }
                            } else {
                                if (TextUtils.equals(link_type, "html5")) {
                                    Intent play = new Intent(DetailActivity.this, PlayActivity.class);
                                    play.putExtra("LINK", link);
                                    startActivity(play);
                                } else {
                                    // Each of the three install paths starts another activity and
                                    // then disables the download area and shows the progress bar;
                                    // the package receiver or a new page is what re-enables it.
                                    if (paid == 0) {
                                        Intent intent = new Intent(DetailActivity.this, OpenActivity.class);
                                        intent.putExtra("LINK", link);
                                        intent.putExtra("NAME", nameapp);
                                        intent.putExtra("ICON", iconapp);
                                        intent.putExtra("ID", id);
                                        startActivity(intent);
                                        text_download.setText("Installing");
                                        downloading.setVisibility(View.VISIBLE);
                                        download_gp.setEnabled(false);
                                    } else {
                                        // A non-zero value stored for this package sends the user
                                        // to OpenActivity like the free path; zero goes to
                                        // DownloadActivity, which also receives the package name.
                                        if (pairHelper.getData(package_name) != 0) {
                                            Intent intent = new Intent(DetailActivity.this, OpenActivity.class);
                                            intent.putExtra("LINK", link);
                                            intent.putExtra("NAME", nameapp);
                                            intent.putExtra("ICON", iconapp);
                                            intent.putExtra("ID", id);
                                            startActivity(intent);
                                            text_download.setText("Installing");
                                            downloading.setVisibility(View.VISIBLE);
                                            download_gp.setEnabled(false);
                                        } else {
                                            Intent intent = new Intent(DetailActivity.this, DownloadActivity.class);
                                            intent.putExtra("NAME", nameapp);
                                            intent.putExtra("LINK", link);
                                            intent.putExtra("PACKAGE_NAME", package_name);
                                            startActivity(intent);
                                            text_download.setText("Installing");
                                            downloading.setVisibility(View.VISIBLE);
                                            download_gp.setEnabled(false);
                                        }
                                    }
                                }
                            }
                        }
                    }, 400);
                }
            });



            // Replaces the empty initial list with the intent's screenshot URLs before the adapter
            // is built on it.
            screenshot = intent.getStringArrayListExtra("SCREENSHOT");
            adapter = new ScreenshotAdapter(DetailActivity.this, R.layout.item_screenshot, screenshot);
            list_screenshot.setAdapter(adapter);

        }

        // Registered outside the intent check, so the action bar fade works even when no intent
        // data was read.
        scrollView.setOnScrollChangedListener(mOnScrollChangedListener);

        action_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIt(link);
            }
        });

        action_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        play_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start time 0, autoplay true, lightbox false; the result comes back to
                // onActivityResult under REQ_PLAYER_CODE.
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(DetailActivity.this, "YOUR_YOUTUBE_API_KEY", id_youtube, 0, true, false);
                startActivityForResult(intent, REQ_PLAYER_CODE);
            }
        });

        // Fires the related-apps request; the list is filled asynchronously by getAppSuccess.
        getListSuggest();

        list_suggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Apps apps = (Apps) parent.getItemAtPosition(position);
                // The tapped row's icon view is passed so the next detail page can animate from
                // it.
                Util.goToDetail(DetailActivity.this, apps, view.findViewById(R.id.avatar));
            }
        });


        IntentFilter intentFilter = new IntentFilter();
        // Package-added broadcasts carry a package: data URI, so the filter must declare that
        // scheme or they would not match.
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addDataScheme("package");
        registerReceiver(receiver, intentFilter);

        // Both receivers are registered on every onCreate, which pairs with the unconditional
        // unregister calls in onDestroy.
        registerReceiver(update,new IntentFilter(("UPDATE_PROCESS_DOWNLOAD")));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(update);
    }

    private void getListSuggest() {
        // Asks for apps "related" to this page's id starting at offset 0, with the success and
        // error callbacks built below.
        networkOperator.getAppSuggest(0,"related",id ,getAppSuccess(),getAppError());
    }

    /**
     * Failures of the suggestion request are ignored; the suggestion list simply stays without an
     * adapter.
     */
    private Response.ErrorListener getAppError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    /**
     * Builds the success callback; only a status of 0 in the response populates the suggestion
     * list.
     */
    private Response.Listener<JSONObject> getAppSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if (status == 0) {
                        // The returned list is stored back into listapp and a new adapter is
                        // created on it each time a response arrives.
                        listapp = JsonUtil.getApps(response,listapp);
                        adapterSuggest = new SuggestAppAdapter(DetailActivity.this, R.layout.item_list_horizontal, listapp);
                        list_suggest.setAdapter(adapterSuggest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the player is treated as a start-up failure and its
        // initialization result is inspected.
        if (requestCode == REQ_PLAYER_CODE){
            if(resultCode != RESULT_OK){
                YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                // Recoverable failures get the library's own dialog; others only show a toast.
                if (errorReason.isUserRecoverableError()) {
                    errorReason.getErrorDialog(this, 0).show();
                } else {
                    String errorMessage = String.format("PLAYER ERROR!! (%s)", errorReason.toString());
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void shareIt(String url) {
        // Opens the system chooser so the user can pick any app that accepts plain text, sharing
        // the app's link as the body.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Chơi game này đi! ");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    private int mScrollOffset = 4;
    private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            // The fade distance is the banner height minus the action bar height, so the bar is
            // fully opaque once the banner has scrolled under it.
            final int headerHeight = findViewById(R.id.banner).getHeight() - getSupportActionBar().getHeight();
            // The scroll offset is clamped to 0..headerHeight before dividing. Example: banner 600
            // px and bar 112 px give headerHeight 488; t = 244 gives ratio 0.5 and alpha 127. If
            // headerHeight is 0 the division yields NaN, which casts to alpha 0.
            final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
            final int newAlpha = (int) (ratio * 255);
            drawable.setAlpha(newAlpha);
            // As soon as the bar is at all visible it shows the app name and hides the floating
            // menu; at alpha 0 the title is cleared and the menu returns.
            if (newAlpha != 0) {
                actionBar.setTitle(nameapp);
                multiple_actions.hideMenuButton(true);
            } else {
                actionBar.setTitle("");
                multiple_actions.showMenuButton(true);
            }
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes with the reverse shared-element transition rather than a
                // plain finish.
                ActivityCompat.finishAfterTransition(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also requests the reverse transition after the default back handling has run.
        ActivityCompat.finishAfterTransition(this);
    }

}
