/*
 * A Swing component that shows a Mandelbrot image held by a MandelbrotImage helper, which computes
 * and draws it. The image is created on the first resize, from the region stored by a constructor
 * or by setRegion. After that, resizes change the image size. Drags shift the drawn image and, on
 * release, pass the offset to translate. Wheel turns call changeMagnification. While a drag is
 * under way, paintComponent fills the uncovered edge strips with yellow before drawing the image
 * at the drag offset. Registered listeners receive region-update events built from the image's
 * string form.
 */
package nordeRa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

public class Mandelbrot extends JComponent {

	/**
	 * Created once in init and never replaced, so every handler and public method delegates to the
	 * same image object.
	 */
	private MandelbrotImage mndlImg = null;

	// マウスドラッグ用
	private boolean isDragging = false;	// ドラッグ中かどうか
	private Color backColor;	// ドラッグ後の背景色
	/**
	 * Always this; it gives the anonymous listeners below a named reference to the component.
	 */
	private Mandelbrot mandelbrot;
	/**
	 * Offset between the drag start and the release point, passed to translate.
	 */
	private java.awt.Point distance;
	/**
	 * Updated only by mouseMoved, which does not fire during a drag, so while dragging it still
	 * holds the point where the drag began.
	 */
	private java.awt.Point lastPoint;
	/**
	 * Current drag offset used for painting, measured from the drag start; it is reset to (0,0) on
	 * release.
	 */
	private java.awt.Point newPoint;

	// コンストラクタで渡された領域の保持
	private Rectangle2D.Double firstRegion;
	// 描画する際のアスペクト比（＝倍率）
	private double scaleAspectRatio = 0.0;

	/**
	 * With no region, the first resize creates no image until setRegion stores one.
	 */
	public Mandelbrot() {
		init();
		firstRegion = null;
	}

	public Mandelbrot(Rectangle2D.Double region) {
		// The region is copied, so later changes to the caller's rectangle do not affect the first
		// image.
		firstRegion = new Rectangle2D.Double(region.x, region.y, region.width, region.height);
		init();
	}

	public Mandelbrot(Rectangle2D.Double region, double scaleAspectRatio) {
		firstRegion = new Rectangle2D.Double(region.x, region.y, region.width, region.height);
		this.scaleAspectRatio = scaleAspectRatio;
		init();
	}

