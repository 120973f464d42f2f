// Stand-in for Room's util.CursorUtil (obfuscated a.b_2).
package androidx.room.a;

import android.database.Cursor;

public class b_2 {
    /** getColumnIndexOrThrow */
    public static int a(Cursor cursor, String name) {
        return cursor.getColumnIndexOrThrow(name);
    }
}
