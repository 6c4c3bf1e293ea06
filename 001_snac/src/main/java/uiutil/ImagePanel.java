/*
 * Double-buffered panel that paints a tiled image, or a cleared area when no tile is set, behind
 * its child components. paint builds the background and an offscreen image at the current size
 * only when they are missing. It draws the background and then the children into the offscreen
 * image, and copies the result to the screen in one drawImage. doLayout drops both cached images
 * so the next paint rebuilds them at the new size.
 */
package uiutil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

public class ImagePanel extends Panel implements ImageContainer {
	Image tile, background, offscreen;
	Graphics offscreenGraphics;

	public ImagePanel() {
	}

	public ImagePanel(LayoutManager layout) {
		super(layout);
	}

	public ImagePanel(String name) {
		setName(name);
	}

	public void destroy() {
		removeAll();
		setLayout(null);
		background = null;
		tile = null;
		offscreen = null;
	}

	public Image getTile() {
		return tile;
	}

	// Make a background image of width x height, tiled if a tile is set;
	// returns null for bogus sizes
	public Image getBackground(int x, int y, int width, int height) {
		if (width < 1 || height < 1)
			return null;
		Image background = createImage(width, height);
		Graphics g = background.getGraphics();

		if (tile != null) {
			int tw = tile.getWidth(this);
			int th = tile.getHeight(this);
			// Tiles cover the whole area: with width 100 and a 32-pixel tile, columns start at 0,
			// 32, 64 and 96, and the last one is cropped.
			if (tw > 0 && th > 0)
				for (int tx = 0; tx < width; tx += tw)
					for (int ty = 0; ty < height; ty += th)
						g.drawImage(tile, tx, ty, this);
		} else {
			g.setColor(Color.black);
			g.clearRect(0, 0, width - 1, height - 1);
		}
		return background;
	}

	public void doLayout() {
		background = null;
		offscreen = null;
		offscreenGraphics = null;
		super.doLayout();
	}

	// double buffered paint: background, then children, then blit
	public void paint(Graphics g) {
		if (background == null)
			makeNewBackground();
		if (offscreen == null) {
			// A zero-sized panel cannot back an offscreen image, so nothing is painted until the
			// panel has a size.
			if (getSize().width < 1 || getSize().height < 1)
				return;
			offscreen = createImage(getSize().width, getSize().height);
			offscreenGraphics = offscreen.getGraphics();
			offscreenGraphics.setClip(0, 0, getSize().width, getSize().height);
		}
		if (background != null) {
			offscreenGraphics.drawImage(background, 0, 0, this);
		}

		// Children paint into the buffer rather than onto g, so they land on top of the
		// background.
		super.paint(offscreenGraphics);
		g.drawImage(offscreen, 0, 0, null);
	}

	public void makeNewBackground() {
		Dimension d = getSize();
		if (d.width < 1 || d.height < 1) {
			return;
		}

		background = createImage(d.width, d.height);
		if (background == null) {
			return;
		}

		Graphics g = background.getGraphics();

		if (tile != null) {
			int tw = tile.getWidth(this);
			int th = tile.getHeight(this);
			// A tile whose size is not yet known leaves background null, so the next paint tries
			// again.
			if (tw < 1 || th < 1) {
				background = null;
				return;
			}
			for (int x = 0; x < d.width; x += tw) {
				for (int y = 0; y < d.height; y += th) {
					g.drawImage(tile, x, y, this);
				}
			}
		} else {
			g.setColor(Color.black);
			g.clearRect(0, 0, d.width - 1, d.height - 1);
		}
	}

	public void removeNotify() {
		// Drops the children and the cached images before the peer goes away.
		destroy();
		super.removeNotify();
	}

	public void setTile(Image t) {
		tile = t;
	}

	public void update(Graphics g) {
		paint(g);
	}
}
