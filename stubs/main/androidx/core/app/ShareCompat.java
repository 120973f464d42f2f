// Stand-in for AndroidX Core's ShareCompat: builds an ACTION_SEND intent and starts it through a chooser.
package androidx.core.app;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class ShareCompat {
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private final ArrayList<String> to = new ArrayList<>();
        private CharSequence chooserTitle;

        public IntentBuilder(Context context) {
            // Stores only the context. ShareCompat's builder also puts calling-package extras on
            // the intent.
            this.context = context;
        }

        public IntentBuilder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public IntentBuilder addEmailTo(String address) {
            to.add(address);
            return this;
        }

        public IntentBuilder setSubject(String subject) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        public IntentBuilder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public IntentBuilder setChooserTitle(CharSequence title) {
            chooserTitle = title;
            return this;
        }

        public void startChooser() {
            if (!to.isEmpty()) {
                intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[0]));
            }
            context.startActivity(Intent.createChooser(intent, chooserTitle));
        }
    }
}
