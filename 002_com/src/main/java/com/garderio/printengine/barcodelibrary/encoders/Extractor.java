/*
 * Reads settings written at the start of a barcode's data, such as "SIZE=8x18", "ECC5", "ROWLEN=4"
 * or "BOX", stores them in fields and returns the data without them. Extract strips escape tokens
 * and matches one regex of optional named groups at the first word boundary of the stripped text.
 * It then parses each group that matched into its field and finds where the remaining data starts
 * in the original string, so escape tokens after the settings survive. The getters only report
 * fields, so they reflect settings once Extract has run.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.Bearer;
import com.garderio.printengine.barcodelibrary.encoders.composite.HibcSymbology;
import com.garderio.printengine.barcodelibrary.encoders.linear.code128.ExtractorCode128Table;
import com.garderio.printengine.udf.enumerations.DmxErrorCorrection;
import com.garderio.printengine.udf.enumerations.DmxShape;
import com.garderio.printengine.udf.enumerations.QRErrorCorrection;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Extractor{

    /**
     * Defaults hold until Extract reads the matching setting; Extract never resets a field, so a
     * value from one call carries over to later calls on the same instance.
     */
    private QRErrorCorrection qrECC = QRErrorCorrection.Q;
    private DmxErrorCorrection matrixECC = DmxErrorCorrection.ECC200;
    private DmxShape matrixShape = DmxShape.Auto;
    private int pdfRowLength = 2;
    private int pdfColumnHeigth = 3;
    private HibcSymbology hibcSymbology = HibcSymbology.Code39;
    private ExtractorCode128Table code128Table = ExtractorCode128Table.Auto;
    private Bearer int25bearer = Bearer.None;
    private Bearer int25ITF14bearer = Bearer.None;

    public QRErrorCorrection GetQRErrorCorrection() { return qrECC; }
    public void SetQRErrorCorrection(QRErrorCorrection value) { qrECC = value; }
    public int GetMatrixHeight() { return _matrixHeight; }
    public int GetMatrixWidth() { return matrixWidth; }
    public DmxErrorCorrection GetMatrixECC() { return matrixECC; }
    public DmxShape GetMatrixShape() { return matrixShape; }
    public int GetPDFRowLength() { return pdfRowLength; }
    public int GetCodablockColumnHeight() { return codablockColumnHeight; }
    public boolean GetPDFTruncated() { return pdfTruncated; }
    public int GetPDFECC() { return pdfECC; }
    public int GetPDFColumnHeigth() { return pdfColumnHeigth; }
    public HibcSymbology GetHIBCSymbology() { return hibcSymbology; }
    public ExtractorCode128Table GetCode128Table() { return code128Table; }
    public Bearer GetInt25Bearer() { return int25bearer; }
    public Bearer GetInt25ITF14Bearer() { return int25ITF14bearer; }

    /**
     * Each group takes at most one trailing whitespace character, which the parsing code trims
     * off; the names in (?<...>) are the keys Extract reads back with group().
     */
    private final String _matrixSizePattern = "(?<size>SIZE=\\d+x\\d+\\s?)";
    private final String _matrixEccPattern = "(?<eccm>ECC(000|050|080|100|140|200)\\s?)";
    /**
     * Any single L, M, Q or H followed by a word boundary counts, so the data "H-1" sets QR level
     * H and returns "-1".
     */
    private final String _qrEccPattern = "(?<eccqr>(L|M|Q|H)\\s?)";
    private final String _matrixShapePattern = "(?<shapem>(Auto|Square|Rectangular)\\s?)";
    /**
     * Only one digit fits here; the Data Matrix group is tried first, so "ECC000" goes there while
     * "ECC0" falls through to this group.
     */
    private final String _pdfEccPattern = "(?<eccp>ECC[0-8]\\s?)";
    private final String _pdfTruncatedPattern = "(?<trunc>TRUNCATED\\s?)";
    private final String _rowLengthPattern = "(?<rowlen>ROWLEN=\\d+\\s?)";
    private final String _rowCountPattern = "(?<rowcount>ROWCOUNT=\\d+\\s?)";
    private final String _hibcSymbologyPattern = "(?<HIBCSym>SYMBOLOGY=(Code39|Code128|CodablockF|DataMatrix)\\s?)";
    private final String _code128Pattern = "(?<Code128Table>CODE128(A|B|C)\\s?)";
    private final String _int25BearerPattern = "(?<Int25Pattern>(NONE|BARS|BOX)\\s?)";
    private final String _decimalPattern = "\\d+";

    /**
     * Height and width stay 0 until a SIZE setting is read, and pdfTruncated, once set, is never
     * cleared by Extract.
     */
    private int _matrixHeight;
    private int matrixWidth;
    private int pdfECC;
    private int codablockRowLength;
    private int codablockColumnHeight;
    private boolean pdfTruncated;


    public String Extract(String value)
    {
        // Settings are matched in the token-free text, so tokens before or between them do not
        // block a match: "{STX}Q DATA" is read as "Q DATA".
        String stripped = Extensions.RemoveEscapeSequences(value);
        // Each group is made optional, and the groups are joined in this fixed order, each
        // followed by at most one whitespace character. Settings must therefore come in that
        // order: "ECC200 SIZE=8x18 DATA" reads only ECC200 and returns "SIZE=8x18 DATA".
        StringBuilder patternBuilder = new StringBuilder("\\b");
        String[] patternGroupArray = new String[]{_matrixSizePattern, _qrEccPattern, _matrixEccPattern, _matrixShapePattern, _rowLengthPattern, _pdfEccPattern, _pdfTruncatedPattern, _rowCountPattern, _hibcSymbologyPattern, _code128Pattern, _int25BearerPattern };
        for (String patternGroup : patternGroupArray) {
            patternBuilder.append(patternGroup).append("?");
        }
        patternBuilder.append("\\b");
        Matcher matcher = Pattern.compile(patternBuilder.toString()).matcher(stripped);
        boolean changeMade = false;
        // With every group optional, the pattern can match an empty string, so the first match
        // always sits at the first word boundary; text that does not begin with a setting there
        // gives an empty match with no groups. Text without any word character fails, and a null
        // value comes back as null. find(0) restarts the search from index 0, and the groups read
        // below come from that second search.
        if (matcher.find() && matcher.find(0)) {
            if (matcher.group("size") != null && !Objects.equals(matcher.group("size"), ""))
            {
                // "SIZE=8x18" gives height 8 and width 18, rows first.
                Matcher digitsMatcher = Pattern.compile(_decimalPattern).matcher(Objects.requireNonNull(matcher.group("size")));
                // Only the first two digit runs are read. Here and in the ROWLEN, ROWCOUNT and ECC
                // digit branches, a run beyond int range makes parseInt throw
                // NumberFormatException, which is not caught.
                if (digitsMatcher.find()) _matrixHeight = Integer.parseInt(digitsMatcher.group());
                if (digitsMatcher.find()) matrixWidth = Integer.parseInt(digitsMatcher.group());
                changeMade = true;
            }
            if (matcher.group("eccqr") != null && !Objects.equals(matcher.group("eccqr"), ""))
            {
                try
                {
                    // The trimmed letter must name a constant exactly; on failure a message is
                    // printed and the previous level stays.
                    qrECC = QRErrorCorrection.valueOf(Objects.requireNonNull(matcher.group("eccqr")).trim());
                    changeMade = true;
                }
                catch (Exception e)
                {
                    System.out.println("Could not remove QR Code prefix.");
                }
            }
            // This valueOf has no try around it, so an IllegalArgumentException from it leaves
            // Extract.
            if (matcher.group("eccm") != null && !Objects.equals(matcher.group("eccm"), ""))
            {
                // "ECC200" names the level directly, as the enum constants do.
                matrixECC = DmxErrorCorrection.valueOf(Objects.requireNonNull(matcher.group("eccm")).trim());
                changeMade = true;
            }
            if (matcher.group("shapem") != null && !Objects.equals(matcher.group("shapem"), ""))
            {
                try
                {
                    matrixShape = DmxShape.valueOf(Objects.requireNonNull(matcher.group("shapem")).trim());
                    changeMade = true;
                }
                catch (Exception e)
                {
                    System.out.println("Could not remove Data Matrix prefix.");
                }
            }
            if (matcher.group("eccp") != null && !Objects.equals(matcher.group("eccp"), ""))
            {
                String groupText = Objects.requireNonNull(matcher.group("eccp")).trim();
                Matcher digitsMatcher = Pattern.compile(_decimalPattern).matcher(groupText);
                if (digitsMatcher.find())
                {
                    // For "ECC5" the digit run is "5", so pdfECC becomes 5.
                    pdfECC = Integer.parseInt(digitsMatcher.group());
                    changeMade = true;
                }
            }
            if (matcher.group("trunc") != null && !Objects.equals(matcher.group("trunc"), ""))
            {
                // The word alone turns truncation on; no setting turns it off.
                pdfTruncated = true;
                changeMade = true;
            }
            if (matcher.group("rowlen") != null && !Objects.equals(matcher.group("rowlen"), ""))
            {
                Matcher digitsMatcher = Pattern.compile(_decimalPattern).matcher(Objects.requireNonNull(matcher.group("rowlen")).trim());
                // "ROWLEN=5" sets both the PDF and the Codablock row length to 5.
                if (digitsMatcher.find())
                {
                    pdfRowLength = codablockRowLength = Integer.parseInt(digitsMatcher.group());
                    changeMade = true;
                }
            }
            if (matcher.group("rowcount") != null && !Objects.equals(matcher.group("rowcount"), ""))
            {
                String groupText = Objects.requireNonNull(matcher.group("rowcount")).trim();
                Matcher digitsMatcher = Pattern.compile(_decimalPattern).matcher(groupText);
                if (digitsMatcher.find())
                {
                    // "ROWCOUNT=4" sets both the PDF column height and the Codablock column height
                    // to 4.
                    pdfColumnHeigth = codablockColumnHeight = Integer.parseInt(digitsMatcher.group());
                    changeMade = true;
                }
            }
            if (matcher.group("HIBCSym") != null && !Objects.equals(matcher.group("HIBCSym"), ""))
            {
                try
                {
                    String groupText = Objects.requireNonNull(matcher.group("HIBCSym")).trim();
                    // The part after '=' names the constant: "SYMBOLOGY=DataMatrix" gives
                    // DataMatrix.
                    hibcSymbology = HibcSymbology.valueOf(groupText.substring(groupText.indexOf('=') + 1 ));
                    changeMade = true;
                }
                catch (Exception e)
                {
                    // Unknown symbology: keep the current one
                }
            }
            if (matcher.group("Code128Table") != null && !Objects.equals(matcher.group("Code128Table"), ""))
            {
                try
                {
                    String groupText = Objects.requireNonNull(matcher.group("Code128Table")).trim();
                    // substring(7) drops "CODE128", leaving "A", "B" or "C" as the constant name.
                    code128Table = ExtractorCode128Table.valueOf(Objects.requireNonNull(groupText).substring(7).trim());
                    changeMade = true;
                }
                catch (Exception e)
                {
                    System.out.println("Could not remove Code128 prefix.");
                }
            }
            if (matcher.group("Int25Pattern") != null && !Objects.equals(matcher.group("Int25Pattern"), ""))
            {
                try
                {
                    String groupText = Objects.requireNonNull(matcher.group("Int25Pattern")).trim();
                    // The regex admits only these three words, so after the trim one case always
                    // runs, and both bearer fields get the same value.
                    switch (groupText) {
                        case "NONE":
                            int25ITF14bearer = int25bearer = Bearer.None;
                            break;
                        case "BARS":
                            int25ITF14bearer = int25bearer = Bearer.BearerBars;
                            break;
                        case "BOX":
                            int25ITF14bearer = int25bearer = Bearer.BearerBox;
                            break;
                    }
                    changeMade = true;
                }
                catch (Exception e)
                {

                }
            }
        }

        if (changeMade)
        {
            // For "Q DATA" the match is "Q " and end() is 2, so "DATA" is returned. The match was
            // found in the stripped text, so the cut falls at the first place in value whose rest
            // strips to the same text; escape tokens after the settings stay. After the cut, at
            // most one '}' and then one space are dropped.
            String rest = stripped.substring(matcher.end());
            // Each suffix of value is stripped in turn until one equals rest, so the work grows
            // with the square of the length. For "Q{CR}" rest is "", and the suffix "{CR}" already
            // strips to "", so "{CR}" is returned; for "Q" no suffix before the end matches, and
            // the result is empty.
            int cut = 0;
            while (cut < value.length() && !Extensions.RemoveEscapeSequences(value.substring(cut)).equals(rest)) cut++;
            String match = value.substring(cut);
            if (match.startsWith("}")) match = match.substring(1);
            if (match.startsWith(" ")) match = match.substring(1);
            return match;
        }
        // When no setting was recognized, value comes back unchanged, escape tokens included.
        return value;
    }
}