	private void init() {		
		mandelbrot = this;
		// NordeRa derives its default frame size and history-pane height from this 480x480 size.
		setPreferredSize(new Dimension(480, 480));
		distance = new java.awt.Point(0,0);
		newPoint = new java.awt.Point(0,0);
		lastPoint = new java.awt.Point(0,0);
		backColor = new Color(255,255,0);
		
		mndlImg = new MandelbrotImage(this);
		
		// ドラッグのイベント処理
		addMouseMotionListener(new MouseMotionAdapter(){ 
			public void mouseDragged ( MouseEvent e ) { 				
				// イベント発生時に画像ができてること前提
				if (mndlImg.imageIsNull() || mandelbrot == null) return;
				
				isDragging = true;	//ドラッグ中フラグをON
				// 前の座標からの移動分
				newPoint.move(e.getX() - lastPoint.x, e.getY() - lastPoint.y);    			
				mandelbrot.repaint(); // 画面を書き直す
			} 

			public void mouseMoved ( MouseEvent e ) {
				// ドラッグ開始位置として現在の座標を記憶
				lastPoint = e.getPoint().getLocation();
			}
		});
		addMouseListener(new MouseAdapter() { 
			public void mouseReleased ( MouseEvent e ) {
				// イベント発生時に画像ができてること前提
				if (mndlImg.imageIsNull() || mandelbrot == null) return;
				
				// Clearing the flag before repaint stops the yellow fill, and the image is drawn
				// again at offset (0,0).
				isDragging = false;
				// 今までの移動距離の合計
				distance.setLocation(e.getX() - lastPoint.x, e.getY() - lastPoint.y);
				// 次の移動距離の計算のため今回座標を記憶
				lastPoint = e.getPoint().getLocation();
				// ドラッグ移動による画像のずれを解除
				newPoint.move(0,0);
				// 画像が移動してる場合は新たにMandelbrotSetを生成
				if (distance.x != 0 || distance.y != 0) mndlImg.translate(distance);
			}
		});

		addComponentListener(new ComponentAdapter() {
			// The first resize with a known region computes and draws the image at the component's
			// size. Later resizes only resize the image, and only when the width or height
			// actually changed.
			@Override
			public void componentResized(ComponentEvent e) {
				// イベント発生時に画像が生成済が前提なので
				// 初回は以下の処理で画像を生成・描画
				if (mndlImg == null || mandelbrot == null) return;
				
				// The first resize creates the image; until a region is given (constructor or
				// setRegion) nothing is created and the drag and wheel handlers return early.
				if (mndlImg.imageIsNull()){
					// 初回起動時にコンストラクタで領域が渡されているか？
					if (firstRegion != null){
						// 画面サイズに沿ったMandelbrotSetを生成
						mndlImg.createNewImage(
								e.getComponent().getWidth(),
								e.getComponent().getHeight(),
								firstRegion,
								scaleAspectRatio);
						// 描画
						mndlImg.drawAll();
					}
				}
				else{
					// 2回目以降は画像のサイズ自体を変更する
					if (mndlImg.getWidth() != mandelbrot.getSize().width || mndlImg.getHeight() != mandelbrot.getSize().height)
							mndlImg.setSize(mandelbrot.getSize().width, mandelbrot.getSize().height);
				}
		 	}
		});

		// マウスホィールによる拡大・縮小の処理
		addMouseWheelListener(new MouseWheelListener(){
			// getWheelRotation is negative for turns away from the user, so negating it passes a
			// positive step for upward turns and a negative step for downward ones.
			public void mouseWheelMoved(MouseWheelEvent e) {
				// イベント発生時に画像ができてること前提
				if (mndlImg.imageIsNull() || mandelbrot == null) return;
				
				mndlImg.changeMagnification(-e.getWheelRotation());
			}
		});

	}

	/**
	 * 外部参照用メソッド(フラクタルパターン再描画)
	 * @param	m	パラメータ群
	 */
	public void setMandelbrotSet(MandelbrotSet m){
		// Before the first image exists this does nothing. Unlike setRegion, it does not keep m
		// for later.
		if (!mndlImg.imageIsNull()){
			// Mandelbrot クラス内部にm データを設定
			mndlImg.createNewImage(
					mndlImg.getWidth(),
					mndlImg.getHeight(),
					m);
			// 画像を再計算・描画
			mndlImg.drawAll();
		}
	}

	/**
	 * 外部参照用メソッド(表示領域の変更)
	 * @param	r	表示領域
	 */
	public void setRegion(Rectangle2D.Double r){
		// With an image, the new region is applied at once at the current size. Without one, it is
		// stored for the resize handler, which creates the first image from it.
		if (!mndlImg.imageIsNull()){
			// Mandelbrot クラス内部にr データを設定
			mndlImg.createNewImage(
					mndlImg.getWidth(),
					mndlImg.getHeight(),
					r,
					scaleAspectRatio);
			// 画像を再計算・描画
			mndlImg.drawAll();
		}
		else
			firstRegion = new Rectangle2D.Double(r.x, r.y, r.width, r.height);
	}

	/**
	 * 外部参照用メソッド、Mandelbrotのパラメータ取得
	 * @return MandelbrotSet	パラメータ
	 */
	public MandelbrotSet getMandelbrotSet(){
		return mndlImg.getMandelbrotSet();
	}

