// Test hooks of the Google Play Billing stand-in: the store's state, which only a test's own call changes; see README.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// One store per process; tests share the JVM, so they call reset().
public class StandInStore {
    static final Map<String, SkuDetails> products = new HashMap<String, SkuDetails>();
    static final List<Purchase> held = new ArrayList<Purchase>();
    static boolean payNext;
    static int tokens;

    public static void addProduct(String sku, String title, String price) {
        products.put(sku, new SkuDetails(sku, title, price));
    }

    public static void payNextFlow() {
        payNext = true;
    }

    public static int heldCount() {
        return held.size();
    }

    public static void reset() {
        products.clear();
        held.clear();
        payNext = false;
        tokens = 0;
    }
}
