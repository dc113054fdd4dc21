package com.dalretra.sx.sdk.vshare.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A JVM binds a native library to one class loader; the recorder's tests load these in Robolectric's
 * sandbox, so this runs there too.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorSpaceConvertTest {

	/**
	 * The recorder's front-camera path: a 16x8 NV21 frame, its centre 8x8 cropped and rotated by 90,
	 * scaled to 4x4 and mirrored. Rotating by 90 and mirroring transposes, so output (col, row) comes
	 * from frame (4 + 2 * row, 2 * col). Every plane is constant over 2x2 blocks, so scaling by half
	 * picks block values exactly.
	 */
	@Test
	public void nv21RotatedScaledAndMirrored() {
		int width = 16, height = 8;
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				nv21[y * width + x] = (byte) (20 * (x / 2) + y / 2);
			}
		}
		// Chroma rows of interleaved V, U for 8x4 chroma samples, constant over 2x2 of them.
		for (int cy = 0; cy < height / 2; cy++) {
			for (int cx = 0; cx < width / 2; cx++) {
				int block = 10 * (cx / 2) + cy / 2;
				nv21[width * height + cy * width + 2 * cx] = (byte) (60 + block);
				nv21[width * height + cy * width + 2 * cx + 1] = (byte) (160 + block);
			}
		}

		byte[] square = new byte[8 * 8 * 3 / 2];
		byte[] scaled = new byte[4 * 4 * 3 / 2];
		byte[] mirrored = new byte[4 * 4 * 3 / 2];
		assertEquals(0, ColorSpaceConvert.convertToI420(nv21, width, height, ColorSpaceConvert.FOURCC_NV21,
				ColorSpaceConvert.Rotate90, square, 8, 8));
		assertEquals(0, ColorSpaceConvert.scaleI420(square, 8, 8, scaled, 4, 4));
		assertEquals(0, ColorSpaceConvert.mirrorI420(scaled, 4, 4, mirrored));

		// Y (col, row) = 20 * (2 + row) + col
		assertEquals(40, mirrored[0] & 0xff);
		assertEquals(43, mirrored[3] & 0xff);
		assertEquals(61, mirrored[1 * 4 + 1] & 0xff);
		assertEquals(100, mirrored[3 * 4 + 0] & 0xff);
		assertEquals(103, mirrored[3 * 4 + 3] & 0xff);
		// U then V, 2x2 each: (col, row) = 10 * (1 + row) + col above 160 and 60
		int u = 16, v = 20;
		assertEquals(170, mirrored[u] & 0xff);
		assertEquals(171, mirrored[u + 1] & 0xff);
		assertEquals(180, mirrored[u + 2] & 0xff);
		assertEquals(70, mirrored[v] & 0xff);
		assertEquals(81, mirrored[v + 3] & 0xff);
	}
}
