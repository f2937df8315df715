package com.garderio.printengine.renderers.textrendering;

/**
 * Character categories; None is used when no other category applies.
 */
public enum CharType {
    LatinLetter,
    AsianLetter,    // Double-byted letter -- Chinese, Japanese, and Korean.
    Space,
    Hyphen,
    None
}
