/*
 * Shows and edits privacy preferences: two checkboxes decide whether idle time and the membership
 * date are published, and a three-way group chooses what an email lookup reveals. setValues fills
 * the controls from the "Privacy" key bindings and the global registration status, and any item
 * event marks the sheet changed and tells the change listener. save writes the two flags back to
 * the config, sends a registration code through the admin tool and calls sendPrivacy. The sheet
 * listens to the admin tool from construction until removeNotify.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import main.AdminConstants;
import main.Oscar;

import uiutil.ACheckbox;
import uiutil.ACheckboxGroup;
import uiutil.ChangeListener;
import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;
import uiutil.UrlViewer;

import util.KeyBindings;

public class PrivacyProps extends PropertySheet
  implements AdminConstants, AdminUIListener, ChoiceListener, ChangeListener,
             ItemListener
{
  private static final String MODULE = "PrivacyProps";

  private Tools tools;
  private AdminTool admin;
  private ChangeListener changeListener;
  private boolean changed;
  private ACheckbox publishIdleCheck;
  private ACheckbox publishMemberCheck;
  private Label registrationLabel;
  private ACheckbox showFullCheck;
  private ACheckbox showSomeCheck;
  private ACheckbox showNoneCheck;

  public PrivacyProps(Tools tools, ChangeListener changeListener) {
    this.tools = tools;
    setBackground(Oscar.backgroundColor);

    // The admin tool is looked up by name and cast, so it must already be registered in tools; the
    // listener added here is removed in removeNotify.
    admin = (AdminTool)tools.get(AdminTool.NAME);
    admin.addAdminUIListener(this);

    changed = false;
    this.changeListener = changeListener;

    setLayout(new BorderLayout());
    add("North", new Spacer());
    add("West", new Spacer());

    Container cont;
    Container cont2;
    Container cont3;

    add("Center", cont = new TransparentPanel(new BorderLayout()));

    cont.add("North", cont2 = new TransparentPanel(new BorderLayout()));
    cont2.add("North", new Label("Allow other members to see...", Label.LEFT));
    cont2.add("West", new Spacer());
    cont2.add("Center", cont3 =
                        new TransparentPanel(new GridLayout(0, 1, 0, 0)));
    cont3.add(publishIdleCheck = new ACheckbox("How long I've been idle"));
    publishIdleCheck.addItemListener(this);
    cont3.add(publishMemberCheck = new ACheckbox("When I became a member"));
    publishMemberCheck.addItemListener(this);
    cont3.add(new Spacer());

    cont.add("Center", cont2 = new TransparentPanel(new BorderLayout()));
    cont2.add("North", cont3 = new TransparentPanel(new BorderLayout()));
    cont3.add("North", registrationLabel =
              new Label("When members look me up by email address...",
                        Label.LEFT));
    cont3.add("West", new Spacer());
    cont3.add("Center", cont = new TransparentPanel(new GridLayout(0, 1, 0, 0)));

    // Putting the three boxes in one group keeps at most one selected; all start cleared so
    // setRegistrationStatus can tell that no choice exists yet.
    ACheckboxGroup regGroup = new ACheckboxGroup();
    cont.add(showFullCheck =
             new ACheckbox("Show members my nickname", regGroup, false));
    showFullCheck.addItemListener(this);
    cont.add(showSomeCheck =
             new ACheckbox("Show members only that I'm a member", regGroup,
                           false));
    showSomeCheck.addItemListener(this);
    cont.add(showNoneCheck =
             new ACheckbox("Don't reveal my nickname or membership", regGroup,
                           false));
    showNoneCheck.addItemListener(this);
    cont2.add("Center", new Spacer());

    // Runs after every control exists because setEnabled and setValues touch them; setValues ends
    // by clearing the changed flag.
    setEnabled(Oscar.mainTool.getEnabled());
    setValues();
  }

  /**
   * Any toggle of any of the five boxes counts as a change; the event contents are not inspected.
   */
  public void itemStateChanged(ItemEvent event) {
    setChanged(true);
  }

  public boolean changed() { return(changed); }

  public boolean help() {
    ChoiceUI.newChoiceUI(
      "Privacy Setup Help",
      "This is where you control access to some of the information " +
      "other members know about you online. Publishing your idle time " +
      "is useful as it lets others know when you've stepped away " +
      "from your computer so they'll know you are not reachable. " +
      "Publishing the date you became a member boosts your credibility " +
      "by showing you are an established member. Other members may " +
      "look you up if they know your email address. You may " +
      "control whether to reveal your nickname, only the fact that you " +
      "are a member or nothing about your membership by selecting the " +
      "corresponding checkbox. You must be online to change this setting.");
    return(true);
  }

  /**
   * Unregisters from the admin tool before nulling the controls, since later admin callbacks such
   * as setRegistrationStatus would otherwise dereference null fields.
   */
  public void removeNotify() {
    removeAll();
    tools = null;

    if(admin != null) {
      admin.removeAdminUIListener(this);
      admin = null;
    }

    changeListener = null;
    publishIdleCheck = null;
    publishMemberCheck = null;
    registrationLabel = null;
    showFullCheck = null;
    showSomeCheck = null;
    showNoneCheck = null;
    super.removeNotify();
  }

  /**
   * Always returns true; the flags are stored as the strings "true" or "false", which setValues
   * reads back.
   */
  public boolean save() {
    KeyBindings pConfig = Oscar.config.getKeyBindings("Privacy");

    if(pConfig == null)
      pConfig = Oscar.config.addKeyBindings("Privacy");

    pConfig.setValue("publishIdleTime",
                     String.valueOf(publishIdleCheck.getState()));
    pConfig.setValue("publishMemberSince",
                     String.valueOf(publishMemberCheck.getState()));

    if(showFullCheck.getState())
      admin.changeRegistrationStatus(3);
    else if(showSomeCheck.getState())
      admin.changeRegistrationStatus(2);
    else if(showNoneCheck.getState())
      admin.changeRegistrationStatus(1);

    Oscar.permit.sendPrivacy();
    setChanged(false);

    return(true);
  }

  /**
   * Only a true value is forwarded to the change listener; clearing stays local, so the listener
   * must be non-null whenever a change is flagged.
   */
  public void setChanged(boolean changed) {
    this.changed = changed;

    if(changed)
      changeListener.setChanged(true);
  }

  /**
   * Only the registration label and the three lookup boxes follow enabled; the two publish boxes
   * stay usable offline, and super.setEnabled is not called.
   */
  public void setEnabled(boolean enabled) {
    if(enabled)
      registrationLabel.setText("When members look me up by " +
                                "email address...");
    else
      registrationLabel.setText("Change registration status " +
                                "(You must be online)");

    showFullCheck.setEnabled(enabled);
    showSomeCheck.setEnabled(enabled);
    showNoneCheck.setEnabled(enabled);
  }

  public void setValues() {
    String temp;
    KeyBindings pConfig = Oscar.config.getKeyBindings("Privacy");

    if(pConfig == null)
      pConfig = Oscar.config.addKeyBindings("Privacy");

    // A missing key counts as true and any value other than "true", ignoring case, as false:
    // absent or "TRUE" checks the box, "no" clears it.
    if((temp = pConfig.getValue("publishIdleTime")) == null ||
       temp.equalsIgnoreCase("true"))
      publishIdleCheck.setState(true);
    else
      publishIdleCheck.setState(false);

    if((temp = pConfig.getValue("publishMemberSince")) == null ||
       temp.equalsIgnoreCase("true"))
      publishMemberCheck.setState(true);
    else
      publishMemberCheck.setState(false);

    // -1 is the one value treated as unknown: the group is cleared and, only when the main tool is
    // enabled, the admin tool is asked for the status.
    if(Oscar.registrationStatus == -1) {
      showFullCheck.setState(false);
      showSomeCheck.setState(false);
      showNoneCheck.setState(false);

      if(Oscar.mainTool.getEnabled())
        admin.requestRegistrationStatus();
    }
    else
      setRegistrationStatus(Oscar.registrationStatus);

    setChanged(false);
  }

  //*********************** AdminUIListener interface methods
  public void setNickname(String nickname) {
  }

  public void setEmailAddress(String emailAddress) {
  }

  /**
   * The status argument is ignored and the global Oscar.registrationStatus is read instead.
   * Nothing changes if a box is already selected, and a value other than 1, 2 or 3 leaves the
   * group empty.
   */
  public void setRegistrationStatus(int status) {
    if(!showFullCheck.getState() && !showSomeCheck.getState() &&
       !showNoneCheck.getState()) {
      if(Oscar.registrationStatus == 2)
        showSomeCheck.setState(true);
      else if(Oscar.registrationStatus == 1)
        showNoneCheck.setState(true);
      else if(Oscar.registrationStatus == 3)
        showFullCheck.setState(true);
    }
  }

  public void error(int requestType, String requestTypeName, String txt) {
    // Only request type 3 is handled; txt travels as the dialog data and the registration controls
    // are then disabled.
    if(requestType == 3) {
      ChoiceUI.newChoiceUI(this, 0, txt, "Server Request",
        "Unable to determine your registration status due to "
        + requestTypeName + ".", "OK", "More Info", null, Oscar.WARNING_SOUND);
      setEnabled(false);
    }
  }

  public void changeSuccessful(int changeType, Object obj) {
  }

  public void changeFailed(int changeType, String changeTypeName, String txt) {
    if(changeType == 3) {
      ChoiceUI.newChoiceUI(this, 0, txt, "Privacy Change",
        "The server failed to process your request to change your "
        + "registration status due to " + changeTypeName +
        ". Please try again later.", "OK", "More Info", null,
        Oscar.WARNING_SOUND);
    }
  }
  //*********************** ChoiceListener interface methods
  public void choiceMade(int mode, int button, Object data) {
    // Button 1 is the second button, "More Info", in the dialogs from error and changeFailed;
    // their data is the txt string, opened as a URL.
    if(button == 1)
      new UrlViewer((String)data);
  }
}
