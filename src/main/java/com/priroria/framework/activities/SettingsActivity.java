/*
 * Settings screen that shows the signed-in user's mail, opens other screens from its rows, logs
 * out, and on each resume shows the calendar export state and the chosen gym. It sends up to three
 * kinds of request: the settings list when created, the trainings list on each resume while
 * online, and logout when the row is tapped. All replies come back through handleResponse, which
 * routes them by task identity and request name. The activity expects to be hosted inside a
 * TabLayout, whose refresh it calls on resume.
 */
package com.priroria.framework.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.models.User;
import com.priroria.framework.parsers.ClientSettingsParser;
import com.priroria.framework.tasks.RequestTask;
import com.facebook.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;

public class SettingsActivity extends GenericActivity {

    /**
     * Kept so handleResponse can recognise the settings-list reply by reference; every other reply
     * takes the other branch.
     */
    RequestTask settingListTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The returned task is compared with == in handleResponse, so it must be stored before any
        // reply can arrive.
        settingListTask = getConnection().makeSettingList(this);

        LinearLayout logout = (LinearLayout) findViewById(R.id.logout);
        TextView user = (TextView) findViewById(R.id.user);
        user.setText(User.getUserMail(getSettings()));

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, the server is asked to log out and the session is cleared when its reply
                // reaches the logout branch of handleResponse. Offline, the session is cleared
                // locally at once and the login screen is shown without waiting.
                if (getDevice().isOnline()) {
                    showLoadingDialog(getResources().getString(R.string.logout_loading));
                    getConnection().makeLogoutRequest(SettingsActivity.this);
                } else {
                    Core.logout(getApplicationContext());
                    Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
                }
            }
        });

        // Each navigation row is optional in the layout; a missing row is skipped by the null
        // check rather than failing.
        final LinearLayout calendar = (LinearLayout) findViewById(R.id.calendar);
        if (calendar != null) {
            calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent manual = new Intent(SettingsActivity.this, CalendarActivity.class);
                    startActivity(manual);
                }
            });
        }


        try {
            final LinearLayout gyms = (LinearLayout) findViewById(R.id.gyms);
            if (gyms != null) {
                gyms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent manual = new Intent(SettingsActivity.this, GymsActivity.class);
                        startActivity(manual);
                    }
                });
            }
        } catch (Exception e) {
        }

        final LinearLayout history = (LinearLayout) findViewById(R.id.title_training_users);
        if (history != null) {
            history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent manual = new Intent(SettingsActivity.this, HistoryActivity.class);
                    startActivity(manual);
                }
            });
        }

        final LinearLayout manual = (LinearLayout) findViewById(R.id.manual);
        if (manual != null) {
            manual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent manual = new Intent(SettingsActivity.this, HelpActivity.class);
                    startActivity(manual);
                }
            });
        }

        final LinearLayout contacts = (LinearLayout) findViewById(R.id.contacts);
        if (contacts != null) {
            contacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent manual = new Intent(SettingsActivity.this, ContactsActivity.class);
                    startActivity(manual);
                }
            });
        }
        try {
            final LinearLayout stronglifts = (LinearLayout) findViewById(R.id.stronglifts);
            if (stronglifts != null) {
                stronglifts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent manual = new Intent(SettingsActivity.this, StrengthActivity.class);
                        // With HISTORY set to true, StrengthActivity opens in history mode, where
                        // tapping an exercise opens its history instead of selecting it.
                        manual.putExtra("HISTORY", true);
                        startActivity(manual);
                    }
                });
            }
        } catch (Exception e) {
        }

        try {
            final LinearLayout application = (LinearLayout) findViewById(R.id.application);
            if (application != null) {
                application.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent manual = new Intent(SettingsActivity.this, ApplicationInfo.class);
                        startActivity(manual);
                    }
                });
            }
        } catch (Exception e) {
        }


        // The no-internet overlay covers the whole content root. Its visibility is decided once,
        // from the connection state at creation, and is not changed again in this class.
        View noInternetView = this.getLayoutInflater().inflate(R.layout.no_internet, null);
        noInternetView.setVisibility(getDevice().isOnline() ? View.INVISIBLE : View.VISIBLE);
        ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
        v.addView(noInternetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


    }

    @Override
    public void onResume() {
        super.onResume();
        // getParent is cast to TabLayout, so this activity only works when embedded in that
        // container.
        final TabLayout parent = (TabLayout) getParent();
        parent.refresh();
        final Resources res = getResources();
        // Drives both the status text and the row colours below.
        Boolean exporting = getCalendar().calendarExporting();

        int export = R.string.calendar_export_on;
        if (!exporting) {
            export = R.string.calendar_export_off;
        }

        final LinearLayout calendar = (LinearLayout) findViewById(R.id.calendar);
        final TextView user = (TextView) findViewById(R.id.user);
        user.setText(User.getUserMail(getSettings()));
        final TextView exportStatus = (TextView) calendar.findViewById(R.id.export);

        exportStatus.setText(res.getString(export));

        StateListDrawable stateList = new StateListDrawable();
        int colorNormal;
        int colorPressed;
        if ( exporting ) {
            // When exporting, the row uses the configured colours from settings; Color.parseColor
            // throws IllegalArgumentException if the stored string is not a colour it recognises.
            colorNormal = Color.parseColor(getSettings().getValue("color"));
            colorPressed = Color.parseColor(getSettings().getValue("selected_color"));
        } else {
            colorNormal = Color.WHITE;
            colorPressed = getResources().getColor(R.color.white_pressed);
        }

        // StateListDrawable uses the first state that matches. The pressed entry must therefore
        // come before the enabled one, because a pressed row is also enabled and would otherwise
        // always show the normal colour.
        stateList.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorPressed));
        stateList.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(colorNormal));
        calendar.setBackgroundDrawable(stateList);

        if (getDevice().isOnline()) {
            // Reloads trainings on every resume; the reply lands in the training.list branch of
            // handleResponse.
            getConnection().makeTrainingsRequest(this);
        }

        TextView selectedGym = (TextView) findViewById(R.id.gym);
        // Shows the gym name stored in settings, which may be updated by the gym picker between
        // resumes.
        selectedGym.setText(getSettings().getValue("selected_gym_name"));

    }

    @Override
    public void handleResponse(final String response, final int responseCode, RequestTask task) {
        // The dialog is hidden through runOnUiThread so it touches the view on the UI thread,
        // whichever thread delivers the reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();

            }
        });
        if (task == settingListTask) {
            // The settings-list reply is stored without checking the response code.
            ClientSettingsParser.save(response, getSettings());
        } else {
            // The gym branch takes every training.list reply while online. A 403 there sends the
            // user to pick a gym when a non-empty stored gym index above zero is chosen; the empty
            // check runs before parseInt so an empty index does not throw. Every other reply
            // falls through to the logout handling below.
            if (getDevice().isOnline() && task.getRequestName() != null && task.getRequestName().equals("training.list")) {
                if (responseCode == 403 && !"".equals(getSettings().getValue("selected_gym_index")) && (Integer.parseInt(getSettings().getValue("selected_gym_index"))) > 0) {
                    try {
                        final LinearLayout gyms = (LinearLayout) findViewById(R.id.gyms);
                        if (gyms != null) {
                            Intent manual = new Intent(this, GymsActivity.class);
                            startActivity(manual);
                        }
                    } catch (Exception e) {
                    }
                }


            } else {
                // Code 0 is treated as no connection. In that case only a toast is shown and the
                // session is kept.
                if (responseCode == 0) {
                    showToast(getResources().getString(R.string.connection_error));
                } else {
                    // Clearing the server-side settings and the Facebook session runs on a new
                    // thread so it stays off the UI thread. The local logout below does not wait
                    // for it, so whatever the nonzero code, the user reaches the login screen at
                    // once.
                    new Thread(new Runnable() {
                        public void run() {
                            getConnection().getSettings();
                            Facebook facebook = new Facebook(ConnectionSettings.FACEBOOK_ID);
                            try {
                                facebook.logout(getApplicationContext());
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    if (responseCode == 200) {
                        Core.logout(getApplicationContext());
                        Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
                    } else {
                        Core.logout(getApplicationContext());
                        Core.presentLoginScreenView(getApplicationContext(), LoginActivity.class);
                    }
                }
            }

        }
    }
}
