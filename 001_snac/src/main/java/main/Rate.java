/*
 * Takes a snapshot of one rate class from a RateMonitor. It copies the class id, thresholds,
 * server-reported averages and limited flag into public fields, alongside a caller-supplied rate
 * value. toString prints the snapshot in short labeled form.
 */
package main;

/**
 * Simple class to keep information about the state of a rate.
 */
public class Rate {
  public int classID;
  public int rate;
  public int clear;
  public int alert;
  public int limit;
  public int disconnect;
  public int lastServerRate;
  public int maxAve;
  public boolean limited;
  
  Rate(RateMonitor rateMonitor, int rate) {
    // A null monitor leaves every field at its default: zero for the numbers and false for
    // limited. The rate argument is also ignored in that case.
    if (rateMonitor != null) {
      classID = rateMonitor.params.id;
      this.rate = rate;
      clear = rateMonitor.params.clearThreshold;
      alert = rateMonitor.params.alertThreshold;
      limit = rateMonitor.params.limitThreshold;
      disconnect = rateMonitor.params.disconnectThreshold;
      lastServerRate = rateMonitor.params.currentAverage;
      maxAve = rateMonitor.params.maxAverage;
      limited = rateMonitor.limited;
    }
  }
  
  public String toString() {
    return "Rate " + classID + " r=" + rate + " c=" + clear + " a=" + alert + " l=" + limit + " d=" + disconnect + " sr=" + lastServerRate + " ma=" + maxAve + " limited " + limited;
  }

}
