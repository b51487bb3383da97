/*
 * Access point an application object exposes to shared services: its Settings store, API
 * connection helper, calendar helper, Core instance and the list of AppTab entries.
 */
package com.priroria.framework.interfaces;

import com.priroria.framework.AppTab;
import com.priroria.framework.Core;
import com.priroria.framework.helpers.ApiConnectionHelper;
import com.priroria.framework.helpers.CalendarHelper;
import com.priroria.framework.helpers.settings.Settings;

import java.util.List;

public interface IApplication {

    public Settings getSettings();

    public ApiConnectionHelper getConnection();

    public CalendarHelper getCalendar();

    public Core getCore();

    public List<AppTab> getTabs();
}
