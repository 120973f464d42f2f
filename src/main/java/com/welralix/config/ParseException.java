package com.welralix.config;

/** A value that could not be read as the given class. */
public final class ParseException extends Exception {
    public final Class parsingClass;
    public final CharSequence text;

    public ParseException(final Class parsingClass, final CharSequence text, final String message) {
        super(message);
        this.parsingClass = parsingClass;
        this.text = text;
    }

    public ParseException(final Class parsingClass, final CharSequence text) {
        this(parsingClass, text, null);
    }
}
