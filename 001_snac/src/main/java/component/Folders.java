/*
 * Shows one module property sheet at a time inside a fixed 330 by 280 tabbed panel, using a
 * CardLayout keyed by folder name. The constructor adds the sheets that already exist, and
 * selectCard creates the missing ones on demand from the folder's Module. addNotify renders a bold
 * and a plain image for each tab, and paint builds an offscreen backdrop with a bevelled border
 * and the tab strip, which doLayout discards. A mouse release in the tab strip maps its x position
 * to an enabled folder, updates showing, redraws the tabs and shows that card. changed, save and
 * reset go to every sheet already created, while showTab and hideTab turn folders on or off so
 * disabled folders take no tab slot.
 */
package component;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import main.Oscar;

import uiutil.ImageContainer;
import uiutil.ImagePanel;
import uiutil.PropertySheet;
import uiutil.UIPack;

/**
 * Contains folders that contain PropertySheets from each of the modules.
 */
public class Folders extends ImagePanel 
                     implements MouseListener {
  // INFORMATION
  private int         TAB_HEIGHT    = 19;
  /**
   * The y coordinate where the folder border starts; the strip above it is copied from the
   * parent's background.
   */
  private int         FOLDER_TOP    = 16;
  /**
   * Tab slot n starts at x = LEFT_INDENT + n * TAB_WIDTH; only enabled folders take slots.
   */
  private int         TAB_WIDTH     = 80;
  /**
   * Y coordinate of the text baseline inside a tab image.
   */
  private int         BASELINE      = 14;
  private int         WIDTH         = 330;
  private int         HEIGHT        = 280;
  private int         LEFT_INDENT   = 3;
  private int         BORDER        = 3;
  /**
   * FG and BG index the second dimension of tabs: the bold image for the selected tab and the
   * plain image for the others.
   */
  private int         FG            = 0;
  private int         BG            = 1;
    
  // UI VARIABLES  
  private Graphics    offscreen;
  private Image       backdrop;
  private FolderInfo[] folders;
  private Image[][]   tabs;
  private Image       tabForeground, tabBackground;
  private int         showing;                    // the selected tab index
  private Font        backgroundFont, foregroundFont;

  // COMPONENTS
  private CardLayout  cardLayout;
  private SetupUI     setupUI;
  
  /**
   * Folders without a property sheet are not added here; selectCard creates them later. A showing
   * index outside the folders array falls back to 0.
   */
  public Folders(SetupUI setupUI, UIPack uiPack, FolderInfo[] folders, int showing) {
    this.folders  = folders;
    this.showing  = showing;
    this.setupUI  = setupUI;
    addMouseListener(this);
    
    // Only sized here; the images are created in addNotify, because createImage returns null until
    // the component is displayable.
    tabs           = new Image[folders.length][2];
    tabForeground  = Oscar.images.getImage(uiPack, "Tabfg", this, true);
    tabBackground  = Oscar.images.getImage(uiPack, "Tabbg", this, true);
    
    setSize(WIDTH, HEIGHT);
    setLayout(cardLayout = new CardLayout());
    int validShowing = 0;
    for(int i=0; i < folders.length; i++) {
      Component component = folders[i].getPropertySheet();
      if(component != null) {
      	add(folders[i].getFolderName(), component);
      	// Each sheet sits inside the border and below the tabs: 330 - 2*3 = 324 wide and 280 - 3 -
      	// 19 = 258 high.
      	component.setBounds(BORDER, TAB_HEIGHT, WIDTH-(BORDER*2), HEIGHT-BORDER-TAB_HEIGHT);
      }
    }// for each folder
    // check if showing is valid
    if((showing < 0) || (showing >= folders.length))
      this.showing = validShowing;
  } // Folders

  /**
   * Overrides Container's addNotify 
   */
  public void addNotify() {
  	// Called first so the peer exists before createImage and getFontMetrics are used in makeTab.
  	super.addNotify();
    for(int t=0; t < folders.length; t++) {
      tabs[t][FG] = makeTab(folders[t].getFolderName(), getForegroundFont(), tabForeground);
      tabs[t][BG] = makeTab(folders[t].getFolderName(), getBackgroundFont(), tabBackground);
    }
  } // addNotify
  
  /**
   * Returns true if any of the property sheets' changed method returns true.
   * @return true if any of the property sheets' changed method returns true.
   */
  public boolean changed() {
  	// Stops at the first changed sheet; folders whose sheet was never created count as unchanged.
  	boolean changed = false;
  	for(int i=0; i < folders.length; i++) {
  		PropertySheet ps = (PropertySheet)folders[i].getPropertySheet();
  		if((ps != null) && (ps.changed() == true)) {
  			changed = true;
  			break;
  		}
  	}// for each module
  	return changed;
  } // changed
  
  /**
   * Creates backdrop for folders.
   */
  public void createBackdrop() {
    Dimension size   = getSize();
    // Requires the parent to be an ImageContainer, so the area above the folder matches the
    // parent's background.
    Image     left   = ((ImageContainer)getParent()).getBackground(0,0,WIDTH, FOLDER_TOP);
    
    // set backdrop
    backdrop   = createImage(size.width, size.height);
    offscreen  = backdrop.getGraphics();
    // draw background above the folder
    offscreen.drawImage(left, 0, 0, this);
    // draw folder border
    offscreen.setColor(Color.black);
    offscreen.drawLine(0,       FOLDER_TOP,   0,       size.height - 1);
    offscreen.drawLine(WIDTH-1, FOLDER_TOP,   WIDTH-1, size.height - 1);
    offscreen.drawLine(       0, size.height-1, WIDTH-1, size.height - 1);
    offscreen.drawLine(       0, FOLDER_TOP,   WIDTH-1, FOLDER_TOP);
    // The white lines on the top and left and the black lines on the right and bottom form a
    // three-pixel bevel that matches BORDER.
    offscreen.setColor(Color.white);
    offscreen.drawLine(       1, FOLDER_TOP+1,   1, size.height - 2);
    offscreen.drawLine(       2, FOLDER_TOP+2,   2, size.height - 3);
    offscreen.drawLine(       1, FOLDER_TOP+1,   WIDTH-2, FOLDER_TOP+1);
    offscreen.drawLine(       2, FOLDER_TOP+2,   WIDTH-3, FOLDER_TOP+2);
    offscreen.setColor(Color.black);
    offscreen.drawLine(WIDTH-2,      FOLDER_TOP+1,   WIDTH-2,      size.height - 2);
    offscreen.drawLine(WIDTH-3,      FOLDER_TOP+2,   WIDTH-3,      size.height - 3);
    offscreen.drawLine(       1, size.height-2, WIDTH-2,      size.height - 2);
    offscreen.drawLine(       2, size.height-3, WIDTH-3,      size.height - 3);
    paintTabs();
    left = null;
  } // createBackdrop

  /**
   * Built once from the component font and cached: plain for background tabs, while
   * getForegroundFont gives bold for the selected tab.
   */
  private Font getBackgroundFont() {
    if(backgroundFont == null) {
      Font f = getFont();
      backgroundFont = new Font(f.getName(), Font.PLAIN, f.getSize());
    }
    return backgroundFont;
  } // getBackgroundFont
  
  private Font getForegroundFont() {
    if(foregroundFont == null) {
      Font f = getFont();
      foregroundFont = new Font(f.getName(), Font.BOLD, f.getSize());
    }
    return foregroundFont;
  } // getForegroundFont
  
  /**
   * Shows the card of the given folder, creating its property sheet if needed.
   * @param folderId Index of the folder to show, or -1 for the current one.
   */
  public void selectCard(int folderId) {
    // -1 means the folder currently showing. A missing sheet is created through the folder's
    // Module, stored in the FolderInfo and added as a card with the same bounds as in the
    // constructor.
    if(folderId == -1)
      folderId = showing;
    if(folders[folderId].getPropertySheet() == null) {
      PropertySheet component = folders[folderId].getModule().getPropertySheet(folders[folderId], setupUI);
      folders[folderId].propertySheet = component;
      add(folders[folderId].getFolderName(), component);
      component.setBounds(BORDER, TAB_HEIGHT, WIDTH-(BORDER*2), HEIGHT-BORDER-TAB_HEIGHT);
    }
    cardLayout.show(this, folders[folderId].getFolderName());
  } // selectCard

  /**
   * @return The help from the current folder
   */
  public boolean help() { 
  	// Needs the sheet of the showing folder to exist already.
  	PropertySheet ps = folders[showing].getPropertySheet();
    return ps.help();
  }// help

  /** 
   * Overrides Container's getInsets method.
   */    
  public Insets getInsets() {
    // The top inset reserves the tab strip and the other sides reserve the bevel, matching the
    // bounds given to each card.
    return new Insets(TAB_HEIGHT, BORDER, BORDER, BORDER);
  } // getInsets
    
  private Image makeTab(String text, Font f, Image bg) {
    Image      tab  = createImage(TAB_WIDTH, TAB_HEIGHT);
    Graphics   g    = tab.getGraphics();
        
    g.drawImage(bg, 0, 0, this);
    // text
    FontMetrics fm = getFontMetrics(f);
    g.setFont(f);
    g.setColor(Color.black);
    // Centres the text horizontally; for example, text 40 pixels wide starts at (80 - 40) / 2 =
    // 20.
    g.drawString(text, (TAB_WIDTH-fm.stringWidth(text))/2, BASELINE);
    // clean
    g.dispose();
    g = null;

    return tab;
  } // makeTab

  public Dimension getMinimumSize() { return new Dimension(WIDTH, HEIGHT); }
  public void mouseClicked(MouseEvent evt)  {  }
  public void mouseEntered(MouseEvent evt)  {  }
  public void mouseExited(MouseEvent evt)   {  }
  public void mousePressed(MouseEvent evt)  {  }
  public void mouseReleased(MouseEvent evt) {
    // Only releases inside the tab strip count. Slot n accepts 2 + 80n < x < 82 + 80n, so x = 100
    // falls in slot 1. If no slot matches, i ends at folders.length, and clicking the tab already
    // showing also changes nothing.
    if (evt.getY() < TAB_HEIGHT) {
    	int i = 0, count = 0;
    	for(; i < folders.length; i++) {
    		if(folders[i].isEnabled()) {    			
	    		if((evt.getX() > LEFT_INDENT+(count*TAB_WIDTH)-1) && (evt.getX() < (count+1)*TAB_WIDTH+LEFT_INDENT-1))
	    			break;
	    		count++;
    		}
    	}
      if((i >= 0) && (i < folders.length) && (i != showing)) {
        showing = i;
        // showing is updated first because paintTabs reads it to choose the bold image.
        paintTabs();
        selectCard(i);
      } // if i != showing ...
      return;
    } // y < tab height
  } // mouseReleased
    
  /** 
   * Overrides Container's paint method.
   */    
  public void paint(Graphics g) {
    // The backdrop is built lazily and drawn only once it exists.
    if(backdrop == null)
      createBackdrop();
    if(backdrop != null)
      g.drawImage(backdrop, 0, 0, this);
  } // paint
  /**
   * Does not call the superclass, so the CardLayout never positions the cards and each card keeps
   * its explicit bounds. Clearing the backdrop makes the next paint rebuild it at the current
   * size.
   */
  public void doLayout()                {     
    backdrop = null;
    repaint();                            
  } // doLayout
  public void paintTabs()               {
    // Draws into offscreen, so createBackdrop must have run. Enabled folders are packed from left
    // to right, and each one advances the slot.
    int  xPos = 0;
    for(int i=0; i < folders.length; i++) {
      if(folders[i].isEnabled()) {
        if(i == showing)
          offscreen.drawImage(tabs[i][FG], LEFT_INDENT+(xPos*TAB_WIDTH), 0, this);        
        else offscreen.drawImage(tabs[i][BG], LEFT_INDENT+(xPos*TAB_WIDTH), 0, this);
        xPos++;
      }
    }// for each folder
    repaint();
  } // paintTabs
  public Dimension getPreferredSize()   { return getMinimumSize();          }

  /**
   * Overrides Container's removeNotify method.
   */
  public void removeNotify() {
    // Releases images, fonts and folder references; later calls that use folders or tabs are no
    // longer possible.
    removeAll();
    offscreen      = null;
    backdrop       = null;
    if((folders != null) && (tabs != null)) {
      for(int i=0; i < folders.length; i++) {
        if(tabs[i] != null) {
          tabs[i][FG]  = null;
          tabs[i][BG]  = null;
          folders[i] = null;
        }
      }
      tabs     = null;
      folders  = null;
    }
    tabForeground  = null;
    tabBackground  = null;
    backgroundFont = null;
    foregroundFont = null;
    cardLayout     = null;
    setLayout(null);
    super.removeNotify();
  } // removeNotify
  
  /**
   * Reloads stored values into every sheet already created, discarding unsaved edits.
   */
  public void reset() {
  	for(int i=0; i < folders.length; i++) {
  		PropertySheet ps = (PropertySheet)folders[i].getPropertySheet();
  		if(ps != null)
  			ps.setValues();
  	}// for each module
  } // reset
  
  /** 
   * Saves every property sheet that has changed.
   */    
  public boolean save() {
  	// Only changed sheets are saved. The result is that of the last sheet saved, or false when
  	// none had changed.
  	boolean saved = false;
  	for(int i=0; i < folders.length; i++) {
  		PropertySheet ps = (PropertySheet)folders[i].getPropertySheet();
  		if((ps != null) && (ps.changed() == true))
  			saved = ps.save();
  	}// for each module
    return saved;
  } // save
  public void update(Graphics g)        { paint(g);                         }
	
    public void showTab(int folderIndex) {
    	folders[folderIndex].setEnabled(true);
    	// A non-null offscreen shows the backdrop was created, so there is something to draw
    	// into.
    	if (offscreen != null) 
    		paintTabs();
    }
    
    /**
     * Enables the first folder whose name matches; a null name does nothing.
     */
    public void showTab(String folderName) {
    	if(folderName == null)
    		return;
    	for(int i = 0; i < folders.length; i++) {
    		if(folderName.equals(folders[i].getFolderName())) {
    			showTab(i);
    			break;
    		}
    	}
    	
    }

    /**
     * The whole backdrop is rebuilt because paintTabs only draws over existing pixels, which would
     * leave the hidden tab's old image in the freed slot.
     */
    public void hideTab(int folderIndex) {
    	folders[folderIndex].setEnabled(false);
    	if (offscreen != null) 
    		createBackdrop();
    }
    
    /**
     * Disables the first folder whose name matches; a null name does nothing.
     */
    public void hideTab(String folderName) {
    	if(folderName == null)
    		return;
    	for(int i = 0; i < folders.length; i++) {
    		if(folderName.equals(folders[i].getFolderName())) {
    			hideTab(i);
    			break;
    		}
    	}
    	
    }
}// Folders
