package nordeRa;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * MandelbrotSet 数値領域の大きさと画素の大きさの関係を規定する Mandelbrotオブジェクトの座標から複素数の座標への変換を行うメソッド、
 * 複素数を受け取ってMandelbrot集合の要素か非要素かを計算するメソッドを提供する
 *
 *
 */

public class MandelbrotSet {
	private final double scaleR;				// 1画素あたりの実数幅
	private final double scaleI;				// 1画素あたりの虚数幅
	private final Point2D.Double leftTop;		// 左上画素の複素数座標
	private BufferedImage smallImage;			// 縮小イメージ

	/**
	 * Constructor MandelbrotSet
	 * 画素数と数値領域を指定して数値との関係性を設定する
	 *
	 *
	 * @param width	イメージの画素幅
	 * @param height イメージの画素高さ
	 * @param rg 数値領域
	 */
	public MandelbrotSet(int width, int height, Rectangle2D.Double rg) {
		leftTop = new Point2D.Double(rg.x, rg.y);
		// Example: width 4.0 over 800 pixels gives scaleR 0.005.
		scaleR = rg.width / width;
		scaleI = rg.height / height;
	}
	/**
	 * Constructor MandelbrotSet.
	 * 描画開始ピクセルと画素単位の大きさを複素数単位で与えて複製をつくる
	 *
	 * @param leftTop
	 * @param scaleR
	 * @param scaleI
	 */
	public MandelbrotSet(Point2D.Double leftTop, double scaleR, double scaleI) {
		// Only the coordinates are copied, so changes the caller later makes to its Point2D do not
		// reach this object.
		this.leftTop = new Point2D.Double(leftTop.x,leftTop.y);
		this.scaleR = scaleR;
		this.scaleI = scaleI;
	}
	/**
	 * MandelbrotSet
	 * マンデルブローイメージがピクセル領域の短辺を基準に長辺を比率を保ったまま拡張してクライアント領域を満たすように構成する
	 *
	 * aspectRatioが指定されているとき:
	 *		width >= height の場合: 画素高さを基準とする
	 *						scaleI = rg.height / height
	 *						scaleR = scaleI * aspectRatio
	 *		width < height の場合: 画素幅を基準とする
	 *						scaleR = rg.width / width
	 *						scaleI = scaleR / aspectRatio
	 *
	 * @param width
	 * @param height
	 * @param rg
	 * @param aspectRatio
	 * 			0:アスペクト比を考慮しない場合
	 *			!=0: アスペクト比保持スケール拡張
	 */
	public MandelbrotSet(int width, int height, Rectangle2D.Double rg,double aspectRatio) {
		leftTop = new Point2D.Double(rg.x, rg.y);
		// Only the scale depends on aspectRatio; the region's left top is used either way.
		// Depending on the orientation, the longer side then covers more or less than rg.
		if (aspectRatio != 0) {
			if ( width >= height) {
				scaleI = rg.height / height;					// 画素高さを基準とする
				// Example: rg.height 2.0 over 500 pixels with aspectRatio 1 gives scaleI 0.004 and
				// scaleR 0.004.
				scaleR = scaleI * aspectRatio;					// アスペクト比をまもるために幅も決定
			} else {
				scaleR = rg.width / width;						// 画素幅を基準とする
				scaleI = scaleR / aspectRatio;					// アスペクト比をまもるために高さも決定
			}
		} else {
			scaleR = rg.width / width;
			scaleI = rg.height / height;
		}
	}
	/**
	 * プロシージャユーティリティ
	 *
	 * @return 数値領域Rectangle左上の実数座標
	 */
	public double getLeft() {
		return leftTop.getX();
	}

	/**
	 * プロシージャユーティリティ
	 *
	 * @return 数値領域Rectangle左上の虚数座標
	 */
	public double getTop() {
		return leftTop.getY();
	}

	/**
	 * プロシージャユーティリティ
	 *
	 * @return 数値領域Rectangleの画素の縦幅
	 */
	public double getScaleI() {
		return scaleI;
	}

	/**
	 * プロシージャユーティリティ
	 *
	 * @return 数値領域Rectangleの画素の横幅
	 */
	public double getScaleR() {
		return scaleR;
	}

