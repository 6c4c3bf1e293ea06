/*
 * A window that renders HTML popup content above More Info and Cancel buttons, centred on the
 * screen. Either button hides and disposes the window; More Info first opens the url in a
 * UrlViewer. Size hints below 16 fall back to the measured size of the rendered content.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import main.Oscar;

import uiutil.AolRtf;
import uiutil.BoundedPanel;
import uiutil.OFrame;
import uiutil.UrlViewer;

public class PopupUI extends OFrame
        implements WindowListener, ActionListener {

    OscarLabelButton moreInfo;
    OscarLabelButton cancel;
    String url;
    Tool tool;
    int width;
    int height;


    /**
     * Passes zero sizes, so the window sizes itself from its content.
     */
    public PopupUI(String data, String url, Tool tool) {
        this(data, url, 0, 0, tool);
    }

    public PopupUI(String data,
                   String url,
                   int width,
                   int height,
                   Tool tool) {
        // The sizes must be stored before displayPopup, which reads them.
        this.width = width;
        this.height = height;
        displayPopup(data, url, tool);
    }

    public void displayPopup(String data, String url, Tool tool) {
        this.url = url;
        this.tool = tool;

        setTitle(Oscar.SHORT_NAME);

        Panel borderPanel = new Panel(new BorderLayout());

        AolRtf rtfControl = new AolRtf("Popup", null, null, false, -1, -1);
        rtfControl.appendHTML(data);

        borderPanel.add(BorderLayout.CENTER, new BoundedPanel(rtfControl));

        // Separate callout panel
        Panel callPanel = new Panel();

        // callout, more info and cancel
        callPanel.add(moreInfo =
                new OscarLabelButton("More Info", tool, callPanel));
        callPanel.add(cancel =
                new OscarLabelButton("Cancel", tool, callPanel));
        callPanel.setBackground(Oscar.backgroundColor);
        moreInfo.addActionListener(this);
        cancel.addActionListener(this);

        borderPanel.add(BorderLayout.SOUTH, callPanel);

        add(BorderLayout.CENTER, new BoundedPanel(borderPanel));

        // without usable size hints, size to the rendered content
        if (width < 16 || height < 16) {
            Dimension panelSize = rtfControl.getBoundingBox(400);
            width = Math.max(panelSize.width, 150);
            height = panelSize.height;
        }
        // The window gets 30 pixels more width and 90 more height than the content size.
        setSize(width + 30, height + 90);
        Dimension desktopSize = getToolkit().getScreenSize();
        // Centres the window using the size just set.
        setLocation((desktopSize.width - this.getSize().width) / 2,
                (desktopSize.height - this.getSize().height) / 2);
        setVisible(true);
        // Closing the window through its frame hides and disposes it, the same way the buttons do.
        addWindowListener(this);
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }


    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == moreInfo) {
            new UrlViewer(url);
        }

        setVisible(false);
        dispose();
    }

    /**
     * Destroys each button once; the null checks keep a second call from destroying them again.
     */
    public void removeNotify() {
        if (moreInfo != null) {
            moreInfo.destroy();
            moreInfo = null;
        }
        if (cancel != null) {
            cancel.destroy();
            cancel = null;
        }
        super.removeNotify();
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Runs on every paint, so the window stays non-resizable.
        setResizable(false);
    }
}
