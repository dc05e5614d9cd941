/*
 * Checks three small screens. Dialog shows its intent extras and opens the link extra. Mili
 * ignores Back and closes on a tap. The test screen puts a single view in its content.
 */
package com.selvoza.typography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test public void dialogShowsThePushedMessageAndOpensItsLink() {
        // The extra keys are title, desc, text_dl and linkk, spelled as the screen reads them.
        Intent push = new Intent().putExtra("title", "New fonts").putExtra("desc", "Ten new fonts")
                .putExtra("text_dl", "Get them").putExtra("linkk", "https://example.com/fonts");
        Dialog dialog = Robolectric.buildActivity(Dialog.class, push).setup().get();
        assertEquals("New fonts", ((TextView) dialog.findViewById(R.id.tvTitlePush)).getText().toString());
        assertEquals("Ten new fonts", ((TextView) dialog.findViewById(R.id.tvDescPush)).getText().toString());
        TextView button = dialog.findViewById(R.id.btnClickPush);
        assertEquals("Get them", button.getText().toString());

        button.performClick();
        Intent view = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The button opens linkk as an ACTION_VIEW of that URI.
        assertEquals(Uri.parse("https://example.com/fonts"), view.getData());

        dialog.onBackPressed();
        // Back does not close Dialog.
        assertFalse(dialog.isFinishing());
    }

    @Test public void aTapOnMiliClosesIt() {
        Mili mili = Robolectric.buildActivity(Mili.class).setup().get();
        mili.onBackPressed();
        // Back is ignored; only a tap on rll finishes Mili.
        assertFalse(mili.isFinishing());
        mili.findViewById(R.id.rll).performClick();
        assertTrue(mili.isFinishing());
    }

    @Test public void testScreenShowsItsLayout() {
        test screen = Robolectric.buildActivity(test.class).setup().get();
        // The content frame holds exactly one child, the inflated layout.
        assertEquals(1, ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}
