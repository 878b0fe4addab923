/*
 * Keeps an off-screen image of one view of the Mandelbrot set and updates it piece by piece as the
 * view is zoomed, resized or panned. Each change first moves or rescales the pixels it already
 * has, for a quick preview. It then submits DrawingTasks for just the uncovered pixel rectangles,
 * or for the whole view on zoom, through a CompletionService. paintImagePiece copies each finished
 * ImagePiece into the image, builds a thumbnail once the executor has no tasks left, and repaints.
 * viewRect sits in mandel's pixel coordinates, and the viewRect and image monitors guard them
 * against the drawing threads. A createNewImage overload must run first, since the other
 * operations read image, mandel and viewRect.
 */
package nordeRa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

/**
 * マンデルブロー集合のバックイメージ.
 * マンデルブロー集合の再描画、拡大縮小、移動、サイズ変更に対応
 *
 */
public class MandelbrotImage {
	/**
	 * Maps pixel coordinates to complex numbers; zooming replaces it with a new mapping, while
	 * panning keeps it and moves viewRect instead.
	 */
	private MandelbrotSet mandel;				// マンデルブロー集合オブジェクト
	/**
	 * Pixel rectangle, in mandel's pixel coordinates, that the back image covers; panning moves
	 * its origin, zooming resets it to 0,0 and resizing changes its size.
	 */
	private Rectangle viewRect;					// マンデルブロー集合 描画領域
	private BufferedImage image;				// バックイメージバッファ
	/**
	 * 64x64 thumbnail, rebuilt whenever the executor reports no pending tasks.
	 */
	private BufferedImage smallImage;			// 縮小バックイメージのバッファ
	/**
	 * Repainted after each change; paintImagePiece also casts it to Mandelbrot, so it must be that
	 * type once pieces arrive.
	 */
	private Component imageObserver;
	private MandelbrotThreadExecutor drawingExe;// マンデルブロー集合の描画スレッド
	/**
	 * Wraps drawingExe so that paintImagePiece can take finished pieces in completion order with
	 * poll.
	 */
	private CompletionService<ImagePiece> cs;
	/**
	 * Submitted tasks not yet pruned; it has its own lock because submitting, stopping and pruning
	 * all touch it.
	 */
	private ArrayList<DrawingTask> dts;			// マンデルブロー集合描画スレッドのタスク

	public MandelbrotImage(Component imageObserver) {
		super();
		this.imageObserver = imageObserver;
		drawingExe = new MandelbrotThreadExecutor(this);
		cs = new ExecutorCompletionService<ImagePiece>(drawingExe);
		dts = new ArrayList<DrawingTask>();
	}

	/**
	 * 現在のバックイメージの幅を返す
	 *
	 * @return バックイメージの幅
	 */
	public int getWidth() {
		return image.getWidth();
	}

