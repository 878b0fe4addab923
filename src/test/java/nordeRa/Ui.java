package nordeRa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/** Helpers for the tests: the event thread, waiting, mouse input and finished pieces. */
class Ui {
	interface Action {
		void run() throws Exception;
	}

	static void edt(Action a) throws Exception {
		// invokeAndWait blocks until the action is done and rethrows its failure wrapped in an
		// InvocationTargetException. It must not be called from the event thread itself.
		SwingUtilities.invokeAndWait(() -> {
			try {
				a.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		boolean[] met = new boolean[1];
		while (!met[0] && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// The condition is read on the event thread, where Swing state is changed.
			edt(() -> met[0] = condition.getAsBoolean());
		}
		assertTrue(met[0], "condition not met in time");
	}

	/** Moves to (x, y), drags to (x + dx, y + dy) and releases there. */
	static void drag(Component c, int x, int y, int dx, int dy) throws Exception {
		edt(() -> {
			long t = System.currentTimeMillis();
			// MOVED gives the view its start point; DRAGGED carries button 1 held down.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, t, 0, x, y, 0, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON1_DOWN_MASK, x + dx, y + dy, 0, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x + dx, y + dy, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** Turns the wheel: a negative rotation is away from the user. */
	static void wheel(Component c, int rotation) throws Exception {
		edt(() -> c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
				10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)));
	}

	static BufferedImage render(Component c) throws Exception {
		BufferedImage bi = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting runs on the event thread into an offscreen RGB image, so black reads 0 in the
		// low 24 bits.
		edt(() -> c.paint(bi.getGraphics()));
		return bi;
	}

	/** Counts the pieces a view has drawn: each finished drawing task sends one region update. */
	static class Pieces extends MandelbrotAdapter {
		final Semaphore done = new Semaphore(0);

		public void regionUpdate(MandelbrotEvent e) {
			// One permit for each update.
			done.release();
		}

		void await(int n) throws InterruptedException {
			// Takes all n permits at once or fails after 20 seconds; surplus permits carry over to
			// the next await.
			assertTrue(done.tryAcquire(n, 20, TimeUnit.SECONDS), "pieces not drawn in time");
		}
	}
}
