// Stand-in for the Android-Privacy-Policy library's PrivacyPolicyDialog: a plain AlertDialog with the policy lines, links, accept and cancel.
package net.khirr.android.privacypolicy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyDialog {
    /** Accept reports whether this is the first acceptance; cancel leaves the policies unaccepted. */
    public interface OnClickListener {
        void onAccept(boolean isFirstTime);

        void onCancel();
    }

    private static final String ACCEPTED_KEY = "netKhirrPoliciesAccepted";

    private final Context context;
    private final String termsOfServiceUrl;
    private final String privacyPolicyUrl;
    private final List<String> lines = new ArrayList<>();
    private Integer acceptButtonColor;
    private OnClickListener onClickListener;

    public PrivacyPolicyDialog(Context context, String termsOfServiceUrl, String privacyPolicyUrl) {
        this.context = context;
        this.termsOfServiceUrl = termsOfServiceUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void addPoliceLine(String line) {
        lines.add(line);
    }

    public void setAcceptButtonColor(int color) {
        acceptButtonColor = color;
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    /** Once accepted, later calls report onAccept(false) at once without a dialog. */
    public void show() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(ACCEPTED_KEY, false)) {
            if (onClickListener != null) {
                onClickListener.onAccept(false);
            }
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append("\u2022 ").append(line).append("\n\n");
        }
        text.append("Terms of Service: ").append(termsOfServiceUrl).append("\nPrivacy Policy: ").append(privacyPolicyUrl);
        SpannableString message = new SpannableString(text);
        Linkify.addLinks(message, Linkify.WEB_URLS);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Terms of Service and Privacy Policy")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Accept", (d, which) -> {
                    prefs.edit().putBoolean(ACCEPTED_KEY, true).apply();
                    if (onClickListener != null) {
                        onClickListener.onAccept(true);
                    }
                })
                .setNegativeButton("Cancel", (d, which) -> {
                    if (onClickListener != null) {
                        onClickListener.onCancel();
                    }
                })
                .show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (acceptButtonColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(acceptButtonColor);
        }
    }
}
