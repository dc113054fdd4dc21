/*
 * Exposes native image routines that mirror, rotate, convert and scale frames held in Java arrays:
 * I420 data in byte arrays and ARGB pixels in int arrays. Both native libraries load when the
 * class is first initialized. Format codes are made by packing four characters into one int. Those
 * codes and the rotation angle constants line up with the fourCC, degree and rotation parameters
 * of the native calls.
 */
package com.dalretra.sx.sdk.vshare.utils;

public class ColorSpaceConvert {
	
	static {
		// This runs during class initialization. If either library cannot be found, loadLibrary
		// throws UnsatisfiedLinkError and the class becomes unusable, so even reading a FOURCC_
		// constant fails then, because those are computed at run time rather than inlined.
		System.loadLibrary("yuv");
		System.loadLibrary("jniyuv");
	}
	
	/**
	 * The four characters are packed little-endian, with the first argument in the lowest byte:
	 * FOURCC('I','4','2','0') is 0x49 | 0x34<<8 | 0x32<<16 | 0x30<<24 = 0x30323449. Each char
	 * should fit in 8 bits, because a wider value is ORed into the neighbouring byte.
	 */
	public static int FOURCC(char a, char b, char c, char d)
	{
	    return ((a) | ((b) << 8) | ((c) << 16) | ((d) << 24));
	}
	
	/**
	 * This packs raw byte values the same way as the char version. A fourth value of 128 or more
	 * lands in the sign bit, so the result comes out negative.
	 */
	public static int FOURCC(int a, int b, int c, int d)
	{
	    return ((a) | ((b) << 8) | ((c) << 16) | ((d) << 24));
	}
	
	// Rotation angles in degrees.
	public static final int Rotate0 = 0;
    /**
     * RotateNone, RotateClockwise and RotateCounterClockwise below reuse these values, so the
     * labels and the angles can be swapped for each other.
     */
    public static final int Rotate90 = 90;
    public static final int Rotate180 = 180;
    public static final int Rotate270 =270;
	
	// Label indicating no rotation.
	public static final int RotateNone = 0;

	// Label indicating clockwise rotation.
	public static final int RotateClockwise = 90;

	// Label indicating counter-clockwise rotation.
	public static final int RotateCounterClockwise = 270;

	// Primary YUV formats.
	public static final int FOURCC_I420 = FOURCC('I', '4', '2', '0');
	public static final int FOURCC_I422 = FOURCC('I', '4', '2', '2');
	public static final int FOURCC_I444 = FOURCC('I', '4', '4', '4');
	public static final int FOURCC_I411 = FOURCC('I', '4', '1', '1');
	public static final int FOURCC_I400 = FOURCC('I', '4', '0', '0');
	public static final int FOURCC_NV21 = FOURCC('N', 'V', '2', '1');
	public static final int FOURCC_NV12 = FOURCC('N', 'V', '1', '2');
	public static final int FOURCC_YUY2 = FOURCC('Y', 'U', 'Y', '2');
	public static final int FOURCC_UYVY = FOURCC('U', 'Y', 'V', 'Y');
	public static final int FOURCC_M420 = FOURCC('M', '4', '2', '0');
	public static final int FOURCC_Q420 = FOURCC('Q', '4', '2', '0');

	// Planar YUV formats with U and V planes swapped.
	public static final int FOURCC_YV12 = FOURCC('Y', 'V', '1', '2');
	public static final int FOURCC_YV16 = FOURCC('Y', 'V', '1', '6');
	public static final int FOURCC_YV24 = FOURCC('Y', 'V', '2', '4');

	// Further YUV variants.
	public static final int FOURCC_YU12 = FOURCC('Y', 'U', '1', '2');
	public static final int FOURCC_J420 = FOURCC('J', '4', '2', '0');
	public static final int FOURCC_J400 = FOURCC('J', '4', '0', '0');

	// Aliases of planar YUV formats.
	public static final int FOURCC_IYUV = FOURCC('I', 'Y', 'U', 'V');
	public static final int FOURCC_YU16 = FOURCC('Y', 'U', '1', '6');
	public static final int FOURCC_YU24 = FOURCC('Y', 'U', '2', '4');

	// Aliases of packed YUV formats.
	public static final int FOURCC_YUYV = FOURCC('Y', 'U', 'Y', 'V');
	public static final int FOURCC_YUVS = FOURCC('y', 'u', 'v', 's');
	public static final int FOURCC_HDYC = FOURCC('H', 'D', 'Y', 'C');
	public static final int FOURCC_2VUY = FOURCC('2', 'v', 'u', 'y');

