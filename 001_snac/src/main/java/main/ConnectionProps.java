/*
 * Builds the AWT property sheet for login connection settings: an Auto-Login and an Auto-Connect
 * checkbox plus host and port text fields, all backed by the key bindings stored under
 * LoginCore.LOGIN_KEY in Oscar.config. The constructor lays out the widgets, registers this object
 * as item, key and action listener, and ends by calling setValues to load the stored values. A
 * checkbox toggle, a key press in either field or a "Use Defaults" click marks the sheet changed
 * and notifies the ChangeListener. save writes the four settings back, falling back to defaults
 * for an empty host or a non-integer port, and clears the flag.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import uiutil.ACheckbox;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.JUtil;
import util.KeyBindings;

/**
 * Property sheet for Connection.
 *
 */
public class ConnectionProps extends PropertySheet implements ItemListener, KeyListener, ActionListener
{
   private LoginCore login;
   private ChangeListener changeListener;
   private ACheckbox autoLoginCheck;
   private ACheckbox autoConnectCheck;
   private TextField hostField;
   private TextField portField;
   private Button autoConfButton;
   /**
    * The button is built from this string, and actionPerformed compares against it because an AWT
    * Button with no explicit action command reports its label.
    */
   private String AutoConfLabel = "Auto-Configure";
   private Button defaultsButton;
   private String DefaultsLabel = "Use Defaults";
   private KeyBindings config;
   /**
    * Goes true on the first edit and back to false only through save or setValues.
    */
   private boolean changed = false;

   public ConnectionProps(LoginCore loginCore, ChangeListener listener)
   {
      login = loginCore;
      changeListener = listener;
      // Fetches the login bindings, creating them when absent, so config is non-null for save and
      // setValues.
      config = Oscar.config.getKeyBindings(LoginCore.LOGIN_KEY);
      if (config == null)
      {
         config = Oscar.config.addKeyBindings(LoginCore.LOGIN_KEY);
      }

      setBackground(Oscar.backgroundColor);
      setLayout(new BorderLayout());
      add("North", new Spacer());
      add("West", new Spacer());

      /*
       * Create the body of the panel.
       */
      Container panel;
      // Zero rows by one column gives each section (Connection, Server, trailing spacer) an
      // equal-height row.
      add("Center", panel = new TransparentPanel(new GridLayout(0,1,0,0)));

      // The Connection section.
      Container cpanel;
      panel.add(cpanel = new TransparentPanel(new BorderLayout()));
      cpanel.add("North", new Label("Connection", Label.LEFT));
      cpanel.add("West", new Spacer());
      Container p2;
      // Three rows hold only two checkboxes, so the third row stays empty and matches the height
      // of the button column.
      cpanel.add("Center", p2 = new TransparentPanel(new GridLayout(3,1,0,0)));
      p2.add(autoLoginCheck = new ACheckbox("Auto-Login"));
      autoLoginCheck.addItemListener(this);
      p2.add(autoConnectCheck = new ACheckbox("Auto-Connect"));
      autoConnectCheck.addItemListener(this);

      // The Server section.
      Container gpanel;
      // Left-aligned flow with no gaps places the label-and-field block directly beside the button
      // column.
      panel.add(gpanel = new TransparentPanel(new FlowLayout(FlowLayout.LEFT,0,0)));
      Container c;
      gpanel.add(c = new TransparentPanel(new BorderLayout()));
      c.add("North", new Label("Server", Label.LEFT));
      c.add("West", new Spacer());
      Container p3;
      c.add("Center", p3 = new TransparentPanel());
      Container p4;
      p3.add(p4 = new TransparentPanel(new GridLayout(0,1,0,0)));
      p4.add(new Label("Host:", Label.LEFT));
      p4.add(new Label("Port:", Label.LEFT));
      Container tfPanel;
      p3.add(tfPanel = new TransparentPanel(new GridLayout(0,1,0,0)));
      tfPanel.add(hostField = new TextField("", 14));
      hostField.addKeyListener(this);
      tfPanel.add(portField = new TextField("", 14));
      portField.addKeyListener(this);
      // The defaults and auto-configure buttons.
      Container p5;
      gpanel.add(p5 = new TransparentPanel(new GridLayout(0,1,0,0)));
      // The leading spacer takes the first of three equal rows, which moves both buttons down one
      // row.
      p5.add(new Spacer());
      p5.add(defaultsButton = new Button(DefaultsLabel));
      defaultsButton.addActionListener(this);
      p5.add(autoConfButton = new Button(AutoConfLabel));
      autoConfButton.addActionListener(this);
      panel.add(new Spacer());
      // Auto-Connect and Auto-Configure are only enabled when connection debugging is configured.
      if (Oscar.config.getValue("Debug.connection") == null)
      {
         // Without a "Debug.connection" config value, Auto-Connect and Auto-Configure can't be
         // used, though the checkbox still shows its stored state.
         autoConnectCheck.setEnabled(false);
         autoConfButton.setEnabled(false);
      }

      // Runs after every widget exists, because it writes into them; it ends with
      // setChanged(false), so a freshly built sheet starts unchanged and sends no notification.
      setValues();
   }

