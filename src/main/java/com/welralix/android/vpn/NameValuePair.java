/*
 * A serializable, mutable pair of a name and a value, plus an index that both constructors leave
 * at zero.
 */
package com.welralix.android.vpn;

import java.io.Serializable;

public final class NameValuePair implements Serializable {

    public String name;
    public String value;
    public int index;
    public NameValuePair() {

    }

    public NameValuePair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }
}
