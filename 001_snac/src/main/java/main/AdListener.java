package main;

/**
 * The interface used by client code to display ads
 */
public interface AdListener {
  
  /** displays the given ad in its spot */
  public void displayAd(int spotType, Ad ad );
  
}
