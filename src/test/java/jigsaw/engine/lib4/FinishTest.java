/*
 * Plays whole games through PuzzleLib under Robolectric with the Play helpers. It checks the
 * solved dialog, the single rating post and the badge; the Save button's messages when unsolved,
 * when storage is missing, on success and when the file exists; the share chooser; and the colour
 * wheel choosing and keeping the background. The rating test starts a local RateServer, points the
 * rateUrl preference at it and stops it in finally.
 */
package jigsaw.engine.lib4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A solved puzzle: its dialog, the rating sent once, the picture saved, sharing, the background colour. */
@RunWith(RobolectricTestRunner.class)
public class FinishTest {

    @Test
    public void solvedPuzzleSendsItsStarsOnceOnBack() throws Exception {
        // Port 0 asks for any free port; the real port is read back to build rateUrl.
        RateServer server = RateServer.start(0);
        try {
            PuzzleLib lib = Play.start();
            PreferenceManager.getDefaultSharedPreferences(lib).edit()
                    .putString("rateUrl", "http://127.0.0.1:" + server.server.getAddress().getPort() + "/rate").commit();
            Play.pick(lib, 0);
            Play.solve(lib);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(Messages.solved, shadowOf(dialog).getMessage().toString());
            // The test expects drawing the solved board to reveal the rating row.
            lib.puzzleView.draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
            assertEquals(View.VISIBLE, lib.ratingView.getVisibility());

            lib.ratingBar.setRating(4);
            lib.onBackPressed();
            // The post runs on its own thread, so the test polls up to 100 times at 50 ms, five
            // seconds in all.
            for (int i = 0; i < 100 && server.received.isEmpty(); i++) Thread.sleep(50);
            assertEquals(1, server.received.size());
            String body = server.received.get(0);
            assertTrue(body.startsWith("data="));
            // The body is signed, so neither the id nor the field name appears in it.
            assertFalse(body.contains("1001") || body.contains("rate"));

            // Replaying picture 0 and then solving picture 1 must not post again within a second;
            // only one rating reaches the server.
            Play.pick(lib, 0);
            lib.onBackPressed();
            Play.pick(lib, 1);
            Play.solve(lib);
            lib.onBackPressed();
            Thread.sleep(1000);
            assertEquals(1, server.received.size());
            // Once the main looper idles, the first thumbnail of the refreshed list shows the
            // solved badge.
            Play.idle();
            assertEquals(View.VISIBLE, ((ItemHolder) Play.grid(lib).getChildAt(0).getTag()).badge.getVisibility());
        } finally {
            server.server.stop(0);
        }
    }

    @Test
    public void saveSaysWhyItCannotOrSavesOnce() {
        PuzzleLib lib = Play.start();
        Play.pick(lib, 0);
        // Index 1 is the Save button; index 0 is the rating bar.
        View save = ((ViewGroup) lib.ratingView).getChildAt(1);
        save.performClick();
        assertEquals(Messages.notSolved, ShadowToast.getTextOfLatestToast());

        Play.solve(lib);
        // Robolectric's storage state decides the noStorage case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        save.performClick();
        assertEquals(Messages.noStorage, ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        save.performClick();
        assertEquals(Messages.saved, ShadowToast.getTextOfLatestToast());
        // The file name joins filePrefix with the picture id. A size above 1000 bytes shows that
        // an encoded image was written.
        File file = new File(Environment.getExternalStorageDirectory(), "hamster/" + lib.filePrefix + "1001.jpg");
        assertTrue(file.length() > 1000);
        // A second save of the same picture reports fileExists.
        save.performClick();
        assertEquals(Messages.fileExists, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheTextToOtherApps() {
        PuzzleLib lib = Play.start();
        Play.pick(lib, 0);
        Play.menu(lib, Messages.share);
        Intent chooser = shadowOf(lib).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(Messages.shareText, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at (x, y) with no modifier state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void colourWheelSetsAndKeepsTheBackground() {
        PuzzleLib lib = Play.start();
        Play.pick(lib, 0);
        Play.menu(lib, Messages.background);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View wheel = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        float d = lib.getResources().getDisplayMetrics().density;
        // Relative to the centre this is (0, 84 dp): outside the 32 dp disc, on the ring, and a
        // quarter turn from the right. hueAt gives the point halfway between HUES[1] and HUES[2],
        // with red 127.5 rounding to 128, so the colour is 0xFF8000FF.
        touch(wheel, MotionEvent.ACTION_DOWN, 100 * d, 184 * d);
        touch(wheel, MotionEvent.ACTION_UP, 100 * d, 184 * d);
        // Lifting the finger in the centre reports the disc's colour, and the adapter dismisses
        // the dialog.
        touch(wheel, MotionEvent.ACTION_DOWN, 100 * d, 100 * d);
        touch(wheel, MotionEvent.ACTION_UP, 100 * d, 100 * d);

        assertFalse(dialog.isShowing());
        assertEquals(0xFF8000FF, PreferenceManager.getDefaultSharedPreferences(lib).getInt("bgColor", 0));
        assertEquals(0xFF8000FF, ((ColorDrawable) lib.backgroundView.getBackground()).getColor());
        // A fresh activity reads bgColor again, so the colour outlives the first activity.
        PuzzleLib again = Play.start();
        assertEquals(0xFF8000FF, ((ColorDrawable) again.backgroundView.getBackground()).getColor());
    }
}
