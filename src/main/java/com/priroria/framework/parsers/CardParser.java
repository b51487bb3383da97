/*
 * Builds Card objects from JSON text, either one card from a flat object or a list from an object
 * whose every value is a card object. Both paths read the same fields through UserInfo keys,
 * reformat the expiration from yyyy-MM-dd HH:mm:ss to dd.MM.yyyy through DateHelper, and map a
 * missing or null max_joins to Card.HIDE_JOINS. showAllCards returns true when the top level has
 * no card_expiration key, as in the keyed shape that parseToList reads.
 */
package com.priroria.framework.parsers;

import com.priroria.framework.helpers.DateHelper;
import com.priroria.framework.models.Card;
import com.priroria.framework.models.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CardParser {
    public static Card parse(String data) throws JSONException {
        JSONObject responseJSON = new JSONObject(data);
        Card card = new Card();
        // joins_left, credits, debt, admissions and card_expiration are required; a missing one
        // throws JSONException out of parse.
        card.setJoinsLeft(responseJSON.getInt(UserInfo.CARD_JOINS_LEFT));
        card.setCredits(responseJSON.getDouble(UserInfo.CARD_CREDITS));
        card.setDebt(responseJSON.getInt(UserInfo.CARD_DEBT));
        card.setAdmissions(responseJSON.getInt(UserInfo.CARD_ADMISSIONS));
        // A missing title falls back to an empty name instead of failing the parse.
        try {
            card.setCardName(responseJSON.getString(UserInfo.CARD_TITLE));
        } catch (JSONException e) {
            card.setCardName("");
        }
        card.setExpiration(DateHelper.formatDate(responseJSON.getString(UserInfo.CARD_EXPIRATION),"yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy"));
        // isNull is true both for an absent key and for an explicit null, and either one hides the
        // join count.
        if (responseJSON.isNull(UserInfo.CARD_MAX_JOINS)) {
            card.setMaxJoins(Card.HIDE_JOINS);
        } else {
            card.setMaxJoins(responseJSON.getInt(UserInfo.CARD_MAX_JOINS));
        }
        return card;
    }

    public static boolean showAllCards(String data) throws JSONException {
        JSONObject responseJSON = new JSONObject(data);

        return !responseJSON.has(UserInfo.CARD_EXPIRATION);
    }

    public static ArrayList<Card> parseToList(String data) throws JSONException {
        ArrayList<Card> cardList = new ArrayList<Card>();
        JSONObject responseJSON = new JSONObject(data);

        // Every key is treated as a card entry whatever its name; each value must be a JSON object
        // with the fields parse reads, and one bad entry aborts the whole list by throwing.
        Iterator iter = responseJSON.keys();
        while (iter.hasNext()) {

            String key = (String)iter.next();
            // getString on a nested object yields its JSON text, which the next line parses again.
            String cardResponse = responseJSON.getString(key);

            JSONObject cardAttributes = new JSONObject(cardResponse);
            Card card = new Card();

            card.setJoinsLeft(cardAttributes.getInt(UserInfo.CARD_JOINS_LEFT));
            card.setCredits(cardAttributes.getDouble(UserInfo.CARD_CREDITS));
            card.setDebt(cardAttributes.getInt(UserInfo.CARD_DEBT));
            card.setExpiration(DateHelper.formatDate(cardAttributes.getString(UserInfo.CARD_EXPIRATION),"yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy"));
            card.setAdmissions(cardAttributes.getInt(UserInfo.CARD_ADMISSIONS));

            try {
                card.setCardName(cardAttributes.getString(UserInfo.CARD_TITLE));
            } catch (JSONException e) {
                card.setCardName("");
            }

            if (cardAttributes.isNull(UserInfo.CARD_MAX_JOINS)) {
                card.setMaxJoins(Card.HIDE_JOINS);
            } else {
                card.setMaxJoins(cardAttributes.getInt(UserInfo.CARD_MAX_JOINS));
            }
            cardList.add(card);
        }

        return cardList;
    }
}
