/*
 * Collects key and touch input into static state and paints each frame through a shared
 * ArtifactScreen renderer. Key callbacks turn key codes into bits in heldKeys and pressedKeys, and
 * touch callbacks record press, pointer, anchor and release points plus swipe flags. Game code
 * polls this state through the static query methods, while updateTouch and clearInput age or wipe
 * it between updates. Drawing and the input callbacks that change state lock the renderer, so
 * input does not change while a frame is prepared and rendered. After five minutes with no input,
 * the first key or touch down only wakes the game, and drawing skips the game view.
 */
package IxviLix;

import app.ui.ArtifactScreen;
import app.ui.Game;
import app.ui.Texts;
import app.ui.ByteUtil;
import app.ui.ResourceCache;
import app.ui.TileSet;
import app.ui3.CanvasPage;
import app.ui3.Image;
import app.ui3.MenuEntry;
import app.ui3.MenuListener;
import app.ui3.Painter;

public final class SwordCanvas
	extends CanvasPage
	implements MenuListener
{
	
	/**
	 * Ten times the measured frames per second, recomputed every 128 frames in draw; it starts at
	 * 100.
	 */
	public static int fps = 100;

	public static Image logoImage = null;

	public static ArtifactScreen renderer;

	/**
	 * Milliseconds summed over the current 128-frame sample.
	 */
	private static int frameTimeTotal;

	/**
	 * Time of the last sample boundary; zero means sampling restarts on the next frame at stage
	 * 1100 or later. It is also the "now" that idle time is measured against.
	 */
	private static long frameMark;

	/**
	 * Counts frames as a byte, so it turns negative on the 128th increment from zero, and that
	 * closes a sample.
	 */
	private static byte sampleCounter;

	/**
	 * Time of the last key or pointer down; the idle checks read it.
	 */
	public static long lastEventTime;

	/**
	 * Bit sets built from keyMap: heldKeys keeps a bit until key up, while pressedKeys holds only
	 * the latest press and is zeroed by updateTouch.
	 */
	public static int  heldKeys,pressedKeys;

	private static int repeatKeys, comboKeys, lastKeys;

	// 当前触点坐标
	public static short pointerX = -1, pointerY = -1;

	public static short
		pressX  = -1, // 按下时的坐标
		pressY = -1,
		anchorX = -1, // 记录虚拟摇杆位置
		anchorY = -1,
		releaseX = -1, // 抬起时的坐标
		releaseY = -1;

	public static boolean
		pressed = false, // 已按下，等待点击判定
		touching = false, // 是否轻触在触屏上
		tapPending = true, // 抬起记录已读取，下次更新时清除
		swiped = false; // 滑动距离超过阈值
	
	public SwordCanvas() {
		addMenuEntry(backCommand = new MenuEntry("返回", 1, 2));
		addMenuEntry(exitCommand = new MenuEntry("立即退出", 8, 2));
		
		setMenuListener(this);
		
		ByteUtil.setScreenSize(getWidth(), getHeight());
		
		ByteUtil.capabilityFlags|=1;
		
		renderer = new ArtifactScreen();

		SwordCanvas.lastEventTime=ByteUtil.timeMillis();
	}
	
	/**
	 * Wipes the key bits and pointer position. Release coordinates are dropped only if a reader
	 * has already marked them consumed, and swipe state only when no finger is down.
	 */
	public static void clearInput() {
    	heldKeys = 0;
    	repeatKeys = 0;
    	pressedKeys = 0;
    	comboKeys = 0;
    	lastKeys = 0;
    	
        if( tapPending ) {
            releaseX = -1;
            releaseY = -1;

            if( ! SwordCanvas.touching )
                SwordCanvas.swiped = false;
        }

     	pointerX=-1;
     	pointerY=-1;
    }

	/**
	 * Gates the press, hold and touch queries below; while it is false they report nothing and
	 * setPressedKeys is ignored.
	 */
	private static boolean inputEnabled=true;
    
    public static boolean hasKeyPressed() {
    	// A recorded release counts as a press, because releaseX is -1 whenever no release is
    	// recorded.
    	return ((pressedKeys != 0 || releaseX>=0) && inputEnabled);
    }
    public static boolean isKeyPressed(int action) {
		return (pressedKeys & action) != 0  && inputEnabled;
    }
	
	public static boolean isDpadDown(int action) {
		return 
		((heldKeys|pressedKeys) & 0x1e000)!=0
		&& inputEnabled;
	}

	public static boolean isKeyHeld(int action) {
		return (heldKeys & action) != 0  && inputEnabled;
	}

	/**
	 * Lets a caller consume a key so that later checks in the same update do not see it again.
	 */
	public static void releaseKey(int action) {
		heldKeys &= ~action;
		pressedKeys &= ~action;
	}
    
	public static void setPressedKeys(int action) {
		if(inputEnabled)
		pressedKeys = action;
	}
    
    /**
     * Scans keyMap from its end and returns the bit of the first match, or 0 for an unmapped code.
     * A 0 makes onKeyDown clear pressedKeys and makes onKeyUp a no-op.
     */
    private static int keyToBit(int keyCode ){
            int i = keyMap.length;
            do{
                if( --i < 0 )
                {
                    return 0;
                }
            } while(keyCode != keyMap[i][0]);
            return keyMap[i][1];
    }
    
    // {键码, 按键位}
    private static final int keyMap[][] = {
			{'0',1 },
			{'m',1 },
			{'1',2 },
			{'r',2 },
			{'2',4 },
			{'t',4 },
			{'3',8 },
			{'y',8 },
			{'4',16 },
			{'f',16 },
			{'5',32 },
			{'g',32 },
			{'6',64 },
			{'h',64 },
			{'7',128 },
			{'v',128 },
			{'8',256 },
			{'b',256 },
			{'9',512 },
			{'n',512 },
			{-3,32768 },
			{-4,8192 },
			{-1,16384 },
			{-2,65536 },
			{20,131072 },
			{-20,131072 },
			{-5,131072 },
			{21,4096 },
			{-21,4096 },
			{-16,4096 },
			{-6,4096 },
			{22,262144 },
			{-22,262144 },
			{-18,262144 },
			{-7,262144 },
			{'*',2048 },
			{'u',2048 },
			{'#',1024 },
			{'j',1024 },
	};

	MenuEntry backCommand;

	MenuEntry exitCommand;

	@Override
	public final void onMenuSelected(MenuEntry menuEntry)
	{
		if (menuEntry == backCommand)
		{
			// On stage 1100 the back entry asks to confirm leaving. Otherwise it either injects a
			// key bit that several keyMap codes share, or closes an open overlay and shows this
			// canvas again with input cleared.
			if(Game.stage.id==1100)
			{
				Game.showConfirm("退出游戏？",Texts.cancelConfirmLabels, true);
				Game.controller.showDialog(18, true);
			}else if(!Game.overlayOpen)
				setPressedKeys(262144);
			else
			{
				Game.controller.closeOverlay();
				Game.overlayOpen = false;
				SwordMIDlet.appHandler.setPage(null);
				SwordMIDlet.appHandler.showCanvas(this);
				clearInput();
			}
		}
		if (menuEntry == exitCommand)
		{
			Game.controller.quit();
		}
	}

	/**
	 * Counts consecutive frames that did not finish: it is raised before drawing and zeroed on
	 * each completed path.
	 */
	private int frameErrors = 0;

	@Override
	public final void draw(Painter gc)
	{

		try
		{
			// 每128帧统计一次帧率
			if(Game.stage.id>=1100)
				{
				// The first qualifying frame only sets the mark. Example: 128 frames in 2560 ms
				// give fps = 1280000 / 2560 = 500.
				if (frameMark == 0)
					frameMark = ByteUtil.timeMillis();
				else if(++sampleCounter<0)
					{
						frameTimeTotal += ByteUtil.timeMillis() - frameMark;
						frameMark = ByteUtil.timeMillis();
						fps=1280000/frameTimeTotal;
						sampleCounter=0;
						frameTimeTotal=0;
					}
				}
				else{
					// Earlier stages keep sampling off, so fps keeps its last value.
					frameMark = 0;
					sampleCounter=0;
					frameTimeTotal=0;
				}
			
			frameErrors++;
			
		if (Game.world==null)
		{
			// Before a world exists only the centered logo is shown, and loading is retried on
			// each frame while the image is still null.
			if (logoImage == null)
			{
				logoImage = Image.load("/logo.png");
			}
			if (logoImage != null)
			{
				gc.setColor(0);
				gc.fillRect(0, 0, getWidth(), getHeight());
				gc.drawImage(logoImage, getWidth()>>1, getHeight()>>1, 3);
			}
			return;
		}else{
			// 超过5分钟无操作时不再绘制游戏画面
			if (frameMark-SwordCanvas.lastEventTime>300000 && Game.stage.id>=1100)
			{
				// The notice is drawn only with a network link and a hero not on a curve.
				// Otherwise the idle clock is reset so the next frame draws normally.
				if(Game.net != null&&Game.hero!=null &&!Game.hero.isOnCurve())
				{
					gc.setColor(0);
					gc.fillRect(0, 0, getWidth(), getHeight());
					gc.setColor(65280);
					ByteUtil.drawTextAligned(gc,"由于您长时间未进行操作，系统自动为您切换至节省流量模式，按任意键恢复",getWidth()>>1,getHeight()>>1 , getWidth()-40, 3);
				} else
					lastEventTime=frameMark;
				frameErrors=0;
				return;
			}
			
			// During rendering followMode is 1 only at a rate of 50 or more with no moving hero,
			// and 2 otherwise; the tail of draw overwrites it afterwards.
			if( fps>=50 &&
                                (Game.hero==null|| Game.hero.speedFactor==0)
                                )
				TileSet.followMode=1;
			else 
				TileSet.followMode=2;
			
			if(Game.screenHeight!=getHeight() || Game.screenWidth!=getWidth())
				ByteUtil.setScreenSize(getWidth(), getHeight());
			
			// Holding the renderer lock keeps the input callbacks from changing state mid-frame.
			synchronized(renderer)
			{
				
				renderer.prepare(gc,Game.stage);
				renderer.render(gc);
				
				Game.paintOverlay(gc);
			}
			
			frameErrors=0;
		}}catch(OutOfMemoryError e){
			// On running out of memory, the resource cache and its size limit are shrunk, then the
			// error is logged; this frame is lost.
			if(Game.resources!=null)
			{
				Game.resources.evict(50000, 0);
				
				Game.resources.evict(2000, 10);
				ResourceCache.setSizeLimit(ResourceCache.sizeLimit-1000);
				
			}
			System.gc();
			ByteUtil.logMessage(61,Game.stage.id+","+ResourceCache.getTotalBytes()+","+e.toString());
		}catch(Throwable e)
		{
			ByteUtil.logMessage(62,Game.world+","+Game.stage.id+","+frameErrors+","+e.toString());
			
			// After more than 20 failed frames in a row the renderer is reset, but only beyond
			// stage 1100.
			if (frameErrors>20)
			{
				frameErrors=0;
				if(Game.stage.id> 1100)
					renderer.reset();
			}
		}
		// Runs after rendering and after caught errors, but not after the early returns above.
		if(Game.hero!=null && Game.hero.speedFactor!=0)
			TileSet.followMode=1;
		else
			TileSet.followMode=0;
	}

	@Override
	protected final void onKeyDown(int keyCode)
	{
		// Keeps the previous event time before refreshing it, so an idle gap is measured against
		// the old value.
		long t=lastEventTime;
		lastEventTime=ByteUtil.timeMillis();
		// 长时间空闲后的首个按键只用于唤醒
		if (frameMark-t>300000)
			return  ;
		
		synchronized (renderer)
		{
			// Only the newest key stays in pressedKeys, while heldKeys accumulates.
			pressedKeys = keyToBit(keyCode);
			heldKeys |= pressedKeys;
		}
	}

	@Override
	protected final void onKeyUp(int keyCode) {
        
		synchronized (renderer)
		{
			heldKeys &= ~keyToBit( keyCode );
		}
	}

	@Override
	protected final void onPointerUp(int x, int y) {
				
		// A release with no matching recorded down, such as one after an idle wake, is ignored.
		if (touching)
		{
			synchronized (renderer)
			{
				touching = false;

				// Only an unswiped touch becomes a tap at the release point.
				if (!swiped)
				{
					tapPending = false;
					releaseX = (short)x;
					releaseY = (short)y;
				}

				if( tapPending ){
					swiped = false;
				}
			}
		}
	}

	@Override
	protected final void onPointerMove(int x, int y) {
				
		if (touching )
		{
			synchronized (renderer)
			{
				// Once the finger strays more than 40 from the press point, the touch stays a
				// swipe until the next down or reset.
				swiped|=(ByteUtil.distance(x-pressX, y-pressY) > 40?true:false);
				tapPending = false;
				pointerX = (short)x;
				pointerY = (short)y;
			}
		}
	}
	
	/**
	 * Press, pointer and anchor all start at the touch-down point.
	 */
	@Override
	protected final void onPointerDown(int x,int y)
	{
		
		long t=lastEventTime;
		lastEventTime=ByteUtil.timeMillis();
		// 长时间空闲后的首次触摸只用于唤醒
		if (frameMark-t>300000)
			return  ;
		synchronized(renderer)
		{
			// Clearing tapPending keeps the next updateTouch from wiping this fresh press.
			swiped=false;
			pressed=true;
			touching=true;
			pressX  = pointerX = anchorX  = (short)x;
			pressY = pointerY = anchorY =  (short)y;
	        tapPending = false;
		}
	}
	
	public static void enableInput()
	{
		inputEnabled = true;
	}
	
	public static void disableInput()
	{
		inputEnabled = false;
	}
	
	public static boolean isInputEnabled()
	{
		return inputEnabled;
	}
	
	/**
	 * Ages touch state each update by dropping consumed release data and moving the anchor. It
	 * must run after readers have set tapPending.
	 */
	public static void updateTouch() {
		pressedKeys=0;
		if (tapPending )
		{
			releaseX = -1;
			releaseY = -1;
			pressed = false;
			tapPending = false;
			if (touching) {
				anchorX = pointerX;
				anchorY = pointerY;
			}
		}
	    // 松开后摇杆位置逐步跟向触点
	    if (!touching && pointerX >= 0)
		{
			int l = ByteUtil.distance(pointerX - anchorX, pointerY
					- anchorY);
			// Example: with the pointer 30 and 40 away from the anchor and l = 50, the anchor
			// moves by 30*16/50 = 9 and 40*16/50 = 12. Under 24 it snaps onto the pointer.
			if (l >= 24)
			{
				anchorX += (short) ((pointerX - anchorX) * 16 / l);
				anchorY += (short) ((pointerY - anchorY) * 16 / l);
			}
			else
			{
				anchorX = pointerX;
				anchorY = pointerY;
			}
		}
	}
	
    /**
     * Uses the press point, so it reports where an unswiped touch began, not where the finger is
     * now.
     */
    public static boolean isTapInRegion( int left, int top, int right, int bottom )
    {
        // Bounds are inclusive: pressX must lie in left..right and pressY in top..bottom.
        if( (pressed && !swiped) && pressY >= top && pressY <= bottom && pressX >= left && pressX <= right 
                && inputEnabled ) 
        {
            return true;
        }
        else{
            return false;
        }
    }
    
    public static int getDragDelta( int left, int top, int right, int bottom )
    {
        // Reading marks the touch consumed for the next updateTouch.
        tapPending = true;
        if (swiped && inputEnabled && pressY >= top && pressY <= bottom && pressX >= left && pressX <= right)
        {
	        // Packs dx into the high 16 bits and dy into the low 16 bits; dx 3 and dy -2 give
	        // 0x0003FFFE.
	        return (pointerX-anchorX << 16)&0xffff0000 | (pointerY-anchorY & 0xffff);
        }
        else{
            return 0;
        }
    }
    
    public static boolean isDragIn( int left, int top, int right, int bottom ){
    	// Uses the live pointer, so it is true only while a finger is down.
    	if (touching && inputEnabled && pointerY>=top && pointerY<=bottom
    			 && pointerX>=left && pointerX<=right)
        {
            return true;
        }
        else{
            return false;
        }
    }
    public static boolean isReleasedIn( int left, int top, int right, int bottom )
    {
    	tapPending = true;
        // With no release the coordinates stay -1, which fails any region with a non-negative left
        // or top.
        if( releaseY >= top && releaseY <= bottom && releaseX >= left && releaseX <= right && inputEnabled)
        {
            return true;
        }
        else{
            return false;
        }
    }

	public static void resetTouch()
	{
		// 清除上一时刻触摸记录
		pressed = false;
		touching = false;
		swiped = false;
		tapPending = true;

		releaseX = -1;
		releaseY = -1;

		pressX = -1;
		pressY = -1;

		pointerX = -1;
		pointerY = -1;
	}
    
	public static boolean isIdle(){
		// Unlike the other queries, this one is not gated by inputEnabled.
		return ByteUtil.timeMillis()-lastEventTime>1000;
	}
}
