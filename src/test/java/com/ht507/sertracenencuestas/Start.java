/*
 * Builds MainActivity with setup(), which runs create, start, resume and visible. It then advances
 * the main looper clock by one second so posted work and any timers due by then run before the
 * dump. Only the latest dialog Robolectric recorded is printed, and only while it is still
 * showing, so a dismissed dialog never appears.
 */
package com.ht507.sertracenencuestas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start (see README.md), not a test: Robolectric plays Android's part. It opens
 * MainActivity, runs the main looper a moment and prints the visible texts of the screen and of
 * the dialog on top.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== screen");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with all its children. Edit fields print
     * their resource name and text even when empty, other text views print only when they have
     * text, and view groups recurse.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[" + view.getResources().getResourceEntryName(view.getId()) + "] "
                    + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
