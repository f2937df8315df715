/*
 * Holds the literal and command tokens of a date-time expression and builds text from them. Tokens
 * sit in an unordered list, and each carries an index. getValue and getFormat sort by that index
 * before joining token values or commands. addToken and removeToken keep indexes consistent by
 * splitting literals and shifting later tokens by the token's length. serialize and deserialize
 * store each token as type GUID, index and then its own payload.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * represents a date time expression (combination of literal and command tokens)
 */

public class DateTimeExpression extends AbstractCollection<DateTimeToken> implements IUdfSerializable, Cloneable {

    private List<DateTimeToken> tokens = new ArrayList<DateTimeToken>();

    public List<DateTimeToken> getTokens() {
        return tokens;
    }

    public String getValue() {
        StringBuilder sb = new StringBuilder();
        // A TreeSet treats tokens with equal index as the same element, so only the first such
        // token in list order contributes to the text.
        TreeSet<DateTimeToken> sortedTokens = new TreeSet<DateTimeToken>(new Comparator<DateTimeToken>() {
            @Override
            public int compare(DateTimeToken lhs, DateTimeToken rhs) {
                return lhs.index < rhs.index ? -1 : (lhs.index > rhs.index) ? 1 : 0;
            }
        });
        sortedTokens.addAll(this.tokens);
        for (DateTimeToken token : sortedTokens) {
            sb.append(token.getValue());
        }
        return sb.toString();
    }

    public String getFormat() {
        StringBuilder sb = new StringBuilder();
        TreeSet<DateTimeToken> sortedTokens = new TreeSet<DateTimeToken>(new Comparator<DateTimeToken>() {
            @Override
            public int compare(DateTimeToken lhs, DateTimeToken rhs) {
                return lhs.index < rhs.index ? -1 : (lhs.index > rhs.index) ? 1 : 0;
            }
        });
        sortedTokens.addAll(this.tokens);
        for (DateTimeToken token : sortedTokens) {
            // Joins each token's getCommand() in index order; literals return their text here.
            sb.append(token.getCommand());
        }
        return sb.toString();
    }


    public synchronized void addToken(DateTimeToken t) {
        this.addToken(t, true);
    }

    public synchronized void addToken(DateTimeToken t, boolean autoIndex) {
        // check to see if the placement of the token will split another token
        ArrayList<DateTimeToken> splitTokens = new ArrayList<DateTimeToken>();
        for (DateTimeToken token : tokens) {
            // A token is split when t's index falls strictly inside it: it starts before t, and
            // its index plus length reaches past t's index. A token starting exactly at t's index
            // is shifted, not split.
            if (token.getIndex() < t.getIndex() && token.getIndex() + token.getLength() > t.getIndex()) {
                splitTokens.add(token);
            }
        }

        // split the tokens
        ArrayList<DateTimeToken> newTokens = new ArrayList<DateTimeToken>();
        for (DateTimeToken token : splitTokens) {
            if (token instanceof LiteralToken) {
                LiteralToken textToken = (LiteralToken) token;
                // the new token's value is the remainder of the old LiteralToken's value
                String newValue = textToken.getValue().substring(t.getIndex() - textToken.getIndex());
                LiteralToken newToken = new LiteralToken(newValue, t.getIndex() + t.getLength()); // create the new LiteralToken
                textToken.setValue(textToken.getValue().substring(0, t.getIndex() - textToken.getIndex())); // update the old LiteralToken
                newTokens.add(newToken); // add the item to be added later
            } else {
                // Only literals can be split; a token placed inside any other token is rejected
                // with a RuntimeException before indexes are shifted.
                throw new RuntimeException("Invalid placement of token.");
            }
        }

        if (autoIndex) {
            // shift the indexes of all of the other tokens
            for (DateTimeToken token : this) {
                if (token.getIndex() >= t.getIndex()) {
                    token.setIndex(token.getIndex() + t.getLength());
                }
            }
        }

        // add in the new tokens
        for (DateTimeToken token : newTokens) {
            tokens.add(token);
        }
        tokens.add(t);
    }

    public synchronized void removeToken(DateTimeToken t) {
        this.removeToken(t, true);
    }

    /**
     * Every token at or after t's index moves left by t's length. Example: removing a token at 4
     * of length 3 moves a token at 7 to 4. The removal comes first, so t itself is not shifted.
     */
    public synchronized void removeToken(DateTimeToken t, boolean autoIndex) {
        tokens.remove(t);
        if (autoIndex) {
            for (DateTimeToken token : this) {
                if (token.getIndex() >= t.getIndex()) {
                    token.setIndex(token.getIndex() - t.getLength());
                }
            }
        }
    }

    public void clear() {
        this.tokens.clear();
    }

    /**
     * creates a deep copy of this object
     */
    public DateTimeExpression clone() {
        DateTimeExpression clone = null;
        try {
            // Tokens are copied directly, keeping their indexes and list order as they are.
            clone = (DateTimeExpression) super.clone();  // call the default clone method
        } catch (CloneNotSupportedException e) {
            System.out.println(e.getMessage());
            return null;
        }
        // Each token is cloned so changes to the copy's tokens, such as the date swaps in
        // getExpressionValue, leave the original untouched.
        if (this.tokens != null) {  // deep copy the Lists
            clone.tokens = new ArrayList<DateTimeToken>();
            for (DateTimeToken token : this.tokens) {
                clone.tokens.add(token.clone());
            }
        }
        return clone;
    }

    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // Tokens read here are appended to the current list; nothing is cleared first.
        int numberOfTokens = reader.readUdfInt();
        for (int i = 0; i < numberOfTokens; i++) {
            DateTimeToken token = null;
            UUID tokenType = reader.readUdfGuid();
            int index = reader.readUdfInt();
            if (tokenType.equals(CommandToken.TOKEN_GUID)) {
                token = new CommandToken();
            } else if (tokenType.equals(LiteralToken.TOKEN_GUID)) {
                token = new LiteralToken();
            } else {
                // An unknown type GUID stops reading with an IOException.
                throw new IOException("Invalid date time token type: " + tokenType);
            }

            token.deserialize(reader, context);
            // The stored index is set after the token's own payload, overriding whatever the
            // constructor or deserialize set, such as LiteralToken's -1.
            token.setIndex(index);

            tokens.add(token);
        }
    }

    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        if (this.tokens == null) {
            writer.writeUdfInt(0);
        } else {
            writer.writeUdfInt(this.tokens.size());
            for (DateTimeToken token : this.tokens) {
                // Layout per token is type GUID, index, then payload, matching the reads in
                // deserialize.
                writer.writeUdfGuid(token.getTypeId());
                writer.writeUdfInt(token.getIndex());

                token.serialize(writer, context);
            }
        }
    }

    /**
     * AbstractCollection builds contains, toArray and similar methods from this iterator and size.
     * Its add throws UnsupportedOperationException, so tokens must be added through addToken.
     */
    @Override
    public Iterator<DateTimeToken> iterator() {
        return getTokens().iterator();
    }

    @Override
    public int size() {
        return getTokens().size();
    }

    @Override
    public String toString() {
        return getValue();
    }
}
