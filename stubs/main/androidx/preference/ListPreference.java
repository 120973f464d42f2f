// Stand-in for AndroidX Preference's ListPreference: the framework ListPreference under the AndroidX name.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends android.preference.ListPreference {
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
