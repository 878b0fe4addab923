/*
 * A pool of one thread per processor that runs drawing tasks and counts them. Callers raise
 * taskCount through addTaskCount. afterExecute lowers it and asks the MandelbrotImage to paint
 * after every task, so isEmptyTask is true once the counted tasks have run.
 */
package nordeRa;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * マンデルブロー集合の描画スレッド.
 * タスクが終わるたびに MandelbrotImage のコールバックを呼ぶ
 */
public class MandelbrotThreadExecutor extends ThreadPoolExecutor {
	private static final int THREADS = Runtime.getRuntime().availableProcessors();
	private final MandelbrotImage mandelbrotImage;
	private final AtomicInteger taskCount = new AtomicInteger(0);	// 終了していないタスクの数

	public MandelbrotThreadExecutor(MandelbrotImage mandelbrotImage) {
		super(THREADS, THREADS, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// Idle threads end after one second, so the pool keeps no threads between redraws.
		allowCoreThreadTimeOut(true);
		this.mandelbrotImage = mandelbrotImage;
	}

	public void addTaskCount(int n) {
		taskCount.addAndGet(n);
	}

	public boolean isEmptyTask() {
		return taskCount.get() == 0;
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		taskCount.decrementAndGet();
		mandelbrotImage.paintImagePiece();
	}
}
