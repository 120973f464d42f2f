package com.welralix.util;

/** Something shown in a list by a name of its own. */
public interface Displayable {
    Object getDisplayName();
}
