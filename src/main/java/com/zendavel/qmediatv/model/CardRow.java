package com.zendavel.qmediatv.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The title and cards of one row, and whether the row is drawn with shadows (on by default).
 */
public class CardRow {
    private String mTitle = "";
    private List<Card> mCards = new ArrayList<>();
    private boolean mShadow = true;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public List<Card> getCards() {
        return mCards;
    }

    public void setCards(List<Card> cards) {
        mCards = cards;
    }

    public boolean useShadow() {
        return mShadow;
    }

    public void enableShadow(boolean shadow) {
        mShadow = shadow;
    }
}
