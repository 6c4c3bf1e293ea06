package main;

import uiutil.ErrorMgr;

import util.Log;

/**
 * This is an Thread for the purposes of calling handleIncomingSNAC( ), one of the public interfaces of the Dispatcher.
 * 
 */
class DispatcherReadThread extends Thread
{
   /**
    * Amount of time to sleep between checks of the Dispatcher's incoming queue.
    */
   static int SLEEP_TIME = 100;

   /**
    * Dispatcher instance which created the reader.
    */
   Dispatcher dispatcher;

   /**
    * Constructs a DispatcherReadThread with the given Dispatcher.
    * 
    * @param dispatcher the currently running Dispatcher.
    */
   DispatcherReadThread(Dispatcher dispatcher)
   {
      super("DispatcherReadThread");
      this.dispatcher = dispatcher;
   }

   public void run()
   {
      // Polls every SLEEP_TIME ms when idle. Exceptions, including interrupts, are logged and the
      // loop goes on, so one bad SNAC does not stop reading.
      while (dispatcher.run)
      {
         try
         {
            if (dispatcher.incomingQueueSize() > 0)
            {
               dispatcher.handleIncomingSNAC();
            }
            else
            {
               Thread.sleep(SLEEP_TIME);
            }
         }
         catch (InterruptedException ex)
         {
            ErrorMgr.error("Dispatcher", "Exception in read thread " + ex.getMessage());
         }
         catch (Exception e)
         {
            Log.log("DisplaterRead", Log.ERROR, "Read Exception", e);
         }
      }
   }
}
