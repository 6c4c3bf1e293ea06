/*
 * Rebuilds a DataChoiceUI dialog from the 18-element Vector that newDataChoiceUI queues on the
 * "Slow UI Actions" timer, so the dialog is constructed from the timer callback instead of the
 * caller's thread.
 */
package component;

import java.util.Vector;

import uiutil.ChoiceListener;

import util.TimerListener;

class DataChoiceUIHelper implements TimerListener
{
	//	TimerListener methods:
	public void timerEvent ( String cueName, int cueInt,
			         Object cueObj )
	{
		
		Vector params = (Vector)cueObj;
		
		// Any other size or a null cue is ignored silently; element order and types must match the
		// constructor's parameter list exactly, or the casts throw.
		if(params != null && params.size() == 18){
            new DataChoiceUI((ChoiceListener)params.elementAt(0),
				((Integer)params.elementAt(1)).intValue(), (String)params.elementAt(2),
				(String)params.elementAt(3), (String)params.elementAt(4),
				(String)params.elementAt(5), ((Boolean)params.elementAt(6)).booleanValue(),
				((Integer)params.elementAt(7)).intValue(), (String)params.elementAt(8),
				(String)params.elementAt(9), ((Boolean)params.elementAt(10)).booleanValue(),
				((Integer)params.elementAt(11)).intValue(), (String)params.elementAt(12),
				(String)params.elementAt(13), (String)params.elementAt(14),
				(String)params.elementAt(15), (String)params.elementAt(16),
				((Boolean)params.elementAt(17)).booleanValue());
		}
	}
}