	/**
	 * 現在のバックイメージの高さを返す
	 *
	 * @return バックイメージの高さ
	 */
	public int getHeight() {
		return image.getHeight();
	}
	/**
	 * マンデルブロー集合の初期化と新規計算
	 *
	 * @param w
	 *            イメージのピクセル幅
	 * @param h
	 *            イメージのピクセル高さ
	 * @param mandelbrotSet
	 * 				描画するマンデルブロー集合オブジェクト
	 */
	public void createNewImage(int w, int h, MandelbrotSet mandelbrotSet) {
		// Only sets up the mapping; the new image stays black until drawAll submits a task.
		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_BGR);
		mandel = mandelbrotSet;
		viewRect = new Rectangle(0, 0, w, h);
	}

	/**
	 * マンデルブロー集合の初期化と新規計算
	 *
	 * @param pixelWidth
	 *            ピクセル幅
	 * @param pixelHeight
	 *            ピクセル高さ
	 * @param region
	 *            イメージがカバーする数値範囲(左上の実数・虚数座標と幅・高さ)
	 */
	public void createNewImage(int pixelWidth, int pixelHeight, Rectangle2D.Double region) {
		image = new BufferedImage(pixelWidth, pixelHeight, BufferedImage.TYPE_INT_BGR);
		// Scales come from region size over pixels, e.g. a region 3.0 wide over 600 pixels gives
		// 0.005 per pixel.
		mandel = new MandelbrotSet(pixelWidth, pixelHeight, region);
		viewRect = new Rectangle(0, 0, pixelWidth, pixelHeight);
	}

	/**
	 * マンデルブロー集合の初期化と新規計算.
	 * 画素アスペクトをaspect比で指定する
	 * 短い辺を基準に長い方の辺を幾何学的に拡張する
	 * クライアント領域がレクトル領域をカバーするように拡張される
	 *
	 * @param pixelWidth
	 * @param pixelHeight
	 * @param region
	 * @param aspect
	 */
	public void createNewImage(int pixelWidth, int pixelHeight, Rectangle2D.Double region,double aspect) {
		image = new BufferedImage(pixelWidth, pixelHeight, BufferedImage.TYPE_INT_BGR);
		// With width >= height, the height sets the scale: 800x600 with region height 2.4 and
		// aspect 1 gives 0.004 both ways, so the image spans 3.2 wide even if the region was 3.0.
		mandel = new MandelbrotSet(pixelWidth, pixelHeight, region, aspect);
		viewRect = new Rectangle(0, 0, pixelWidth, pixelHeight);
	}
	/**
	 * マンデルブロー集合再描画.
	 *
	 */
	public void drawAll() {
		if( imageIsNull() )
			return;
		if (mandel == null)
			return;
		// Raised by one to match the single task submitted below.
		drawingExe.addTaskCount(1);
		// Tasks that are not FINISHED are asked to stop, because the full-view task below covers
		// all their rectangles.
		synchronized (dts) {
			for (int i=0;i<dts.size();i++) {
				if ( dts.get(i).getState() != DrawingTask.FINISHED )
					dts.get(i).stop();
			}
		}
		addDrawingTask(mandel,viewRect);
	}

	/**
	 * 現在保持しているマンデルブローセットオブジェクトの複製を返す
	 * 縮小イメージがあるときは同時にセットする
	 * バックグラウンドスレッドとの排他処理は行っていない
	 * 呼び出し側で必要があれば対処すること
	 *
	 * @return マンデルブロー集合オブジェクト
	 */
	public MandelbrotSet getMandelbrotSet() {
		// viewRect's offset is folded into the left-top, so the copy has its origin at pixel 0,0;
		// e.g. left -2, viewRect.x 100 and scaleR 0.005 give a left of -1.5.
		MandelbrotSet m = new MandelbrotSet(new Point2D.Double(getRegion().x,getRegion().y),mandel.getScaleR(),mandel.getScaleI());
		if (smallImage != null) {
			m.setSmallImage(smallImage);
		}
		return m;
	}
	/**
	 * プロシージャユーティリティ 現在のバックイメージが表す数値領域を返す
	 *
	 * @return ピクセル座標に対する数値領域
	 */
	public Rectangle2D.Double getRegion() {
		if (mandel == null)
			return null;
		// Same pixel-to-complex rule as calcMandel, applied to viewRect's corner.
		double rLeft = mandel.getLeft() + (viewRect.getX() * mandel.getScaleR());
		double iTop = mandel.getTop() + (viewRect.getY() * mandel.getScaleI());
		double rWidth = viewRect.getWidth() * mandel.getScaleR();
		double iHeight = (viewRect.getHeight() * (mandel.getScaleI()));
		return new Rectangle2D.Double(rLeft, iTop, rWidth, iHeight);
	}
	/**
	 * バックイメージを指定位置に描画する
	 *
	 * @param g
	 * @param currentLeftTop
	 *            描画位置の左上
	 * @param drawObserver
	 */
	public void drawGraphics(Graphics g,Point currentLeftTop,Component drawObserver) {
		g.drawImage(image, currentLeftTop.x, currentLeftTop.y, drawObserver) ;
	}

	/**
	 * イメージがnullかどうかの判定
	 *
	 * @return バックイメージがnullのときはtrue
	 */
	public boolean imageIsNull() {
		if( image == null )
			return true;
		return false;
	}

	/**
	 * マンデルブローのイメージが表す数値範囲を文字にして返す
	 *
	 * @return 文字列表現
	 */
	@Override
	public String toString() {
		double rLeft = mandel.getLeft() + (viewRect.getX() * mandel.getScaleR());
		// Uses x+width, the edge one pixel past the last column.
		double rRight = mandel.getLeft() + ((viewRect.getX()+viewRect.getWidth()) * mandel.getScaleR());
		double iTop = mandel.getTop() + (viewRect.getY() * mandel.getScaleI());
		double iBottom = mandel.getTop() + ((viewRect.getY()+viewRect.getHeight()) * mandel.getScaleI());
		return String.format("マンデルブロー集合 実数範囲（%3.10g～%3.10g) ", rLeft, rRight)
				+ String.format("虚数範囲（%3.10g～%3.10g)", iBottom, iTop);

	}

	/**
	 * イメージの拡大縮小.
	 * バックイメージをzoomRate比で拡大縮小する
	 * 中心点を変えずに拡大縮小する
	 * 縮小時は周囲が黒く残る
	 *
	 *
	 * @param z
	 *            正のとき拡大、それ以外は縮小
	 */
	public void changeMagnification(int z) {
		// Each step zooms by a fixed factor of 1.5.
		double zoomRate = 1.5;
		// Complex value at the middle pixel, e.g. left -2, width 600 and scaleR 0.005 give -2 +
		// 300*0.005 = -0.5.
		Point2D.Double center = new Point2D.Double(mandel.getLeft() + (viewRect.getX() * mandel.getScaleR()) + (getWidth()/2.0) * mandel.getScaleR(),
				mandel.getTop() + (viewRect.getY() * mandel.getScaleI()) + (getHeight()/2.0) * mandel.getScaleI());
		if (z > 0) {
			// 拡大
			Point2D.Double leftTop = new Point2D.Double( center.getX() - getWidth() * mandel.getScaleR()/zoomRate/2.0,
					center.getY() - getHeight() * mandel.getScaleI()/zoomRate/2.0);
			// The left-top keeps the center fixed: -0.5 - 600*0.005/1.5/2 = -1.5, with scaleR
			// becoming about 0.00333.
			mandel =  new MandelbrotSet(leftTop,mandel.getScaleR()/zoomRate,mandel.getScaleI()/zoomRate);
			synchronized (viewRect) {
				// Origin goes back to 0,0 because the new mapping's left-top already is the view's
				// corner.
				viewRect.setBounds(0, 0, image.getWidth(), image.getHeight());
				synchronized (image) {
					// Old pixels are enlarged 1.5 times as a preview, e.g. 600x400 becomes
					// 900x600.
					BufferedImage bi = new BufferedImage((int)(getWidth() * zoomRate),(int)(getHeight() * zoomRate),BufferedImage.TYPE_INT_BGR);
					AffineTransformOp ato = new AffineTransformOp(
							AffineTransform.getScaleInstance(zoomRate, zoomRate),
							null);
					ato.filter(image, bi);
					Graphics2D g = image.createGraphics();

					g.setColor(new Color(0, 0, 0));
					g.fillRect(0, 0, image.getWidth(), image.getHeight());
					// Centered by offset -(450-300) = -150, so only the middle 600 columns stay
					// visible.
					g.drawImage(bi, null, -(bi.getWidth()/2 - image.getWidth()/2), -(bi.getHeight()/2 - image.getHeight()/2));
				}
			}
			// Shows the preview before the exact values are computed.
			imageObserver.repaint() ;
		} else {
			// 縮小
			Point2D.Double leftTop = new Point2D.Double( center.getX() - getWidth() * mandel.getScaleR()*zoomRate/2.0,
					center.getY() - getHeight() * mandel.getScaleI()*zoomRate/2.0);
			// Zoom out: -0.5 - 600*0.005*1.5/2 = -2.75 as the new left.
			mandel =  new MandelbrotSet(leftTop,mandel.getScaleR()*zoomRate,mandel.getScaleI()*zoomRate);
			synchronized (viewRect) {
				viewRect.setBounds(0, 0, image.getWidth(), image.getHeight());
				// Shrinks 600 wide to 400 wide; after centering at offset 100, the black border
				// waits for drawAll.
				BufferedImage bi = new BufferedImage((int)(getWidth()/zoomRate),(int)(getHeight()/zoomRate),BufferedImage.TYPE_INT_BGR);
				AffineTransformOp ato = new AffineTransformOp(
						AffineTransform.getScaleInstance(1 / zoomRate, 1 / zoomRate),
						null);
				synchronized (image) {
					ato.filter(image, bi);

					Graphics2D g = image.createGraphics();

					g.setColor(new Color(0, 0, 0));
					g.fillRect(0, 0, image.getWidth(), image.getHeight());
					g.drawImage(bi, null, image.getWidth()/2 - bi.getWidth()/2, image.getHeight()/2 - bi.getHeight()/2);
				}
			}
			imageObserver.repaint() ;
		}
		// Stops pending tasks and recomputes the whole view with the new mapping.
		drawAll();

	}
	/**
	 * マンデルブローセットの描画領域とバックイメージのサイズを変更する
	 * 既存のイメージは左上に残し、広がった部分を描画する
	 *
	 * @param w
	 *            新しい幅
	 * @param h
	 *            新しい高さ
	 */
	public void setSize(int w, int h) {
		Rectangle oRect;
		synchronized (viewRect) {
			// Snapshot of the old size, taken before setSize, to tell which strips are new.
			oRect = new Rectangle(viewRect);
			viewRect.setSize(w, h);
			synchronized(image) {
				BufferedImage bi = new BufferedImage(image.getWidth(),
						image.getHeight(), BufferedImage.TYPE_INT_BGR);
				// Copies the old pixels, then places them at the top-left of an image of the new
				// size; when shrinking, the parts outside are clipped.
				bi.getRaster().setRect(image.getRaster());
				image = new BufferedImage(w, h, BufferedImage.TYPE_INT_BGR);
				image.getRaster().setRect(0, 0, bi.getRaster());
			}
		}
		imageObserver.repaint() ;
		Rectangle nr = new Rectangle();
		// Right strip for a wider view, using the full new height; e.g. 600x400 to 800x500 gives x
		// 600, width 200, height 500.
		if (oRect.width < viewRect.width) {
			// 拡大の横成分
			nr.setBounds(viewRect.x + oRect.width, viewRect.y, viewRect.width
					- oRect.width, viewRect.height);
			drawingExe.addTaskCount(1);
			addDrawingTask(mandel,nr);
		}
		if (oRect.height < viewRect.height) {
			// 拡大の縦成分
			if (oRect.width < viewRect.width) {
				// When both sizes grow, the bottom strip stops at the old width so it does not
				// overlap the right strip.
				nr.setBounds(viewRect.x, viewRect.y + oRect.height, oRect.width,
						viewRect.height - oRect.height);
			} else {
				nr.setBounds(viewRect.x, viewRect.y + oRect.height,
						viewRect.width, viewRect.height - oRect.height);
			}
			drawingExe.addTaskCount(1);
			addDrawingTask(mandel,nr);
		}
	}

	/**
	 * イメージのパン
	 *
	 * @param distance
	 *            重心の移動量
	 */
	public void translate(Point distance) {
		translate(distance.x, distance.y);
	}

	/**
	 * イメージのパン. バックイメージを移した後、空き領域をマンデルブロー集合を計算して描く
	 * バックイメージの移動量に応じて重心の移動量を算出する
	 *
	 * @param dx
	 *            被写体の移動量
	 * @param dy
	 *            被写体の移動量
	 */
	public void translate(int dx, int dy) {
		// Moving the content by +dx means the view moves by -dx, e.g. a drag of 30 to the right
		// moves viewRect.x back by 30.
		dx = -dx;
		dy = -dy;
		//リペイント前のマンデルブロー集合描画領域をコピー
		Rectangle oRect = new Rectangle(viewRect);
		synchronized (viewRect) {
			viewRect.translate(dx, dy);
			// Two, because the four cases below together cover every sign of dx and dy, and each
			// one submits exactly two strips.
			drawingExe.addTaskCount(2);
			BufferedImage bc = new BufferedImage(image.getWidth(),
					image.getHeight(), BufferedImage.TYPE_INT_BGR);
			WritableRaster raster = bc.getRaster();
			raster.setRect(image.getRaster());
			image.createGraphics().clearRect(0, 0, image.getWidth(), image.getHeight());
			// Old pixels are pasted back shifted against the view's move; those that move past an
			// edge are clipped.
			image.getRaster().setRect(-dx, -dy, raster);
		}
		Rectangle nr = new Rectangle();
		// E.g. dx 20 and dy 10 on a 600x400 view at 0,0: the bottom strip is at y 400 with height
		// 10, and the right strip is at x 600, width 20, height 390, so the two strips do not
		// overlap.
		if (dx >= 0 && dy >= 0) {
			// 表示画像を右下方向に動かしたとき
			// 下方向のパン枠
			nr.setBounds(viewRect.x, viewRect.y + viewRect.height - dy,
					viewRect.width, dy);
			addDrawingTask(mandel,nr);
			// 右方向のパン枠
			nr.setBounds(oRect.x + oRect.width, viewRect.y, dx, viewRect.height
					- dy);
			addDrawingTask(mandel,nr);
		}
		// The top strip takes the full width, and the right strip starts below it at oRect.y.
		if (dx >= 0 && dy < 0) {
			// 表示画像を右上方向に動かしたとき
			// 上方のパン枠
			nr.setBounds(viewRect.x, viewRect.y, viewRect.width, -dy);
			addDrawingTask(mandel,nr);
			// 右方向のパン枠
			nr.setBounds(viewRect.x + viewRect.width - dx, oRect.y, dx,
					viewRect.height + dy);
			addDrawingTask(mandel,nr);
		}
		// The left strip ends at oRect.x, where the bottom strip begins, with width+dx columns.
		if (dx < 0 && dy >= 0) {
			// 表示画像を左下方向に動かしたとき
			// 左方向のパン枠
			nr.setBounds(viewRect.x, viewRect.y, -dx, viewRect.height);
			addDrawingTask(mandel,nr);
			// 下方向のパン枠
			nr.setBounds(oRect.x, viewRect.y + viewRect.height - dy, viewRect.width + dx, dy);
			addDrawingTask(mandel,nr);
		}
		// The left strip takes the full height, and the top strip starts at oRect.x, just past it.
		if (dx < 0 && dy < 0) {
			// 表示画像を左上方向に動かしたとき
			// 左方向のパン枠
			nr.setBounds(viewRect.x, viewRect.y, -dx, viewRect.height);
			addDrawingTask(mandel,nr);
			// 上方向のパン枠
			nr.setBounds(oRect.x, viewRect.y, viewRect.width + dx, -dy);
			addDrawingTask(mandel,nr);
		}
	}
	private void addDrawingTask(MandelbrotSet ms,Rectangle rect) {
		DrawingTask mandelbrotTask = new DrawingTask(ms, rect);
		// Submitted before being recorded, so drawAll can only stop tasks that are already queued.
		cs.submit(mandelbrotTask);
		synchronized (dts) {
			dts.add(mandelbrotTask);
		}
	}
	/**
	 * バックグラウンドスレッドの描画データを受け取る コールバックメソッド リペイントする
	 */
	protected void paintImagePiece() {
		try {
			Future<ImagePiece> f;
			synchronized (viewRect) {
				// poll returns null once no finished piece is waiting, so get below does not wait
				// on an unfinished task.
				while ((f = cs.poll()) != null) {
					ImagePiece ip = f.get();
					if ( ip.getImage() != null ) {
						// Piece rectangles are in mandel's pixel coordinates; subtracting
						// viewRect's origin gives image coordinates, e.g. x 620 with viewRect.x 20
						// lands in column 600.
						image.getRaster().setRect(ip.getRect().x - viewRect.x,ip.getRect().y - viewRect.y, ip.getImage() );
						imageObserver.repaint();
					}
				}
				// Thumbnail only once no tasks are pending, so it shows a finished image.
				if (drawingExe.isEmptyTask() ) {
					makeSmallImage();
				}
				// Finished tasks are gathered first and removed afterwards, so the loop's indices
				// stay valid.
				ArrayList<DrawingTask> removeList = new ArrayList<DrawingTask>();
				synchronized (dts) {
					for (int i=0;i<dts.size();i++) {
						// 終了した描画タスクを取り除く
						if ( dts.get(i).getState() == DrawingTask.FINISHED )
							removeList.add(dts.get(i));
					}
					dts.removeAll(removeList);
				}
			}
			imageObserver.repaint();
			((Mandelbrot) imageObserver).sendRegionUpdate();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 現在のバックイメージを縮小イメージにする
	 *
	 */
	public BufferedImage makeSmallImage() {
		// Scale factors shrink any size to 64x64, e.g. 0.1 for a width of 640.
		smallImage = new BufferedImage(64,64,BufferedImage.TYPE_INT_BGR);
		synchronized (image) {
			AffineTransformOp ato = new AffineTransformOp(
					AffineTransform.getScaleInstance(64.0/image.getWidth(), 64.0/image.getHeight()),
					null);
			ato.filter(image, smallImage);
		}
		return smallImage;
	}
	/*
	===================================================
	Finalize
	===================================================
	*/
	@Override
	protected void finalize() throws Throwable {
		// Stops the drawing threads when this object is finalized.
		drawingExe.shutdown();
		super.finalize();
	}

}
