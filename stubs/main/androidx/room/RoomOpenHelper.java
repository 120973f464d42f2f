// Stand-in for Room's RoomOpenHelper: creates the schema, checks identity and schema on open.
package androidx.room;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class RoomOpenHelper extends SupportSQLiteOpenHelper.Callback {
    /** Written by the generated _Impl. */
    public abstract static class Delegate {
        public abstract void onCreate();

        public abstract void dropAllTables(SupportSQLiteDatabase db);

        public abstract void createAllTables(SupportSQLiteDatabase db);

        public abstract void onOpen(SupportSQLiteDatabase db);

        public abstract ValidationResult onValidateSchema(SupportSQLiteDatabase db);

        public abstract void onPreMigrate(SupportSQLiteDatabase db);
    }

    public static class ValidationResult {
        public final boolean isValid;
        public final String expectedFoundMsg;

        public ValidationResult(boolean isValid, String expectedFoundMsg) {
            this.isValid = isValid;
            this.expectedFoundMsg = expectedFoundMsg;
        }
    }

    private final Delegate delegate;
    private final String identityHash;
    private final String legacyHash;

    /**
     * The configuration is ignored, and with no upgrade path onPreMigrate is never called, unlike
     * Room.
     */
    public RoomOpenHelper(DatabaseConfiguration configuration, Delegate delegate, String identityHash, String legacyHash) {
        this.delegate = delegate;
        this.identityHash = identityHash;
        this.legacyHash = legacyHash;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        delegate.createAllTables(db);
        delegate.onCreate();
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        String found = null;
        // The identity query runs without first checking that room_master_table exists, so a
        // database without it fails here; Room checks first and validates the schema instead.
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
        ValidationResult result = delegate.onValidateSchema(db);
        if (!result.isValid) {
            throw new IllegalStateException("Invalid schema: " + result.expectedFoundMsg);
        }
        delegate.onOpen(db);
    }
}
