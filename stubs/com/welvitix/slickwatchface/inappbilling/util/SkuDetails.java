// Stand-in for the in-app billing helper's SkuDetails: the store's listing of one item.
package com.welvitix.slickwatchface.inappbilling.util;

public class SkuDetails {
    private final String mPrice;

    SkuDetails(String price) {
        mPrice = price;
    }

    /** The formatted price with its currency sign, e.g. "$0.99". */
    public String getPrice() {
        return mPrice;
    }
}
