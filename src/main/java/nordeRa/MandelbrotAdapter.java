/*
 * An empty regionUpdate, so subclasses override only the callback they use.
 */
package nordeRa;

/**
 * MandelbrotListener の空実装. 必要なメソッドだけをオーバーライドする
 */
public abstract class MandelbrotAdapter implements MandelbrotListener {
	public void regionUpdate(MandelbrotEvent e) {
	}
}
