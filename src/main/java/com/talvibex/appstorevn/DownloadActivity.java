/*
 * Runs a three-step screen that holds back a download link or a gift code until the user installs
 * and then opens one suggested app. onCreate reads the target app's name, link, package, mode and
 * id from the intent. It then asks ClickHelper whether a suggestion was already picked for
 * package_current: if so it restores that choice, otherwise it fetches suggestions into the
 * horizontal list. Picking a suggestion is recorded in ClickHelper, opening it in OpenHelper, and
 * the final button records PairHelper before opening link_download or requesting a gift code. A
 * package-install receiver lives from onCreate to onDestroy and refreshes the status icon and open
 * button.
 */
package com.talvibex.appstorevn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.adapter.SuggestAppAdapter;
import com.talvibex.appstorevn.database.ClickHelper;
import com.talvibex.appstorevn.database.OpenHelper;
import com.talvibex.appstorevn.database.PairHelper;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.network.MyVolley;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.FadeInNetworkImageView;
import com.ctrlplusz.anytextview.AnyButton;
import com.ctrlplusz.anytextview.AnyTextView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends ActionBarActivity {

    private HListView list_cpi;
    private SuggestAppAdapter adapter;
    /**
     * URL from the "LINK" extra, opened with ACTION_VIEW when the mode is not "gift", or at once
     * when the server returns an empty suggestion array.
     */
    private String link_download = "";
    private String link_cpi = "";
    private String download = "";
    private String cpi_name = "";
    /**
     * Package of the chosen suggested app, either looked up from ClickHelper in onCreate or set by
     * a list click; the open button, the card, and the install receiver all act on it.
     */
    private String package_name = "";
    private FadeInNetworkImageView avatar;
    private AnyTextView name;
    private ProgressDialog dialog;
    private NetworkOperator networkOperator;
    private LinearLayout layout_choose;
    private ClickHelper clickHelper;
    private AnyButton open_cpi;
    private AnyButton get_link;
    private OpenHelper openHelper;
    private PairHelper pairHelper;
    private ImageView img_status;
    private AnyTextView text_step1, text_step2, text_step3;
    private String app_name = "";
    private RelativeLayout one, two, three;
    private Animation step_one, step_two, step_three;
    /**
     * Package of the app the user came to get, from the "PACKAGE_NAME" extra; it is the key under
     * which the chosen suggestion is stored and later paired.
     */
    private String package_current = "";
    /**
     * Backing list shared with the adapter; getSuccess appends to it and notifies, so the adapter
     * must keep this same instance.
     */
    private ArrayList<Apps> list = new ArrayList<>();
    /**
     * Only the exact string "gift" switches the last step to a gift-code request; null or any
     * other value means a plain download, since TextUtils.equals accepts null.
     */
    private String type = "";
    /**
     * Covers only the gift request; dialog covers the suggestion fetch. Both are non-cancelable,
     * so only their network callbacks dismiss them.
     */
    private ProgressDialog progressDialog;
    /**
     * Sent with the gift request as its id.
     */
    private String newsid = "";
    private String giftcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        clickHelper = new ClickHelper(this);
        openHelper = new OpenHelper(this);
        pairHelper = new PairHelper(this);

        clickHelper.getWritableDatabase();
        openHelper.getWritableDatabase();
        pairHelper.getWritableDatabase();
        networkOperator = NetworkOperator.getInstance().init(this);
        avatar = (FadeInNetworkImageView) findViewById(R.id.avatar);
        name = (AnyTextView) findViewById(R.id.name);
        img_status = (ImageView) findViewById(R.id.img_status);
        layout_choose = (LinearLayout) findViewById(R.id.layout_choose);
        text_step1 = (AnyTextView) findViewById(R.id.text_step1);
        text_step2 = (AnyTextView) findViewById(R.id.text_step2);
        text_step3 = (AnyTextView) findViewById(R.id.text_step3);
        list_cpi = (HListView) findViewById(R.id.list_cpi);
        adapter = new SuggestAppAdapter(this, R.layout.item_list_horizontal, list);
        list_cpi.setAdapter(adapter);
        open_cpi = (AnyButton) findViewById(R.id.open_cpi);
        get_link = (AnyButton) findViewById(R.id.get_link);
        one = (RelativeLayout) findViewById(R.id.one);
        two = (RelativeLayout) findViewById(R.id.two);
        three = (RelativeLayout) findViewById(R.id.three);
        step_one = AnimationUtils.loadAnimation(this, R.anim.step_one);
        step_two = AnimationUtils.loadAnimation(this, R.anim.step_two);
        step_three = AnimationUtils.loadAnimation(this, R.anim.step_three);
        one.startAnimation(step_one);
        two.startAnimation(step_two);
        three.startAnimation(step_three);
        // getStringExtra returns null for a missing extra, so any of these fields can become null
        // here despite their "" defaults.
        Intent intent = getIntent();
        if (intent != null) {
            app_name = intent.getStringExtra("NAME");
            link_download = intent.getStringExtra("LINK");
            package_current = intent.getStringExtra("PACKAGE_NAME");
            type = intent.getStringExtra("GIFT");
            newsid = intent.getStringExtra("ID");
        }

        // Selecting a suggestion stores it under package_current and swaps the list for the single
        // choice card. It then launches OpenActivity with the app's link straight away, so the
        // user does not have to tap the card first.
        list_cpi.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
                Apps apps = (Apps) parent.getItemAtPosition(position);
                clickHelper.add(apps.getPackage_name(), apps.getName(), apps.getLink(), apps.getIcon(), package_current);
                package_name = apps.getPackage_name();
                layout_choose.setVisibility(View.VISIBLE);
                avatar.setImageUrl(apps.getIcon(), MyVolley.getImageLoader());
                name.setText(apps.getName());
                list_cpi.setVisibility(View.GONE);
                // The name is read back from ClickHelper rather than from apps, so the text shows
                // what was just stored.
                text_step2.setText(Html.fromHtml(getString(R.string.open) + "<b> " + clickHelper.getNameApp(apps.getPackage_name()) + "</b>"));
                Intent goDownload = new Intent(DownloadActivity.this, OpenActivity.class);
                goDownload.putExtra("LINK", apps.getLink());
                startActivity(goDownload);
            }
        });


        // Opening is logged in OpenHelper before launch; on a later onCreate, that record is what
        // enables get_link and disables this button.
        open_cpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_link.setEnabled(true);
                openHelper.add(package_name, clickHelper.getNameApp(package_name), clickHelper.getLinkApp(package_name), clickHelper.getIconApp(package_name), package_current);
                Intent intent = getPackageManager().getLaunchIntentForPackage(package_name);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        // Pairs the target package with the finished flow, then either requests the gift code or
        // opens the link and closes this screen. The gift path keeps the screen open so the code
        // dialog can show.
        get_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pairHelper.add(package_current);
                if (TextUtils.equals(type, "gift")) {
                    progressDialog.show();
                    getGift();
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(link_download));
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Tapping the card reopens OpenActivity with the stored link, so the user can return to
        // install the chosen app.
        layout_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("LINK: ", clickHelper.getLinkApp(package_name));
                Intent goDownload = new Intent(DownloadActivity.this, OpenActivity.class);
                goDownload.putExtra("LINK", clickHelper.getLinkApp(package_name));
                startActivity(goDownload);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        // Package broadcasts carry a package: data URI, and an IntentFilter with no data scheme
        // does not match intents that have data, so this line is needed for the receiver to fire.
        intentFilter.addDataScheme("package");
        registerReceiver(app_install, intentFilter);


        // Restore path: a non-zero getData for the package stored under package_current counts as
        // an earlier pick. For example, if app B was picked for target A before, B's card is shown
        // again and no fetch is made.
        package_name = clickHelper.getPackageApp(package_current);
        if (clickHelper.getData(package_name) != 0) {
            list_cpi.setVisibility(View.GONE);
            layout_choose.setVisibility(View.VISIBLE);
            avatar.setImageUrl(clickHelper.getIconApp(package_name), MyVolley.getImageLoader());
            name.setText(clickHelper.getNameApp(package_name));
            text_step1.setText(Html.fromHtml("<b>" + app_name + "</b> " + getString(R.string.step)));
            text_step2.setText(Html.fromHtml(getString(R.string.open) + "<b> " + clickHelper.getNameApp(package_name) + "</b>"));
            if (TextUtils.equals(type, "gift")) {
                text_step3.setText(Html.fromHtml(getString(R.string.get) + "<b> " + app_name + "</b>"));
                get_link.setText(getString(R.string.get));
            } else {
                text_step3.setText(Html.fromHtml(getString(R.string.btndownload) + "<b> " + app_name + "</b>"));
                get_link.setText(getString(R.string.btndownload));
            }
            // Installed and already opened leaves only get_link enabled. Installed but not opened
            // leaves only open_cpi enabled. Not installed shows pending and disables open_cpi,
            // leaving get_link in its layout state.
            if (Util.isPackageInstalled(package_name, this)) {
                img_status.setImageResource(R.drawable.ic_done);
                if (openHelper.getData(package_name) != 0) {
                    open_cpi.setEnabled(false);
                    get_link.setEnabled(true);
                } else {
                    open_cpi.setEnabled(true);
                    get_link.setEnabled(false);
                }
            } else {
                img_status.setImageResource(R.drawable.ic_pending);
                open_cpi.setEnabled(false);

            }
        } else {
            // No earlier pick: load suggestions and keep the card hidden until a list item is
            // chosen.
            getApi();
            layout_choose.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the blocking dialog; both the success and error listeners dismiss it.
     */
    private void getApi() {
        dialog.show();
        networkOperator.getApiDownload(getSuccess(), getError());
    }


    private Response.Listener<JSONObject> getSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                Log.e("DOWNLOAD", response.toString());
                try {
                    int status = response.getInt("status");
                    // A non-zero status does nothing beyond the dismissal above: the list stays
                    // empty and the step texts keep their layout values.
                    if (status == 0) {
                        JSONArray content = response.getJSONArray("content");
                        // Only an empty array skips the gate. If every entry is already installed,
                        // all are filtered out and the list is left empty with no redirect.
                        if (content.length() != 0) {
                            for (int i = 0; i < content.length(); i++) {
                                JSONObject data = content.getJSONObject(i);
                                String packagecpi = data.getString("package_name");
                                // Suggestions the device already has are dropped, so only apps the
                                // user still needs to install are offered.
                                if (!Util.isPackageInstalled(packagecpi, DownloadActivity.this)) {
                                    Apps apps = new Apps();
                                    apps.setName(data.getString("name"));
                                    apps.setLink(data.getString("link"));
                                    apps.setIcon(data.getString("icon"));
                                    apps.setPackage_name(data.getString("package_name"));
                                    list.add(apps);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(link_download));
                            startActivity(intent);
                            finish();
                        }

                        // No item has been clicked yet at this point, so package_name still holds
                        // the value looked up in onCreate.
                        if (Util.isPackageInstalled(package_name, DownloadActivity.this)) {
                            open_cpi.setEnabled(true);
                        } else {
                            open_cpi.setEnabled(false);
                        }
                        text_step1.setText(Html.fromHtml("<b>" + app_name + "</b> " + getString(R.string.step)));
                        text_step2.setText(Html.fromHtml(getString(R.string.open) + "<b> " + cpi_name + "</b>"));
                        if (TextUtils.equals(type, "gift")) {
                            text_step3.setText(Html.fromHtml(getString(R.string.get) + "<b> " + app_name + "</b>"));
                            get_link.setText(getString(R.string.get));
                        } else {
                            text_step3.setText(Html.fromHtml(getString(R.string.btndownload) + "<b> " + app_name + "</b>"));
                            get_link.setText(getString(R.string.btndownload));
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * On a network error the dialog closes and the list stays empty; nothing retries.
     */
    private Response.ErrorListener getError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate; it must run before super.onDestroy so the
        // activity's receiver is released. The three helpers opened in onCreate are closed here.
        unregisterReceiver(app_install);
        clickHelper.close();
        openHelper.close();
        pairHelper.close();
        super.onDestroy();
    }

    /**
     * Any install broadcast triggers a recheck of package_name, not of the package in the intent.
     * Only open_cpi and the icon change; get_link waits until the app has been opened.
     */
    private BroadcastReceiver app_install = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Util.isPackageInstalled(package_name, context)) {
                open_cpi.setEnabled(true);
                img_status.setImageResource(R.drawable.ic_done);
            }
        }
    };

    private void getGift() {
        // Sends the literal type "giftcode" together with the id from the "ID" extra.
        networkOperator.getGift("giftcode", newsid, getGiftSuccess(), getGiftError());
    }

    private Response.Listener<JSONObject> getGiftSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                // A reply without a "giftcode" key only shows an "Error" toast. When the key is
                // present, the code is kept in the field so the copy button can read it later.
                if (response.has("giftcode")) {
                    try {
                        giftcode = response.getString("giftcode");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(DownloadActivity.this);
                        dialog.setTitle("Giftcode");
                        dialog.setMessage(giftcode);
                        dialog.setPositiveButton(getString(R.string.copy), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                // Copies the code as plain text with an empty clip label.
                                ClipData clip = ClipData.newPlainText("", giftcode);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(DownloadActivity.this, getString(R.string.copytext), Toast.LENGTH_LONG).show();
                            }
                        });
                        dialog.create().show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Util.showToast(DownloadActivity.this, "Error");
                }
            }
        };
    }

    /**
     * Closes the gift dialog so the screen is usable again; the user can press get_link to retry.
     */
    private Response.ErrorListener getGiftError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
            }
        };
    }

    /**
     * The toolbar's up arrow simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
