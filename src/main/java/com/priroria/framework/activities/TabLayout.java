/*
 * Hosts the app's main tabs, one per entry the application object returns from getTabs. The
 * selected tab's indicator takes a color read from settings and black title text, while the others
 * stay black. The tab to open comes from intent extras: "active_tab" gives an index directly, and
 * a "click_action" of "card.change" picks the first tab. When the device is online, onCreate also
 * asks the server for a version check and may show a dialog that closes the activity. onNewIntent
 * stores each new intent so onResume can reselect a tab from it.
 */
package com.priroria.framework.activities;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.AppTab;
import com.priroria.framework.Core;
import com.priroria.framework.device.DeviceInfo;
import com.priroria.framework.helpers.DeviceUuidFactory;
import com.priroria.framework.interfaces.ApiResponse;
import com.priroria.framework.interfaces.IApplication;
import com.priroria.framework.models.ApplicationVersion;
import com.priroria.framework.tasks.RequestTask;

import java.util.List;

import org.json.JSONObject;

public class TabLayout extends TabActivity {
    private TabHost tabHost;
    private IApplication appCore;
    private DeviceUuidFactory duf;

    /**
     * Paints only the current tab's indicator with the settings color; other tabs and all title
     * text colors are left as they are. Core.getColor must yield a string Color.parseColor
     * accepts, such as "#RRGGBB", or parsing throws.
     */
    public void refresh() {
        TabHost tabHost = getTabHost();
        View childView = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
        childView.setBackgroundColor(Color.parseColor(Core.getColor(appCore.getSettings(),"color")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        // Tab 1 is opened by default. "active_tab" takes precedence over "click_action", and its
        // fallback of 2 applies only when the extra exists but is not stored as an int.
        int activeTab = 1;
        if (getIntent().hasExtra("active_tab")) {
            activeTab = getIntent().getIntExtra("active_tab", 2);
        } else if (getIntent().hasExtra("click_action")) {
            if (getIntent().getStringExtra("click_action").equals("card.change"))
                activeTab = 0;
        }

        duf = new DeviceUuidFactory(getBaseContext());
        Resources res = getResources();
        tabHost = getTabHost();

        // The application object must implement IApplication; it supplies the tabs, settings and
        // connection used throughout this activity.
        appCore = (IApplication)getApplicationContext();

        List<AppTab> tabs = appCore.getTabs();
        // Tabs are added in list order, so the indices held in activeTab refer to positions in
        // this list; each tab's tag and label are the same string resource.
        for (int i = 0; i < tabs.size(); i++) {
            AppTab tab = tabs.get(i);
            Intent intent = new Intent(this,tab.getIntent());
            tabHost.addTab(tabHost.newTabSpec(getResources().getString(tab.getName()))
                .setIndicator(getResources().getString(tab.getName()), res.getDrawable(tab.getBackground()))
                .setContent(intent));
        }

        DeviceInfo device = new DeviceInfo(this);
        if (device.isOnline()) {
            final ApiResponse handler = new ApiResponse() {
                @Override
                public void handleResponse(final String response, final int responseCode, final RequestTask task) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The body is parsed before the code is checked, and any failure
                                // here, including a missing "status" field, is only printed, so no
                                // dialog appears.
                                JSONObject responseJSON = new JSONObject(response);
                                if (responseCode == 200) {
                                    int status = responseJSON.getInt("status");
                                    final ApplicationVersion version = new ApplicationVersion(TabLayout.this, status);

                                    if (version.hasError()) {
                                        AlertDialog ad = new AlertDialog.Builder(TabLayout.this).create();
                                        ad.setTitle(getString(R.string.old_version_title));
                                        ad.setMessage(version.getError());
                                        ad.setButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Tapping Ok closes the activity only for a version
                                                // that requires quitting; otherwise the dialog just
                                                // dismisses.
                                                if (version.shouldQuit()) {
                                                    finish();
                                                }
                                            }
                                        });
                                        ad.show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            appCore.getConnection().makeCheckVersionRequest(TabLayout.this, handler, appCore);
        }

        // For the initial styling, the chosen tab gets the settings color and black title text,
        // and every other tab gets a black background; their title colors are not set here.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            if (i == activeTab) {
                View childView = tabHost.getTabWidget().getChildAt(activeTab);
                childView.setBackgroundColor(Color.parseColor(Core.getColor(appCore.getSettings(),"color")));

                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(activeTab).findViewById(android.R.id.title);
                tv.setTextColor(Color.BLACK);
            } else {
                View childView = tabHost.getTabWidget().getChildAt(i);
                childView.setBackgroundColor(Color.BLACK);
            }
        }

        tabHost.getTabWidget().setStripEnabled(false);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // All tabs are reset to black with white titles first, so the previously selected
                // tab loses its highlight before the current one is painted.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
                {
                    View childView = tabHost.getTabWidget().getChildAt(i);
                    childView.setBackgroundColor(Color.BLACK);

                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextColor(Color.WHITE);
                }
                View childView = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
                childView.setBackgroundColor(Color.parseColor(Core.getColor(appCore.getSettings(),"color")));

                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
                tv.setTextColor(Color.BLACK);
            }
        });

        tabHost.getTabWidget().setBackgroundColor(Color.BLACK);
        tabHost.setCurrentTab(activeTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the extras of the newest intent instead
        // of the one that first launched the activity.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A value of -1 keeps the current tab. The latest intent's extras are read again (a tapped
        // notification hands its intent on through onNewIntent), so a tab they chose is selected
        // again on every resume.
        int activeTab = -1;
        if (getIntent().hasExtra("active_tab")) {
            activeTab = getIntent().getIntExtra("active_tab", 2);
        } else if (getIntent().hasExtra("click_action")) {
            if (getIntent().getStringExtra("click_action").equals("card.change"))
                activeTab = 0;
        }

        if (activeTab>=0){
            tabHost.setCurrentTab(activeTab);
        }
    }
}
