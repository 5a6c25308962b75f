/*
 * Holds one comment record. The constructor stores five strings in the order date, comment, store
 * name, store id, tablet id, and the getters return them unchanged. No field is checked, so null
 * or empty values pass straight through.
 */
package com.ht507.sertracenencuestas.classes;

/**
 * Holds one comment left on the product-not-found screen, with the store and tablet that sent
 * it. Every field is a string.
 */
public class CommClass {
    //date,comment,storeName,storeId,tabletId
    private String date;
    private String comment;
    private String storeName;
    private String storeId;
    private String tabletId;

    /**
     * All five parameters are strings, so swapping two arguments still compiles and silently
     * stores them in the wrong fields.
     */
    public CommClass(String date, String comment, String storeName, String storeId, String tabletId) {
        this.date = date;
        this.comment = comment;
        this.storeName = storeName;
        this.storeId = storeId;
        this.tabletId = tabletId;
    }

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getTabletId() {
        return tabletId;
    }
}
