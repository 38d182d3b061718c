// Stand-in for Nokia's UI API FullCanvas, which no package registry serves:
// a Canvas that takes the whole screen. Not Nokia's code.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}

}
