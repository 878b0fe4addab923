/*
 * Opens a fresh NordeRa window for each test after clearing its saved preferences node. It checks
 * the menus, the first drawn region, and hiding and showing the history tree. It also checks that
 * closing saves the window bounds, the divider and the history state for the next window.
 */
package nordeRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NordeRaTest {
	private NordeRa frame;

	@BeforeEach
	void startFresh() throws Exception {
		// Clearing the node makes each test start from defaults instead of from what an earlier
		// close saved.
		Preferences.userRoot().node("/jp/sourceforge/mandelbrot").clear();
		Ui.edt(() -> frame = new NordeRa());
	}

	@AfterEach
	void close() throws Exception {
		Ui.edt(() -> frame.dispose());
	}

	private JSplitPane split() {
		return (JSplitPane) frame.getContentPane().getComponent(0);
	}

	private JCheckBoxMenuItem historyItem() {
		// The history item is the first entry of the second menu.
		return (JCheckBoxMenuItem) frame.getJMenuBar().getMenu(1).getItem(0);
	}

	@Test
	void startsWithMenusHistoryAndTheFirstRegionDrawn() throws Exception {
		JMenuBar bar = frame.getJMenuBar();
		assertEquals("ファイル", bar.getMenu(0).getText());
		assertEquals("終了", bar.getMenu(0).getItem(0).getText());
		assertEquals("表示", bar.getMenu(1).getText());
		assertEquals("履歴", historyItem().getText());
		assertTrue(split().getLeftComponent() instanceof HistoryTree);
		Mandelbrot m = (Mandelbrot) split().getRightComponent();
		Ui.waitFor(() -> frame.getTitle().startsWith("マンデルブロー集合 実数範囲（-2.000000000～"));
		Rectangle2D.Double r = m.getRegion();
		assertEquals(-2.0, r.x);
		assertEquals(-1.25, r.y);
		// aspect ratio 1.0: the shorter side of the view spans 2.5
		assertEquals(2.5, m.getWidth() >= m.getHeight() ? r.height : r.width, 1e-12);
		// Equal units per pixel on both axes confirm aspect ratio 1.0.
		assertEquals(r.width / m.getWidth(), r.height / m.getHeight(), 1e-12);
	}

	@Test
	void historyMenuHidesAndShowsTheTreeKeepingItsWidth() throws Exception {
		Component tree = split().getLeftComponent();
		// The divider is moved before hiding, so the test can see it return unchanged.
		Ui.edt(() -> split().setDividerLocation(250));
		Ui.edt(() -> historyItem().doClick());
		assertFalse(tree.isVisible());
		Ui.edt(() -> historyItem().doClick());
		assertTrue(tree.isVisible());
		assertEquals(250, split().getDividerLocation());
	}

	@Test
	void closingSavesTheWindowAndTheNextStartRestoresIt() throws Exception {
		Dimension size = new Dimension(700, 500);
		AtomicBoolean placed = new AtomicBoolean();
		Ui.edt(() -> {
			// heard after the frame's own listener, so it has recorded the bounds by then
			frame.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					placed.set(frame.getSize().equals(size));
				}
			});
			frame.setBounds(new Rectangle(new Point(40, 30), size));
			split().setDividerLocation(220);
			historyItem().doClick();
		});
		// Waits until the resize has reached the frame, so the bounds saved on close are the new
		// ones.
		Ui.waitFor(placed::get);
		// without a window manager the X server may keep the window at 0,0: compare with where it is
		Rectangle closed = new Rectangle();
		Ui.edt(() -> {
			closed.setBounds(frame.getBounds());
			// Called directly, with no event, to run the save step before the next frame is built.
			frame.windowClosing(null);
			frame.dispose();
			frame = new NordeRa();
		});
		// The new frame must come back at the bounds the closed one had.
		assertEquals(closed, frame.getBounds());
		// The unticked history item is restored too, and the tree stays hidden.
		assertFalse(historyItem().getState());
		assertFalse(split().getLeftComponent().isVisible());
		Ui.edt(() -> historyItem().doClick());
		// Showing the tree again brings back the saved divider location of 220.
		assertEquals(220, split().getDividerLocation());
	}
}
