/*
 * Holds one product's fields read from a SkuInfo once in the constructor, plus a billing type that
 * the caller supplies rather than SkuInfo. The title-only constructor builds a row that carries
 * nothing but a title.
 */
package com.galveno.notisave.data.model;

import billing.SkuInfo;

/**
 * SkuInfo를 기반으로 만든 SKU 정보 클래스
 */
public class SkuRowData {

    private SkuInfo details;
    private String sku;
    private final String title;
    private String price;
    private String description;
    /**
     * Package-private, unlike the other fields, and returned by getSkuType.
     */
    String billingType;
    private long priceAmountMicros;

    /**
     * details must be non-null, because its getters are called straight away. Each field keeps the
     * value read at this point.
     */
    public SkuRowData(SkuInfo details, String billingType) {
        this.details = details;
        this.sku = details.getProductId();
        this.title = details.getTitle();
        this.price = details.getPrice();
        this.description = details.getDescription();
        this.billingType = billingType;
        this.priceAmountMicros = details.getPriceAmountMicros();
    }

    /**
     * Leaves every other field unset, so the object getters return null and getPriceAmountMicros
     * returns 0.
     */
    public SkuRowData(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public SkuInfo getDetails() {
        return details;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return billingType;
    }

    public String getTitle() {
        return title;
    }
}
