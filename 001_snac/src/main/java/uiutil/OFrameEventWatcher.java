package uiutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

// Watches for keyboard and mouse activity and records the time of the last
// event
class OFrameEventWatcher implements KeyListener,
                                    MouseListener,
                                    MouseMotionListener,
                                    ContainerListener {

    /** Adds ourself as a listener to the added component */
    public void componentAdded(ContainerEvent e) {

        // Listen to this one component
        Component child = e.getChild();
        // Only Containers get listeners. Registering as their ContainerListener makes the watcher
        // follow children nested at any depth as they are added. A plain Component child is not
        // watched.
        if (child instanceof Container) {
            Container c = (Container) child;
            c.addContainerListener(this);
            c.addMouseListener(this);
            c.addMouseMotionListener(this);
            c.addKeyListener(this);
        }

    }

    public void componentRemoved(ContainerEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /** Save the time as an event has occurred */
    public void keyPressed(KeyEvent e) {
        // Only keyPressed, mousePressed and mouseMoved count as activity. Releases, clicks, drags
        // and typed keys leave lastEventTime unchanged.
        OFrame.lastEventTime = System.currentTimeMillis();
    }

    public void mouseClicked(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    /** Save the time as an event has occurred */
    public void mousePressed(MouseEvent evt) {
        OFrame.lastEventTime = System.currentTimeMillis();
    }

    public void mouseDragged(MouseEvent evt) {
    }

    /** Save the time as an event has occurred */
    public void mouseMoved(MouseEvent evt) {
        OFrame.lastEventTime = System.currentTimeMillis();
    }
}
