package com.garderio.printengine.printing.enums;

/**
 * Where the copy count comes from: the copies stored in the template, or the user's count.
 */
public enum CopiesToPrint {
    UdfLabelCopies,
    UserLabelCopies
}