   // ActionListener
   public void actionPerformed(ActionEvent evt)
   {
      String command = evt.getActionCommand();
      if (command.equals(DefaultsLabel))
      {
         // Only the fields are refilled: the checkboxes keep their state and nothing reaches
         // config until save is called.
         hostField.setText(getDefaultAuthorizer());
         portField.setText(getDefaultPort());
         setChanged(true);
         return;
      }
      else if (command.equals(AutoConfLabel))
      {
         // Auto-configuration does nothing yet.
         return;
      }
   }

   // uiutil.PropertySheet
   public boolean changed()
   {
      return changed;
   }

   // java.awt.event.ItemListener
   public void itemStateChanged(ItemEvent ie)
   {
      // The event is not inspected; any toggle of either checkbox counts as an edit.
      setChanged(true);
   }

   // uiutil.PropertySheet
   public boolean help()
   {
      ChoiceUI.newChoiceUI("Connection Setup Help", "This is where you control how to connect to the service. When Auto-Login is enabled, the client will automatically connect to the service when started assuming there is a network connection available. When Auto-Connect is enabled, the client will automatically connect to the service when a network connection becomes available. You must save you name and password for either Auto-Login or Auto-Connect to work. You should not need to set the host and port fields unless you have trouble connecting due to a firewall or other network security. The \"Auto-Configure\" button will automatically determine how to communicate with the service from your network. If \"Auto-Configure\" fails, your network may be using a proxy. In this case, use the \"Proxy\" folder to specify how to connect using your network's proxy server.");
      // Always reports that help was shown.
      return true;
   }

   // KeyListener
   public void keyPressed(KeyEvent e)
   {
      // Enter moves focus to the other field, so repeated Enter presses cycle between host and
      // port.
      if (e.getKeyChar() == '\n')
      {
         Component c = e.getComponent();
         if (c == hostField)
         {
            portField.requestFocus();
         }
         else if (c == portField)
         {
            hostField.requestFocus();
         }
      }
      // Every key press counts as an edit, including Enter and keys that leave the text as it was.
      setChanged(true);
   }

   // KeyListener
   public void keyReleased(KeyEvent e)
   {
   }

   // KeyListener
   public void keyTyped(KeyEvent e)
   {
   }

   // java.awt.Component
   public void removeNotify()
   {
      // Tears down children and clears widget references; save and setValues dereference these
      // fields, so they must not run after this sheet is removed.
      removeAll();
      login = null;
      changeListener = null;
      autoLoginCheck = null;
      autoConnectCheck = null;
      hostField = null;
      portField = null;
      autoConfButton = null;
      AutoConfLabel = null;
      defaultsButton = null;
      DefaultsLabel = null;
      setLayout(null);
      // The superclass call comes last, after this sheet has released its own state.
      super.removeNotify();
   }

