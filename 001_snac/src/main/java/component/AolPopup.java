/*
 * Holds a popup's content, URL, width and height hints and delay as public mutable fields, set
 * once by the constructor; toString lists all five on one line.
 */
package component;

public class AolPopup {

  public String data;
  public String url;
  public int widthHint;
  public int heightHint;
  public int delay;

  public AolPopup(String data, String url, int widthHint, int heightHint, int delay) {
    this.data = data;
    this.url = url;
    this.widthHint = widthHint;
    this.heightHint = heightHint;
    this.delay = delay;
  }

  public String toString() {
    return new String("data="+data+" url="+url+" wHint="+widthHint+
                      " hHint="+heightHint+" delay="+delay);
  }
}
