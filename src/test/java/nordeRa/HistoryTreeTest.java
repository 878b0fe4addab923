/*
 * Opens the whole NordeRa window and checks the history tree. A drag and a wheel zoom each add a
 * child under the selected row, and selecting the root restores its region and title. The next
 * drag then adds a second child of the root instead of extending the zoomed row.
 */
package nordeRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class HistoryTreeTest {

	private static int[] thumbnail(DefaultMutableTreeNode row) {
		BufferedImage i = ((MandelbrotSet) row.getUserObject()).getSmallImage();
		// Reads the whole 64 by 64 thumbnail, or null while it is not yet made.
		return i == null ? null : i.getRGB(0, 0, 64, 64, null, 0, 64);
	}

	/** Waits until row has a first child whose own thumbnail is drawn, and returns it. */
	private static DefaultMutableTreeNode childDrawn(DefaultMutableTreeNode row, int index) throws Exception {
		// A thumbnail that differs from the parent's shows that the child's own region has been
		// drawn, not just that the row was added.
		Ui.waitFor(() -> row.getChildCount() > index && thumbnail((DefaultMutableTreeNode) row.getChildAt(index)) != null
				&& !Arrays.equals(thumbnail(row), thumbnail((DefaultMutableTreeNode) row.getChildAt(index))));
		return (DefaultMutableTreeNode) row.getChildAt(index);
	}

	@Test
	void eachRegionAddsARowAndSelectingOneBranchesFromIt() throws Exception {
		NordeRa[] frame = new NordeRa[1];
		Ui.edt(() -> frame[0] = new NordeRa());
		JSplitPane split = (JSplitPane) frame[0].getContentPane().getComponent(0);
		Mandelbrot m = (Mandelbrot) split.getRightComponent();
		JTree tree = (JTree) ((HistoryTree) split.getLeftComponent()).getViewport().getView();
		Ui.waitFor(() -> tree.getModel().getRoot() != null && thumbnail((DefaultMutableTreeNode) tree.getModel().getRoot()) != null);
		DefaultMutableTreeNode first = (DefaultMutableTreeNode) tree.getModel().getRoot();
		String title = frame[0].getTitle();
		String region = m.getRegion().toString();

		Ui.drag(m, 100, 100, 30, 20);
		DefaultMutableTreeNode dragged = childDrawn(first, 0);
		Ui.wheel(m, -1);
		DefaultMutableTreeNode zoomed = childDrawn(dragged, 0);
		assertSame(zoomed, tree.getLastSelectedPathComponent());

		Ui.edt(() -> tree.setSelectionRow(0));
		// The title returns to the first region's text once the view has redrawn that region.
		Ui.waitFor(() -> frame[0].getTitle().equals(title));
		assertEquals(region, m.getRegion().toString());
		Ui.drag(m, 100, 100, -30, 0);
		DefaultMutableTreeNode branch = childDrawn(first, 1);
		assertSame(branch, tree.getLastSelectedPathComponent());
		// The root has children dragged and branch, and dragged has zoomed. The leaves are zoomed
		// and branch (2), and with the root's 2 children this gives 4.
		assertEquals(4, first.getLeafCount() + first.getChildCount());
		Ui.edt(() -> frame[0].dispose());
	}
}
