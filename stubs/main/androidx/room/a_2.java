// Stand-in for Room's DatabaseConfiguration (obfuscated a_2).
package androidx.room;

import android.content.Context;

public class a_2 {
    /** open-helper factory */
    public final androidx.h.a.c_2.Factory a;
    public final Context b;
    /** database name */
    public final String c;

    public a_2(Context context, String name, androidx.h.a.c_2.Factory factory) {
        a = factory;
        b = context;
        c = name;
    }
}
