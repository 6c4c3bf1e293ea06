package uiutil;

/**
	<code>ColorButtonListener</code> is the interface for ColorButton instances.
	It lets you know when the user selected a color. If you want to know what
	color was selected, just look it up in the ColorButton. */
interface ColorButtonListener {

	/**
	 * Called on mouse press, before the button highlights itself.
	 */
	public void colorButtonSelected(ColorButton b);
	
}
