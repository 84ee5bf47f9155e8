package app.ui3;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
	@Test
	public void cropRotatedHoldsTransformedPixels() {
		// 3x2 source, pixel value = 10 * row + column.
		int[] src = {0, 1, 2, 10, 11, 12};
		Bitmap image = Bitmap.fromRGB(src, 3, 2, false);
		// Columns 1..2, turned 90 degrees clockwise (TRANS_ROT90): 2 wide, 2 high.
		Bitmap rot90 = image.cropRotated(1, 0, 2, 2, 5);
		int[] px = new int[4];
		rot90.getRGB(px, 0, 2, 0, 0, 2, 2);
		assertArrayEquals(new int[] {11, 1, 12, 2}, strip(px));
		// The whole image mirrored (TRANS_MIRROR).
		Bitmap mirror = image.cropRotated(0, 0, 3, 2, 2);
		px = new int[6];
		mirror.getRGB(px, 0, 3, 0, 0, 3, 2);
		assertArrayEquals(new int[] {2, 1, 0, 12, 11, 10}, strip(px));
	}

	private static int[] strip(int[] argb) {
		for (int i = 0; i < argb.length; i++)
			argb[i] &= 0xffffff;
		return argb;
	}
}
