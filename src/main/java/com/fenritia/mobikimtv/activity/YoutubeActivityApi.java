package com.fenritia.mobikimtv.activity;

/**
 * Plays YoutubeActivityCh.videoId; the embedded page player serves both screens.
 */
public class YoutubeActivityApi extends YoutubeActivityCh {
}
