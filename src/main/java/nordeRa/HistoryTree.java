/*
 * Keeps a tree of visited regions, each node holding a MandelbrotSet drawn with its thumbnail as
 * the icon. addRow runs later on the Swing event thread. It either refreshes the current node when
 * the region is equal, or appends a child under the current node and selects it. Selecting a
 * different node by hand makes it current and passes its MandelbrotSet to the view through
 * setMandelbrotSet, so later additions branch from there. The field current is read and written by
 * both paths.
 */
package nordeRa;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 表示した領域の履歴ツリー.
 * 行を選ぶとその領域に戻り、次の移動・拡大縮小はその行の子として追加される
 */
public class HistoryTree extends JScrollPane {
	private final DefaultTreeModel model = new DefaultTreeModel(null);
	private final JTree tree = new JTree(model);
	private DefaultMutableTreeNode current = null;	// 現在の行

	public HistoryTree(final Mandelbrot mandel) {
		// A row height of 0 lets each row take its renderer's height, so the thumbnail icons are
		// not clipped.
		tree.setRowHeight(0);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
				MandelbrotSet m = (MandelbrotSet) ((DefaultMutableTreeNode) value).getUserObject();
				// A node whose thumbnail is not yet made keeps the default icon.
				if (m.getSmallImage() != null)
					setIcon(new ImageIcon(m.getSmallImage()));
				return this;
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				// addRow で選択された行は再描画しない
				if (node == null || node == current)
					return;
				current = node;
				mandel.setMandelbrotSet((MandelbrotSet) node.getUserObject());
			}
		});
		setViewportView(tree);
	}

	/**
	 * 履歴に領域を追加する. 現在の行と同じ領域なら縮小イメージを更新する
	 *
	 * @param m 表示中のマンデルブロー集合
	 */
	public void addRow(final MandelbrotSet m) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Equality compares the region (left-top and scale) and ignores the thumbnail. A
				// redraw of the same region therefore only swaps in the object that carries the
				// new thumbnail and repaints the row.
				if (current != null && m.equals(current.getUserObject())) {
					current.setUserObject(m);
					model.nodeChanged(current);
					return;
				}
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(m);
				// The first region becomes the root, since there is no node to attach it to.
				if (current == null)
					model.setRoot(node);
				else
					model.insertNodeInto(node, current, current.getChildCount());
				current = node;
				TreePath path = new TreePath(node.getPath());
				// Selecting the new row fires the selection listener, which returns at once
				// because node is already current, so the view is not sent the same region again.
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
			}
		});
	}
}