	// RGB formats.
	public static final int FOURCC_ARGB = FOURCC('A', 'R', 'G', 'B');
	public static final int FOURCC_BGRA = FOURCC('B', 'G', 'R', 'A');
	public static final int FOURCC_ABGR = FOURCC('A', 'B', 'G', 'R');
	public static final int FOURCC_24BG = FOURCC('2', '4', 'B', 'G');
	/**
	 * The trailing space is a real fourth character (0x20), so this code fills all four bytes like
	 * the others.
	 */
	public static final int FOURCC_RAW = FOURCC('r', 'a', 'w', ' ');
	public static final int FOURCC_RGBA = FOURCC('R', 'G', 'B', 'A');
	public static final int FOURCC_RGBP = FOURCC('R', 'G', 'B', 'P');  // rgb565 LE.
	public static final int FOURCC_RGBO = FOURCC('R', 'G', 'B', 'O');  // argb1555 LE.
	public static final int FOURCC_R444 = FOURCC('R', '4', '4', '4');  // argb4444 LE.

	// Bayer color filter array.
	public static final int FOURCC_RGGB = FOURCC('R', 'G', 'G', 'B');
	public static final int FOURCC_BGGR = FOURCC('B', 'G', 'G', 'R');
	public static final int FOURCC_GRBG = FOURCC('G', 'R', 'B', 'G');
	public static final int FOURCC_GBRG = FOURCC('G', 'B', 'R', 'G');

	// JPG fourcc.
	public static final int FOURCC_MJPG = FOURCC('M', 'J', 'P', 'G');
	public static final int FOURCC_JPEG = FOURCC('J', 'P', 'E', 'G');
	public static final int FOURCC_DMB1 = FOURCC('d', 'm', 'b', '1');

	// 1394 camera
	public static final int FOURCC_BA81 = FOURCC('B', 'A', '8', '1');

	public static final int FOURCC_RGB3 = FOURCC('R', 'G', 'B', '3');
	public static final int FOURCC_BGR3 = FOURCC('B', 'G', 'R', '3');

	// Bit-depth based codes.
	public static final int FOURCC_CM32 = FOURCC(0, 0, 0, 32);
	/**
	 * These codes are built from a bit depth, not letters: FOURCC(0,0,0,24) is 24 << 24 =
	 * 0x18000000, so only the top byte is set.
	 */
	public static final int FOURCC_CM24 = FOURCC(0, 0, 0, 24);

	// Candidate formats.
	public static final int FOURCC_L555 = FOURCC('L', '5', '5', '5');
	public static final int FOURCC_L565 = FOURCC('L', '5', '6', '5');
	public static final int FOURCC_5551 = FOURCC('5', '5', '5', '1');

	// H.264 compressed video.
	public static final int FOURCC_H264 = FOURCC('H', '2', '6', '4');

	// native接口部分
	// mirror
	public static native int mirrorI420(byte[] srcData, int width, int height, byte[] dstData);
	
	/**
	 * ARGB frames hold one int per pixel, so these arrays are sized and indexed by pixel rather
	 * than by byte, unlike the I420 variants.
	 */
	public static native int mirrorARGB(int[] srcData, int width, int height, int[] dstData);
	
	// rotate
	public static native int rotateI420(byte[] srcData, int width, int height, int degree, byte[] dstData);
	
	/**
	 * degree is an angle in degrees, in the same units as the Rotate constants above.
	 */
	public static native int rotateARGB(int[] srcData, int width, int height, int degree, int[] dstData);
	 
	// convert
	public static native int convertToI420(byte[] srcData, int width, int height, int fourCC, int rotation, byte[] dstData, int dstWidth, int dstHeight);
	
	/**
	 * Unlike convertToI420, this writes into an int array with one ARGB pixel per element. The
	 * input stays a byte array whose layout is named by fourCC, a code packed like the FOURCC_
	 * constants.
	 */
	public static native int convertToARGB(byte[] srcData, int width, int height, int fourCC, int rotation, int[] dstData, int dstWidth, int dstHeight);
	
	// scale
	public static native int scaleI420(byte[] srcData, int srcWidth, int srcHeight, byte[] dstData, int dstWidth, int dstHeight);
}
