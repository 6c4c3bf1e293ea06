package uiutil;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

// TODO:
//  - grouping
//  - disabled text
//  - text centering
//  - insets
//  - label text wrapping
//  - label fontn + color
//  - mouse handling

public class ACheckbox extends Component implements ItemSelectable {
    /**
     * Box size in pixels, used when there is no image or no font metrics yet.
     */
    private static final int defaultVal = 14;
    private static final int interLabelGap = 2; // the gap between a checkbox image and a label image

    // action

    protected ItemListener itemListener;

    // item -- generic type (label, normal, pressed) and several params
    // (hasGraphic, hasFocus)

    protected boolean isChecked; // isDisabled in AolButton
    protected boolean hasFocus;

    // layout/config

    protected String label; // this will be replaced by label images
    protected Image labelImg;
    private int labelWidth;
    private int labelHeight;
    protected int width;
    protected int height;
    private int labelY;
    /**
     * Gap between the box and the label text.
     */
    private final int padding = 4;
    private int cbWidth; // we must have a default
    private int cbHeight;
    private boolean isTraversable; // do we really need this?

    private ACheckboxGroup group; // if this is not null we're radio button

    private boolean mouseDown;
    private boolean isEnabled = true; // do we need this?
    private int leftMargin;

    // support for images

    private Image normalImg;
    private Image checkedImg;

    public ACheckbox() {
        this(null, false);
    }

    public ACheckbox(String label) {
        this(label, false);
    }

    /**
     * 28 is the mask for focus, key and mouse events (4|8|16), so the process*Event methods below
     * are called.
     */
    public ACheckbox(String label, boolean state) {
        this.label = label;
        isChecked = state;
        enableEvents(28);
    }

    public ACheckbox(String label, boolean state, int leftMargin) {
        this(label, state);
        this.leftMargin = leftMargin;
    }

    // TODO: we should add the radio button into the group list with state false

    public ACheckbox(String label, ACheckboxGroup group) {
        this(label, false);
        setCheckboxGroup(group);
    }

    public ACheckbox(String label, ACheckboxGroup group, boolean state) {
        this(label, state);
        setCheckboxGroup(group);
    }

    /**
     * The group is added before leftMargin is set, so sizes worked out while joining ignore the
     * margin.
     */
    public ACheckbox(String label, ACheckboxGroup group, boolean state, int leftMargin) {
        this(label, state);
        setCheckboxGroup(group);
        this.leftMargin = leftMargin;
    }

    // Warning: fix these to add image size

    public ACheckbox(Image normal, Image checked) {
        this(null, false);
        normalImg = normal;
        checkedImg = checked;
    }

    public ACheckbox(Image normal, Image checked, String label) {
        this(label, false);
        normalImg = normal;
        checkedImg = checked;
    }

    public ACheckbox(Image label, String text, boolean state) {
        this(text, state);
        labelImg = label;
    }

    public ACheckbox(Image label, String text) {
        this(text, false);
        labelImg = label;
    }

    public ACheckboxGroup getCheckboxGroup() {
        return group;
    }

    /**
     * A null group throws NullPointerException here, because addCheckbox is called on it.
     */
    public void setCheckboxGroup(ACheckboxGroup acbg) {
        group = acbg;
        group.addCheckbox(this, isChecked);
    }

    public void addItemListener(ItemListener listener) {
        itemListener = AWTEventMulticaster.add(itemListener, listener);
    }

    /**
     * Follows ItemSelectable: returns null when unchecked, otherwise an array holding only this
     * box.
     */
    public Object[] getSelectedObjects() {
        if (!isChecked)
            return null;

        Object[] o = new Object[1];

        o[0] = this;

        return o;
    }

    public void removeItemListener(ItemListener listener) {
        itemListener = AWTEventMulticaster.remove(itemListener, listener);
    }

    // Maybe we should use images here?

