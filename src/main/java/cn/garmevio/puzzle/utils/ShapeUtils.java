/*
 * Converts between polygon point lists, Path and Rect objects, and answers hit tests on them.
 * scalePointsToScreen turns fractional reference coordinates into pixel points within a width and
 * height. pointsToPath and pointsToRect then give the closed outline and its bounding box, which
 * isPointInPolygon combines into a Region to test a touch and which BitmapUtils uses to cut
 * polygon pieces. The other helpers give a rectangle's corners or outline, an inset rectangle, and
 * a direction angle between two points.
 */
package cn.garmevio.puzzle.utils;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

import cn.garmevio.jane.util.Utils;

public class ShapeUtils {
	public static Point[] scalePointsToScreen(PointF[] refPoints, int w, int h) {
		Point[] points = null;

		if (refPoints != null) {
			points = new Point[refPoints.length];

			// Each coordinate is a fraction of the size: with w=200 and h=100, (0.5, 1.2) gives
			// x=100 and y=120, which the clamp cuts to 100. x below 0 becomes 0 and above w-1
			// becomes w; y is held to 0..h. Null input returns null.
			for (int i = 0; i < refPoints.length; i++) {
				points[i] = new Point();

				points[i].x = Math.round(refPoints[i].x * w);

				if (points[i].x < 0) {
					points[i].x = 0;
				} else if (points[i].x > w - 1) {
					points[i].x = w;
				}

				points[i].y = Math.round(refPoints[i].y * h);

				if (points[i].y < 0) {
					points[i].y = 0;
				} else if (points[i].y > h) {
					points[i].y = h;
				}
			}
		}

		return points;
	}

	public static Point[] rectToPoints(Rect rect) {
		if (rect != null) {
			return new Point[] { new Point(rect.left, rect.top), new Point(rect.right, rect.top),
					new Point(rect.right, rect.bottom), new Point(rect.left, rect.bottom) };
		}

		return null;
	}

	public static Path pointsToPath(Point[] points) {
		Path path = new Path();

		// points needs at least one entry, since the first one starts the path; an empty array
		// throws here.
		path.moveTo(points[0].x, points[0].y);

		for (int i = 1; i < points.length; i++) {
			path.lineTo(points[i].x, points[i].y);
		}

		// 闭合图形
		path.lineTo(points[0].x, points[0].y);

		return path;
	}

	/**
	 * Uses the strict form of pointsBounds, so points that lie on one line or all on one spot
	 * yield null.
	 */
	public static Rect pointsToRect(Point[] points) {
		return pointsBounds(points, false);
	}

	public static boolean isRectangle(Point[] points) {
		// Matches the corner order rectToPoints produces (top-left, top-right, bottom-right,
		// bottom-left): the left and right pairs share x, and the top and bottom pairs share y.
		// Only arrays of exactly four points pass.
		if (points != null && points.length == 4 && points[0].x == points[3].x && points[1].x == points[2].x
				&& points[0].y == points[1].y && points[2].y == points[3].y) {
			return true;
		}

		return false;
	}

	public static Rect pointsBounds(Point[] points, boolean allowZero) {
		Rect rect = null;

		if (points != null) {
			// left and top start high and right and bottom start at 0, so the loop only pulls each
			// edge out to the extremes of the points.
			rect = new Rect(0x7FFFFFF, 0x7FFFFFF, 0, 0);

			for (int i = 0; i < points.length; i++) {
				if (points[i].x < rect.left) {
					rect.left = points[i].x;
				}

				if (points[i].x > rect.right) {
					rect.right = points[i].x;
				}

				if (points[i].y < rect.top) {
					rect.top = points[i].y;
				}

				if (points[i].y > rect.bottom) {
					rect.bottom = points[i].y;
				}
			}

			// With allowZero, a box of zero width or height is kept; otherwise both must be
			// positive. An empty array leaves left above right and gives null either way.
			if (allowZero) {
				if (rect.left > rect.right || rect.top > rect.bottom) {
					rect = null;
				}
			} else if (rect.left >= rect.right || rect.top >= rect.bottom) {
				rect = null;
			}
		}

		return rect;
	}

