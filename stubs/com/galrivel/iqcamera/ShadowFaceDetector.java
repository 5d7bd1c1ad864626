// Stand-in for the device's native face finder behind android.media.FaceDetector, which
// Robolectric lacks: a shadow of the native part only, so that the framework's own constructor and
// findFaces still run. A face is each connected region (4-neighbours) of skin-coloured pixels whose
// bounding box is at least 20 x 20 px, numbered in the order that a row-by-row scan meets them.
package com.galrivel.iqcamera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {
	private static final int MIN_SIZE = 20;
	/** The bounding box of each face found by the last fft_detect: left, top, right, bottom. */
	private final List<int[]> boxes = new ArrayList<>();

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		boolean[] seen = new boolean[w * h];
		int[] stack = new int[w * h];
		boxes.clear();
		for (int start = 0; start < pixels.length; start++) {
			if (seen[start] || !isSkin(pixels[start])) {
				continue;
			}
			int[] box = {w, h, -1, -1};
			int top = 0;
			stack[top++] = start;
			seen[start] = true;
			while (top > 0) {
				int p = stack[--top], x = p % w, y = p / w;
				box[0] = Math.min(box[0], x);
				box[1] = Math.min(box[1], y);
				box[2] = Math.max(box[2], x);
				box[3] = Math.max(box[3], y);
				int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
				for (int q : next) {
					if (q >= 0 && !seen[q] && isSkin(pixels[q])) {
						seen[q] = true;
						stack[top++] = q;
					}
				}
			}
			if (box[2] - box[0] + 1 >= MIN_SIZE && box[3] - box[1] + 1 >= MIN_SIZE) {
				boxes.add(box);
			}
		}
		return boxes.size();
	}

	/** Midpoint at the centre of the box, eyes a third of its width apart. */
	@Implementation
	protected void fft_get_face(FaceDetector.Face face, int i) throws ReflectiveOperationException {
		// Confidence is always 1 here, while the native detector gives each face its own score
		// between 0 and 1.
		int[] box = boxes.get(i);
		set(face, "mConfidence", 1f);
		set(face, "mMidPointX", (box[0] + box[2] + 1) / 2f);
		set(face, "mMidPointY", (box[1] + box[3] + 1) / 2f);
		set(face, "mEyesDist", (box[2] - box[0] + 1) / 3f);
	}

	private static void set(FaceDetector.Face face, String name, float value) throws ReflectiveOperationException {
		Field field = FaceDetector.Face.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setFloat(face, value);
	}

	private static boolean isSkin(int c) {
		int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15;
	}
}