	/**
	 * マンデルブロー集合計算のプロシージャ
	 * マンデルブローイメージの画素座標系で数値領域座標系の複素数を計算して値を返却する
	 *
	 * @param r
	 *            マンデルブローイメージの画素座標
	 * @param i
	 *            マンデルブローイメージの画素座標
	 * @param max_count
	 *            計算の最大回数
	 * @return 非要素すなわち発散する場合はその計算の回数、
	 *         要素すなわち発散しなかったときは-1（集合の非要素すべてが非発散ではないかもしれないので必ず要素とは言えないことに注意）
	 */
	public int calcMandel(int r, int i, int max_count) {
		// Pixel (0, 0) maps to leftTop itself, and each pixel step adds one scale.
		return calcMandel(leftTop.getX() + r * scaleR,
				leftTop.getY() + i * scaleI, max_count);
	}

	/**
	 * マンデルブロー集合計算のプロシージャ
	 *
	 * @param cr
	 *            数値領域座標系の実数値
	 * @param ci
	 *            数値領域座標系の虚数値
	 * @param max_count
	 *            計算の最大回数
	 * @return 非要素すなわち発散する場合はその計算の回数。
	 *         数値範囲をはみ出さず、要素すなわち発散しなかった場合のは-1（集合の非要素すべてが非発散ではないかもしれないので必ず要素とは言えないことに注意）
	 */
	public int calcMandel(double cr, double ci, int max_count) {
		double r = 0.0;
		double i = 0.0;
		double rr = 0.0;
		double ii = 0.0;
		// The iteration is z = z^2 + c starting from z = 0. The loop runs max_count + 1 times, so
		// the value returned is in 0..max_count.
		for (int n = 0; n <= max_count; n++) {
			// i must be updated before r, because it uses the previous r. rr and ii keep the
			// squares so they are not computed again.
			i = 2.0 * r * i + ci;
			r = rr - ii + cr;
			rr = r * r;
			ii = i * i;
			// Once |z|^2 exceeds 4 (|z| > 2) the sequence escapes, and n is that step.
			if (rr + ii > 4.0)
				return n;
		}
		return -1;
	}

	/**
	 * マンデルブローオブジェクトの文字表現を返す 画素座標左上点の座標と画素の大きさ
	 *
	 * @return 文字列表現
	 */
	@Override
	public String toString() {
		return String.format("(%e,%e):scale(%e,%e)", leftTop.x,leftTop.y,scaleR,
				scaleI);
	}

	/**
	 * マンデルブローオブジェクトを値ベースで比較する
	 * 数値領域が異なってもピクセルとの対応が等しなるものは等しいとする
	 *
	 * @param o
	 *            比較対象のオブジェクト
	 * @return trueーー等しい　falseーー等しくない
	 */

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o instanceof MandelbrotSet) {
			MandelbrotSet m = (MandelbrotSet) o;
			// Exact double comparison. Two sets are equal only if their left top and scale are
			// bit-for-bit the same; the small image is not compared.
			if (this.getLeft() != m.getLeft())
				return false;
			if (this.getTop() != m.getTop())
				return false;
			if (this.getScaleR() != m.getScaleR())
				return false;
			if (this.getScaleI() != m.getScaleI())
				return false;
			return true;
		}
		return false;
	}

	@Override
	/*
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int hash = 1;
		// Built from the same four fields that equals compares, so equal objects always hash the
		// same.
		hash = hash * 31 + Double.valueOf(leftTop.x).hashCode();
		hash = hash * 31 + Double.valueOf(leftTop.y).hashCode();
		hash = hash * 31 + Double.valueOf(scaleR).hashCode();
		hash = hash * 31 + Double.valueOf(scaleI).hashCode();
		return hash;
	}
	public final BufferedImage getSmallImage() {
		return smallImage;
	}
	public final void setSmallImage(BufferedImage smallImage) {
		// Drawn into a fresh buffer, so later changes to the caller's image do not reach this
		// copy.
		this.smallImage = new BufferedImage(smallImage.getWidth(),smallImage.getHeight(),BufferedImage.TYPE_INT_BGR);
		Graphics2D g = this.smallImage.createGraphics();
		g.drawImage(smallImage, null, 0, 0);
		g.dispose();
	}


}
