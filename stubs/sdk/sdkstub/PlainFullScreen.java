// Not part of any real SDK: the plain full-screen content that the AdMob interstitial and the
// Tapjoy placement stand-ins (stubs/sdk) show in place of a served ad or offerwall (with its offer).
package sdkstub;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlainFullScreen {
    private PlainFullScreen() {
    }

    /** Shows the word with a close button (android:id/closeButton); back closes it too. */
    public static void show(Activity activity, String word, Runnable onShown, Runnable onClosed) {
        show(activity, word, null, null, onShown, onClosed);
    }

    /** The same with an [offer] button (android:id/button1) above the close one: a tap does [onOffer], once. */
    public static void show(Activity activity, String word, String offer, Runnable onOffer, Runnable onShown, Runnable onClosed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(activity);
        text.setText(word);
        text.setTextSize(48);
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        if (offer != null) {
            Button button = new Button(activity);
            button.setId(android.R.id.button1);
            button.setText(offer);
            button.setOnClickListener(v -> {
                v.setEnabled(false);
                button.setText("Offer completed");
                onOffer.run();
            });
            layout.addView(button);
        }
        Button close = new Button(activity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        dialog.setContentView(layout);
        // Both listeners run from the main looper after show()/dismiss() return.
        dialog.setOnShowListener(d -> onShown.run());
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
    }
}
