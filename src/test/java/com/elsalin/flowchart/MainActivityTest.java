/*
 * Robolectric tests that drive MainActivity through its toolbar buttons and touch input. They
 * check the Maze view's nodes, the stored chart text, dialogs, toasts and the PNG written to
 * Downloads. Dialog forms are reached by child index, so the order of views inside each form is
 * part of what these tests rely on. Tests read the view's best map only after drawing it.
 */
package com.elsalin.flowchart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static MainActivity start() {
        // setup() runs create, start, resume and makes the activity visible, so its views are
        // measured and laid out by the time it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Bitmap drawn(View view) {
        // The bitmap takes the view's current size. Bitmap.createBitmap throws on a zero width or
        // height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Asserts that each node's colour covers at least a part of its box, RGB_565 rounding allowed. */
    static void assertNodesShown(Maze maze, Bitmap bitmap) {
        for (Node node : maze.best.values()) {
            int count = 0;
            for (int x = 0; x < bitmap.getWidth(); x++)
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    int p = bitmap.getPixel(x, y), c = node.color;
                    // The tolerances fit RGB_565 storage: red and blue keep 5 bits (steps of 8),
                    // so they allow a difference under 9; green keeps 6 bits (steps of 4), so it
                    // allows under 5. Only fully opaque pixels count.
                    if (Math.abs((p >> 16 & 255) - (c >> 16 & 255)) < 9 && Math.abs((p >> 8 & 255) - (c >> 8 & 255)) < 5
                            && Math.abs((p & 255) - (c & 255)) < 9 && p >>> 24 == 255)
                        count++;
                }
            // Matching pixels are counted over the whole bitmap, not just the node's box. A 100 by
            // 40 node needs more than 2000 matches, and nodes of the same colour count each
            // other's pixels.
            assertTrue(node.content, count > node.w * node.h / 2);
        }
    }

    static Bitmap decode(File png) throws Exception {
        byte[] bytes = Files.readAllBytes(png.toPath());
        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so a bad file
        // would fail later when its pixels are read.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static ViewGroup clickForDialog(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // Returns the view set on the latest dialog. Callers then pick fields by index: in the
        // edit form, child 0 is the confirm button and child 1 is the text field.
        return (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @Test
    public void startShowsExampleChartLaidOutAndDrawn() {
        Maze maze = start().mazeview;
        Bitmap bitmap = drawn(maze);
        // The example chart yields nodes 1 to 5 in this order. Node 5 is "End", and node 2 has
        // arrows to 3 and 4.
        assertEquals("[1, 2, 3, 4, 5]", maze.best.keySet().toString());
        assertEquals("End", maze.best.get(5).content);
        assertEquals("[3, 4]", maze.best.get(2).dst.toString());
        assertNodesShown(maze, bitmap);
    }

    @Test
    public void editSavesAppliesAndIsLoadedOnNextStart() {
        MainActivity a = start();
        ViewGroup form = clickForDialog(a, R.id.toggleButton1000);
        EditText input = (EditText) form.getChildAt(1);
        // Button 1000 opens the editor with the example text already filled in.
        assertEquals(a.getString(R.string.example), input.getText().toString());
        // The new chart uses ids 7 and 8, and 8 has no destination.
        input.setText("7->8:Seven\n8->:Eight");
        form.getChildAt(0).performClick();
        // Confirming closes the dialog and shows the success toast. After a draw, only the new
        // nodes remain.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(a.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        drawn(a.mazeview);
        assertEquals("[7, 8]", a.mazeview.best.keySet().toString());
        // A newly started activity loads the saved text, so the edit persists across starts.
        assertEquals("7->8:Seven\n8->:Eight", start().mazeview.content);
    }

    @Test
    public void undoGoesBackToTheTextBeforeTheLastEdit() {
        MainActivity a = start();
        String example = a.mazeview.content;
        // With no edit made yet, undo leaves the example text unchanged.
        a.findViewById(R.id.toggleButton1001).performClick();
        assertEquals(example, a.mazeview.content);
        ViewGroup form = clickForDialog(a, R.id.toggleButton1000);
        ((EditText) form.getChildAt(1)).setText("1->:One");
        form.getChildAt(0).performClick();
        // After one edit, undo restores the example, and drawing lays out its five nodes again.
        a.findViewById(R.id.toggleButton1001).performClick();
        assertEquals(example, a.mazeview.content);
        drawn(a.mazeview);
        assertEquals(5, a.mazeview.best.size());
    }

    @Test
    public void savePictureAsksForStorageThenWritesTheChart() throws Exception {
        MainActivity a = start();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs is needed because File.listFiles returns null for a missing directory, which
        // would break the length checks below.
        downloads.mkdirs();
        drawn(a.mazeview);
        a.findViewById(R.id.toggleButton1005).performClick();
        // Without the permission, the click only requests WRITE_EXTERNAL_STORAGE and writes
        // nothing yet.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // A denial is fed straight to the result callback: the access toast appears and Downloads
        // stays empty.
        a.onRequestPermissionsResult(a.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.access), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.listFiles().length);

        // Once the permission is granted, the same click writes exactly one file at once. Its
        // toast is the save text followed by the directory path.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.toggleButton1005).performClick();
        File[] saved = downloads.listFiles();
        assertEquals(1, saved.length);
        assertEquals(a.getString(R.string.save) + downloads, ShadowToast.getTextOfLatestToast());
        assertNodesShown(a.mazeview, decode(saved[0]));

        saved[0].delete();
        // "no box here" has no colon, so the chart gets no nodes. The save click still writes one
        // file.
        a.mazeview.content = "no box here";
        a.mazeview.initial_all();
        drawn(a.mazeview);
        a.findViewById(R.id.toggleButton1005).performClick();
        assertEquals(1, downloads.listFiles().length);
    }

    @Test
    public void helpShowsManualAndLetterWithClickableLink() {
        MainActivity a = start();
        a.findViewById(R.id.toggleButton1006).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The help text holds both the manual and the letter strings. It must carry exactly one
        // URLSpan, and LinkMovementMethod makes that link respond to taps.
        TextView message = d.findViewById(android.R.id.message);
        String text = message.getText().toString();
        assertTrue(text.contains(a.getString(R.string.manual)) && text.contains(a.getString(R.string.letter)));
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void ratioNeedsTwoNumbersOfAtLeastOne() {
        MainActivity a = start();
        ViewGroup form = clickForDialog(a, R.id.toggleButton1007);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // In the ratio form, child 0 is the width field, child 1 is the height field and child 2
        // is the confirm button.
        EditText w = (EditText) form.getChildAt(0), h = (EditText) form.getChildAt(1);
        w.setText("1");
        // An empty height, a height of 99999999999 and a height of 0 each keep the dialog open.
        // Only 1 and 1 are accepted.
        form.getChildAt(2).performClick();
        assertTrue(d.isShowing());
        h.setText("99999999999");
        form.getChildAt(2).performClick();
        assertTrue(d.isShowing());
        h.setText("0");
        form.getChildAt(2).performClick();
        assertTrue(d.isShowing());
        h.setText("1");
        form.getChildAt(2).performClick();
        assertFalse(d.isShowing());
        // The toast shows the accepted ratio as floats, width then height.
        assertEquals(a.getString(R.string.sel) + "1.0:1.0", ShadowToast.getTextOfLatestToast());
        Bitmap bitmap = drawn(a.mazeview);
        assertEquals(5, a.mazeview.best.size());
        assertNodesShown(a.mazeview, bitmap);
    }

    @Test
    public void dragPansTheChart() {
        MainActivity a = start();
        long t = SystemClock.uptimeMillis();
        // Events go through the activity's dispatch. Moves of 40,-30 and then 10,30 add up to a
        // pan of 50 in x and 0 in y.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 900, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 340, 870, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 350, 900, 0));
        assertEquals(50, a.mazeview.shift_x, 0);
        assertEquals(0, a.mazeview.shift_y, 0);
    }
}
