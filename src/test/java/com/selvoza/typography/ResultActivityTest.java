/*
 * Opens ResultActivity with pictures handed over through MainActivity's static fields. It then
 * checks the views shown, the files written under DCIM/Picto on external storage, and the chooser
 * intents that wrap ACTION_SEND. The static fields outlive each test, so @Before resets the ones
 * each test relies on. Saving runs through AsyncTask, which is run inline here so that each tap
 * finishes its save before the assertions.
 */
package com.selvoza.typography;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {
    private ResultActivity activity;

    @Before public void handOverNothing() {
        // AsyncTasks run on the calling thread, so a save is done when tap returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.foregroundBitmap = null;
        MainActivity.foregroundLayoutParams = null;
        MainActivity.backgroundBitmap = null;
        MainActivity.backgroundLayoutParams = null;
        MainActivity.useColorBackground = false;
        MainActivity.useGradientBackground = false;
    }

    /**
     * One-colour ARGB_8888 bitmap, so a pixel check can compare exact colours.
     */
    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private void open() {
        activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Lets posted work, such as toasts and visibility changes, finish after the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File[] saved() {
        // listFiles returns null when the folder does not exist; an empty array is returned
        // instead.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Picto").listFiles();
        return files == null ? new File[0] : files;
    }

    private File savedPng() {
        // Exactly one file, named Picto_ followed by digits and .png.
        assertEquals(1, saved().length);
        assertTrue(saved()[0].getName().matches("Picto_\\d+\\.png"));
        return saved()[0];
    }

    private Intent sent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test public void showsTheHandedOverPictureAndUpCloses() {
        MainActivity.foregroundBitmap = solid(30, 20, Color.RED);
        MainActivity.foregroundLayoutParams = new FrameLayout.LayoutParams(60, 40);
        MainActivity.backgroundBitmap = solid(10, 10, Color.BLUE);
        MainActivity.backgroundLayoutParams = new FrameLayout.LayoutParams(100, 80);
        open();
        ImageView foreground = (ImageView) activity.findViewById(R.id.foreground_holder);
        ImageView background = (ImageView) activity.findViewById(R.id.background_holder);
        assertSame(MainActivity.foregroundBitmap, ((BitmapDrawable) foreground.getDrawable()).getBitmap());
        // The same object is expected, not a copy.
        assertSame(MainActivity.foregroundLayoutParams, foreground.getLayoutParams());
        assertSame(MainActivity.backgroundBitmap, ((BitmapDrawable) background.getDrawable()).getBitmap());
        assertSame(MainActivity.backgroundLayoutParams, background.getLayoutParams());

        // The home (Up) item finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test public void aColourBackgroundHidesTheBackgroundImage() {
        MainActivity.backgroundBitmap = solid(10, 10, Color.BLUE);
        MainActivity.useColorBackground = true;
        MainActivity.backgroundColor = Color.YELLOW;
        open();
        ImageView background = (ImageView) activity.findViewById(R.id.background_holder);
        // With a colour background the image is removed and the colour becomes the view's
        // background.
        assertNull(background.getDrawable());
        assertEquals(Color.YELLOW, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test public void saveWritesTheWatermarkedPictureOnceAndRevealsSharing() {
        MainActivity.foregroundBitmap = solid(40, 30, Color.RED);
        MainActivity.useColorBackground = true;
        MainActivity.backgroundColor = Color.WHITE;
        open();
        View canvas = activity.findViewById(R.id.canvas);
        // Sizes read before saving. The white background makes the whole canvas visible, so the
        // PNG must be this size.
        int width = canvas.getWidth(), height = canvas.getHeight();
        tap(R.id.action_save);

        Bitmap png = BitmapFactory.decodeFile(savedPng().getPath());
        assertEquals(width, png.getWidth());
        assertEquals(height, png.getHeight());
        // Red foreground at the centre and white background in the corner.
        assertEquals(Color.RED, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertEquals(Color.WHITE, png.getPixel(png.getWidth() - 1, png.getHeight() - 1));
        // Pixel (50, 40) is expected bluish and not white, the mark drawn over the picture.
        int mark = png.getPixel(50, 40);
        assertTrue(Color.blue(mark) > Color.red(mark) && mark != Color.WHITE);
        // The share panel shows only after a successful save.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveContainer).getVisibility());

        tap(R.id.action_save);
        // A second save writes no second file.
        assertEquals(1, saved().length);
    }

    /**
     * No background is set, so the PNG is cut to the drawn pixels. A 150x90 foreground gives a
     * 150x90 image whatever the canvas size.
     */
    @Test public void saveCropsToTheVisiblePixels() {
        MainActivity.foregroundBitmap = solid(150, 90, Color.RED);
        open();
        tap(R.id.action_save);
        Bitmap png = BitmapFactory.decodeFile(savedPng().getPath());
        assertEquals(150, png.getWidth());
        assertEquals(90, png.getHeight());
    }

    /**
     * With nothing drawn: any file left is empty, the failure toast shows, the panel stays GONE,
     * and share and sticker start nothing.
     */
    @Test public void aCanvasWithNoVisiblePixelsSavesNoPictureAndSaysSo() {
        open();
        tap(R.id.action_save);
        for (File file : saved()) assertEquals(0, file.length());
        assertEquals("ذخیره تصویر انجام نشد", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.saveContainer).getVisibility());
        tap(R.id.action_share);
        tap(R.id.action_send_sticker);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test public void aGradientIsDrawnInTheSavedPictureInsteadOfTheColourAndImage() {
        MainActivity.backgroundBitmap = solid(10, 10, Color.GREEN);
        MainActivity.useColorBackground = true;
        MainActivity.backgroundColor = Color.YELLOW;
        // The gradient wins over both the colour and the image set above.
        MainActivity.useGradientBackground = true;
        MainActivity.gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
        MainActivity.gradientStartColor = Color.RED;
        MainActivity.gradientEndColor = Color.BLUE;
        MainActivity.gradientType = GradientDrawable.LINEAR_GRADIENT;
        open();
        tap(R.id.action_save);
        Bitmap png = BitmapFactory.decodeFile(savedPng().getPath());
        // Pixels one step in from each edge, tested with thresholds, allow for interpolation: red
        // on the left and blue on the right for LEFT_RIGHT.
        int left = png.getPixel(1, png.getHeight() / 2), right = png.getPixel(png.getWidth() - 2, png.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 50);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 50);
    }

    @Test public void shareSavesFirstThenSendsThePng() {
        MainActivity.foregroundBitmap = solid(40, 30, Color.RED);
        open();
        // Share saves first when nothing is saved yet.
        tap(R.id.action_share);
        Intent send = sent();
        assertEquals(Uri.fromFile(savedPng()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(R.id.action_share);
        // A second share sends the same file; savedPng still finds only one.
        assertEquals(Uri.fromFile(savedPng()), sent().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test public void stickerIsWrittenAsWebpAndSent() throws Exception {
        MainActivity.foregroundBitmap = solid(40, 30, Color.RED);
        open();
        tap(R.id.action_send_sticker);
        assertEquals(1, saved().length);
        File sticker = saved()[0];
        // Stickers are named Picto_Sticker followed by digits and .webp.
        assertTrue(sticker.getName().matches("Picto_Sticker\\d+\\.webp"));
        byte[] bytes = Files.readAllBytes(sticker.toPath());
        // A WebP file is a RIFF container: bytes 0–3 are "RIFF", 4–7 the size, and 8–11 "WEBP".
        assertArrayEquals("RIFF".getBytes(), Arrays.copyOfRange(bytes, 0, 4));
        assertArrayEquals("WEBP".getBytes(), Arrays.copyOfRange(bytes, 8, 12));
        Intent send = sent();
        assertEquals("image/webp", send.getType());
        assertEquals(Uri.fromFile(sticker), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
