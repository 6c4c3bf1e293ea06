package main;

import java.util.Vector;

import snac.Listener;
import snac.ReqID;

/**
 * Information resulting from insertion of a SNAC into the Dispatcher's incoming queue.
 *
 */
class DispatcherInfo
{

   /**
    * Information from Registry.
    */
   RegistryEntry reg;

   /**
    * Information from ReqIDMgr.
    */
   ReqIDEntry id;

   /**
    * Gets ReqID from ReqIDEntry
    */
   ReqID getReqID()
   {
      // Each accessor returns null when its entry is absent, as for unsolicited SNACs with no
      // ReqIDEntry.
      if (id != null)
      {
         return id.id;
      }
      return null;
   }

   /**
    * Gets Listener from ReqIDEntry
    */
   Listener getListener()
   {
      if (id != null)
      {
         return id.listener;
      }
      return null;
   }

   /**
    * Gets CallbackData from ReqIDEntry
    */
   Object getCallbackData()
   {
      if (id != null)
      {
         return id.callbackData;
      }
      return null;
   }

   /**
    * Gets List of listeners from RegistryEntry
    */

   Vector getListeners()
   {
      // handleIncomingSNAC decodes only when reg is set, so null here is seen only on the error
      // path.
      if (reg != null)
      {
         return reg.listeners;
      }
      return null;
   }

   public String toString()
   {
      String rstring = "no RegistryEntry";
      if (null != reg)
      {
         rstring = reg.toString();
      }
      String ridstring = "no ReqIDEntry";
      if (null != id)
      {
         ridstring = id.toString();
      }
      return "DispatcherInfo containing: " + rstring + " and " + ridstring;
   }

}
