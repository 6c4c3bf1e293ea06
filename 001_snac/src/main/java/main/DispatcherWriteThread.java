package main;

import uiutil.ErrorMgr;

/**
 * Thread for outgoing SNACs. Dequeues outgoing SNACs from dispatcher queue and send out over TCP. If the dispatcher
 * queue is empty, sleeps for SLEEP_TIME.
 */
class DispatcherWriteThread extends Thread
{
   /**
    * Amount of time to sleep between checks of the Dispatcher's outgoing queue.
    */
   static int SLEEP_TIME = 100;

   /**
    * Dispatcher instance which created the writer.
    */
   Dispatcher dispatcher;

   /**
    * Constructs a DispatcherWriteThread with the given Dispatcher.
    * 
    * @param dispatcher the currently running Dispatcher.
    */
   DispatcherWriteThread(Dispatcher dispatcher)
   {
      super("DispatcherWriteThread");
      this.dispatcher = dispatcher;
   }

   public void run()
   {
      // The outer try sits outside the loop, so an interrupt ends the write thread; an unchecked
      // exception while sending is logged and the loop goes on, like the read thread.
      try
      {
         while (dispatcher.run)
         {
            // Sends one SNAC per pass and sleeps only when the queue is empty.
            if (dispatcher.outgoingQueueSize() > 0)
            {
               try
               {
                  dispatcher.handleOutgoingSNAC();
               }
               catch (RuntimeException ex)
               {
                  ErrorMgr.error("Dispatcher", "Exception in write thread " + ex.getMessage());
               }
            }
            else
            {
               Thread.sleep(SLEEP_TIME);
            }
         }
      }
      catch (InterruptedException ex)
      {
         ErrorMgr.error("Dispatcher", "Exception in write thread " + ex.getMessage());
      }
   }
}
