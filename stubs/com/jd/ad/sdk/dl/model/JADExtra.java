package com.jd.ad.sdk.dl.model;

/**
 * Stand-in of the JD SDK's extra ad information (not JD's code): the price of the loaded ad.
 */
public class JADExtra {
    private final int price;

    public JADExtra(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }
}