	public static Rect shrinkRect(Rect rect) {
		Rect shrinkRect = null;

		if (rect != null) {
			shrinkRect = new Rect();

			// Each side moves in by what Utils.getRealPixel(10) returns; a rectangle too small for
			// that gives null rather than an inverted one.
			shrinkRect.left = rect.left + Utils.getRealPixel(10);
			shrinkRect.top = rect.top + Utils.getRealPixel(10);
			shrinkRect.right = rect.right - Utils.getRealPixel(10);
			shrinkRect.bottom = rect.bottom - Utils.getRealPixel(10);

			if (shrinkRect.left >= shrinkRect.right || shrinkRect.top >= shrinkRect.bottom) {
				shrinkRect = null;
			}
		}

		return shrinkRect;
	}

	public static float angleBetweenPoints(int x1, int y1, int x2, int y2) {
		// 求角度之前算下长度
		int offsetX = Math.abs(x1 - x2), offsetY = Math.abs(y1 - y2);
		// length is truncated to an int before it divides the offsets; equal points make it 0, and
		// the result is then NaN.
		int length = (int) Math.sqrt(offsetX * offsetX + offsetY * offsetY);

		int max = y1, min = y2;
		if (x1 < x2) {
			max = y2;
			min = y1;
		}

		float angle = 0f;
		// For (0,0) to (10,0) this else branch gives acos(10/10)=0. For (0,0) to (0,10), max=0 and
		// min=10 also take it, giving acos(0)=π/2. The result is in radians, and π is added when
		// y2 is smaller than y1.
		if (min < max) {
			angle = (float) (Math.PI / 2f + Math.acos(offsetY / (double) length));
		} else {
			angle = (float) Math.acos(offsetX / (double) length);
		}

		if (y2 < y1) {
			angle += Math.PI;
		}

		return angle;
	}

	public static boolean isPointInPolygon(Rect bounds, PointF[] refPoints,
			int x, int y) {
		if (bounds != null && refPoints != null) {
			// Points are scaled to the bounds' width and height from (0,0), not offset by
			// bounds.left and top, so x and y must be in that same local space. A polygon with
			// zero width or height gives no rect and so false.
			Point[] points = ShapeUtils.scalePointsToScreen(refPoints, bounds.width(), bounds.height());
			Path path = ShapeUtils.pointsToPath(points);
			Rect rect = ShapeUtils.pointsToRect(points);

			if (rect != null) {
				Region region = new Region();
				region.set(rect);
				// setPath fills the path only within the clip region passed in, which is why the
				// region is first set to the polygon's bounding box.
				region.setPath(path, region);

				if (region.contains(x, y)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 点击的点是否在路径内
	 */
	public static boolean isPointInPath(Rect bounds, Path path, int x, int y) {
		if (bounds != null && path != null) {
			// bounds act as the clip, so parts of the path outside bounds never count as hits; the
			// path, bounds and x, y must share one coordinate space.
			Region region = new Region();
			region.set(bounds);
			region.setPath(path, region);

			if (region.contains(x, y)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断点击的这个位置是否在范围之内
	 */
	public static boolean isPointInRect(Rect bounds, int x, int y) {
		if (bounds != null) {
			// Rect.contains counts the left and top edges but not the right and bottom ones.
			if (bounds.contains(x, y)) {
				System.out.println("范围之内");
				return true;
			} else {
				System.out.println("范围之外");
			}
		}

		System.out.println("范围之外");
		return false;
	}

	public static Path rectToPath(Rect rect) {
		Path path = null;

		if (rect != null) {
			path = new Path();
			// Same corner order as rectToPoints, closed by a line back to the start; a null rect
			// gives a null path.
			path.moveTo(rect.left, rect.top);
			path.lineTo(rect.right, rect.top);
			path.lineTo(rect.right, rect.bottom);
			path.lineTo(rect.left, rect.bottom);
			path.lineTo(rect.left, rect.top);
		}

		return path;
	}
}
