/*
 * The desktop main window puts a HistoryTree on the left of a split pane and the Mandelbrot view
 * on the right, with menus to exit and to show or hide the history. The constructor reads saved
 * bounds, window state, divider position and history visibility from Preferences, using defaults
 * from the components' preferred sizes. windowClosing writes them back, and the exit menu item
 * calls it directly. Move, resize and state listeners keep the last two normal-state bounds, so a
 * maximized window still saves its normal geometry. Each region update from the view sets the
 * title and adds a history row.
 */
package nordeRa;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.awt.geom.Rectangle2D;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;

public final class NordeRa extends JFrame implements WindowListener, WindowStateListener, ComponentListener {

	private Mandelbrot mandel;
	/**
	 * Always this; it gives the anonymous listeners a named reference to the frame.
	 */
	private NordeRa me;
	private JSplitPane jsp;
	private HistoryTree ht;
	private JCheckBoxMenuItem viewHistory;
	/**
	 * History-pane width, kept while the pane is hidden so it can be restored when the pane is
	 * shown again.
	 */
	private int dividerPos;
	/**
	 * Bounds from the latest event in NORMAL state; these are what windowClosing saves.
	 */
	private Rectangle lastFrameBounds;
	/**
	 * The previous value of lastFrameBounds. If a move or resize event from maximizing arrives
	 * while the state still reads NORMAL, lastFrameBounds already holds maximized bounds, and
	 * windowStateChanged restores this earlier value.
	 */
	private Rectangle lastLastFrameBounds; 
	private Preferences pref = null;
	// preferencesのキー名
	private static final String FRAME_POS_X = "frame_pos_x";
	private static final String FRAME_POS_Y = "frame_pos_y";
	private static final String FRAME_WIDTH = "frame_width";
	private static final String FRAME_HEIGHT = "frame_height";
	private static final String FRAME_STATE = "frame_state";
	private static final String DIVIDER_POS = "divider_pos";
	private static final String VIEW_HISTORY = "view_history";

	public static void main(String[] args){
		new NordeRa();
	}

