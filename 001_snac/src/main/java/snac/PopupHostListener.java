/*
 * Listener type for the popup host side that declares no callbacks.
 */
package snac;

public interface PopupHostListener extends Listener {
}
