// Stand-in for the in-app billing helper's Purchase: an item the store counts as paid.
package com.welvitix.slickwatchface.inappbilling.util;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