	public NordeRa() {
		
		me = this;

		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("ファイル");
		JMenuItem fileExitItem = new JMenuItem("終了");
		// Exiting from the menu saves preferences first, because System.exit would otherwise skip
		// the closing handler.
		fileExitItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Saved as on closing the window, which System.exit would skip.
				me.windowClosing(null);
				System.exit(0);
			}
		});
		fileMenu.add(fileExitItem);
		menuBar.add(fileMenu);

		JMenu viewMenu = new JMenu("表示");		
		viewHistory = new JCheckBoxMenuItem("履歴", true);
		viewMenu.add(viewHistory);
		// Showing restores the remembered divider position. Hiding first stores the current
		// position and then collapses the divider to 0.
		viewHistory.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (viewHistory.getState()){
					jsp.setDividerLocation(me.dividerPos);
					ht.setVisible(true);
				}
				else{
					me.dividerPos = jsp.getDividerLocation();
					jsp.setDividerLocation(0);
					ht.setVisible(false);
				}
			}
		});
		menuBar.add(viewMenu);

		setJMenuBar(menuBar);
		
		jsp = new JSplitPane();
		getContentPane().add(jsp);

		// The start region spans real -2.0 to 0.5 and imaginary -1.25 to 1.25. An aspect ratio of
		// 1.0 keeps pixels 1:1, based on the real axis.
		mandel = new Mandelbrot(new Rectangle2D.Double(-2.0,-1.25,2.5,2.5), 1.0);
		mandel.addMandelbrotListener(new MandelbrotAdapter(){
			public void regionUpdate(MandelbrotEvent e){
				me.setTitle(e.toString());
				// ht is assigned below, but it is read only when an event arrives, after
				// construction has finished.
				ht.addRow(mandel.getMandelbrotSet());
			}
		});
		jsp.setRightComponent(mandel);
		
		ht = new HistoryTree(mandel);
		// The history pane is 300 wide and as tall as the view's preferred height of 480.
		ht.setPreferredSize(new Dimension(300, mandel.getPreferredSize().height));
		jsp.setLeftComponent(ht);

		pref = Preferences.userRoot().node("/jp/sourceforge/mandelbrot");
		int x = pref.getInt(FRAME_POS_X, 0);
		int y = pref.getInt(FRAME_POS_Y, 0);
		// The default width is the view's 480 plus the tree's 300, giving 780. The default height
		// is 480.
		int w = pref.getInt(FRAME_WIDTH,
				mandel.getPreferredSize().width + ht.getPreferredSize().width);
		int h = pref.getInt(FRAME_HEIGHT, mandel.getPreferredSize().height);
		int state = pref.getInt(FRAME_STATE, JFrame.NORMAL);
		dividerPos = pref.getInt(DIVIDER_POS, 300);
		boolean history = pref.getBoolean(VIEW_HISTORY, true);
		
		// Set to the opposite value and then clicked, so the click handler runs and the divider
		// and tree visibility match the saved state; the divider is set first, so that hiding keeps
		// the saved width.
		jsp.setDividerLocation(dividerPos);
		viewHistory.setSelected(!history);
		viewHistory.doClick();
		
		addWindowListener(this);
		addWindowStateListener(this);
		addComponentListener(this);
		// The preferences are saved by the windowClosing listener registered above.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(true);
		setBounds(new Rectangle(x, y, w, h));
		// コンポーネントのイベントを受けて更新するので初期化
		lastFrameBounds = new Rectangle(x, y, w, h);
		lastLastFrameBounds = new Rectangle(x, y, w, h);

		// Only a saved maximized state is restored. An iconified or other saved state opens as a
		// normal window.
		if (state == JFrame.MAXIMIZED_BOTH)
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Set again after the frame's bounds and state are applied, so the divider ends at the
		// saved position.
		jsp.setDividerLocation(dividerPos);
		setVisible(true);
	}

	/* （非 Javadoc）
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {
		// Bounds are recorded only in NORMAL state, and the older value is shifted into
		// lastLastFrameBounds.
		if (me.getExtendedState() == JFrame.NORMAL){
			lastLastFrameBounds = lastFrameBounds;
			lastFrameBounds = me.getBounds();
		}
	}

	/* （非 Javadoc）
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
		// Same bookkeeping as componentMoved, so resizing and moving feed one shared history of
		// bounds.
		if (me.getExtendedState() == JFrame.NORMAL){
			lastLastFrameBounds = lastFrameBounds;
			lastFrameBounds = me.getBounds();
		}
	}

	/* （非 Javadoc）
	 * @see java.awt.event.WindowStateListener#windowStateChanged(java.awt.event.WindowEvent)
	 */
	public void windowStateChanged(WindowEvent e) {
		// Returning to NORMAL records the restored bounds. Iconifying keeps the current value. Any
		// other state, such as maximized, falls back to the bounds from one event earlier.
		if (me.getExtendedState() == JFrame.NORMAL)
			lastFrameBounds = me.getBounds();
		else if (me.getExtendedState() != JFrame.ICONIFIED)	// 最大化などの場合は一つ前の位置に戻す
			lastFrameBounds = lastLastFrameBounds; 
	}

	/* （非 Javadoc）
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
		// The saved values are the last normal bounds, not getBounds(). A window closed while
		// maximized therefore reopens with its earlier size and is then maximized again.
		pref.putInt(FRAME_POS_X, lastFrameBounds.x);
		pref.putInt(FRAME_POS_Y, lastFrameBounds.y);
		pref.putInt(FRAME_WIDTH, lastFrameBounds.width);
		pref.putInt(FRAME_HEIGHT, lastFrameBounds.height);
		pref.putInt(FRAME_STATE, me.getExtendedState());
		// The divider is read only while the history is shown, because a hidden pane's divider is
		// 0. Otherwise dividerPos keeps the value stored when the pane was hidden.
		if (viewHistory.getState()) dividerPos = jsp.getDividerLocation();
		pref.putInt(DIVIDER_POS, dividerPos);
		pref.putBoolean(VIEW_HISTORY, viewHistory.getState());		
	}
	

	/* （非 Javadoc）
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {
	}

	/* （非 Javadoc）
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {
	}

	/* （非 Javadoc）
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent e) {
	}

	/* （非 Javadoc）
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e) {
	}

	/* （非 Javadoc）
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent e) {
	}

	/* （非 Javadoc）
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent e) {
	}

	/* （非 Javadoc）
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent e) {
	}

	/* （非 Javadoc）
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e) {
	}
}
