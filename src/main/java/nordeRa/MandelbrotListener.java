/*
 * A single callback that receives a MandelbrotEvent carrying the region text.
 */
package nordeRa;

import java.util.EventListener;

/**
 * 表示領域更新イベントのリスナー
 */
public interface MandelbrotListener extends EventListener {
	public void regionUpdate(MandelbrotEvent e);
}
