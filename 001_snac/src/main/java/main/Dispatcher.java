package main;

import flap.FLAPSock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import snac.DispatcherListener;
import snac.Listener;
import snac.ReqID;
import snac.SNACHeader;
import snac.ServiceHandler;
import snac.SnacConstants;
import snac.SnacHandler;
import snac.TLV;

import uiutil.ErrorMgr;

import util.Log;
import util.Queue;

/**
 * Dispatches SNACs. Handles FLAPSock callbacks, dispatches SNAC requests, and dispatches SNAC responses. Handles
 * listeners for SNAC responses and errors.
 *
 */
public abstract class Dispatcher extends GenericFLAPSockHandler implements DispatcherListener, SnacConstants
{

   /**
    * The name of this module, used for logging.
    */
   private static final String MODULE = "Dispatcher";

   /**
    * Constructs a Dispatcher with the specified state.
    * 
    * @param reqIDincoming The type of generator to create an ID manager for.
    */
   public Dispatcher(boolean reqIDincoming)
   {
      /*
       * Set the dispatcher id manager to match the dispatcher type.
       */
      reqIDMgr = new ReqIDMgr(reqIDincoming);

      // The queues and table must exist before the threads start, because both threads poll them
      // at once.
      incomingSNAC = new Queue();
      outgoingSNAC = new Queue();
      openConnections = new Hashtable();
      run = true;
      // Both threads start here, before any subclass constructor body has run.
      reader = new DispatcherReadThread(this);
      reader.start();
      writer = new DispatcherWriteThread(this);
      writer.start();
   }

   /**
    * Registry used to register pairs of family and subtype which this listener can handle.
    */
   public Registry registry = new Registry();

   /**
    * Table of outstanding SNAC requests.
    */
   private ReqIDMgr reqIDMgr;

   /**
    * Queue of incoming SNACs.
    */
   private Queue incomingSNAC;

   /**
    * Maximum size reached by the queue of incoming SNACs.
    */
   private int maxIncomingQueueSize;

   /**
    * Queue of outgoing SNACs.
    */
   private Queue outgoingSNAC;

   /**
    * Maximum size reached by the queue of outgoing SNACs.
    */
   private int maxOutgoingQueueSize;

   /**
    * Read thread for reading incoming FLAPs and SNACs.
    */
   private DispatcherReadThread reader;

   /**
    * Write thread for writing outgoing FLAPs and SNACs.
    */
   private DispatcherWriteThread writer;

   /**
    * Hashtable of FLAPSocks with the SNAC service, keyed by FLAPSock, value = FLAPSock.
    */
   protected Hashtable openConnections;

   /**
    * True if the dispatcher is still running. If it goes false then return.
    */
   public boolean run;

   /**
    * Method used when shutting down to set run to false.
    */
   public void shutdown()
   {
      Log.log(MODULE, Log.INFO, "Dispatcher got shutdown.");
      // Both threads check this flag, so each stops after its current pass or sleep.
      run = false;
   }

   /**
    * Register a SnacHandler that this dispatcher will use to translate SNACs.
    * 
    * @param family The SNAC family.
    * @param version The SNAC version.
    * @param snach the SNAC handler.
    */
   public void registerSNACHandler(int family, int version, SnacHandler snach)
   {
      registry.registerSNACHandler(family, version, snach);
   }

   public SnacHandler getHandler(int family)
   {
      RegistryEntry reg = registry.lookupEntry(family);
      if (null == reg)
      {
         return null;
      }
      return reg.handler;
   }

   /* ----------------------------------------------------------------------------------------------------------------
    * FLAPSockListener Interface
    * ----------------------------------------------------------------------------------------------------------------
    */

   // FLAPSockListener
   public void FLAPSignOn(FLAPSock s, TLV tlv)
   {
      super.FLAPSignOn(s, tlv);
      // Only signed-on sockets are listed here; handleOutgoingSNAC drops SNACs for any socket not
      // in this table.
      openConnections.put(s, s);
   }

