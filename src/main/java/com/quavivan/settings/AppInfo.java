package com.quavivan.settings;

final class AppInfo {
    public final String appBundleId;
    public final String executionId;
    public final String installationId;
    public final String androidId;
    public final String advertisingId;
    public final Boolean limitAdTrackingEnabled;
    public final String betaDeviceToken;
    public final String buildId;
    public final String osVersion;
    public final String deviceModel;
    public final String appVersionCode;
    public final String appVersionName;

    private String cachedString;

    public AppInfo(String appBundleId,
                   String executionId,
                   String installationId,
                   String androidId,
                   String advertisingId,
                   Boolean limitAdTrackingEnabled,
                   String betaDeviceToken,
                   String buildId,
                   String osVersion,
                   String deviceModel,
                   String appVersionCode,
                   String appVersionName) {
        this.appBundleId = appBundleId;
        this.executionId = executionId;
        this.installationId = installationId;
        this.androidId = androidId;
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        this.betaDeviceToken = betaDeviceToken;
        this.buildId = buildId;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
    }

    @Override
    public String toString() {
        if(cachedString == null) {
            cachedString = "appBundleId=" + appBundleId +
                    ", executionId=" + executionId +
                    ", installationId=" + installationId +
                    ", androidId=" + androidId +
                    ", advertisingId=" + advertisingId +
                    ", limitAdTrackingEnabled=" + limitAdTrackingEnabled +
                    ", betaDeviceToken=" + betaDeviceToken +
                    ", buildId=" + buildId +
                    ", osVersion=" + osVersion +
                    ", deviceModel=" + deviceModel +
                    ", appVersionCode=" + appVersionCode +
                    ", appVersionName=" + appVersionName;
        }
        return cachedString;
    }
}
