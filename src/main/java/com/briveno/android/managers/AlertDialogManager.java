/*
 * Keeps one shared instance, which the JVM builds lazily and thread-safely when getInstance first
 * touches the nested holder class.
 */
package com.briveno.android.managers;

public class AlertDialogManager {

	private AlertDialogManager() {
	}

	public static AlertDialogManager getInstance() {
		return AlertDialogManagerHolder.instance;
	}

	protected void method() {
		System.out.println("AlertDialogManager");
	}

	private static class AlertDialogManagerHolder {
		private static AlertDialogManager instance = new AlertDialogManager();
	}
}
