/*
 * Defines the channel record that the catalogue loader fills and the channel lists read;
 * ChannelList itself holds no state, only the nested Channel type.
 */
package com.fenritia.mobikimtv;

/**
 * Holds the Channel type that the channel lists, adapters and loaders share.
 */
public class ChannelList {

    /**
     * One channel of the catalogue. favorite marks a channel whose lower-cased name is in
     * Splashscreen.favoriteChannelKeys.
     */
    public static class Channel {
        public String name;
        public String imageUrl;
        public String provider;
        public String uri;
        public int contentType;
        public String usage;
        public boolean favorite = false;

        /**
         * Sets every field except favorite, which stays false until the loader finds the
         * lower-cased name among the saved keys.
         */
        public Channel(String name, String imageUrl, String provider, String uri, int contentType, String usage) {
            this.name = name;
            this.imageUrl = imageUrl;
            this.provider = provider;
            this.uri = uri;
            this.contentType = contentType;
            this.usage = usage;
        }
    }
}
