package com.valbedor.dialer.vault.gs;

import b.e.c.a.c_2;

import java.util.List;

/**
 * Wraps the list of AdData together with the success and count values. data has no initializer, so
 * getData() returns null until it is filled. Nothing here ties count to the list's size, so loop
 * over data itself rather than count.
 */
public class Ad {

    @c_2("adsdata")
    private List<AdData> data;
    @c_2("success")
    private int success;
    @c_2("count")
    private int count;

    public List<AdData> getData() {
        return data;
    }

    public int getSuccess() {
        return success;
    }

    public int getCount() {
        return count;
    }


    /**
     * Static, so an AdData can be created without an Ad. Every annotated field is a String, even
     * the numeric-looking ones such as AdStar and AdOrder. Parse them before comparing: as text,
     * "10" sorts before "2".
     */
    public static class AdData {
        @c_2("ID")
        private String ID;
        @c_2("AdTitle")
        private String AdTitle;
        @c_2("AdDesc")
        private String AdDesc;
        @c_2("AdStar")
        private String AdStar;
        @c_2("AdDownload")
        private String AdDownload;
        @c_2("AdIcon")
        private String AdIcon;
        @c_2("AdBanner")
        private String AdBanner;
        @c_2("AdBigBanner")
        private String AdBigBanner;
        @c_2("AdLink")
        private String AdLink;
        @c_2("AdClick")
        private String AdClick;

        public void setRIcon(Integer RIcon) {
            this.RIcon = RIcon;
        }

        public void setBackground(Integer background) {
            Background = background;
        }

        /**
         * RIcon, Background and IconType carry no annotation, so only their setters fill them.
         * Both Integers stay null until set, and unboxing a null into an int throws
         * NullPointerException.
         */
        private Integer RIcon;
        private Integer Background;

        @c_2("Enable")
        private String Enable;
        @c_2("ViewFlag")
        private String ViewFlag;
        @c_2("AdTypeID")
        private String AdTypeID;
        @c_2("AdOrder")
        private String AdOrder;
        private String IconType;



        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getAdTitle() {
            return AdTitle;
        }

        public void setAdTitle(String adTitle) {
            AdTitle = adTitle;
        }

        public String getAdDesc() {
            return AdDesc;
        }

        public void setAdDesc(String adDesc) {
            AdDesc = adDesc;
        }

        public String getAdStar() {
            return AdStar;
        }

        public void setAdStar(String adStar) {
            AdStar = adStar;
        }

        public String getAdDownload() {
            return AdDownload;
        }

        public void setAdDownload(String adDownload) {
            AdDownload = adDownload;
        }

        public String getAdIcon() {
            return AdIcon;
        }

        public void setAdIcon(String adIcon) {
            AdIcon = adIcon;
        }

        public String getAdBanner() {
            return AdBanner;
        }

        public void setAdBanner(String adBanner) {
            AdBanner = adBanner;
        }

        public String getAdBigBanner() {
            return AdBigBanner;
        }

        public void setAdBigBanner(String adBigBanner) {
            AdBigBanner = adBigBanner;
        }

        public String getAdLink() {
            return AdLink;
        }

        public void setAdLink(String adLink) {
            AdLink = adLink;
        }

        public String getAdClick() {
            return AdClick;
        }

        public void setAdClick(String adClick) {
            AdClick = adClick;
        }

        public String getEnable() {
            return Enable;
        }

        public void setEnable(String enable) {
            Enable = enable;
        }

        public String getViewFlag() {
            return ViewFlag;
        }

        public void setViewFlag(String viewFlag) {
            ViewFlag = viewFlag;
        }

        public String getAdTypeID() {
            return AdTypeID;
        }

        public void setAdTypeID(String adTypeID) {
            AdTypeID = adTypeID;
        }

        public String getAdOrder() {
            return AdOrder;
        }

        public void setAdOrder(String adOrder) {
            AdOrder = adOrder;
        }

        public String getIconType() {
            return IconType;
        }

        public void setIconType(String iconType) {
            IconType = iconType;
        }

        public Integer getRIcon() {
            return RIcon;
        }

        public Integer getBackground() {
            return Background;
        }
    }
}