   // FLAPSockListener
   public void FLAPSignOff(FLAPSock s, TLV tlv)
   {
      super.FLAPSignOff(s, tlv);

      Vector v = registry.listeners();
      boolean handled = false;
      // Every listener is called; each is told whether an earlier one already handled the
      // sign-off.
      for (int i = 0; i < v.size(); i++)
      {
         Listener lis = (Listener) v.elementAt(i);
         handled |= lis.connectionSignOff(s, tlv, handled);
      }
   }

   /**
    * This is called with each batch of incoming SNACs.
    */
   // FLAPSockListener
   public void FLAPData(FLAPSock s, byte[] data)
   {
      super.FLAPData(s, data);
      queueInput(s, data);
   }

   // FLAPSockListener
   public void FLAPConnectionClosed(FLAPSock s, boolean initByTCP, String msg, int code)
   {
      super.FLAPConnectionClosed(s, initByTCP, msg, code);
      Log.log("in Dispatcher FLAPConnectionClosed, closing " + s);
      Log.log("openConnections " + openConnections);
      // Removed before listeners run, so the writer drops anything still queued for this socket.
      openConnections.remove(s);
      Log.log("openConnections " + openConnections);
      Vector listeners = registry.listeners();
      Log.log("listeners " + listeners);
      boolean handled = false;
      for (int i = 0; i < listeners.size(); i++)
      {
         Listener lis = (Listener) listeners.elementAt(i);
         Log.log("trying " + lis + " handled " + handled);
         handled |= lis.connectionClosed(s, initByTCP, msg, code, handled);
      }
      Log.log("done, handled " + handled);
   }

   /* ----------------------------------------------------------------------------------------------------------------
    * DispatcherListener Interface
    * ----------------------------------------------------------------------------------------------------------------
    */

   /**
    * Registers a listener for SNACs matching RE pair.
    */
   // DispatcherListener
   public void registerListener(int reFamily, int reSubtype, Listener listener)
   {
      registry.registerListener(reFamily, reSubtype, listener);
   }

   /**
    * Queues a SNAC for output.
    */
   // DispatcherListener
   public void queueOutput(FLAPSock s, Listener lis, Object callbackData, int family, int subtype, TLV tlv,
         byte[] payload)
   {
      // Same monitor as queueInput; ID creation, registration and queueing happen as one step, and
      // the ID is registered before the SNAC can be sent.
      synchronized (this)
      {
         ReqID reqid = reqIDMgr.generateID();
         reqIDMgr.registerID(reqid, lis, callbackData);
         SNACHeader header = new SNACHeader(family, subtype, reqid, tlv);
         SNACData data = new SNACData(s, header, payload);
         outgoingSNAC.queue(data);
         maxOutgoingQueueSize = Math.max(maxOutgoingQueueSize, outgoingSNAC.size());
      }
   }

   /**
    * Gets size of output SNAC buffer.
    */
   // DispatcherListener
   public int outgoingQueueSize()
   {
      return outgoingSNAC.size();
   }

   /**
    * Queues an incoming SNAC.
    */
   public synchronized void queueInput(FLAPSock s, byte[] data)
   {
      // Data shorter than a SNAC header is dropped. The header is parsed later on the read thread,
      // so it is null here.
      if (data.length < SNACHeader.SNAC_HEADER_LEN)
      {
         ErrorMgr.warn(MODULE, "read truncated snac, length " + data.length);
         return;
      }

      SNACData d = new SNACData(s, null, data);
      incomingSNAC.queue(d);
      maxIncomingQueueSize = Math.max(maxIncomingQueueSize, incomingSNAC.size());
   }

   /**
    * Returns the size of the input snac buffer.
    */
   public int incomingQueueSize()
   {
      return incomingSNAC.size();
   }

