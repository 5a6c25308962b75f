/*
 * Holds one survey answer. The constructor takes six strings in the order store id, store name,
 * tablet id, question, answer, date, and the getters return them as given. Nothing is checked or
 * converted.
 */
package com.ht507.sertracenencuestas.classes;

/**
 * Holds one answer to a survey question, with the store and tablet that gave it. Every field is a
 * string.
 */
public class DatosClass {
    //storeId,storeName,tabletId,quest,answer,date
    private String storeId;
    private String storeName;
    private String tabletId;
    private String quest;
    private String answer;
    private String date;

    /**
     * This parameter order differs from CommClass, which puts the date first. Mixing up the two
     * orders compiles but stores values in the wrong fields.
     */
    public DatosClass(String storeId, String storeName, String tabletId, String quest, String answer, String date) {
        this.storeId = storeId;
        this.storeName = storeName;
        this.tabletId = tabletId;
        this.quest = quest;
        this.answer = answer;
        this.date = date;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTabletId() {
        return tabletId;
    }

    public String getQuest() {
        return quest;
    }

    public String getAnswer() {
        return answer;
    }

    public String getDate() {
        return date;
    }
}
