/*
 * Computes one rectangle of Mandelbrot pixels as a Callable. call() colours each pixel from
 * MandelbrotSet.calcMandel and returns the image wrapped in an ImagePiece. stop() may change the
 * shared atomic state from another thread, and a run stopped that way returns a piece with a null
 * raster.
 */
package nordeRa;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * マンデルブロー集合の指定された矩形を計算する描画タスク
 */
public class DrawingTask implements Callable<ImagePiece> {
	static final int MAX_COUNT = 256;		// 計算の最大回数
	// タスクの状態
	private static final int READY = 0;
	private static final int RUNNING = 1;
	private static final int STOPPED = 2;
	static final int FINISHED = 3;

	private final MandelbrotSet mandel;
	private final Rectangle rect;				// マンデルブロー集合の画素座標
	private final AtomicInteger state = new AtomicInteger(READY);

	public DrawingTask(MandelbrotSet mandel, Rectangle rect) {
		this.mandel = mandel;
		// Copied so that a caller who later changes its Rectangle cannot change the area this task
		// draws and reports.
		this.rect = new Rectangle(rect);
	}

	public ImagePiece call() {
		BufferedImage bi = null;
		if (state.compareAndSet(READY, RUNNING) && !rect.isEmpty()) {
			bi = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_BGR);
			// The state is checked once per row, so a stop() takes effect at the next row boundary
			// and not partway through a row.
			for (int y = 0; y < rect.height && state.get() == RUNNING; y++) {
				for (int x = 0; x < rect.width; x++) {
					int n = mandel.calcMandel(rect.x + x, rect.y + y, MAX_COUNT);
					// 要素は黒、非要素は発散までの回数で色分け
					bi.setRGB(x, y, n < 0 ? 0 : Color.HSBtoRGB(n / 64.0f, 0.8f, 1.0f));
				}
			}
		}
		// 中断されたタスクは描画しない
		if (!state.compareAndSet(RUNNING, FINISHED))
			bi = null;
		// Reached also after a stop or an empty rectangle, so getState() reads 3 once call()
		// returns, whatever happened.
		state.set(FINISHED);
		return new ImagePiece(rect, bi == null ? null : bi.getRaster());
	}

	/**
	 * 終了していないタスクを中断する
	 */
	public void stop() {
		state.compareAndSet(READY, STOPPED);
		state.compareAndSet(RUNNING, STOPPED);
	}

	/**
	 * @return 0:未実行 1:実行中 2:中断 3:終了
	 */
	public int getState() {
		return state.get();
	}
}
