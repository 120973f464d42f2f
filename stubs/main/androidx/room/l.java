// Stand-in for Room's RoomOpenHelper (obfuscated l): creates the schema, checks identity and schema on open.
package androidx.room;

import android.database.Cursor;

public class l extends androidx.h.a.c_2.Callback {
    /** RoomOpenHelper.Delegate, written by the generated _Impl */
    public abstract static class a_2 {
        /** onCreate */
        public abstract void a();

        /** dropAllTables */
        public abstract void a(androidx.h.a.b_2 db);

        /** createAllTables */
        public abstract void b(androidx.h.a.b_2 db);

        /** onOpen */
        public abstract void c(androidx.h.a.b_2 db);

        /** onValidateSchema */
        public abstract b_2 d(androidx.h.a.b_2 db);

        /** onPreMigrate */
        public abstract void e(androidx.h.a.b_2 db);
    }

    /** ValidationResult */
    public static class b_2 {
        public final boolean a;
        public final String b;

        public b_2(boolean isValid, String expectedFoundMsg) {
            a = isValid;
            b = expectedFoundMsg;
        }
    }

    private final a_2 delegate;
    private final String identityHash;
    private final String legacyHash;

    public l(androidx.room.a_2 configuration, a_2 delegate, String identityHash, String legacyHash) {
        this.delegate = delegate;
        this.identityHash = identityHash;
        this.legacyHash = legacyHash;
    }

    @Override
    public void onCreate(androidx.h.a.b_2 db) {
        delegate.b(db);
        delegate.a();
    }

    @Override
    public void onOpen(androidx.h.a.b_2 db) {
        String found = null;
        Cursor cursor = db.query("SELECT identity_hash FROM room_master_table WHERE id = ? LIMIT 1", "42");
        try {
            if (cursor.moveToFirst()) {
                found = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (!identityHash.equals(found) && !legacyHash.equals(found)) {
            throw new IllegalStateException("Room cannot verify the data integrity: schema hash " + found
                    + " does not match " + identityHash);
        }
        b_2 result = delegate.d(db);
        if (!result.a) {
            throw new IllegalStateException("Invalid schema: " + result.b);
        }
        delegate.c(db);
    }
}
