package com.android.quavivan;

import java.util.ArrayList;
import java.util.List;

public class StartupConfig {

    private List<Article> articles = new ArrayList<>();

    private String newsBarText;
    private String newsBarLink;

    private String updateUrl;
    private String updateMessage;

    private String pubLinkUrl;
    private String pubImgUrl;

    private String banner;
    private String interstitial;

    private boolean forceUpdate;
    private boolean enabled;

    public List<Article> getArticles() {
        return articles;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getBanner() {
        return banner;
    }

    public void setInterstitial(String interstitial) {
        this.interstitial = interstitial;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getInterstitial() {
        return interstitial;
    }

    public void setNewsBarLink(String newsBarLink) {
        this.newsBarLink = newsBarLink;
    }

    public String getNewsBarLink() {
        return newsBarLink;
    }

    public void setNewsBarText(String newsBarText) {
        this.newsBarText = newsBarText;
    }

    public String getNewsBarText() {
        return newsBarText;
    }

    public void setPubImgUrl(String pubImgUrl) {
        this.pubImgUrl = pubImgUrl;
    }

    public String getPubImgUrl() {
        return pubImgUrl;
    }

    public void setPubLinkUrl(String pubLinkUrl) {
        this.pubLinkUrl = pubLinkUrl;
    }

    public String getPubLinkUrl() {
        return pubLinkUrl;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
