package com.quavivan.settings;

import android.content.Context;

import io.a.a.a.a.b.i;
import io.a.a.a.a.b.n;

import java.util.Map;
import java.util.UUID;

class AppInfoProvider {

    private final n deviceInfo;
    private final String versionCode;
    private final String versionName;
    private final Context context;

    public AppInfoProvider(Context context,
                           n deviceInfo,
                           String versionCode,
                           String versionName) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public AppInfo buildAppInfo() {
        Map<n.a, String> deviceIdentifiers = deviceInfo.f();

        String appBundleId = deviceInfo.d();
        String executionId = UUID.randomUUID().toString();
        String installationId = deviceInfo.e();
        String androidId = deviceIdentifiers.get(n.a.ANDROID_ID);
        String advertisingId = deviceIdentifiers.get(n.a.ANDROID_ADVERTISING_ID);
        Boolean limitAdTrackingEnabled = deviceInfo.l();
        String betaDeviceToken = deviceIdentifiers.get(n.a.FONT_TOKEN);
        String buildId = i.g(context);
        String osVersion = deviceInfo.k();
        String deviceModel = deviceInfo.h();

        return new AppInfo(appBundleId,
                executionId,
                installationId,
                androidId,
                advertisingId,
                limitAdTrackingEnabled,
                betaDeviceToken,
                buildId,
                osVersion,
                deviceModel,
                versionCode,
                versionName);
    }
}
