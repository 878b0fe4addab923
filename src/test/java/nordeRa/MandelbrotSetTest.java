/*
 * Checks how MandelbrotSet maps pixels to the complex plane, how it counts steps to escape, and
 * how instances compare.
 */
package nordeRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class MandelbrotSetTest {
	private static final Rectangle2D.Double REGION = new Rectangle2D.Double(-2.0, -1.0, 4.0, 2.0);

	private static void assertScale(double scaleR, double scaleI, MandelbrotSet m) {
		assertEquals(-2.0, m.getLeft());
		assertEquals(-1.0, m.getTop());
		assertEquals(scaleR, m.getScaleR(), 1e-15);
		assertEquals(scaleI, m.getScaleI(), 1e-15);
	}

	@Test
	void constructorsMapPixelsToTheRegion() {
		// 4.0 across 800 pixels gives 0.005 and 2.0 across 200 gives 0.01. An aspect ratio of 0
		// gives the same result as no ratio.
		assertScale(0.005, 0.01, new MandelbrotSet(800, 200, REGION));
		assertScale(0.005, 0.01, new MandelbrotSet(800, 200, REGION, 0.0));
		// wide: the height fits the region; tall: the width does
		assertScale(0.02, 0.01, new MandelbrotSet(800, 200, REGION, 2.0));
		assertScale(0.02, 0.01, new MandelbrotSet(200, 800, REGION, 2.0));
		Point2D.Double leftTop = new Point2D.Double(-2.0, -1.0);
		MandelbrotSet copy = new MandelbrotSet(leftTop, 0.5, 0.25);
		// Changing the point afterwards must not move copy's left-top.
		leftTop.x = 7.0;
		assertScale(0.5, 0.25, copy);
		// pixel (4, 8) of copy is c = 0 + 1i
		assertEquals(copy.calcMandel(0.0, 1.0, 50), copy.calcMandel(4, 8, 50));
	}

	@Test
	void calcMandelCountsTheStepsToEscape() {
		MandelbrotSet m = new MandelbrotSet(1, 1, REGION);
		// -1 means the orbit did not escape within the limit.
		assertEquals(-1, m.calcMandel(0.0, 0.0, 100));
		assertEquals(-1, m.calcMandel(-1.0, 0.0, 100));
		assertEquals(-1, m.calcMandel(-2.0, 0.0, 100));	// |z| stays 2
		// Counted the same way as 1 + i below, c = 3 escapes at once, since |z|^2 is already 9.
		assertEquals(0, m.calcMandel(3.0, 0.0, 100));
		// c = 1 + i: |z|^2 is 2, then 10
		assertEquals(1, m.calcMandel(1.0, 1.0, 100));
		assertEquals(1, m.calcMandel(1.0, 1.0, 1));
		// A limit of 0 allows no steps, so even an escaping point reads -1, while a limit of 1
		// still finds the escape of 1 + i.
		assertEquals(-1, m.calcMandel(1.0, 1.0, 0));
	}

	@Test
	void equalWhenLeftTopAndScaleAreEqual() {
		MandelbrotSet a = new MandelbrotSet(800, 200, REGION);
		MandelbrotSet b = new MandelbrotSet(new Point2D.Double(-2.0, -1.0), 0.005, 0.01);
		// The thumbnail is ignored by equals and hashCode.
		b.setSmallImage(new BufferedImage(64, 64, BufferedImage.TYPE_INT_BGR));
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertEquals(a.toString(), b.toString());
		// A different scaleI or top makes them unequal, and so does an object that is not a
		// MandelbrotSet.
		assertNotEquals(a, new MandelbrotSet(new Point2D.Double(-2.0, -1.0), 0.005, 0.02));
		assertNotEquals(a, new MandelbrotSet(new Point2D.Double(-2.0, 0.0), 0.005, 0.01));
		assertNotEquals(a, "(-2,-1)");
	}
}
