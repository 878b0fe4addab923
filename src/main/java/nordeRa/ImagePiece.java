/*
 * Pairs the pixel rectangle a DrawingTask covered with the raster it drew, or with null when it
 * drew nothing.
 */
package nordeRa;

import java.awt.Rectangle;
import java.awt.image.Raster;

/**
 * 描画タスクが計算した画像の断片.
 * rect はマンデルブロー集合の画素座標、image は原点 0,0 のラスター(描画しなかったときは null)
 */
public class ImagePiece {
	private final Rectangle rect;
	private final Raster image;

	public ImagePiece(Rectangle rect, Raster image) {
		this.rect = rect;
		this.image = image;
	}

	public Rectangle getRect() {
		return rect;
	}

	public Raster getImage() {
		return image;
	}
}
