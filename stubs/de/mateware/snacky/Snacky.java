// Stand-in for Snacky: builds a Material Snackbar on the activity's content view; success() is green.
package de.mateware.snacky;

import android.app.Activity;
import com.google.android.material.snackbar.Snackbar;

public class Snacky {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;
        private CharSequence text;

        public Builder setActivty(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Snackbar success() {
            // Only the background is coloured; the real Snacky success style also styles the text
            // and shows an icon.
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(0xFF388E3C);
            return snackbar;
        }
    }
}
