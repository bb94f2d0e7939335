package com.drameria.gis.navigation;

/** Speaks voice command groups. */
public interface VoiceCommandListener {
	/**
	 * The args are one group, and interruptible applies to the group as a whole.
	 */
	void voiceCommandAction(VoiceCommandArg[] args, boolean interruptible);
}
