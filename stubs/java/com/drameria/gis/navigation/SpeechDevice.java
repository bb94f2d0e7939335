// Stand-in for the speech device, which can't be had here: it records what it is told to say.
package com.drameria.gis.navigation;

import java.util.Vector;

public class SpeechDevice implements VoiceCommandListener {
	/** the spoken groups, each a VoiceCommandArg[] */
	public final Vector said = new Vector();

	@Override
	public void voiceCommandAction(VoiceCommandArg[] args, boolean interruptible) {
		said.addElement(args);
	}
}
