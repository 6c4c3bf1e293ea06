/*
 * Abstract base for one piece of row content, whose width and height are set by its constructor.
 * Subclasses report whether they hold a string or an image and draw themselves; the defaults here
 * report neither.
 */
package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

abstract class Item {
	protected int width, height;

	public Item() {
		width = 0;
		height = 0;
	}

	public Item(int w, int h) {
		width = w;
		height = h;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getString() {
		return null;
	}

	public Image getImage() {
		return null;
	}

	public boolean isString() {
		return false;
	}

	public boolean isImage() {
		return false;
	}

	public abstract void destroy();

	public abstract int drawIt(Component c, Graphics g, int x, int y, int h, Color bg);

	public String toString() {
		return new StringBuffer("Item: width = ").append(width).append(" height = ").append(height).toString();
	}
}