   /**
    * Processess outgoing SNACs.
    */
   // DispatcherListener
   public void handleOutgoingSNAC()
   {
      SNACData d = (SNACData) outgoingSNAC.dequeue();
      if (d == null || d.s == null || d.h == null || d.payload == null)
      {
         ErrorMgr.warn(MODULE, "bad outgoing data, ignoring");
         return;
      }

      // A SNAC for a socket that is closed, not signed on, or not ready is discarded, not
      // requeued.
      if (openConnections.get(d.s) == null || !d.s.okToSendData())
      {
         return;
      }
      try
      {
         d.s.sendData(d.h.bytes(), d.payload);
         updateRate(d.s, d.h);
      }
      catch (IOException ex)
      {
         ErrorMgr.warn(MODULE, "write exception " + ex.getMessage(), ex);
         d.s.close("Dispatcher got exception writing snac " + ex.getMessage(), 29);
      }
   }

   
    /**
     * Updates the send rate of the rate monitor matching the sent SNAC.
     */
    private void updateRate(FLAPSock s, SNACHeader header)
    {
	// userData holds the socket's rate monitors; null means the socket is not rate limited.
	Vector monitors = (Vector) s.userData;
        
	if (monitors == null)
	{   // Not rate limited.
	    return;
	}
        
	RateMonitor rm = RateMonitor.getByMsg(monitors, header.family, header.subtype);
        
	if (rm == null)
	{   //not rate limited
	    return;
	}
	
        long now = System.currentTimeMillis();

  	// Order matters: the average is taken while lastSendTime still holds the previous send.
  	rm.params.currentAverage = rm.getRateNow(now);

 	rm.lastSendTime = now;
    }

    /**
     * Subclass hook, called after a destination is found and before decoding; by default it does
     * nothing.
     */
    public void preDecodeRoutine(SNACHeader hdr, FLAPSock s, Vector lisV){}
    
   /**
    * Processess incoming SNACs.
    */
   void handleIncomingSNAC()
   {
      // Called only by the read thread, and only when the queue is non-empty.
      SNACData d = (SNACData) incomingSNAC.dequeue();
      ByteArrayInputStream bis = new ByteArrayInputStream(d.payload);
      DataInputStream sdis = new DataInputStream(bis);
      SNACHeader header = null;
      try
      {
         header = new SNACHeader(sdis);

         // Null when the request ID is neither outstanding nor an incoming-style ID.
         DispatcherInfo info = findSNACDestination(header);

         if ((info != null) && (info.reg != null) && (info.reg.handler != null))
         {
            preDecodeRoutine(header, d.s, info.getListeners());
            info.reg.handler.decodeSNAC(d.s, header, sdis, info.getListener(), info.getCallbackData(), info.getListeners());
            // The entry is dropped after the first decoded SNAC, so each request gets one reply.
            reqIDMgr.deregisterID(info.getReqID());
         }
         else
         {
            if (header == null)
            {
               ErrorMgr.diag(MODULE, "header==null");
            }
            else
            {
               ErrorMgr.warn(MODULE, "Got SNAC with no listeners, ignoring it: " + header.toString());
               ErrorMgr.diag(MODULE, header.toString());
            }
            if (null == registry)
            {
               ErrorMgr.diag(MODULE, "registry == null");
            }
            else
            {
               ErrorMgr.diag(MODULE, registry.toString());
            }

            if (null != d.s && null != header)
            {
               // Family 1 is handled by the ServiceHandler.
               ServiceHandler handler = (ServiceHandler) getHandler(1);
               // Requires a ServiceHandler registered for family 1, because getHandler returns
               // null otherwise.
               handler.snacError(d.s, null, null, header.reqID, 1, null);
            }
         }
      }
      catch (IOException ex)
      {
         ErrorMgr.warn(MODULE, "IOException reading SNAC " + ex.getMessage());

         // No error reply without a header, since there is then no request ID to answer.
         if ((null != d.s) && (null != header))
         {
            ServiceHandler handler = (ServiceHandler) getHandler(1);
            handler.snacError(d.s, null, null, header.reqID, 14, null);
         }
      }
   }

   /**
    * Finds ReqIDEntry for a given snac header.
    * 
    * @param header The SNAC for which to look up ReqIDMgr.
    */
   private DispatcherInfo findSNACDestination(SNACHeader header)
   {
      DispatcherInfo info = new DispatcherInfo();

      info.id = reqIDMgr.lookupID(header.reqID);
      // An unknown ID is accepted only if it is an incoming-style ID. The handler is then found by
      // family alone.
      if ((info.id == null) && !reqIDMgr.isIncomingID(header.reqID))
         return null;

      info.reg = registry.lookupEntry(header.family);

      return info;
   }
}
