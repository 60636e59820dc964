/*
 * Builds a dialog in code with no title and a transparent window background. It holds a vertical,
 * centred layout of the given image and, only when the message is non-empty, white text below it.
 * show() then starts an endless one-second rotation of the image about its centre, so the picture
 * acts as a spinner.
 */
package mn.greenlink.zooog.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A borderless progress dialog: the given image spins while it shows, with an optional message
 * below it.
 */
public class CustomProgressDialog extends Dialog {

    private ImageView imgSpinner;

    public CustomProgressDialog(Context context, int resourceIdOfImage, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches do not close it, so whoever shows it must also dismiss it.
        setCancelable(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        imgSpinner = new ImageView(context);
        imgSpinner.setImageResource(resourceIdOfImage);
        layout.addView(imgSpinner);
        if (message != null && message.length() > 0) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            layout.addView(text);
        }
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        // Both pivots at 0.5 relative to the image itself put the turning point at its centre. A
        // new animation is made on each show, and startAnimation replaces any earlier one.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        imgSpinner.startAnimation(rotate);
    }
}
