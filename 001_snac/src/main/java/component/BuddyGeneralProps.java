/*
 * A preferences sheet of checkboxes for buddy sign-on and sign-off sounds and for which icons the
 * buddy list shows. setValues loads each box from core.getValue with its default. save writes each
 * state as the string "true" or "false" into core.buddyListPrefs and then calls
 * core.savePreferences. Any checkbox change marks the sheet changed and notifies the
 * ChangeListener.
 */
package component;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import main.Oscar;

import uiutil.ACheckbox;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.ImageLabel;
import uiutil.PropertySheet;

class BuddyGeneralProps extends PropertySheet implements ItemListener
{
  private BuddyCore core;
  private ChangeListener changeListener;
  private boolean changed = false;

  private ACheckbox soundSignOnCheck;
  private ACheckbox soundSignOffCheck;

  private ACheckbox classCheck;
  private ACheckbox evilCheck;
  private ACheckbox idleCheck;
  private ACheckbox signonCheck;

  public BuddyGeneralProps(BuddyCore core,ChangeListener changeListener)
  {
    setBackground(Oscar.backgroundColor);

    this.core = core;
    this.changeListener = changeListener;

    // Zero rows means one column that grows a row per added component, so the headings and
    // checkboxes stack vertically.
    setLayout(new GridLayout(0,1));

    add(new ImageLabel("Sounds:",2));
    add(soundSignOnCheck = new ACheckbox("Play sound when buddies sign on.",false,10));
    soundSignOnCheck.addItemListener(this);
    add(soundSignOffCheck = new ACheckbox("Play sound when buddies sign off.",false,10));
    soundSignOffCheck.addItemListener(this);

    add(new ImageLabel("Show Icons:",2));
    add(classCheck = new ACheckbox("Class",false,10));
    classCheck.addItemListener(this);
    add(evilCheck = new ACheckbox("Warnings",false,10));
    evilCheck.addItemListener(this);
    add(idleCheck = new ACheckbox("Idle Time",false,10));
    idleCheck.addItemListener(this);
    add(signonCheck = new ACheckbox("Signon Time",false,10));
    signonCheck.addItemListener(this);

    // Called after all checkboxes exist, since it sets their states.
    setValues();
  }

  public void itemStateChanged(ItemEvent e)
  {
    setChanged(true);
  }

  public boolean changed()
  {
    return changed;
  }

  public boolean help()
  {
    ChoiceUI.newChoiceUI("Buddy Preferences Setup Help",
"Check the checkboxes under the \"Sounds\" heading to play sounds when your buddies log in and out. Check the checkboxes under the \"Show Icons\" heading to show the specified icons in your buddy list."
    );
    return true;
  }

  /**
   * Releases the checkboxes, core and listener on removal, so save and setValues need to run while
   * the sheet is displayed.
   */
  public void removeNotify()
  {
    removeAll();
    core = null;
    changeListener = null;

    soundSignOnCheck = null;
    soundSignOffCheck = null;

    classCheck  = null;
    evilCheck   = null;
    idleCheck   = null;
    signonCheck = null;

    setLayout(null);

    super.removeNotify();
  }

  /**
   * Keys and string values must match what core.getValue parses back, e.g. an unchecked Warnings
   * box stores "false" under SHOW_EVIL.
   */
  public boolean save()
  {
    core.buddyListPrefs.setValue(BuddyCore.SOUND_LOGON,String.valueOf(soundSignOnCheck.getState()));
    core.buddyListPrefs.setValue(BuddyCore.SOUND_LOGOFF,String.valueOf(soundSignOffCheck.getState()));

    core.buddyListPrefs.setValue(BuddyCore.SHOW_CLASS,String.valueOf(classCheck.getState()));
    core.buddyListPrefs.setValue(BuddyCore.SHOW_EVIL,String.valueOf(evilCheck.getState()));
    core.buddyListPrefs.setValue(BuddyCore.SHOW_IDLE_TIME,String.valueOf(idleCheck.getState()));
    core.buddyListPrefs.setValue(BuddyCore.SHOW_SIGNON_TIME,String.valueOf(signonCheck.getState()));
    core.savePreferences();

    // Clears the dirty flag after saving; the ChangeListener is only ever told of true.
    setChanged(false);
    return true;
  }

  private void setChanged(boolean b)
  {
    changed = b;
    if (changed)
      changeListener.setChanged(true);
  }

  public void setValues()
  {
    // Defaults are sounds on, class icon on, and warnings, idle and signon off, matching the
    // defaults BuddyDisplay passes when it reads the SHOW_ keys.
    soundSignOnCheck.setState(core.getValue(BuddyCore.SOUND_LOGON,true));
    soundSignOffCheck.setState(core.getValue(BuddyCore.SOUND_LOGOFF,true));

    classCheck.setState(core.getValue(BuddyCore.SHOW_CLASS,true));
    evilCheck.setState(core.getValue(BuddyCore.SHOW_EVIL,false));
    idleCheck.setState(core.getValue(BuddyCore.SHOW_IDLE_TIME,false));
    signonCheck.setState(core.getValue(BuddyCore.SHOW_SIGNON_TIME,false));

    // Loading stored values is not a user change, so the flag is reset after the setState calls.
    setChanged(false);
  }
}
