package com.welralix.common;

/** Marker for types the layouts bind to. */
public interface Bindable {
}