    private void calculateDimensions() {
        // Sizes stay zero until the component has a font and metrics, which in practice means
        // after addNotify.
        FontMetrics fm = getFontMetrics(super.getFont());

        // FIX: default case

        cbWidth = normalImg != null ? normalImg.getWidth(this) : defaultVal;
        cbHeight = normalImg != null ? normalImg.getHeight(this) : defaultVal;

        if (fm != null) {
            labelHeight = fm.getHeight();
            labelWidth = label != null ? fm.stringWidth(label) : defaultVal;

            // This is probably wrong, but anyways we should get rid of the
            // label image!

            cbHeight = Math.max(labelHeight, cbHeight);

            // Without an image the box is a square as tall as the text, which overrides
            // defaultVal.
            if (normalImg == null)
                cbWidth = cbHeight = labelHeight;

            // Example: margin 0, box 14, padding 4, text width 40 and no label image gives
            // 0+1+14+4+40 = 59.
            width = leftMargin + 1 + cbWidth + padding + labelWidth
                    + (labelImg != null ? interLabelGap + labelImg.getWidth(this) : 0);
            height = Math.max(cbHeight, labelHeight) + 1; // text height + some space

            // Puts the text baseline so the glyphs sit centred: for height 15, ascent 12 and
            // descent 3 it gives (15+12-3)/2 = 12.
            labelY = (height + fm.getAscent() - fm.getDescent()) / 2; // Checkbox label vertical center
        }
    }

    // X,Y ???

    public Dimension getPreferredSize() {
        return new Dimension(width, height);
    }

    // X,Y ???

    public Dimension getMinimumSize() {
        return new Dimension(width, height);
    }

    // Do we need this?

    public boolean contains(int x, int y) {
        // Edge pixels (x or y equal to 0) count as outside.
        if (x > 0 && x < width && y > 0 && y < height)
            return true;

        return false;
    }

    /**
     * Sizes are not recalculated here, so a longer label keeps the old width until addNotify runs
     * again.
     */
    public void setLabel(String label) {
        this.label = label;

        invalidate();
        repaint();
    }

    public String getLabel() {
        return label;
    }

    public void setState(boolean state) {
        isChecked = state;

        repaint();
    }

    public void setEnabled(boolean state) {
        super.setEnabled(state);

        isEnabled = state;

        repaint();
    }

    /**
     * Negative margins are ignored.
     */
    public void setLeftMargin(int leftMargin) {
        if (leftMargin < 0)
            return;

        this.leftMargin = leftMargin;

        calculateDimensions();
        repaint();
    }

    public boolean getState() {
        return isChecked;
    }

    public void addNotify() {
        super.addNotify();

        calculateDimensions();
    }

    /**
     * Clears the images, so a box that is added again draws without them. super.removeNotify lets
     * go of the focus and input context, or disposing the window throws.
     */
    public void removeNotify() {
        itemListener = null;
        normalImg = null;
        checkedImg = null;
        super.removeNotify();
    }

    public boolean isFocusTraversable() {
        return isTraversable;
    }

    /**
     * Focus is only kept once paint has set isTraversable.
     */
    public void processFocusEvent(FocusEvent e) {
        switch (e.getID()) {
        case FocusEvent.FOCUS_GAINED:
            if (isTraversable)
                hasFocus = true;

            break;

        case FocusEvent.FOCUS_LOST:
            hasFocus = false;

            break;
        }

        repaint();

        super.processFocusEvent(e);
    }

