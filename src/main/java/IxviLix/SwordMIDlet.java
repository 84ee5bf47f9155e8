/*
 * Application entry point: it builds the page host, shows one lazily created SwordCanvas on each
 * start, sets the game run state on pause, and tears everything down on exit.
 */
package IxviLix;

import app.midlet.MidletBase;
import app.ui.Game;
import app.ui.ByteUtil;
import app.ui.PacketConnection;
import app.ui3.PageHost;

public class SwordMIDlet extends MidletBase {
	
	public static long			startTime;
	/**
	 * Assigns startTime as a side effect; the masked part can only be 0, 0x10000, 0x40000 or
	 * 0x50000.
	 */
	public static int			onlinetest	=0x90000+(int)((startTime=ByteUtil.timeMillis())&0x50000);
	public static boolean		bExit		=false;
	
	public static SwordMIDlet	instance;
	public static SwordCanvas	canvas;
	public static PageHost		appHandler;

	public static byte[][]      resourceData;
	
	public SwordMIDlet() {
		instance = this;
		ByteUtil.setHost(this);

		appHandler = PageHost.of(this);
	}

	@Override
	public final void start() {
		// Once exit has begun, a restart finishes the exit instead of resuming.
		if (bExit) {
			exitGame();
		} else {
			if (canvas == null)
				canvas = new SwordCanvas();
			// the canvas replaces a dialog shown at the pause, so the game takes it as dismissed
			Game.controller.closeInput();
			appHandler.setPage(null);
			appHandler.showCanvas(canvas);

			// Caps runState at 6, which undoes the 8 that pause sets.
			if(Game.runState>6)
				Game.runState=6;
			// Refreshing the idle clock keeps the first input after resuming from being swallowed
			// as an idle wake-up.
			SwordCanvas.lastEventTime = ByteUtil.timeMillis();
			canvas.startRendering();
		}
	}

	@Override
	public final void pause() {
		Game.runState = 8;
	}

	public static void exitGame() {
		bExit = true;
		try {
			if(Game.net != null) {
				Game.net.closeSession();
				
				Thread.sleep(1000);
			}
		}catch(Exception e){}
		if (Game.resources != null){
			// Under the resources lock, the reader and worker references are dropped before the
			// cache itself.
			synchronized(Game.resources){
				Game.reader=null;
				PacketConnection.worker=null;
				Thread.yield();
				Game.resources = null;
				Thread.yield();
			}
		}

		instance.shutdown();
		instance = null;
		System.exit(0);
	}
	
}
