/*
 * Groups a price string, a text string and two Integer values named Images and Gradient, each read
 * and written through its own getter and setter.
 */
package com.valbedor.dialer.vault.gs;

public class ItemsNoAds {
    private String Price;
    private String Text;
    /**
     * Integer, so an unset value is null, and passing it where an int is expected throws
     * NullPointerException.
     */
    private Integer Images;
    private Integer Gradient;

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public Integer getImages() {
        return Images;
    }

    public void setImages(Integer images) {
        Images = images;
    }

    public Integer getGradient() {
        return Gradient;
    }

    public void setGradient(Integer gradient) {
        Gradient = gradient;
    }
}
