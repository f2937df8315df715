/*
 * Holds date-time tokens placed by index and length, and joins them in list order into a command
 * string or a value string. addToken and removeToken shift later tokens by the inserted or removed
 * length. addToken also splits a literal token that the new token lands inside. Mutators and the
 * string builders lock on the container, while getTokens hands out the list itself, and clone
 * deep-copies the tokens.
 */
package com.garderio.printengine.udf.dataproviders.datetime;

import com.garderio.printengine.udf.databinding.datetimedata.DateTimeToken;
import com.garderio.printengine.udf.databinding.datetimedata.LiteralToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateTimeTokensContainer implements Cloneable {
    private List<DateTimeToken> tokens;

    /**
     * Returns the live list, so changes made through it alter this container directly.
     */
    public List<DateTimeToken> getTokens() {
        return tokens;
    }

    public DateTimeTokensContainer() {
        tokens = new ArrayList<>();
    }

    /**
     * Joins commands in list order, which is insertion order rather than index order, since
     * addToken appends.
     */
    public synchronized String formatValue(Date dateTime) {
        StringBuilder sb = new StringBuilder();

        for (DateTimeToken token : new ArrayList<>(tokens)) {
            sb.append(token.getCommand());
        }

        return sb.toString();
    }

    public synchronized String getValue() {
        StringBuilder sb = new StringBuilder();

        for (DateTimeToken token : new ArrayList<>(tokens)) {
            sb.append(token.getValue());
        }

        return sb.toString();
    }

    public synchronized void addToken(DateTimeToken token) {
        addToken(token, true);
    }

    /**
     * Example: take a literal "ab-cd" at index 0 with length 5, and a new token at index 2 with
     * length 3. The literal is cut to "ab", and its tail "-cd" becomes a new literal at 2 + 3 = 5.
     */
    public synchronized void addToken(DateTimeToken token, boolean moveOtherTokens) {
        List<DateTimeToken> intermediateTokens = new ArrayList<>();
        for (DateTimeToken temp : tokens) {
            // Only tokens that start before the new index and end after it are split; a token
            // starting exactly at the index is shifted instead.
            if (temp.getIndex() < token.getIndex() && temp.getIndex() + temp.getLength() > token.getIndex()) {
                intermediateTokens.add(temp);
            }
        }

        // Copy the part of the intermediate token after the start of the new token into a new token
        List<DateTimeToken> newTokens = new ArrayList<>();
        for (DateTimeToken temp : intermediateTokens) {
            if (temp instanceof LiteralToken) {
                String value = temp.getValue().substring(token.getIndex() - temp.getIndex());
                // The tail is not yet in the list during the shift below, so it is created
                // directly at its final index, right after the new token.
                newTokens.add(new LiteralToken(value, token.getIndex() + token.getLength()));
                ((LiteralToken) temp).setValue(temp.getValue().substring(0, token.getIndex() - temp.getIndex()));
            } else {
                // Any other straddled token type aborts the insert; literals cut earlier in this
                // loop stay cut.
                throw new RuntimeException("Invalid placement of token.");
            }
        }

        // Move all the tokens forward in the sequence that come after this token
        if (moveOtherTokens) {
            for (DateTimeToken temp : tokens) {
                if (temp.getIndex() >= token.getIndex()) {
                    temp.setIndex(temp.getIndex() + token.getLength());
                }
            }
        }

        // Add the whole token to the sequence of tokens
        tokens.add(token);

        // Put the trailing characters of the intermediate token in front of the next token
        tokens.addAll(newTokens);
    }

    public synchronized void removeToken(DateTimeToken token) {
        removeToken(token, true);
    }

    public synchronized void removeToken(DateTimeToken token, boolean moveOtherTokens) {
        // Removes by equality, then pulls tokens at or after the removed index back by its length.
        // This undoes the shift addToken applies, and it happens even if the token was not found.
        tokens.remove(token);

        if (!moveOtherTokens) {
            return;
        }

        for (DateTimeToken item : tokens) {
            if (item.getIndex() >= token.getIndex()) {
                item.setIndex(item.getIndex() - token.getLength());
            }
        }
    }

    public synchronized void clearTokens() {
        tokens.clear();
    }

    @Override
    public String toString() {
        return getValue();
    }

    @Override
    public synchronized DateTimeTokensContainer clone() {
        DateTimeTokensContainer result;
        try {
            result = (DateTimeTokensContainer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError("Unabe to create clone of super");
        }

        if (tokens != null) {
            // super.clone() shares the list, so the copy needs its own
            result.tokens = new ArrayList<>();
            // Each token is cloned so the two containers can be edited independently.
            for (DateTimeToken t : tokens) {
                result.tokens.add(t.clone());
            }
        }

        return result;
    }
}
