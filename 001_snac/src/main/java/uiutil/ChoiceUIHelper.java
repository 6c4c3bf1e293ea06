/*
 * Turns a queued Timer event from ChoiceUI.newChoiceUI back into a ChoiceUI constructor call.
 */
package uiutil;

import java.util.Vector;

import util.TimerListener;

/** Helper class for showing ChoiceUIs. See ChoiceUI for instructions.
	@see ChoiceUI */
class ChoiceUIHelper implements TimerListener {

	/**
	 * Ignores a null Vector or one without fifteen elements; otherwise unpacks them by position
	 * and unboxes the choice id and the two flags.
	 */
	public void timerEvent(String c, int type, Object v) {
		Vector t = (Vector)v;
		if (t==null || t.size()!=15) return;
		new ChoiceUI((OFrame)t.elementAt(0), (ChoiceListener)t.elementAt(1), 
			((Integer)t.elementAt(2)).intValue(), t.elementAt(3), (String)t.elementAt(4), 
			(String)t.elementAt(5), (String)t.elementAt(6), (String)t.elementAt(7), 
			(String)t.elementAt(8), (String)t.elementAt(9), (String)t.elementAt(10),
			((Boolean)t.elementAt(11)).booleanValue(), 
			((Boolean)t.elementAt(12)).booleanValue(), (String)t.elementAt(13),
			(String)t.elementAt(14));
	}
	
	
}
