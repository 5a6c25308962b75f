/*
 * Carries one recorded answer as eight strings: the store and its id, the tablet, the question
 * with its id and key, the chosen reason and an act value, each with a getter and setter.
 */
package com.ht507.sertracenencuestas.classes;

public class ReasonClass {
    //storeId,store,tabletId,questId,quest,questkey,reason,act
    private String storeId;
    private String store;
    private String tabletId;
    /**
     * questId, quest and reason share their names with the extras QuestAdapter broadcasts when an
     * answer button is tapped.
     */
    private String questId;
    private String quest;
    private String questkey;
    private String reason;
    private String act;

    /**
     * Arguments are taken in field order and stored unchecked, so swapping two of these same-typed
     * strings at a call site still compiles but stores each value under the wrong field.
     */
    public ReasonClass(String storeId, String store, String tabletId, String questId, String quest, String questkey, String reason, String act) {
        this.storeId = storeId;
        this.store = store;
        this.tabletId = tabletId;
        this.questId = questId;
        this.quest = quest;
        this.questkey = questkey;
        this.reason = reason;
        this.act = act;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getTabletId() {
        return tabletId;
    }

    public void setTabletId(String tabletId) {
        this.tabletId = tabletId;
    }

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public String getQuest() {
        return quest;
    }

    public void setQuest(String quest) {
        this.quest = quest;
    }

    public String getQuestkey() {
        return questkey;
    }

    public void setQuestkey(String questkey) {
        this.questkey = questkey;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }
}
