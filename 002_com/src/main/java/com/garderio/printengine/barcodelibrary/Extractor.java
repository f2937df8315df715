package com.garderio.printengine.barcodelibrary;

import com.garderio.printengine.barcodelibrary.encoders.Bearer;
import com.garderio.printengine.barcodelibrary.encoders.HibcSymbology;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.ExtractorCode128Table;
import com.garderio.printengine.udf.enumerations.DmxErrorCorrection;
import com.garderio.printengine.udf.enumerations.DmxShape;
import com.garderio.printengine.udf.enumerations.QRErrorCorrection;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * INTERNAL USE ONLY: Extracts barcode print parameters given as a prefix of the data string.
 */
public class Extractor {
    private final String _matrixSizePattern = "(?<size>SIZE=\\d+x\\d+\\s?)";
    private final String _matrixEccPattern = "(?<eccm>ECC(000|050|080|100|140|200)\\s?)";
    private final String _qrEccPattern = "(?<eccqr>(L|M|Q|H)\\s?)";
    private final String _matrixShapePattern = "(?<shapem>(Auto|Square|Rectangular)\\s?)";

    private final String _pdfEccPattern = "(?<eccp>ECC[0-8]\\s?)";
    private final String _pdfTruncatedPattern = "(?<trunc>TRUNCATED\\s?)";
    private final String _rowLengthPattern = "(?<rowlen>ROWLEN=\\d+\\s?)";
    private final String _rowCountPattern = "(?<rowcount>ROWCOUNT=\\d+\\s?)";

    private final String _hibcSymbologyPattern = "(?<HIBCSym>SYMBOLOGY=(Code39|Code128|CodablockF|DataMatrix)\\s?)";

    private final String _code128Pattern = "(?<Code128Table>CODE128(A|B|C)\\s?)";

    private final String _int25BearerPattern = "(?<Int25Pattern>(NONE|BARS|BOX)\\s?)";

    /**
     * Ten optional groups that must appear in this fixed order, bounded by word boundaries. For
     * example, "M Square ABC" sets eccqr to "M " and shapem to "Square ", and leaves "ABC".
     */
    private final String _pattern = "\\b%s?%s?%s?%s?%s?%s?%s?%s?%s?%s?\\b";

    private final String _decimalPattern = "\\d+";

    /**
     * The QRErrorCorrection for this instance.
     */
    private QRErrorCorrection qrECC = QRErrorCorrection.Q;

    public QRErrorCorrection GetQRErrorCorrection() {
        return qrECC;
    }

    public void SetQRErrorCorrection(QRErrorCorrection qrECC) {
        this.qrECC = qrECC;
    }


    /**
     * <para>INTERNAL USE ONLY: The height of this instance.</para>
     */
    private int _matrixHeight;

    public int GetMatrixHeight() {
        return _matrixHeight;
    }


    /**
     * <para>INTERNAL USE ONLY: The width of this instance.</para>
     */
    private int matrixWidth;

    public int GetMatrixWidth() {
        return matrixWidth;
    }


    /**
     * <para>INTERNAL USE ONLY: The ECC of this instance.</para>
     */
    private DmxErrorCorrection matrixECC = DmxErrorCorrection.ECC200;

    /**
     * ECC200 unless Extract read another level.
     */
    public DmxErrorCorrection GetMatrixECC() {
        return matrixECC;
    }


    /**
     * <para>INTERNAL USE ONLY: The shape of this instance.</para>
     */
    private DmxShape matrixShape = DmxShape.Auto;

    public DmxShape GetMatrixShape() {
        return matrixShape;
    }


    /**
     * <para>INTERNAL USE ONLY: The length of the rows.</para>
     */
    private final int pdfRowLength = 2;

    public int GetPDFRowLength() {
        return pdfRowLength;
    }


    /**
     * <para>INTERNAL USE ONLY: The length of the rows.</para>
     */
    private int codablockRowLength;


    /**
     * INTERNAL USE ONLY: The height of the columns.
     *
     */
    private int codablockColumnHeight;

    public int GetCodablockColumnHeight() {
        return codablockColumnHeight;
    }
    private boolean pdfTruncated;

    public boolean GetPDFTruncated() {
        return pdfTruncated;
    }


    /**
     * <para>INTERNAL USE ONLY: The ECC of this instance.</para>
     */
    private int pdfECC;

    public int GetPDFECC() {
        return pdfECC;
    }


    /**
     * <para>The height of the columns.</para>
     */
    private final int pdfColumnHeigth = 3;
    public int GetPDFColumnHeigth() {
        return pdfColumnHeigth;
    }


