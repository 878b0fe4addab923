/*
 * Checks that a Mandelbrot view sends its region text to listeners until they are removed. Also
 * checks that a view made without a region ignores mouse input, then draws once it is given one.
 */
package nordeRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class MandelbrotTest {

	@Test
	void regionUpdateCarriesTheRegionTextUntilTheListenerIsRemoved() throws Exception {
		Mandelbrot m = new Mandelbrot(new Rectangle2D.Double(-2.0, -1.25, 2.5, 2.5), 1.0);
		ArrayList<String> heard = new ArrayList<String>();
		MandelbrotListener removed = new MandelbrotAdapter() {
			public void regionUpdate(MandelbrotEvent e) {
				heard.add(e.toString());
			}
		};
		Ui.Pieces pieces = new Ui.Pieces();
		m.addMandelbrotListener(removed);
		m.addMandelbrotListener(pieces);
		m.setSize(120, 100);
		pieces.await(1);
		// The imaginary range prints top to bottom, so y -1.25 with height 2.5 shows as 1.25 down
		// to -1.25. The width of 3.0 from the 120x100 size puts the real range's right edge at
		// 1.0.
		assertEquals("マンデルブロー集合 実数範囲（-2.000000000～1.000000000) 虚数範囲（1.250000000～-1.250000000)",
				heard.get(0));

		m.removeMandelbrotListener(removed);
		m.setRegion(new Rectangle2D.Double(-1.0, -1.0, 2.0, 2.0));
		pieces.await(1);
		// The redraw still reached pieces, which shows the removed listener was left out and not
		// merely late.
		assertEquals(1, heard.size());
	}

	@Test
	void viewWithoutRegionIgnoresInputUntilGivenOneAndThenDrawsIt() throws Exception {
		Mandelbrot m = new Mandelbrot();
		Ui.Pieces pieces = new Ui.Pieces();
		m.addMandelbrotListener(pieces);
		m.setSize(50, 40);
		Ui.wheel(m, -1);
		Ui.drag(m, 10, 10, 5, 5);
		assertNull(m.getRegion());

		Mandelbrot later = new Mandelbrot();
		later.addMandelbrotListener(pieces);
		later.setScaleAspectRatio(1.0);
		later.setRegion(new Rectangle2D.Double(-1.0, -0.5, 1.0, 1.0));
		later.setSize(100, 80);
		pieces.await(1);
		Rectangle2D.Double r = later.getRegion();
		assertEquals(-1.0, r.x);
		assertEquals(-0.5, r.y);
		// Aspect 1.0 keeps the height 1.0 over 80 pixels, or 0.0125 per pixel, so 100 pixels span
		// 1.25.
		assertEquals(1.25, r.width, 1e-12);
		assertEquals(1.0, r.height, 1e-12);
	}
}
