package com.quavivan.settings;

interface SettingsListener extends io.a.a.a.a.d.e {

    void onSettingsLoaded(Settings.Data settingsData);

    void onSettingsError(io.a.a.a.a.g.b failedOperation, String detailMessage);

    void onStart();

    void onFinish();
}
