/*
 * Checks the time formatter and the picture helpers on small known inputs.
 */
package com.torvitra.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torvitra.game2048.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw real pixels, which the checks read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

	@Test
	public void timesAreWrittenFromTheLargestUnit() {
		// Times are in hundredths: 370105 is 3701.05 seconds, so 1h 1m 41s and 05 hundredths when
		// hundredths are asked for.
		assertEquals("1h 1m 41s 05\"", AppUtils.tempsAsString(370105, true));
		// A day is 8640000 hundredths, so this is 2 days and 7 seconds; the empty hours and
		// minutes between are still written.
		assertEquals("2d 0h 0m 7s", AppUtils.tempsAsString(2 * 8640000 + 700, false));
		// 5999 hundredths drop to 59s, with no zero units before the first non-zero one.
		assertEquals("59s", AppUtils.tempsAsString(5999, false));
	}

	@Test
	public void picturesGetRoundCornersAndLabels() {
		Bitmap picture = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Bitmap round = AppUtils.arrodonirMarc(picture);
		// The corner pixel turns transparent while the centre keeps the picture's colour.
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(Color.RED, round.getPixel(24, 24));

		AppUtils.drawText("2048", 24, 30, 20, new Canvas(round), Paint.Align.CENTER);
		int changed = 0;
		for (int x = 0; x < 48; x++) if (round.getPixel(x, 24) != Color.RED) changed++;
		assertNotEquals(0, changed);
	}
}
