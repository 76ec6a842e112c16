package com.jd.ad.sdk.dl.addata;

import java.util.List;

/**
 * Stand-in of the JD SDK's native ad material (not JD's code): title, description, image URLs and
 * the ad source label of one loaded ad.
 */
public class JADMaterialData {
    private final String title;
    private final String description;
    private final List<String> imageUrls;
    private final String resource;

    public JADMaterialData(String title, String description, List<String> imageUrls, String resource) {
        this.title = title;
        this.description = description;
        this.imageUrls = imageUrls;
        this.resource = resource;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getResource() {
        return resource;
    }
}
