/*
 * Implements channel 1 of the ICBM core as a pluggable module. initiate must run before
 * sendMessage or postEvent: it stores the core, registers this channel with it, loads the
 * sub-modules listed in the im.subtools bindings and joins the AOLIM event bus. The setup screen
 * offers one folder whose sheet is a ModuleSelector over those same bindings with the aolim.
 * prefix, so choices made there feed the next initiate. Channel limits are whatever setDefaults
 * last stored.
 */
package module.aolim;

import component.FolderInfo;
import component.IcbmCore;
import component.SetupUI;

import java.util.Vector;

import main.Oscar;

import module.Module;
import module.ModuleSelector;
import module.Modules;

import tool.icbm.IcbmChannel;
import tool.icbm.IcbmEvent;
import tool.icbm.IcbmListener;
import tool.icbm.IcbmSubModule;

import uiutil.ErrorMgr;
import uiutil.PropertySheet;

import util.EventBus;
import util.KeyBindings;

public class AolIm implements Module, IcbmChannel, IcbmListener
{
   public static String MODULE= "AolIm";
   IcbmCore core;
   Vector subTools = new Vector();
   EventBus eventBus;
   
   /**
    * IcbmChannel values.
    */
   private boolean messagesEnabled;
   /**
    * These limits, like messagesEnabled above, are returned unchanged by the IcbmChannel getters
    * and stay false or zero until setDefaults is called.
    */
   private int maxIncommingIcbmSize;
   private long minInterIcbmInterval;
   private int maxSenderEvil;
   private int maxReceiverEvil;

   public AolIm()
   {
   }

   public FolderInfo[] configure(SetupUI ui)
   {
      FolderInfo[] in = new FolderInfo[1];
      in[0] = new FolderInfo(this, 0, "Modules", "IM");
      return in;
   }

   public PropertySheet getPropertySheet(FolderInfo v, SetupUI ui)
   {
      KeyBindings keys = Oscar.config.getKeyBindings("im.subtools");
      return new ModuleSelector(keys, "aolim.", ui);
   }
   
   /**
    * Module
    */
   public String getModuleName()
   {
      return "AolImChannel";
   }
   
   public void receiveMessage(IcbmEvent ev)
   {
   }
   
   public void sendMessage(IcbmEvent ev)
   {
      core.sendMessage(ev);
   }
   public void initiateMessage(IcbmEvent ev)
   {
   }
   public void payloadError(IcbmEvent ev)
   {
      String why = ev.getMessage();
      
      // Falls back to a generic reason when the event carries no message.
      if (why == null)
         why = "it is in a format that their software doesn't support";
      
      ErrorMgr.warn(MODULE, "The IM you sent to "+ ev.getNickname().nickname+" was rejected because of "+why);
   }
   
   /**
    * Hook into the IcbmCore (to receive messages).
    */
   public void initiate(IcbmCore icbm)
   {
      core = icbm;
      core.register(getChannelNumber(), this);

      KeyBindings keys = Oscar.config.getKeyBindings("im.subtools");
      // On first run the bindings are created with aolim.ui.jar as the only default sub-module,
      // using '#' so the dotted file name stays a single key.
      if (keys == null)
      {
         Oscar.config.addKeyBindings("im.subtools");
         keys = Oscar.config.getKeyBindings("im.subtools");
         
         keys.setKeySeparator( '#');
         keys.addKeyBindings("aolim.ui.jar");
         keys.setKeySeparator( '.');
      }
      
      // Only classes assignable to IcbmSubModule come back, so the cast below holds; each Class
      // object is looked up once and cached in a static field.
      Vector entries = Modules.loadModules(keys, 
	 (icbmSubModuleClass != null)?(icbmSubModuleClass):(icbmSubModuleClass = classForName("tool.icbm.IcbmSubModule")));

      int len = entries.size();
	  for(int index = 0; index < len; index++)
	  {
		 IcbmSubModule module = (IcbmSubModule)entries.elementAt(index);
		 // Each sub-module receives this channel and the same AOLIM name the event bus is joined
		 // with below.
		 module.initiate(this, "AOLIM");
	  }

      /**
       * Hook into event bus.
       */
      eventBus = EventBus.joinBus("AOLIM");
      eventBus.addListenerFor(this, 
         (icbmEventClass != null)?(icbmEventClass):(icbmEventClass = classForName("tool.icbm.IcbmEvent")));
   }
   private static Class icbmSubModuleClass;
   private static Class icbmEventClass;
   
   public void postEvent(IcbmEvent ev)
   {
      eventBus.postEvent(ev);
   }
   
   /**
    * Store values for later use.
    */
   public void setDefaults(boolean messagesEnabled, int iMes, long interMes, int sE, int rE)
   {
      this.messagesEnabled = messagesEnabled;
      this.maxIncommingIcbmSize=iMes;
      this.minInterIcbmInterval=interMes;
      this.maxSenderEvil = sE;
      this.maxReceiverEvil = rE;
   }

   /**
    * IcbmChannel
    */
   public int getChannelNumber()
   {
      return 1;
   }
   public byte[] getChannelVersion()
   {
      // A new one-byte array holding version 1 is built on each call.
      byte[] r = new byte[1];
      r[0] = (byte)1;
      return r;
   }
   public boolean getMessagesState()
   {
      return messagesEnabled;
   }
   public int getMaxIncommingIcbmSize()
   {
      return maxIncommingIcbmSize;
   }
   public int getMaxSenderEvil()
   {
      return maxSenderEvil;
   }
   public int getMaxReceiverEvil()
   {
      return maxReceiverEvil;
   }
   public long getMinInterIcbmInterval()
   {
      return minInterIcbmInterval;
   }

   /**
    * Turns a missing class into an Error, so initiate cannot continue without the tool.icbm
    * classes.
    */
   static Class classForName(String cname)
   {
      try
      {
         return Class.forName(cname);
      }
   catch (ClassNotFoundException e)
   {
   throw new NoClassDefFoundError(e.getMessage());
}
}
}
