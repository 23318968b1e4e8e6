/** Stand-in for the Flexion SDK's Item (not the real SDK): a product's details. */
package com.flexionmobile.sdk.billing;

public class Item {
    private final String id;
    private final ItemType type;
    private final String title;
    private final String description;
    private final String price;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;

    public Item(String id, ItemType type, String title, String description, String price,
            String priceCurrencyCode, long priceAmountMicros) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getId() {
        return id;
    }

    public ItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The price as shown, e.g. "0.99 USD". */
    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
