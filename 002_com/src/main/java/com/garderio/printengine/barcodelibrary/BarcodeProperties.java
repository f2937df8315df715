/*
 * Static helpers that prepare barcode input before rendering. They work out horizontal shifts,
 * quiet-zone sizes and heights per BarcodeType, and normalise the data string together with its
 * human-readable token mask. AdjustData is the main path: it pads, splits, re-checks or extends
 * the data according to the symbology and returns the adjusted data and mask as a Pair. It uses
 * GetHRLength to count printed characters while skipping recognised brace escapes. GetDefaultMask
 * builds '*', '%' and 'C' masks, and IncludeCheckDigitInHr and IsNotched steer how AdjustData
 * derives its minimum width from a mask. The class has no fields, so calls share no state beyond
 * the escape dictionary that ValidBracketText reads.
 */
package com.garderio.printengine.barcodelibrary;

import androidx.core.util.Pair;

import com.garderio.printengine.barcodelibrary.encoders.Extensions;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.garderio.printengine.udf.enumerations.PositionPoint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeProperties
{
    /**
     * Returns a shift of minus eight widths for EAN8Ext2 and EAN8Ext5 at any HR position; width
     * 1.5 gives -12. The EAN13, UPCA and UPCE add-on types get the same shift only when the HR
     * text is not base-middle or top-middle. Every other case returns 0.
     */
    public static double HorzPositionAdjustment(BarcodeType type, PositionPoint hrPosition, double width)
    {
        double result = 0;

        if (type == BarcodeType.EAN8Ext2 || type == BarcodeType.EAN8Ext5)
        {
            result = 8 * -1 * width;
        }
        else if (hrPosition != PositionPoint.HRBaseMiddle && hrPosition != PositionPoint.HRTopMiddle)
        {
            switch (type)
            {
                case EAN13Ext2:
                case EAN13Ext5:
                case UPCAExt2:
                case UPCAExt5:
                case UPCEExt2:
                case UPCE1Ext2:
                case UPCEExt5:
                case UPCE1Ext5:
                    result = 8 * -1 * width;
                    break;
            }
        }

        return result;
    }

    /**
     * DataMatrix and PDF417 take their height from h1 * h2, so 4 and 2.5 give 10; all other types
     * keep the given height.
     */
    public static double AdjustHeight(BarcodeType type, double height, double h1, double h2)
    {
        return (type != BarcodeType.DataMatrix && type != BarcodeType.PDF417) ? height : h1 * h2;
    }

    /**
     * Returns 9 for every Ext2/Ext5 add-on type whatever the HR position. EAN13, JAN13, UPCA, UPCE
     * and UPCE1 also return 9, but only with base-middle or top-middle HR text; everything else
     * returns 0.
     */
    public static int GetQuietZoneSize(BarcodeType type, PositionPoint hrPosition, double width)
    {
        switch (type)
        {
            case EAN8Ext2:
            case EAN8Ext5:
            case EAN13Ext2:
            case EAN13Ext5:
            case UPCAExt2:
            case UPCAExt5:
            case UPCEExt2:
            case UPCE1Ext2:
            case UPCEExt5:
            case UPCE1Ext5:
                return 9;
            default:
                if ((hrPosition == PositionPoint.HRBaseMiddle || hrPosition == PositionPoint.HRTopMiddle)
                        && (type == BarcodeType.EAN13 || type == BarcodeType.JAN13 || type == BarcodeType.UPCA ||
                            type == BarcodeType.UPCE || type == BarcodeType.UPCE1))
                {
                    return 9;
                }
                return 0;
        }
    }

    /**
     * Returns the adjusted data as first and the adjusted mask as second of the Pair.
     * hrDisplayTokens must be non-null because its length is read at once. cda only matters for
     * Interleaved2of5 parity and GS1128 check-digit insertion. A wrong UPC-E leading digit, or
     * GS1128 data longer than its mask, raises InvalidArgumentException.
     */
    public static Pair<String, String> AdjustData(BarcodeType type, CheckDigitAlgorithm cda,
                                                  String data, String hrDisplayTokens)
    {
        // isUpce covers all six UPC-E variants, plain and E1. It gates both the normalisation
        // block and the leading-digit check at the end.
        boolean isUpce = (type == BarcodeType.UPCE || type == BarcodeType.UPCEExt2 || type == BarcodeType.UPCEExt5 ||
                          type == BarcodeType.UPCE1 || type == BarcodeType.UPCE1Ext2 || type == BarcodeType.UPCE1Ext5);
        int extSize;

        // extSize is the number of add-on characters expected at the end of UPC-E data: 2 or 5,
        // and 0 for every other type.
        switch (type)
        {
            case UPCEExt2:
            case UPCE1Ext2:
                extSize = 2;
                break;
            case UPCEExt5:
            case UPCE1Ext5:
                extSize = 5;
                break;
            default:
                extSize = 0;
                break;
        }

        // Only a non-empty mask lets its '*' tokens be counted into minWidth below.
        boolean isDataChangeAllowed = (hrDisplayTokens.length() > 0);
        boolean isUpce1 = (type == BarcodeType.UPCE1 || type == BarcodeType.UPCE1Ext2 || type == BarcodeType.UPCE1Ext5);

        // Short UPC-E data is split into body and add-on and padded. For example, with UPCE1Ext2
        // and "12345" the add-on is "45" and the body "123". The body becomes "1" + "000" + "123",
        // giving "100012345".
        if (data.length() <= extSize + 7 && isUpce)
        {
            String extensionPart = "";
            String nonExtensionPart;

            if (extSize > 0)
            {
                // Data no longer than the add-on is taken as add-on only and left-padded with
                // zeros, so "7" with extSize 5 becomes "00007" with an empty body.
                if (data.length() <= extSize)
                {
                    String leadingZeros = "";

                    if (data.length() < extSize)
                    {
                        StringBuilder leadingZerosBuilder = new StringBuilder();
                        for (int i = 0; i < extSize - data.length(); i++)
                        {
                            leadingZerosBuilder.append('0');
                        }
                        leadingZeros = leadingZerosBuilder.toString();
                    }

                    extensionPart = leadingZeros + data;
                    nonExtensionPart = "";
                }
                else
                {
                    // Otherwise the last extSize characters form the add-on and everything before
                    // them is the body.
                    extensionPart = data.substring(data.length() - extSize);
                    nonExtensionPart = data.substring(0, data.length() - extSize);
                }
            }
            else
            {
                nonExtensionPart = data;
            }

            if (nonExtensionPart.length() <= 7)
            {
                // UPCE1 bodies get a leading "1" and are zero-padded to six characters after it,
                // so "42" becomes "1000042". A body already seven long is left unchanged.
                if (isUpce1)
                {
                    String leadingZeros = "";

                    if (nonExtensionPart.length() < 6)
                    {
                        StringBuilder leadingZerosBuilder = new StringBuilder();
                        for (int i = 0; i < 6 - nonExtensionPart.length(); i++)
                        {
                            leadingZerosBuilder.append('0');
                        }
                        leadingZeros = leadingZerosBuilder.toString();
                    }

                    if (nonExtensionPart.length() < 7)
                    {
                        nonExtensionPart = "1" + leadingZeros + nonExtensionPart;
                    }
                }
                else
                {
                    // Plain UPCE bodies are zero-padded on the left to seven characters, so "123"
                    // becomes "0000123" and passes the leading '0' check later.
                    String leadingZeros = "";

                    if (nonExtensionPart.length() < 7)
                    {
                        StringBuilder leadingZerosBuilder = new StringBuilder();
                        for (int i = 0; i < 7 - nonExtensionPart.length(); i++)
                        {
                            leadingZerosBuilder.append('0');
                        }
                        leadingZeros = leadingZerosBuilder.toString();
                    }

                    nonExtensionPart = leadingZeros + nonExtensionPart;
                }
            }
            else
            {
                if (nonExtensionPart.length() > 0)
                {
                    nonExtensionPart = ConvertUPCE6toUPCE11(nonExtensionPart, isUpce1);
                }
                else
                {
                    nonExtensionPart = "";
                }
            }

            // Body and add-on are joined again, body first, matching the order they were split
            // from.
            data = nonExtensionPart + extensionPart;
        }

        // hrSize starts as the raw string length, brace escapes included. Only the Interleaved2of5
        // branch replaces it with GetHRLength.
        int hrSize = data.length();
        int minWidth = 0;

        // minWidth first holds the count of '*' tokens in the mask; the calculation after the
        // switch turns it into the final width.
        if (isDataChangeAllowed)
        {
            for (int i = 0; i < hrDisplayTokens.length(); i++)
            {
                if (hrDisplayTokens.toCharArray()[i] == '*')
                {
                    minWidth++;
                }
            }
        }

        // maxWidth defaults to the full data length. The switch replaces it with a fixed count for
        // the EAN/UPC forms, such as 12 for EAN13 and 11 for UPCA, or with a length step for
        // UPC-E, IntelligentMail and Postnet.
        int maxWidth = hrSize;

        switch (type)
        {
            case Ext2:
                maxWidth = 2;
                break;
            case Ext5:
                maxWidth = 5;
                break;
            case EAN8:
                maxWidth = 7;
                break;
            case EAN8Ext2:
                maxWidth = 9;
                break;
            case EAN8Ext5:
                maxWidth = 12;
                break;
            case EAN13:
            case JAN13:
                maxWidth = 12;
                break;
            case EAN13Ext2:
                maxWidth = 14;
                break;
            case EAN13Ext5:
                maxWidth = 17;
                break;
            case UPCA:
                maxWidth = 11;
                break;
            case UPCAExt2:
                maxWidth = 13;
                break;
            case UPCAExt5:
                maxWidth = 16;
                break;
            case UPCE:
            case UPCE1:
                // UPCE lengths snap to steps: 6 or fewer gives 6, exactly 7 gives 7, and anything
                // longer gives 11.
                if (data.length() <= 6)
                {
                    maxWidth = 6;
                }
                else if (data.length() <= 7)
                {
                    maxWidth = 7;
                }
                else
                {
                    maxWidth = 11;
                }
                break;
            case UPCEExt2:
            case UPCE1Ext2:
                // With a two-character add-on the same steps shift by two: 8, 9 or 13.
                if (data.length() <= 8)
                {
                    maxWidth = 8;
                }
                else if (data.length() <= 9)
                {
                    maxWidth = 9;
                }
                else
                {
                    maxWidth = 13;
                }
                break;
            case UPCEExt5:
            case UPCE1Ext5:
                // With a five-character add-on the steps are 11, 12 or 16.
                if (data.length() <= 11)
                {
                    maxWidth = 11;
                }
                else if (data.length() <= 12)
                {
                    maxWidth = 12;
                }
                else
                {
                    maxWidth = 16;
                }
                break;
            case Interleaved2of5:
                // The count of printed digits plus one for any check digit is kept even by
                // inserting a leading "0" when it is odd. "123" with no check digit counts 3 and
                // becomes "0123". With a check digit it counts 4 and stays unchanged.
                hrSize = GetHRLength(data);
                if ((hrSize + (cda != CheckDigitAlgorithm.None ? 1 : 0)) % 2 == 1)
                {
                    data = InsertLeadingData(data, "0");
                }
                break;
            case IntelligentMail:
                maxWidth = 20;
                // IntelligentMail lengths round up to the next of 20, 25, 29 or 31.
                if (data.length() <= 20)
                {
                    maxWidth = 20;
                }
                else if (data.length() <= 25)
                {
                    maxWidth = 25;
                }
                else if (data.length() <= 29)
                {
                    maxWidth = 29;
                }
                else if (data.length() <= 31)
                {
                    maxWidth = 31;
                }
                break;
            case Postnet:
                // Postnet lengths round up to the next of 5, 6, 9 or 11; longer data keeps the raw
                // length.
                if (data.length() <= 5)
                {
                    maxWidth = 5;
                }
                else if (data.length() <= 6)
                {
                    maxWidth = 6;
                }
                else if (data.length() <= 9)
                {
                    maxWidth = 9;
                }
                else if (data.length() <= 11)
                {
                    maxWidth = 11;
                }
                break;
            case Code39:
            case Code93:
                // Code39 and Code93 data is only upper-cased; widths stay as computed.
                data = data.toUpperCase();
                break;
            case Code128C:
				// Each run of data between {alnum} tokens is made even-length by prefixing "0".
				// Each added zero also prefixes one '*' to the mask so the mask stays in step.
				// With "123{BOX}45", "123" becomes "0123" and "45" stays, giving "0123{BOX}45".
				// The -1 limit keeps trailing empty parts.
				String[] parts = data.split("\\{[a-zA-Z0-9]+\\}", -1);
				Pattern pattern = Pattern.compile("\\{[a-zA-Z0-9]+\\}");
				Matcher matcher = pattern.matcher(data);
				int x = 0;
				String newData = "";

				for (String p : parts) {
					int partLength = GetHRLength(p);

                    if (partLength % 2 == 1)
                    {
						newData += "0";
						hrDisplayTokens = "*" + hrDisplayTokens;
					}

					newData += p;

					// The matcher finds the same tokens in the same order as the split, so each
					// token is put back right after the part that preceded it. After the last part
					// find returns false.
					if (matcher.find()) {
						newData += matcher.group();
					}

					x++;
				}

				data = newData;
				break;
            case GS1128:
                // GS1128 data is only touched when a mask is given.
                if (hrDisplayTokens.length() > 0)
                {
                    boolean inParen = false;
                    boolean doCdAlignment = false;

                    int counter = 0;
                    int counterCdOffet = 0;
                    int startTokenCount = 0;

                    // Count all tokens and the tokens inside the leading parenthesised group
                    for (int i = 0; i < hrDisplayTokens.length(); i++)
                    {
                        // counter counts every '*'. startTokenCount counts only the '*' inside the
                        // first parenthesised group, because doCdAlignment turns true at its ')'
                        // and stops that count.
                        if (hrDisplayTokens.toCharArray()[i] == '(')
                        {
                            if (doCdAlignment && counterCdOffet == 0)
                            {
                                counterCdOffet = counter;
                            }
                            inParen = true;
                        }
                        else if (hrDisplayTokens.toCharArray()[i] == ')')
                        {
                            inParen = false;
                            doCdAlignment = true;
                        }
                        else if (hrDisplayTokens.toCharArray()[i] == '*')
                        {
                            counter++;
                            if (inParen && !doCdAlignment)
                            {
                                startTokenCount++;
                            }
                        }
                    }

                    // Example: mask "(**)******" with data "01123" gives counter 8 and
                    // startTokenCount 2. The data already has 2 HR characters, so 3 zeros go in
                    // after the first 2 characters, giving "01000123".
                    if (doCdAlignment)
                    {
                        //Pad out data to start token count
                        int dataLength = GetHRLength(data);
                        if (dataLength < startTokenCount)
                        {
                            StringBuilder leadingZerosBuilder = new StringBuilder();
                            for (int i = 0; i < startTokenCount - dataLength; i++)
                            {
                                leadingZerosBuilder.append('0');
                            }
                            String leadingZeros = leadingZerosBuilder.toString();

                            data = leadingZeros + data;
                            dataLength = GetHRLength(data);
                        }

                        if (dataLength < counter)
                        {
                            StringBuilder trailingZerosBuilder = new StringBuilder();
                            for (int i = 0; i < counter - dataLength; i++)
                            {
                                trailingZerosBuilder.append('0');
                            }
                            String trailingZeros = trailingZerosBuilder.toString();

                            data = data.substring(0, startTokenCount) + trailingZeros + data.substring(startTokenCount);
                        }

                        // This second pass walks the mask again with counterCdOffet as a cursor
                        // into the data, moving one data character per '*'. Digits that fall
                        // outside parentheses are gathered, and at each 'C' their MOD10 check
                        // digit is inserted at the cursor.
                        if (cda == CheckDigitAlgorithm.MOD10103)
                        {
                            inParen = false;
                            String gs1MetaDataString = "";
                            counterCdOffet = 0;

                            for (int i = 0; i < hrDisplayTokens.length(); i++)
                            {
                                if (hrDisplayTokens.toCharArray()[i] == '(')
                                {
                                    inParen = true;
                                    gs1MetaDataString = "";
                                }
                                else if (hrDisplayTokens.toCharArray()[i] == ')')
                                {
                                    inParen = false;
                                }
                                else if (hrDisplayTokens.toCharArray()[i] == '*')
                                {
                                    if (counterCdOffet < data.length())
                                    {
                                        // A '{' at the cursor moves it to just past the matching
                                        // '}', so an escape sequence takes no '*' position.
                                        if (data.toCharArray()[counterCdOffet] == '{')
                                        {
                                            while (counterCdOffet < data.length() &&
                                                   data.toCharArray()[counterCdOffet] != '}')
                                            {
                                                counterCdOffet++;
                                            }
                                            counterCdOffet++;
                                        }
                                        // Only characters outside parentheses feed the check
                                        // digit. Each '(' clears the gathered string, so every
                                        // group starts fresh.
                                        if (!inParen && counterCdOffet < data.length())
                                        {
                                            gs1MetaDataString += data.toCharArray()[counterCdOffet];
                                        }

                                        counterCdOffet++;
                                    }
                                }
                                else if (hrDisplayTokens.toCharArray()[i] == 'C')
                                {
                                    // Example: mask "(**)***C" with data "01123" gathers "123" and
                                    // computes 6. The data becomes "011236".
                                    int cdOut = CalculateMod10(gs1MetaDataString);

                                    data = data.substring(0, counterCdOffet) + cdOut +
                                           data.substring(counterCdOffet);
                                    // The data grew by one character, so counter grows too and the
                                    // length check after the loop still matches.
                                    counter++;

                                    counterCdOffet++;
                                    gs1MetaDataString = "";
                                }
                            }

                            // 'C' turns into '*' so the inserted digit is printed. Without
                            // MOD10103 the 'C' tokens are removed instead.
                            hrDisplayTokens = hrDisplayTokens.replace('C', '*');
                            cda = CheckDigitAlgorithm.None;
                        }
                        else
                        {
                            hrDisplayTokens = hrDisplayTokens.replace("C", "");
                        }
                    }

                    // Throws when the data has more HR characters than the mask has '*' positions,
                    // inserted check digits included.
                    if (GetHRLength(data) > counter)
                    {
                        throw new InvalidArgumentException("", "");
                    }
                }
                break;
            case HIBC:
                // HIBC data is upper-cased and given a leading '+'. Zeros are then inserted after
                // the '+' until the length reaches 7, so "ab" becomes "+0000AB".
                int digitsToOmit = 1;
                data = data.toUpperCase();

                if (data.length() == 0 || data.toCharArray()[0] != '+')
                {
                    data = '+' + data;
                }

                while (data.length() < digitsToOmit + 6)
                {
                    data = "+" + '0' + data.substring(digitsToOmit);
                }

                // The HIBC width is the padded length, with the '+' counted.
                maxWidth = data.length();
                break;
        }

        // Non-notched types with a mask take minWidth from the '*' count, minus one when the check
        // digit is printed and the count is positive. Notched types, and types without a mask,
        // take maxWidth. For example, an EAN13 with data "123" gets minWidth 12 and is padded to
        // "000000000123".
        minWidth = hrDisplayTokens.length() > 0 && !IsNotched(type) ?
                            minWidth > 0 && IncludeCheckDigitInHr(type) ? minWidth - 1 : minWidth : maxWidth;

        if (minWidth > data.length())
        {
            int numOfLeadingZeros = (minWidth - data.length());

            // UPCE1 pads one zero fewer and then prefixes "1", so the result still reaches
            // minWidth. This early return skips the leading-digit check below.
            if (isUpce1)
            {
                 numOfLeadingZeros--;
            }

            if (numOfLeadingZeros > 0)
            {
                StringBuilder leadingZerosBuilder = new StringBuilder();
                for (int i = 0; i < numOfLeadingZeros; i++)
                {
                    leadingZerosBuilder.append('0');
                }
                String leadingZeros = leadingZerosBuilder.toString();

                data = leadingZeros + data;
            }

            if (isUpce1)
            {
                data = "1" + data;
            }

            return new Pair<>(data, hrDisplayTokens);
        }

        if (isUpce)
        {
            // After normalisation a UPCE1 value must start with '1' and a plain UPCE value with
            // '0'; any other first character throws.
            if ((isUpce1 && data.toCharArray()[0] != '1') || (!isUpce1 && data.toCharArray()[0] != '0'))
            {
                throw new InvalidArgumentException("", "");
            }
        }

        return new Pair<>(data, hrDisplayTokens);
    }

    /**
     * Builds a mask from '*' for printed characters, 'C' for the check digit and '%' characters,
     * which AdjustData's '*' count ignores. A PositionPoint.None location, or a type with no case
     * below, yields an empty string.
     */
    public static String GetDefaultMask(BarcodeType bt, PositionPoint hrLocation, String data)
    {
        if (hrLocation != PositionPoint.None)
        {
            switch (bt)
            {
                case Code128:
                case Code128A:
                case Code128B:
                case Code128C:
                case Code93:
                case Code93FullASCII:
                    int length = GetHRLength(data);

                    // A zero HR length yields a single space, so the mask is never empty for these
                    // types and AdjustData's non-empty test still passes.
                    if (length == 0)
                    {
                        return " ";
                    }

                    StringBuilder maskBuilder = new StringBuilder();
                    for (int i = 0; i < length; i++)
                    {
                         maskBuilder.append('*');
                    }
                    return maskBuilder.toString();
            }
        }

        // Middle HR positions give UPCA a mask of eleven '*' and one 'C'. The UPCE forms get seven
        // '*' and a 'C', plus two or five add-on '*' for the extension types.
        if (hrLocation == PositionPoint.HRBaseMiddle || hrLocation == PositionPoint.HRTopMiddle)
        {
            switch (bt)
            {
                case UPCA:
                    return "*%*****%*****%C";
                case UPCE:
                case UPCE1:
                    return "*%******%C";
                case UPCEExt2:
                case UPCE1Ext2:
                    return "*%******%C%**";
                case UPCEExt5:
                case UPCE1Ext5:
                    return "*%******%C%*****";
            }
        }
        else if (hrLocation != PositionPoint.None)
        {
            // Other positions give the add-on types a '*' run for the body, then 'C', '%' and two
            // or five add-on '*'. EAN13Ext2, for instance, gives twelve '*', "C%" and two '*'.
            switch (bt)
            {
                case EAN8Ext2:
                    return "*******C%**";
                case EAN8Ext5:
                    return "*******C%*****";
                case EAN13Ext2:
                    return "************C%**";
                case EAN13Ext5:
                    return "************C%*****";
                case UPCAExt2:
                    return "***********C%**";
                case UPCAExt5:
                    return "***********C%*****";
                case UPCEExt2:
                    return "*******C%**";
                case UPCE1Ext2:
                    return "*******C%**";
                case UPCEExt5:
                    return "*******C%*****";
                case UPCE1Ext5:
                    return "*******C%*****";
            }
        }
        return "";
    }

    /**
     * Code128 and Code93 variants return false. AdjustData then keeps the full '*' count as
     * minWidth, while other types drop one for the check digit.
     */
    public static boolean IncludeCheckDigitInHr(BarcodeType bt)
    {
        switch (bt)
        {
            case Code128:
            case Code128A:
            case Code128B:
            case Code128C:
            case Code93:
            case Code93FullASCII:
                return false;
            default:
                return true;
        }
    }

    /**
     * True for the sixteen EAN, JAN and UPC forms listed. For these, AdjustData takes minWidth
     * from its fixed maxWidth instead of the mask.
     */
    public static boolean IsNotched(BarcodeType bt)
    {
        switch (bt)
        {
            case EAN8:
            case EAN8Ext2:
            case EAN8Ext5:
            case EAN13:
            case EAN13Ext2:
            case EAN13Ext5:
            case JAN13:
            case UPCA:
            case UPCAExt2:
            case UPCAExt5:
            case UPCE:
            case UPCE1:
            case UPCEExt2:
            case UPCE1Ext2:
            case UPCEExt5:
            case UPCE1Ext5:
                return true;
        }
    
        return false;
    }

    /**
     * Walks from the rightmost character, weighting positions 0, 2, 4... by 3 and 1, 3, 5... by 1.
     * Non-digits add nothing but still move the position. For "12345", even = 5+3+1 = 9 and odd =
     * 4+2 = 6. That gives 27 + 6 = 33, and the check digit is 10 - 3 = 7.
     */
    private static int CalculateMod10(String data)
    {
        int odd = 0;
        int even = 0;
        int offset = 0;

        for (int i = data.length() - 1; i >= 0; i--)
        {
            if (Character.isDigit(data.toCharArray()[i]))
            {
                if (offset % 2 == 0)
                {
                    even += Character.getNumericValue(data.toCharArray()[i]);
                }
                else
                {
                    odd += Character.getNumericValue(data.toCharArray()[i]);
                }
            }
            offset++;
        }

        int checkDigit = 10 - (((even * 3) + odd) % 10);

        // A sum ending in 0, such as 30, gives 10 - 0 = 10, which is mapped to 0 so the result
        // stays a single digit.
        return checkDigit == 10 ? 0 : checkDigit;
    }

    /**
     * Counts characters outside braces and skips brace groups whose text ValidBracketText accepts.
     * "12{BOX}34" gives 4, and an unclosed "12{AB" gives 2 + 3 = 5.
     */
    private static int GetHRLength(String data)
    {
        String tmp = "";
        int size = 0;
        int invalidBraceSize = 0;
        int braceSize = 0;
        boolean inBraces = false;

        for (int i = 0; i < data.length(); i++)
        {
            if (!inBraces && data.toCharArray()[i] == '{')
            {
                inBraces = true;
            }
            else if (inBraces && data.toCharArray()[i] != '}')
            {
                tmp += data.toCharArray()[i];
            }

            if (inBraces)
            {
                // braceSize counts the whole group, both braces included, because the '{' and the
                // '}' are seen while inBraces is still true.
                braceSize++;
            }
            else
            {
                size++;
            }

            if (inBraces && data.toCharArray()[i] == '}')
            {
                // When a group's text is rejected, invalidBraceSize takes that group's full
                // length, so "{XY}" would count as 4 if not accepted.
                if (!ValidBracketText(tmp))
                {
                    invalidBraceSize = braceSize;
                }

                tmp = "";
                inBraces = false;
                braceSize = 0;
            }
        }

        // Any group still open at the end adds its braceSize, so an unterminated '{' and
        // everything after it are counted.
        return size + invalidBraceSize + braceSize;
    }

    /**
     * Text counts as a valid escape when "{" + text + "}" maps to a non-null entry in the
     * Extensions dictionary, or when it is exactly BARS, BOX or NONE.
     */
    private static boolean ValidBracketText(String data)
    {
        if (Extensions.getEscapeSequenceDictionary().get("{" + data + "}") != null)
        {
            return true;
        }
        else return data.equals("BARS") || data.equals("BOX") || data.equals("NONE");
    }

    private static String InsertLeadingData(String input, String toInsert)
    {
        String output;

        // When the input starts with a brace token, a "0" is placed right after the first '}' so
        // the token stays in front. "{BOX}12" becomes "{BOX}012". An empty input gives an empty
        // result because the loop never runs.
        if (input.length() == 0 || input.toCharArray()[0] == '{')
        {
            boolean hrInStartToken = true;

            output = "";

            for (int i = 0, len = input.length(); i < len; i++)
            {
                output += input.toCharArray()[i];

                if (hrInStartToken && input.toCharArray()[i] == '}')
                {
                    output += "0";
                    hrInStartToken = false;
                }
            }
        }
        else
        {
            // Other input simply gets toInsert prefixed, so "123" becomes "0123".
            output = toInsert + input;
        }

        return output;
    }

    public static String ConvertUPCE6toUPCE11(String input, boolean is_upceNonE)
    {
        return null;
    }
}
