/*
 * The natives of com.dalretra.sx.sdk.vshare.utils.ColorSpaceConvert on libyuv.
 * I420 buffers are tightly packed: Y (w*h), then U and V ((w+1)/2 * (h+1)/2 each).
 * ARGB buffers hold one pixel per int. Each call returns libyuv's result (0 on success).
 */
#include <jni.h>
#include <libyuv.h>

#define FN(name) Java_com_dalretra_sx_sdk_vshare_utils_ColorSpaceConvert_##name

struct i420 {
	uint8_t *y, *u, *v;
	int stride_y, stride_uv;
};

static struct i420 planes(uint8_t *data, int width, int height) {
	struct i420 p;
	p.stride_y = width;
	p.stride_uv = (width + 1) / 2;
	p.y = data;
	p.u = data + width * height;
	p.v = p.u + p.stride_uv * ((height + 1) / 2);
	return p;
}

/* Width and height after rotating by degree. */
static void rotated(int degree, int width, int height, int *out_width, int *out_height) {
	if (degree == 90 || degree == 270) {
		*out_width = height;
		*out_height = width;
	} else {
		*out_width = width;
		*out_height = height;
	}
}

JNIEXPORT jint JNICALL FN(mirrorI420)(JNIEnv *env, jclass cls, jbyteArray srcData, jint width, jint height, jbyteArray dstData) {
	jbyte *src = (*env)->GetByteArrayElements(env, srcData, NULL);
	jbyte *dst = (*env)->GetByteArrayElements(env, dstData, NULL);
	struct i420 s = planes((uint8_t *) src, width, height);
	struct i420 d = planes((uint8_t *) dst, width, height);
	int ret = I420Mirror(s.y, s.stride_y, s.u, s.stride_uv, s.v, s.stride_uv,
			d.y, d.stride_y, d.u, d.stride_uv, d.v, d.stride_uv, width, height);
	(*env)->ReleaseByteArrayElements(env, dstData, dst, 0);
	(*env)->ReleaseByteArrayElements(env, srcData, src, JNI_ABORT);
	return ret;
}

JNIEXPORT jint JNICALL FN(mirrorARGB)(JNIEnv *env, jclass cls, jintArray srcData, jint width, jint height, jintArray dstData) {
	jint *src = (*env)->GetIntArrayElements(env, srcData, NULL);
	jint *dst = (*env)->GetIntArrayElements(env, dstData, NULL);
	int ret = ARGBMirror((uint8_t *) src, width * 4, (uint8_t *) dst, width * 4, width, height);
	(*env)->ReleaseIntArrayElements(env, dstData, dst, 0);
	(*env)->ReleaseIntArrayElements(env, srcData, src, JNI_ABORT);
	return ret;
}

JNIEXPORT jint JNICALL FN(rotateI420)(JNIEnv *env, jclass cls, jbyteArray srcData, jint width, jint height, jint degree, jbyteArray dstData) {
	int dst_width, dst_height;
	rotated(degree, width, height, &dst_width, &dst_height);
	jbyte *src = (*env)->GetByteArrayElements(env, srcData, NULL);
	jbyte *dst = (*env)->GetByteArrayElements(env, dstData, NULL);
	struct i420 s = planes((uint8_t *) src, width, height);
	struct i420 d = planes((uint8_t *) dst, dst_width, dst_height);
	int ret = I420Rotate(s.y, s.stride_y, s.u, s.stride_uv, s.v, s.stride_uv,
			d.y, d.stride_y, d.u, d.stride_uv, d.v, d.stride_uv, width, height, (enum RotationMode) degree);
	(*env)->ReleaseByteArrayElements(env, dstData, dst, 0);
	(*env)->ReleaseByteArrayElements(env, srcData, src, JNI_ABORT);
	return ret;
}

