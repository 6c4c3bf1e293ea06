package uiutil;

import java.awt.Image;

public interface ImageContainer {
  // Returns the background for use as the backs for the component going to render.
  Image getBackground(int x, int y, int w, int h);
}
