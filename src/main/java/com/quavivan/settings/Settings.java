/*
 * Package-private settings holder whose only member is an empty nested Data type.
 */
package com.quavivan.settings;

/**
 * Settings whose loaded data SettingsListener receives.
 */
class Settings {

    static class Data {
    }
}
