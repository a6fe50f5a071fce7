/*
 * Collects the media objects of the MediaCard entries in a Leanback row into a new list, in card
 * order, cast to the caller's ItemType. Rows that are not CardListRows give an empty list, and
 * other card kinds are skipped.
 */
package com.zendavel.qmediatv.AppShareData;

import androidx.leanback.widget.Row;

import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;

import java.util.ArrayList;

public class ConvertRowToFileList <ItemType> {
    public ArrayList<ItemType> convert(Row row){
        if (row instanceof CardListRow){
            return convert((CardListRow)row);
        }else{
            return new ArrayList<>();
        }
    }

    public ArrayList<ItemType> convert(CardListRow cardListRow){
        ArrayList<ItemType> fullList=new ArrayList<>();
        for (Card card:cardListRow.getCardRow().getCards()){
            if (card instanceof MediaCard){
                fullList.add((ItemType)((MediaCard) card).getMedia());
            }
        }
        return fullList;
    }
}
