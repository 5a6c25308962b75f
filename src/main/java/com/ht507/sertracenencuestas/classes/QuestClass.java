/*
 * Holds one survey question as strings: its id, its text, how many answers it offers and up to six
 * answer labels, with a getter and setter for each and no checks on any value.
 */
package com.ht507.sertracenencuestas.classes;

public class QuestClass {
    private String questId;
    private String quest;
    /**
     * Kept as text. QuestAdapter parses it with Integer.valueOf and shows that many buttons, so it
     * must be a whole number from 1 to 6 for the buttons to be laid out; null or non-numeric text
     * throws there.
     */
    private String answers;
    /**
     * Labels are used in order: with answers "2" only sbt1 and sbt2 reach the screen, and sbt3 to
     * sbt6 are never read by the adapter, so they may be left null.
     */
    private String sbt1;
    private String sbt2;
    private String sbt3;
    private String sbt4;
    private String sbt5;
    private String sbt6;

    public QuestClass(String questId, String quest, String answers, String sbt1, String sbt2, String sbt3, String sbt4, String sbt5, String sbt6) {
        this.questId = questId;
        this.quest = quest;
        this.answers = answers;
        this.sbt1 = sbt1;
        this.sbt2 = sbt2;
        this.sbt3 = sbt3;
        this.sbt4 = sbt4;
        this.sbt5 = sbt5;
        this.sbt6 = sbt6;
    }

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String id)
    {
        this.questId = id;
    }

    public String getQuest() {
        return quest;
    }

    public void setQuest(String quest)
    {
        this.quest = quest;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers)
    {
        this.answers = answers;
    }

    public String getSbt1() {
        return sbt1;
    }

    public void setSbt1(String sbt1)
    {
        this.sbt1 = sbt1;
    }

    public String getSbt2() {
        return sbt2;
    }

    public void setSbt2(String sbt2)
    {
        this.sbt2 = sbt2;
    }

    public String getSbt3() {
        return sbt3;
    }

    public void setSbt3(String sbt3)
    {
        this.sbt3 = sbt3;
    }

    public String getSbt4() {
        return sbt4;
    }

    public void setSbt4(String sbt4)
    {
        this.sbt4 = sbt4;
    }

    public String getSbt5() {
        return sbt5;
    }

    public void setSbt5(String sbt5)
    {
        this.sbt5 = sbt5;
    }

    public String getSbt6() {
        return sbt6;
    }

    public void setSbt6(String sbt6)
    {
        this.sbt6 = sbt6;
    }




}
