/*
 * Abstract, so each sender subclasses it; toString returns the region text unchanged.
 */
package nordeRa;

/**
 * 表示領域更新イベント. 表示領域の文字列表現を持つ
 */
public abstract class MandelbrotEvent {
	private final String region;

	public MandelbrotEvent(String region) {
		this.region = region;
	}

	@Override
	public String toString() {
		return region;
	}
}
