/*
 * Holds two text values for a banner, an image and a link, with plain getters and setters.
 */
package com.quateno.admin.DataBase;

public class BannerObject {
    private String link;
    private String image;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
