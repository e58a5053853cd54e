/*
 * Holds one product's data in public fields with no logic; nothing here fills in or checks them.
 */
package com.prilanor.engine;

/**
 * An in-app product as the game's billing code passes it around.
 */
public class InappProductInfo {
    public String productId;
    public String token;
    public String name;
    public String price;
    public boolean isActive;
}