    /**
     * <para>The type of HIBC Symbology of this instance.</para>
     */
    private final HibcSymbology hibcSymbology = HibcSymbology.Code39;

    public HibcSymbology GetHIBCSymbology() {
        return hibcSymbology;
    }
    private ExtractorCode128Table code128Table = ExtractorCode128Table.Auto;

    public ExtractorCode128Table GetCode128Table() {
        return code128Table;
    }



    /**
     * <para>The type of bearer.</para>
     */
    private final Bearer int25bearer = Bearer.None;

    public Bearer GetInt25Bearer() {
        return int25bearer;
    }

    /**
     * <para>INTERNAL USE ONLY: Extracts specific parameters related to printing to create a pure data string with further processing.</para>
     * @param input data string, possibly starting with a parameter prefix
     * @return the data after the prefix, or the input unchanged if no prefix was recognised
     */
    public String Extract(String input){
        String stripped = Extensions.RemoveEscapeSequences(input);

        // The argument order must follow the group order a prefix is expected to use, and there
        // must be exactly ten arguments for the ten %s slots.
        String pattern = String.format(_pattern,
                _matrixSizePattern,
                _qrEccPattern,
                _matrixEccPattern,
                _matrixShapePattern,
                _rowLengthPattern,
                _pdfEccPattern,
                _pdfTruncatedPattern,
                _rowCountPattern,
                _hibcSymbologyPattern,
                _code128Pattern);

        Pattern p = Pattern.compile(pattern);
        Matcher match = p.matcher(stripped);

        // find(0) resets the matcher and searches again from the start, so the groups read below
        // belong to the first match in the stripped text. Every group is optional, so that match
        // may be empty; then all groups are null and the input comes back unchanged.
        if(!match.find() || !match.find(0)){
            return input;
        }
        // Always check for QR Code Error Correction Pattern
        boolean noPrefixFound = true;
        if(match.group("size") != null && !Objects.equals(match.group("size"), "")){
            // "SIZE=8x18" gives height 8 and width 18, rows first.
            Matcher digits = Pattern.compile(_decimalPattern).matcher(Objects.requireNonNull(match.group("size")));
            if(digits.find()) _matrixHeight = Integer.parseInt(digits.group());
            if(digits.find()) matrixWidth = Integer.parseInt(digits.group());
            noPrefixFound = false;
        }
        if(match.group("eccqr") != null && !Objects.equals(match.group("eccqr"), "")){
            try{
                // trim drops the optional trailing whitespace before the name is looked up. An
                // unknown name makes valueOf throw, and the prefix is then kept.
                qrECC = QRErrorCorrection.valueOf(Objects.requireNonNull(match.group("eccqr")).trim());
                noPrefixFound = false;
            } catch (Exception e){
                System.out.println("Could not remove QR Code prefix.");
            }
        }
        if(match.group("eccm") != null && !Objects.equals(match.group("eccm"), "")){
            matrixECC = DmxErrorCorrection.valueOf(Objects.requireNonNull(match.group("eccm")).trim());
            noPrefixFound = false;
        }
        if(match.group("shapem") != null && !Objects.equals((match.group("shapem")), "")){

            try{
                matrixShape = DmxShape.valueOf(Objects.requireNonNull(match.group("shapem")).trim());
                noPrefixFound = false;
            } catch (Exception e){
                System.out.println("Could not remove Data Matrix prefix.");
            }
        }
        if(match.group("Code128Table") != null && !Objects.equals((match.group("Code128Table")), "")){
            try{
                // substring(7) removes "CODE128", leaving only "A", "B" or "C".
                code128Table = ExtractorCode128Table.valueOf(Objects.requireNonNull(Objects.requireNonNull(match.group("Code128Table")).trim()).substring(7).trim());
                noPrefixFound = false;
            } catch( Exception e){
                System.out.println("Could not remove Code128 prefix.");
            }
        }

        // Only the matrix size, the QR error correction, the Data Matrix error correction, the
        // shape and the Code128 table are applied. A prefix holding only other groups, such as
        // ROWLEN, leaves the input unchanged.
        if(noPrefixFound){
            return input;
        }

        // The match was found in the stripped text, so the cut falls at the first place in input
        // whose rest strips to the same text.
        String rest = stripped.substring(match.end());
        int cut = 0;
        while(cut < input.length() && !Extensions.RemoveEscapeSequences(input.substring(cut)).equals(rest)) cut++;
        String output = input.substring(cut);

        // Removes one leftover separator, a space or a closing brace, directly after the prefix.
        if(output.startsWith(" ") || output.startsWith("}")){
            output = output.substring(1);
        }

        return output;

    }
}
