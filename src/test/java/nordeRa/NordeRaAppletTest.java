/*
 * Runs NordeRaApplet.init with page parameters served from a map, then checks the history width
 * and the first region the applet draws.
 */
package nordeRa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JSplitPane;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

@SuppressWarnings("removal")
class NordeRaAppletTest {

	@Test
	void initReadsThePageParametersAndAddsARowForTheFirstDraw() throws Exception {
		HashMap<String, String> page = new HashMap<String, String>();
		page.put("r_left", "-1.0");
		page.put("i_top", "-0.5");
		page.put("r_width", "1.0");
		page.put("history_Width", "200");
		page.put("aspect_ratio", "square");	// not a number: keeps 0, the region fills the view
		NordeRaApplet applet = new NordeRaApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return page.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		applet.setSize(700, 400);
		// init runs on the event thread, where the Swing components it builds expect to be
		// created.
		Ui.edt(applet::init);

		JSplitPane split = (JSplitPane) applet.getContentPane().getComponent(0);
		// history_Width sets both the divider location and the tree's preferred width.
		assertEquals(200, split.getDividerLocation());
		assertEquals(200, split.getLeftComponent().getPreferredSize().width);
		JTree tree = (JTree) ((HistoryTree) split.getLeftComponent()).getViewport().getView();
		// The first row appears only after the first draw has finished, so the region is read
		// after it.
		Ui.waitFor(() -> tree.getModel().getRoot() != null);
		Rectangle2D.Double r = applet.mandel.getRegion();
		assertEquals(-1.0, r.x);
		assertEquals(-0.5, r.y);
		assertEquals(1.0, r.width, 1e-12);
		assertEquals(2.5, r.height, 1e-12);	// i_height is missing: the default
	}
}
