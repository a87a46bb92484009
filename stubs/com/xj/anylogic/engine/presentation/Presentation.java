// Stand-in for the host engine: an agent's presentation. There is no window, so a dialog message goes to the console.
package com.xj.anylogic.engine.presentation;

public class Presentation {

	public void showMessageDialog(String message) {
		System.out.println(message);
	}
}
