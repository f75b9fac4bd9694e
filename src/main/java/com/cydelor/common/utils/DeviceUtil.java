package com.cydelor.common.utils;

import java.util.Locale;

import app.device.AppUtil;

/**
 * The device's country and the app's version, as request parameters send them.
 */
public class DeviceUtil {
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /** Null when there is no context yet or the package cannot be read. */
    public static String getAppVersion() {
        return AppContext.getContext() == null ? null : AppUtil.INSTANCE.getAppVersionName(AppContext.getContext());
    }
}
