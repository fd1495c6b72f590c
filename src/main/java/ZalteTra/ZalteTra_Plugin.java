package ZalteTra;

import gui.DialogTraining;

import ij.plugin.PlugIn;

/**
 * The ImageJ command Plugins &gt; ZalteTra: opens the dialog in analysis mode.
 */
public class ZalteTra_Plugin implements PlugIn {

	@Override
	public void run(String arg) {
		// The dialog is created for its effect; no reference is kept.
		new DialogTraining(new Parameters(), RunningMode.ANALYSIS);
	}
}
