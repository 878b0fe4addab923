/*
 * Stand-in for the browser's applet host, which these machines do not have: it makes a
 * NordeRaApplet, answers its page parameters from name=value arguments, gives it its size,
 * shows it in a window and calls init() and start().
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;

import nordeRa.NordeRaApplet;

@SuppressWarnings("removal")
public class AppletHost {
	public static void main(String[] args) {
		final HashMap<String, String> params = new HashMap<String, String>();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0)
				params.put(arg.substring(0, eq), arg.substring(eq + 1));
		}
		NordeRaApplet applet = new NordeRaApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			// Null here, where a browser host gives the page's address.
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		int width = Integer.parseInt(params.getOrDefault("width", "780"));
		int height = Integer.parseInt(params.getOrDefault("height", "480"));
		applet.setSize(width, height);
		applet.init();

		JFrame frame = new JFrame("NordeRaApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.getContentPane().setPreferredSize(applet.getSize());
		frame.pack();
		frame.setVisible(true);
		applet.start();
	}
}
