/*
 * Draws and drives a two-level status menu: at layer 0 left/right keys switch interface pages, and
 * down or confirm enters layer 1, a list of five entries tracked by nGoodsSelY. Every position
 * comes from disp.Fin_getFrame on uiSTStatus centred on screen: frame 1 anchors the softkeys and
 * frames 2 to 6 are the list entries. doKey turns touch points into key codes first, so taps and
 * key presses share one switch.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class UI_System extends GameUI 
{

	public UI_System(Games g)
	{
		super(g);
		disp = g.disp;
	}
	
	void drawUI(Graphics g,int ns)
	{
		short[]np;
		drawRole( g,nDrawClass,0);
		if( nUILayer==1 )
		{
			// Even and odd rows use different uiSTRole frames (0 and 1) for the highlight.
			np = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth>>1, MainDisp.decHeight>>1, nDrawClass,nGoodsSelY+2);
			if( nGoodsSelY%2==0 )
				disp.drawUI(g,disp.uiSTRole, np[0], np[1], 0x10, 0,null);
			else
				disp.drawUI(g,disp.uiSTRole, np[0], np[1], 0x10, 1,null);
		}						
		disp.drawUI(g,disp.uiSTStatus, MainDisp.decWidth>>1, MainDisp.decHeight>>1, 0x19, -1,null);		
		np = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth>>1, MainDisp.decHeight>>1, nDrawClass,nGoodsSelY+2);
		int pointerX = np[0]+30;
		int pointerY = np[1]+0;
		if(pointerX!=-1&&pointerY!=-1&&nUILayer==1)
		{
			// ddx cycles 1, 2, 3 and changes every two ticks of nGameStatus[0] (0-1 gives 1, 2-3
			// gives 2, 4-5 gives 3), so the pointer bobs diagonally beside the selected entry.
			int ddx = (game.nGameStatus[0]/2) % 3 +1;
			disp.drawUI(g,disp.uiSTRole, pointerX+ddx, pointerY + ddx , 0x05, 2,null);
		}
		np = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth>>1, MainDisp.decHeight>>1, nDrawClass,1);
		drawButton(g, MainDisp.decWidth-np[0],np[1],3);
		
		// Drawing consumes the redraw flag; doKey sets bit 1 again after each handled key.
		game.bUpdate = 0;
	}
	void doKey(int nKey,int ns,int nPoint)
	{
		disp.clearPointer();
		disp.ClearPointerRect();
		
		if(nPoint!=0)
		{
			
			// The touch point packs X in the high 16 bits and Y in the low 16 bits.
			int px = (nPoint>>16);	//坐标X
			int py = (nPoint&0xFFFF);//坐标Y

			short[]np = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth>>1, MainDisp.decHeight>>1, nDrawClass,0);
			short tpx=np[0];

			np = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth>>1, MainDisp.decHeight>>1, nDrawClass,1);
			// Both softkey hit areas are 80x80 squares whose bottom edge sits at frame 1's y.
			disp.setPointerRect(0, tpx, np[1]-80, 80, 80, MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(1, np[0]-80, np[1]-80, 80, 80, MainDisp.KEY_SOFTKEY2);
			nKey = disp.PointerArea(px, py);
			
			
			PointBar(px, py);
			if (nUILayer != 0){
				int nc = -1;
				for (int i = 0; i < 5; ++i)
				{
					short[]itemFrame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth>>1, MainDisp.decHeight>>1, nDrawClass,i+2);
					// Each entry's hit box is 176x24 design units around its frame point, scaled
					// to screen pixels; if boxes overlap, the later entry wins.
					if(px<=(itemFrame[0] +88 )*(MainDisp.screenWidth/(float)MainDisp.decWidth)&&
						px >= (itemFrame[0] -88)*(MainDisp.screenWidth/(float)MainDisp.decWidth) &&
						py<=(itemFrame[1]+12)*(MainDisp.screenHeight/(float)MainDisp.decHeight)&&
						py>= (itemFrame[1]-12)*(MainDisp.screenHeight/(float)MainDisp.decHeight) )
						nc = i;
				}
				if (nc != -1){
					// tapping the already selected entry confirms it
					if (nc == nGoodsSelY){
						nKey = MainDisp.KEY_NUM5;
					}
					nGoodsSelY = (short) nc;
				}
			}else{
				// At layer 0 a 640x280 area centred on screen acts as softkey 1, which opens the
				// list.
				disp.setPointerRect(2, (MainDisp.decWidth>>1)-320, (MainDisp.decHeight>>1)-140, 640, 280, MainDisp.KEY_SOFTKEY1);
				nKey  = disp.PointerArea(px, py);
			}

		}
		
		switch (nKey){
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
			if (nUILayer != 0)
				nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY,5,nKey, 6);
			else
			{
				if (nKey == MainDisp.KEY_RIGHT_ARROW ||
					nKey == MainDisp.KEY_LEFT_ARROW || 
					nKey == MainDisp.KEY_NUM4 || 
					nKey == MainDisp.KEY_NUM6)
					InterfaceSwitch(nKey, nDrawClass);
				if (nKey == MainDisp.KEY_DOWN_ARROW||nKey == MainDisp.KEY_NUM8)
					nUILayer = 1;
			}
			disp.clearKey();
			break;

		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
			if (nUILayer == 0){
				nUILayer = 1;
			}
			else{
				disp.clearKey();
				// If doSelect accepts the entry, the menu closes at once and no redraw is
				// requested.
				if(disp.doSelect(nGoodsSelY, 1))
				{
					ExitGameUI();
					return;
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_SOFTKEY2:
			// Resetting layer and selection makes the menu open at the top next time.
			if (nUILayer == 1)
			{
				nUILayer = 0;
				nGoodsSelY = 0;
			}
			game.inUI = false;
			ExitGameUI();
			disp.clearKey();
			return ;
		}
		nDrawClass = 8;	
		game.bUpdate|=1;
	}

}