JNIEXPORT jint JNICALL FN(rotateARGB)(JNIEnv *env, jclass cls, jintArray srcData, jint width, jint height, jint degree, jintArray dstData) {
	int dst_width, dst_height;
	rotated(degree, width, height, &dst_width, &dst_height);
	jint *src = (*env)->GetIntArrayElements(env, srcData, NULL);
	jint *dst = (*env)->GetIntArrayElements(env, dstData, NULL);
	int ret = ARGBRotate((uint8_t *) src, width * 4, (uint8_t *) dst, dst_width * 4, width, height, (enum RotationMode) degree);
	(*env)->ReleaseIntArrayElements(env, dstData, dst, 0);
	(*env)->ReleaseIntArrayElements(env, srcData, src, JNI_ABORT);
	return ret;
}

/*
 * Crops the centre dstWidth x dstHeight of the width x height frame in fourCC, converts it to I420
 * and rotates it by rotation degrees (90 and 270 give a dstHeight x dstWidth picture).
 */
JNIEXPORT jint JNICALL FN(convertToI420)(JNIEnv *env, jclass cls, jbyteArray srcData, jint width, jint height,
		jint fourCC, jint rotation, jbyteArray dstData, jint dstWidth, jint dstHeight) {
	int out_width, out_height;
	rotated(rotation, dstWidth, dstHeight, &out_width, &out_height);
	jsize size = (*env)->GetArrayLength(env, srcData);
	jbyte *src = (*env)->GetByteArrayElements(env, srcData, NULL);
	jbyte *dst = (*env)->GetByteArrayElements(env, dstData, NULL);
	struct i420 d = planes((uint8_t *) dst, out_width, out_height);
	int ret = ConvertToI420((uint8_t *) src, size, d.y, d.stride_y, d.u, d.stride_uv, d.v, d.stride_uv,
			((width - dstWidth) / 2) & ~1, ((height - dstHeight) / 2) & ~1, width, height, dstWidth, dstHeight,
			(enum RotationMode) rotation, (uint32_t) fourCC);
	(*env)->ReleaseByteArrayElements(env, dstData, dst, 0);
	(*env)->ReleaseByteArrayElements(env, srcData, src, JNI_ABORT);
	return ret;
}

/* As convertToI420, into ARGB. */
JNIEXPORT jint JNICALL FN(convertToARGB)(JNIEnv *env, jclass cls, jbyteArray srcData, jint width, jint height,
		jint fourCC, jint rotation, jintArray dstData, jint dstWidth, jint dstHeight) {
	int out_width, out_height;
	rotated(rotation, dstWidth, dstHeight, &out_width, &out_height);
	jsize size = (*env)->GetArrayLength(env, srcData);
	jbyte *src = (*env)->GetByteArrayElements(env, srcData, NULL);
	jint *dst = (*env)->GetIntArrayElements(env, dstData, NULL);
	int ret = ConvertToARGB((uint8_t *) src, size, (uint8_t *) dst, out_width * 4,
			((width - dstWidth) / 2) & ~1, ((height - dstHeight) / 2) & ~1, width, height, dstWidth, dstHeight,
			(enum RotationMode) rotation, (uint32_t) fourCC);
	(*env)->ReleaseIntArrayElements(env, dstData, dst, 0);
	(*env)->ReleaseByteArrayElements(env, srcData, src, JNI_ABORT);
	return ret;
}

JNIEXPORT jint JNICALL FN(scaleI420)(JNIEnv *env, jclass cls, jbyteArray srcData, jint srcWidth, jint srcHeight,
		jbyteArray dstData, jint dstWidth, jint dstHeight) {
	jbyte *src = (*env)->GetByteArrayElements(env, srcData, NULL);
	jbyte *dst = (*env)->GetByteArrayElements(env, dstData, NULL);
	struct i420 s = planes((uint8_t *) src, srcWidth, srcHeight);
	struct i420 d = planes((uint8_t *) dst, dstWidth, dstHeight);
	int ret = I420Scale(s.y, s.stride_y, s.u, s.stride_uv, s.v, s.stride_uv, srcWidth, srcHeight,
			d.y, d.stride_y, d.u, d.stride_uv, d.v, d.stride_uv, dstWidth, dstHeight, kFilterBox);
	(*env)->ReleaseByteArrayElements(env, dstData, dst, 0);
	(*env)->ReleaseByteArrayElements(env, srcData, src, JNI_ABORT);
	return ret;
}