	/**
	 * 外部参照用メソッド、Mandelbrotの表示範囲取得
	 * @return Rectangle2D.Doubleオブジェクト
	 */
	public Rectangle2D.Double getRegion(){
		return mndlImg.getRegion();
	}

	/**
	 * 初回の画像生成時のアスペクト比
	 * @see #setScaleAspectRatio
	 */
	public final double getScaleAspectRatio() {
		return scaleAspectRatio;
	}

	/**
	 * 初回の画像生成時のアスペクト比を設定<br>
	 * 範囲を指定しても指定した範囲が表示されるとは限らない<br>
	 * Real軸を基準に表示範囲を維持する<br><br>
	 * @param scaleAspectRatio アスペクト比<br>
	 * 　　　　　　　1.0=1対1<br>
	 * 　　　　　　　0.0=縦横比を守らない
	 * @see #getScaleAspectRatio
	 */
	public final void setScaleAspectRatio(double scaleAspectRatio) {
		this.scaleAspectRatio = scaleAspectRatio;
	}

	/**
	 * During a drag, the exposed area is filled with backColor first, and then the image is drawn
	 * shifted by newPoint.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (! mndlImg.imageIsNull()){
			
			if (isDragging) {
				// ドラッグ中塗りつぶし
				g.setColor(backColor);
				int sx, ex, sy, ey;

				// The first fill covers the strip exposed by the horizontal shift: on the left
				// when moved right, and on the right when moved left. For example, with width 480
				// and newPoint.x = -30, the strip starts at x=450.
				if (newPoint.x >= 0){
					sx = 0; ex = newPoint.x;
					sy = 0; ey = mndlImg.getHeight();
				}
				else{
					sx = mndlImg.getWidth() + newPoint.x;
					ex = mndlImg.getWidth();
					sy = 0; ey = mndlImg.getHeight();
				}
				g.fillRect(sx, sy, ex, ey);
				
				// The second fill covers the strip exposed by the vertical shift, limited to the
				// columns the shifted image still spans. For example, with newPoint (30,-10) and
				// height 480, it starts at (30,470).
				if (newPoint.y >= 0){
					sy = 0; ey = newPoint.y;
				}
				else{
					sy = mndlImg.getHeight() + newPoint.y;
					ey = mndlImg.getHeight();
				}
				if (newPoint.x >= 0){
					sx = newPoint.x;
					ex = mndlImg.getWidth();
				}
				else{
					sx = 0;
					ex = mndlImg.getWidth() + newPoint.x;
				}
				g.fillRect(sx,sy,ex,ey);
			}

			// 画像を描画
			mndlImg.drawGraphics(g, newPoint, this);
		}
	}

	// 表示領域更新イベントのリスナーリスト
	private ArrayList<MandelbrotListener> listeners = new ArrayList<MandelbrotListener>();
	
	// イベントの追加
	public synchronized void addMandelbrotListener(MandelbrotListener listener) {
		// Adding and removing lock on this, the same lock sendRegionUpdateEvent takes while
		// copying the list.
		listeners.add(listener);
	}

	// イベントの削除
	public synchronized void removeMandelbrotListener(MandelbrotListener listener) {
		listeners.remove(listener);
	}

	// イベントの発生
	protected void sendRegionUpdate() {
		// The event carries the image's toString() as its source, and NordeRa shows that value as
		// the window title.
		sendRegionUpdateEvent(new MandelbrotEvent(mndlImg.toString()){});
	}

	// イベントの送信
	public void sendRegionUpdateEvent(MandelbrotEvent evt) {
		// Listeners are called on a copy taken under the lock, so a listener may add or remove
		// listeners during dispatch, and no callback runs while holding the lock.
		ArrayList<MandelbrotListener> copy;
		synchronized(this) {
			copy = new ArrayList<MandelbrotListener>(listeners);
		}
		Iterator<MandelbrotListener> it = copy.iterator();
		while(it.hasNext()) {
			it.next().regionUpdate(evt); 
		}
	}
}
