/*
 * Holds the parsed form of a JSON reply that carries a list of ad entries under "adsdata" plus
 * "success" and "count" numbers. Gson fills the fields through their SerializedName keys, so the
 * JSON key, not the Java field name, decides where each value lands. Each AdData keeps its values
 * as the strings that arrive. RIcon, Background and IconType carry no SerializedName, so Gson can
 * only match them by their own field names, and the setters let calling code fill them after
 * parsing.
 */
package com.valbedor.dialer.vault.gs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ad {

    /**
     * Stays null when the reply has no "adsdata" key, so check it before iterating.
     */
    @SerializedName("adsdata")
    private List<AdData> data;
    /**
     * Both ints read as 0 when their keys are absent from the JSON, the same value as a reply that
     * sends 0.
     */
    @SerializedName("success")
    private int success;
    @SerializedName("count")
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
     * Declared static so Gson can build each entry without an enclosing Ad instance.
     */
    public static class AdData {
        @SerializedName("ID")
        private String ID;
        @SerializedName("AdTitle")
        private String AdTitle;
        @SerializedName("AdDesc")
        private String AdDesc;
        /**
         * Numeric-looking values such as this stay strings: "4.5" arrives as "4.5", and the caller
         * must parse it before doing any arithmetic.
         */
        @SerializedName("AdStar")
        private String AdStar;
        @SerializedName("AdDownload")
        private String AdDownload;
        @SerializedName("AdIcon")
        private String AdIcon;
        @SerializedName("AdBanner")
        private String AdBanner;
        @SerializedName("AdBigBanner")
        private String AdBigBanner;
        @SerializedName("AdLink")
        private String AdLink;
        @SerializedName("AdClick")
        private String AdClick;

        public void setRIcon(Integer RIcon) {
            this.RIcon = RIcon;
        }

        public void setBackground(Integer background) {
            Background = background;
        }

        /**
         * Integer rather than int, so an unset value reads as null, and unboxing it into an int
         * throws NullPointerException.
         */
        private Integer RIcon;
        private Integer Background;

        @SerializedName("Enable")
        private String Enable;
        @SerializedName("ViewFlag")
        private String ViewFlag;
        @SerializedName("AdTypeID")
        private String AdTypeID;
        /**
         * Kept as text, so comparing these as strings puts "10" before "9"; parse them to numbers
         * before ordering entries by them.
         */
        @SerializedName("AdOrder")
        private String AdOrder;
        /**
         * Has no SerializedName, so Gson only fills it from a JSON key spelled exactly "IconType";
         * otherwise it stays null until setIconType is called.
         */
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