   // uiutil.PropertySheet
   public boolean save()
   {
      if (autoLoginCheck.getState())
      {
         // Checkbox states are stored as the strings "true" and "false", matching what setValues
         // parses.
         config.setValue(LoginCore.AUTO_LOGIN_KEY, "true");
      }
      else
      {
         config.setValue(LoginCore.AUTO_LOGIN_KEY, "false");
      }
      
      if (autoConnectCheck.getState())
      {
         config.setValue(LoginCore.AUTO_CONNECT_KEY, "true");
      }
      else
      {
         config.setValue(LoginCore.AUTO_CONNECT_KEY, "false");
      }
      
      /*
       * Force the Auth server field to have a value in the config.
       */
      String s = hostField.getText();
      if (s == null || s.length() == 0)
      {
         // An empty host is stored as the default, but unlike the port it is not written back into
         // the field.
         s = getDefaultAuthorizer();
      }
      config.setValue(LoginCore.AUTH_HOST_KEY, s);
      
      /*
       * Force the Auth port field to have a value in the config.
       */
      s = portField.getText();
      if (!JUtil.isInteger(s))
      {
         s = getDefaultPort();
         // The default also goes back into the field, so the sheet shows exactly what was stored.
         portField.setText(s);
      }
      config.setValue(LoginCore.AUTH_PORT_KEY, s);
      
      // Clearing the flag does not call the listener, since setChanged forwards only true.
      setChanged(false);
      return true;
   }

   /**
    * Only a change to true reaches the ChangeListener; resets are local.
    */
   private void setChanged(boolean change)
   {
      changed = change;
      if (changed)
      {
         changeListener.setChanged(true);
      }
   }

   /**
    * Returns the stored DEFAULT_AUTH_HOST_KEY value, or LoginCore.DEFAULT_AUTHORIZER when that
    * value is missing or empty.
    */
   private String getDefaultAuthorizer()
   {
      String defaultsVal = config.getValue(LoginCore.DEFAULT_AUTH_HOST_KEY);
      if (defaultsVal == null || defaultsVal.length() == 0)
      {
         defaultsVal = LoginCore.DEFAULT_AUTHORIZER;
      }
      return defaultsVal;
   }

   /**
    * Returns the stored DEFAULT_AUTH_PORT_KEY value, or LoginCore.DEFAULT_PORT when
    * JUtil.isInteger rejects it (including when it is missing).
    */
   private String getDefaultPort()
   {
      String defaultsVal = config.getValue(LoginCore.DEFAULT_AUTH_PORT_KEY);
      if (!JUtil.isInteger(defaultsVal))
      {
         defaultsVal = LoginCore.DEFAULT_PORT;
      }
      return defaultsVal;
   }

   public void setValues()
   {
      /*
       * Set the auto-login checkbox.
       */
      String defaultVal = config.getValueDefault(LoginCore.AUTO_LOGIN_KEY, "false");
      // A checkbox is checked only when the value is "true" ignoring case: "TRUE" checks it, while
      // "yes" or a missing key (defaulted to "false") leaves it clear.
      autoLoginCheck.setState(defaultVal.equalsIgnoreCase("true"));
      defaultVal = config.getValueDefault(LoginCore.AUTO_CONNECT_KEY, "false");
      autoConnectCheck.setState(defaultVal.equalsIgnoreCase("true"));

      /*
       * Set the auth host field.
       */
      String avalue = config.getValue(LoginCore.AUTH_HOST_KEY);
      // A missing or empty stored host shows the default host instead.
      if (avalue == null || avalue.length() <= 0)
      {
         hostField.setText(getDefaultAuthorizer());
      }
      else
      {
         hostField.setText(avalue);
      }

      /*
       * Set the auth port field.
       */
      avalue = config.getValue(LoginCore.AUTH_PORT_KEY);
      if (!JUtil.isInteger(avalue))
      {
         portField.setText(getDefaultPort());
      }
      else
      {
         portField.setText(avalue);
      }

      // Reloading overwrites the fields, so unsaved edits are dropped and the flag resets with
      // them.
      setChanged(false);
   }
}
