package component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import main.Oscar;

import uiutil.ImageLabel;
import uiutil.ImagePanel;
import uiutil.LightBar;
import uiutil.OFrame;
import uiutil.TransparentPanel;
import uiutil.UIPack;
import uiutil.UrlViewer;

/**
 * This base class contains a status text label and a Color LightBar to
 * indicate the current status, plus an optional "More Info" button.
 */
public class StatusFrame extends OFrame implements ActionListener, UIPack,
  WindowListener
{
  /**
   * Status codes for setStatus. They are static but not final.
   */
  public static int STATUS_NORMAL = 0;

  public static int STATUS_WAITING = 1;

  public static int STATUS_SUCCESS = 2;

  public static int STATUS_FAILURE = 3;

  private ImagePanel mainPanel;

  private ImagePanel statusPanel;

  private OscarLabelButton infoButton;

  /**
   * URL opened by "More Info"; it is set only when a non-null URL is passed to setStatus.
   */
  private String infoUrl;

  private LightBar waitMeter;

  private int status;

  private ImageLabel statusText;

  public StatusFrame(String title) {
    this.addWindowListener(this);
    setResizable(false);
    setBackground(Oscar.backgroundColor);
    setTitle(title);
    setLayout(new BorderLayout());
    add("Center", mainPanel = new ImagePanel());

    // The same tile serves as background for both the main and status panels.
    Image bg = Oscar.images.getImage(this, Oscar.BG_TILE, mainPanel, true);

    mainPanel.setTile(bg);
    mainPanel.setLayout(new BorderLayout());
    add("South", statusPanel = new ImagePanel());
    statusPanel.setLayout(new BorderLayout());
    statusPanel.setTile(bg);
    waitMeter = new LightBar(6);
    waitMeter.setLightDiameter(6);
    waitMeter.setPads(5, 10);
    statusPanel.add("West", waitMeter);
    statusPanel.add("Center", statusText = new ImageLabel(""));
    statusPanel.add("East", infoButton =
                            new OscarLabelButton("More Info", this,
                              statusPanel));
    infoButton.addActionListener(this);
  }

  public void actionPerformed(ActionEvent ae) {
    if(ae.getSource().equals(infoButton))
      new UrlViewer(infoUrl);
  }

  public String getDisplayName() { return("Status Frame"); }

  public String getName() { return("StatusFrame"); }

  public int getStatus() { return(status); }

  public void removeNotify() {
    removeAll();
    mainPanel = null;
    statusPanel = null;
    infoButton = null;
    infoUrl = null;
    waitMeter = null;
    statusText = null;
    setLayout(null);
    super.removeNotify();
  }

  /**
   * Removes the status panel from the frame.
   */
  public void removeStatusPanel() {
    this.remove(statusPanel);
  }

  /**
   * Sizes the frame to its contents, then centers it on the screen; the info button stays hidden
   * until a URL is given.
   */
  public void setContents(TransparentPanel tp) {
    mainPanel.add("Center", tp);
    pack();
    Dimension screen = getToolkit().getScreenSize();
    Dimension mine = this.getSize();
    setLocation((screen.width - mine.width) / 2, (screen.height - mine.height)
                                                 / 2);
    infoButton.setVisible(false);
  }

  /**
   * Sets the LightBar meter to the proper state but leaves the status label
   * displaying whatever text was there before. This also sets the visibility
   * of the optional "More Info" button off since the URL will be null.
   */
  public void setStatus(int s) {
    setStatus(s, null, null);
  }

  /**
   * Like its counterpart, the status is set here but a String is passed in
   * and displayed in the status label.
   */
  public void setStatus(int s, String text) {
    setStatus(s, text, null);
  }

  /**
   * Additionally if a non-null URL is passed in, the info button on the
   * status panel is made visible and its URL set to the passed in URL. If
   * null is passed for the URL param the info button is hidden.
   */
  public void setStatus(int s, String text, String url) {
    status = s;

    // An unknown code updates the stored status but leaves the meter as it was.
    if(s == STATUS_NORMAL)
      waitMeter.setMode(LightBar.MODE_OFF);
    else if(s == STATUS_WAITING) {
      waitMeter.setColor(Color.yellow);
      waitMeter.setMode(LightBar.MODE_BOUNCE);
    }
    else if(s == STATUS_SUCCESS) {
      waitMeter.setColor(Color.green);
      waitMeter.setMode(LightBar.MODE_ON);
    }
    else if(s == STATUS_FAILURE) {
      waitMeter.setColor(Color.red);
      waitMeter.setMode(LightBar.MODE_FLASH);
    }

    if(text != null)
      statusText.setText(text);

    // A null URL hides the button but keeps the previous infoUrl.
    if(url != null) {
      infoButton.setVisible(true);
      infoUrl = url;
    }
    else
      infoButton.setVisible(false);
  }

  //********************************* WindowListener Interface methods
  public void windowActivated(WindowEvent we) {
  }

  public void windowClosed(WindowEvent we) {
  }

  public void windowClosing(WindowEvent we) {
    dispose();
  }

  public void windowDeactivated(WindowEvent we) {
  }

  public void windowDeiconified(WindowEvent we) {
  }

  public void windowIconified(WindowEvent we) {
  }

  public void windowOpened(WindowEvent we) {
  }
}
