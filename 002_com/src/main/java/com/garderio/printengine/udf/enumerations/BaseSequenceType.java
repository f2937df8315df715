package com.garderio.printengine.udf.enumerations;

/**
 * Represents the different numbering options for a base sequence
 */
public enum BaseSequenceType
{
    /**
    * Repeats the "Step" value as readable (non-control) characters
    */
    Numeric(1),

    /**
    * Iterates the readable (non-control) characters based on the value of "Step"
    */
    Alphabetic(2),

    /**
    * Repeats the readable (non-control) set of characters based on the value of Step
    */
    AlphaNumeric(3),

    /**
    * Repeats a Hex representation of the value "Step" that is defined in the combo box
    */
    Hex(4),

    /**
    * Repeats the Octal value of the "Step" defined in the combo box
    */
    Octal(5),

    /**
    * Repeats the Binary value of the "Step" defined in the combo box
    */
    Binary(6),

    /**
    * Repeats the user-defined "Non-Unicode" value that is unique and present in the logically
    * sequential control font.
    */
    Constant(7),

    /**
    * Repeats the letters entered by the user to represent the sequence.
    */
    Custom(8);

    /**
     * Stored code for each constant. Codes start at 1, so they are one more than the ordinal.
     */
    private final int value;

    BaseSequenceType(int value)
    {
        this.value = value;
    }

    /**
     * Maps a stored code back to its constant. Any code outside 1 to 8 throws
     * IllegalArgumentException and never returns null.
     */
    public static BaseSequenceType getByValue(int value)
    {
        for(BaseSequenceType t : BaseSequenceType.values())
            if (t.getValue() == value)
                return t;
        throw new IllegalArgumentException("Value must be between 1-8");
    }

    public int getValue()
    {
        return value;
    }
}
