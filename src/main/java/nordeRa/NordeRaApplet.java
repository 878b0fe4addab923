/*
 * The applet version reads the start region, history width and aspect ratio from applet
 * parameters. Each value falls back to its default when the parameter is missing or fails to
 * parse. It then builds the same split pane of HistoryTree and Mandelbrot. Each region update adds
 * a history row; there is no frame, so the title is not changed.
 */
package nordeRa;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import javax.swing.JApplet;
import javax.swing.JSplitPane;

public class NordeRaApplet extends JApplet {

	private static final long serialVersionUID = 1L;
	Mandelbrot mandel;
	private JSplitPane jsp;
	private HistoryTree ht;
	private int dividerPos;
	private double aspectRatio;

	public void init(){
		
		double rLeft = -2.0;
		// The empty catch keeps the default. For example, r_left="abc" leaves rLeft at -2.0, and
		// the other parameters are still read.
		try{
			if (getParameter("r_left") != null)
				rLeft = Double.parseDouble(getParameter("r_left"));
		}catch(NumberFormatException e){}

		double iTop = -1.25;
		try{
			if (getParameter("i_top") != null)
				iTop = Double.parseDouble(getParameter("i_top"));
		}catch(NumberFormatException e){}

		double rWidth = 2.5;
		try{
			if (getParameter("r_width") != null)
				rWidth = Double.parseDouble(getParameter("r_width"));
		}catch(NumberFormatException e){}
		
		double iHeight = 2.5;
		try{
			if (getParameter("i_height") != null)
				iHeight = Double.parseDouble(getParameter("i_height"));
		}catch(NumberFormatException e){}
		
		dividerPos = 300;
    	try{
			if (getParameter("history_Width") != null)
				dividerPos = Integer.parseInt(getParameter("history_Width"));
		}catch(NumberFormatException e){}
	
		// The default is 0.0, which does not keep the aspect ratio, unlike the desktop window's
		// 1.0.
		aspectRatio = 0.0;
    	try{
			if (getParameter("aspect_ratio") != null)
				aspectRatio = Double.parseDouble(getParameter("aspect_ratio"));
		}catch(NumberFormatException e){}

    	jsp = new JSplitPane();

    	// コンポーネントの生成には上のページ引数が必要なので
    	// コンポーネントの更新の処理をここに記述・設定する
    	// これにより描画開始後
    	// パラメータによる変更でコンポーネントが更新される
		mandel = new Mandelbrot(new Rectangle2D.Double(rLeft,iTop,rWidth, iHeight), aspectRatio);
		// The view is sized to the applet's width minus the history width, using the
		// parameter-derived dividerPos.
		mandel.setSize(getWidth() - dividerPos, getHeight());
		jsp.setRightComponent(mandel);

		ht = new HistoryTree(mandel);
		ht.setPreferredSize(new Dimension(dividerPos, mandel.getPreferredSize().height));
		jsp.setLeftComponent(ht);
		jsp.setDividerLocation(dividerPos);
    	getContentPane().add(jsp);

		// The listener is added after both components exist, so ht is set before any update
		// arrives.
		mandel.addMandelbrotListener(new MandelbrotAdapter(){
			public void regionUpdate(MandelbrotEvent e){
				ht.addRow(mandel.getMandelbrotSet());
			}
		});
    }
}
