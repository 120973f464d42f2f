// Stand-in for the DropdownTextView library view: a title that shows or hides its content when tapped.
package hakobastvatsatryan;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DropdownTextView extends LinearLayout {
    private final TextView titleView;
    private final TextView contentView;

    public DropdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView = new TextView(context);
        contentView.setPadding(0, (int) (8 * getResources().getDisplayMetrics().density), 0, 0);
        contentView.setVisibility(GONE);
        addView(titleView);
        addView(contentView);
        // Shows or hides the content at once, with no arrow or expand animation as in the
        // DropdownTextView library.
        titleView.setOnClickListener(v -> contentView.setVisibility(contentView.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }
}
