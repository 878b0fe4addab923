/*
 * Drives a Mandelbrot view through sizing, dragging, wheel zooming and resizing, and waits for the
 * finished pieces through Ui.Pieces. It then renders the component and checks that each pixel is
 * black exactly where calcMandel stays in the set. When the old set is used, the check is shifted
 * by the drag offset. The last test calls DrawingTask directly to check that it copies its
 * rectangle and returns no raster when stopped or empty.
 */
package nordeRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DrawingTest {
	/**
	 * Each await consumes the permits it waits for, so counts are per step.
	 */
	private final Ui.Pieces pieces = new Ui.Pieces();

	/** A view of the window's first region, drawn at w by h. */
	private Mandelbrot drawn(int w, int h) throws Exception {
		Mandelbrot m = new Mandelbrot(new Rectangle2D.Double(-2.0, -1.25, 2.5, 2.5), 1.0);
		m.addMandelbrotListener(pieces);
		m.setSize(w, h);
		pieces.await(1);
		return m;
	}

	/** Each pixel is black exactly where calcMandel of set pixel (x - dx, y - dy) stays in the set. */
	private static void assertDrawn(Mandelbrot m, MandelbrotSet set, int dx, int dy) throws Exception {
		BufferedImage bi = Ui.render(m);
		for (int y = 0; y < bi.getHeight(); y++)
			for (int x = 0; x < bi.getWidth(); x++)
				assertEquals(set.calcMandel(x - dx, y - dy, DrawingTask.MAX_COUNT) < 0,
						(bi.getRGB(x, y) & 0xffffff) == 0, "pixel " + x + "," + y);
	}

	@Test
	void drawsTheRegionAndMakesTheThumbnail() throws Exception {
		Mandelbrot m = drawn(120, 100);
		// aspect ratio 1.0: the height fits 2.5 and the width grows with the view
		assertEquals(new Rectangle2D.Double(-2.0, -1.25, 3.0, 2.5).toString(), m.getRegion().toString());
		assertDrawn(m, m.getMandelbrotSet(), 0, 0);
		assertNotNull(m.getMandelbrotSet().getSmallImage());
	}

	@Test
	void dragMovesThePictureAndDrawsTheExposedStrips() throws Exception {
		Mandelbrot m = drawn(120, 100);
		MandelbrotSet before = m.getMandelbrotSet();
		// a diagonal drag, then a purely horizontal one whose second strip is empty
		Ui.drag(m, 50, 50, 30, 20);
		// Two pieces, one for each strip the diagonal move exposes.
		pieces.await(2);
		assertDrawn(m, before, 30, 20);
		Ui.drag(m, 50, 50, -25, 0);
		// Still two pieces: the empty second strip also finishes a task and sends its update.
		pieces.await(2);
		// Offsets add up: (30, 20) and then (-25, 0) give (5, 20) against the first set.
		assertDrawn(m, before, 5, 20);
		// Moving the picture right by 5 pixels moves the region's left edge left by 5 scale steps.
		assertEquals(before.getLeft() - 5 * before.getScaleR(), m.getRegion().x, 1e-12);
		assertEquals(before.getTop() - 20 * before.getScaleI(), m.getRegion().y, 1e-12);
	}

	@Test
	void wheelZoomsAboutTheCentre() throws Exception {
		Mandelbrot m = drawn(120, 100);
		Rectangle2D.Double r = m.getRegion();
		// A rotation of -1 shrinks the width by 1.5 about the centre; +1 restores it.
		Ui.wheel(m, -1);
		pieces.await(1);
		Rectangle2D.Double in = m.getRegion();
		assertEquals(r.width / 1.5, in.width, 1e-12);
		assertEquals(r.getCenterX(), in.getCenterX(), 1e-12);
		assertEquals(r.getCenterY(), in.getCenterY(), 1e-12);
		assertDrawn(m, m.getMandelbrotSet(), 0, 0);
		Ui.wheel(m, 1);
		pieces.await(1);
		assertEquals(r.width, m.getRegion().width, 1e-12);
	}

	@Test
	void largerViewDrawsOnlyTheNewStrips() throws Exception {
		Mandelbrot m = drawn(120, 100);
		MandelbrotSet before = m.getMandelbrotSet();
		// Growing from 120x100 to 160x130 keeps the scale and draws only a right strip and a
		// bottom strip, hence two pieces.
		m.setSize(160, 130);
		pieces.await(2);
		assertEquals(160 * before.getScaleR(), m.getRegion().width, 1e-12);
		assertDrawn(m, before, 0, 0);
	}

	@Test
	void taskKeepsItsRectangleAndDrawsNothingWhenStoppedOrEmpty() throws Exception {
		MandelbrotSet set = new MandelbrotSet(100, 100, new Rectangle2D.Double(-2.0, -1.25, 2.5, 2.5));
		Rectangle r = new Rectangle(10, 20, 30, 40);
		DrawingTask task = new DrawingTask(set, r);
		// Changing r after construction must not move the task's area.
		r.setBounds(0, 0, 1, 1);
		ImagePiece piece = task.call();
		assertEquals(new Rectangle(10, 20, 30, 40), piece.getRect());
		assertEquals(30, piece.getImage().getWidth());
		// 3 is FINISHED.
		assertEquals(3, task.getState());

		DrawingTask stopped = new DrawingTask(set, r);
		stopped.stop();
		assertNull(stopped.call().getImage());
		// A task stopped before it runs still ends at 3, with no raster.
		assertEquals(3, stopped.getState());
		// Zero width makes the rectangle empty, so there is no image even though the task ran.
		assertNull(new DrawingTask(set, new Rectangle(5, 5, 0, 10)).call().getImage());
	}
}