    /**
     * A checked radio button can't be unchecked by a click; only choosing another button in the
     * group clears it.
     */
    private final void processChange() {
        if (!isEnabled)
            return;

        if (isChecked && group != null)
            return;

        isChecked = !isChecked;

        // The group clears the other buttons and sets this one through setState, which sends them
        // no ItemEvent.
        if (group != null && isChecked)
            group.setSelectedCheckbox(this);

        if (itemListener != null)
            itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                    isChecked ? ItemEvent.SELECTED : ItemEvent.DESELECTED));

        repaint();
    }

    public void processKeyEvent(KeyEvent e) {
        int key = e.getKeyCode();

        // Only the space key toggles the box, and only while it has focus.
        if (e.getID() == KeyEvent.KEY_PRESSED && key == KeyEvent.VK_SPACE && hasFocus)
            processChange();

        super.processKeyEvent(e);
    }

    public void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            if (this.contains(e.getX(), e.getY())) {
                requestFocus();
                mouseDown = true;
                repaint();
            }

            break;

        case MouseEvent.MOUSE_RELEASED:
            // Toggles only when press and release both land inside the box; releasing outside
            // leaves mouseDown set.
            if (this.contains(e.getX(), e.getY()) && mouseDown) {
                processChange();
                mouseDown = false;
            }

            break;
        }

        super.processMouseEvent(e);
    }

    /**
     * Paints without clearing first; drawNormalCheckbox fills its own background.
     */
    public void update(Graphics g) {
        paint(g);
    }

    // 2 normal states and 2 group states (in a group one is hidden)

    // val: horizontal offset
    // val: vertical offset -- related to labelY

    private void drawNormalCheckbox(Graphics g) {
        // Centres the box vertically within the component height.
        int yval = (height - cbHeight) / 2;

        g.setColor(super.getBackground());

        // The fill is inset by 2 pixels on each side, so its width is leftMargin + cbWidth - 4.
        if (group == null)
            g.fillRect(2, yval + 2, cbWidth + leftMargin - 4, cbHeight - 4);
        else
            g.fillOval(2, yval + 2, cbWidth + leftMargin - 4, cbHeight - 4);

        // A checked box is shaded dark on the top and left edges so it looks pressed in.
        if (group == null) {
            if (isChecked)
                g.setColor(super.getBackground().darker());
            else
                g.setColor(super.getBackground().brighter());

            g.drawLine(leftMargin + 2, yval + 2, leftMargin + cbWidth - 1, yval + 2);
            g.drawLine(leftMargin + 2, yval + 2, leftMargin + 2, yval + cbHeight - 1);

            if (isChecked)
                g.setColor(super.getBackground().brighter());
            else
                g.setColor(super.getBackground().darker());

            g.drawLine(leftMargin + cbWidth - 1, yval + 2, leftMargin + cbWidth - 1, yval + cbHeight - 1);
            g.drawLine(leftMargin + 2, yval + cbHeight - 1, leftMargin + cbWidth - 1, yval + cbHeight - 1);

            g.setColor(Color.black);

            // Draws a tick from quarter-cell steps: for cbWidth 16, dx = 4, so x goes from
            // margin+4 to margin+8 to margin+16; each stroke is drawn twice, one pixel lower, to
            // make it thicker.
            if (isChecked) {
                int dx = cbWidth / 4;
                int dy = cbHeight / 4;

                int x1 = leftMargin + dx;
                int x2 = leftMargin + 2 * dx;
                int x3 = leftMargin + 2 * dx + 2 * dx;

                int y1 = yval + 2 + dy * 2;
                int y2 = yval + 2 + dy * 3;
                int y3 = yval + 2 + dy;

                // clean up!

                g.drawLine(x1, y1, x2, y2);
                g.drawLine(x1, y1 + 1, x2, y2 + 1);

                g.drawLine(x2, y2, x3, y3);
                g.drawLine(x2, y2 + 1, x3, y3 + 1);
            }
        } else {
            g.setColor(super.getForeground());

            g.drawOval(leftMargin + 2, yval + 2, cbWidth - 4, cbHeight - 4);

            // Fills the dot with nested ovals: for cbHeight 16, center = 8 and quarter = 5, giving
            // rings i = 5, 6, 7.
            if (isChecked) {
                int center = cbHeight / 2;
                int quarter = center / 2 + 1;

                for (int i = quarter; i < center; i++)
                    g.drawOval(i + leftMargin, i + yval, cbHeight - 2 * i, cbHeight - 2 * i);
            }
        }
    }

    // X: add offset?

    private void drawImageCheckbox(Graphics g) {
        // Falls back to normalImg when there is no checkedImg, so the box may look the same in
        // both states.
        if (!isChecked)
            g.drawImage(normalImg, leftMargin, 0, cbWidth, cbHeight, this);
        else if (checkedImg != null)
            g.drawImage(checkedImg, leftMargin, 0, cbWidth, cbHeight, this);
        else
            g.drawImage(normalImg, leftMargin, 0, cbWidth, cbHeight, this);
    }

    // Warning: the checkbox might not be in the center

    public void paint(Graphics g) {
        // The box only becomes focus-traversable after its first paint.
        isTraversable = true; // do we need this?

        if (normalImg != null)
            drawImageCheckbox(g);
        else
            drawNormalCheckbox(g);

        // checkbox image and label image text label

        int xval = leftMargin + cbWidth + padding; // we need one more variable to indicate the text offset

        if (labelImg != null) {
            int w = labelImg.getWidth(this);

            g.drawImage(labelImg, xval, (height - labelImg.getHeight(this)) / 2, this);

            xval += w + interLabelGap;
        }

        if (label != null) {
            g.setFont(super.getFont());
            g.setColor(super.getForeground());

            // A disabled label is drawn white, offset by one pixel, then gray on top, which gives
            // an etched look.
            if (!isEnabled) {
                g.setColor(Color.white);
                g.drawString(label, xval + 1, labelY + 1); // is there a simpler way to do this?
                g.setColor(Color.gray);
            }

            g.drawString(label, xval, labelY);
        }

        // The focus rectangle surrounds the label area only, and is drawn only when there is a
        // label.
        if (isEnabled && hasFocus && (label != null || labelImg != null))
            g.drawRect(leftMargin + cbWidth + 2, 0, width - leftMargin - cbWidth - 2 - 1, height - 1);
    }
}
