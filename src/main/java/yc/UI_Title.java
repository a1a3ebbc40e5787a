/*
 * Shows a list of titles with their completion state, plus the achievement point total and a
 * wrapped description of the selected title, and handles key and touch input for that screen. Two
 * layers share the inherited nUILayer and nGoodsSel fields. In layer 0, confirm or down enters the
 * list (layer 1) at entry 0, and left or right switches interface. In layer 1, the arrows move the
 * selection. doKey sets the low bit of game.bUpdate after handling a key, and drawUI clears it
 * once drawing is done.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class UI_Title extends GameUI {
	/**
	 * Both are reset to zero each time the layer changes.
	 */
	short MoveStr = 0;
	short MoveTime = 0;
	public UI_Title( Games g ) 
	{
		super(g);
		disp = g.disp;
	}

	@Override
	void drawUI( Graphics g, int ns ) {
		drawRole( g , nDrawClass , 0);

		short np[];
		np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , nDrawClass , 2 );
		short adjustX = 50;
		short tpx = (short) (np[0]-adjustX), tpy = np[1];
		
		np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , nDrawClass , 3 );
		
		disp.drawFrame( g , tpx, tpy , np[0]-tpx+adjustX , np[1]-tpy , 0xFFE9BD , 24 , 24 , 1 , 7 ,3);
		
		int nLine ;
		byte showLine = 3;
		// scroll the title list so the selected entry stays within the visible lines
		if(nGoodsSel>=showLine) {
			// For example, nGoodsSel=5 gives nLine=3, so rows 3, 4 and 5 are shown and the
			// selection sits on the last visible row.
			nLine=nGoodsSel-showLine+1;
		} else {
			nLine=0;
		}
		for(int i=0; i<showLine; i++) {
			MainDisp.drawDString( game.nTitleName[i+nLine] , tpx+15 , tpy+10+i*22 , g , 0xFFFFFF, 0 , Graphics.TOP|Graphics.LEFT );
			MainDisp.drawDString( game.nTitle[i+nLine]==1?"completed":"uncompleted" , np[0]-15+adjustX , tpy+10+i*22 , g , 0xFFFFFF, 0 , Graphics.TOP|Graphics.RIGHT );
		}
		
		// Once the list scrolls, the selection is always on visible row 2, so the pointer stays on
		// that row.
		int pointerX = tpx+25, pointerY =  tpy+15+(nGoodsSel>=showLine?2:nGoodsSel)*22;
		if(pointerX != -1 && pointerY != -1) {
			if(nUILayer==1) {
				int ddx=1;
				// While nSelDetailed is 0, the offset cycles through 1 to 3 as nGameStatus[0]
				// advances. For example, 7/2=3, 3%3=0, so the offset is 1.
				if(nSelDetailed==0){ddx=game.nGameStatus[0]/2%3+1;}
				disp.drawUI( g, disp.uiSTRole, pointerX+ddx, pointerY+ddx, 5 , 2 ,null);
			}
		}
		
		// The up arrow is hidden on the first entry, and the down arrow below is hidden on the
		// last.
		if(nUILayer==1 && nGoodsSel>=1) {
			disp.drawUI( g, disp.uiMenu, (MainDisp.decWidth>>1)-35, np[1]-24, 4 , 2 ,null);
		}
		if(nUILayer==1 && nGoodsSel!=game.nTitleName.length-1) {
			disp.drawUI( g, disp.uiMenu, (MainDisp.decWidth>>1)+35, np[1]-24, 4 , 3 ,null);
		}
		
		
		
		np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , nDrawClass , 4 );
		tpx = (short) (np[0]-adjustX);
		tpy = np[1];
		np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , nDrawClass , 5 );
		disp.drawFrame( g , tpx, tpy , np[0]-tpx+adjustX , np[1]-tpy , 0xFFE9BD , 24 , 24 , 1 , 7 ,1);
		
		MainDisp.drawDString( "achievement point："+game.TitlePoint , tpx+35 , np[1]-disp.nLineH-10 , g , 0xFFFFFF, 0 , Graphics.TOP|Graphics.LEFT );
		
			if(nUILayer==1) {
				int nLines = np[1]-tpy;
				int by2 = tpy+10;
				// The wrap width leaves a margin of tpx+5 on each side of the screen.
				String[] string=disp.splitString(game.nTitleInfo[nGoodsSel], (MainDisp.decWidth-(tpx+5)*2), false, 0, true);
				// Lines are drawn one nLineH apart until the wrapped text runs out.
				for(int i=0;i<nLines;i++) {
					int lineIndex=i;
					if(lineIndex >= string.length){
						break;
					}
					MainDisp.drawDString( string[lineIndex] , tpx+15 , by2 , g , 0xFFFFFF, 0 , Graphics.TOP|Graphics.LEFT );
					by2=by2+disp.nLineH;
				}
			}
			
		np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , nDrawClass , 1 );
		drawButton( g , MainDisp.decWidth - np[0] , np[1] , 2);
		game.bUpdate=0;
	}

	void doKey( int nKey , int ns, int nPoint ) {
		disp.ClearPointerRect();
		if(nPoint != 0){
			// touch position: x in the high 16 bits, y in the low 16 bits
			int px = nPoint >> 16, py = nPoint & 0xFFFF;
			disp.clearPointer();
			
			short np[];
			np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , nDrawClass , 0 );
			short tpx = np[0], tpy = np[1];
			np = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , nDrawClass , 1 );
			// Each soft key gets an 80x80 touch square in a bottom corner.
			disp.setPointerRect( 0,tpx ,np[1] - 80, 80, 80,MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect( 1,np[0]- 80,np[1] - 80, 80, 80,MainDisp.KEY_SOFTKEY2);
			
			disp.PointerArea(px, py);
			PointBar(px,py);
			if(nUILayer==0) {
				// In layer 0, a 640x280 area around the screen centre acts as confirm.
				disp.setPointerRect( 2, MainDisp.decWidth / 2 - 320, MainDisp.decHeight / 2 - 140, 640, 280,MainDisp.KEY_SOFTKEY1 );
				nKey = disp.PointerArea(px, py);
			} else  {
				short[] np1;
				np1 = disp.Fin_getFrame( null , disp.uiSTStatus , MainDisp.decWidth / 2 , MainDisp.decHeight / 2 , nDrawClass , 3 );
				// These rects sit 20 pixels up and left of the arrows drawn in drawUI, so tapping
				// the arrows acts as NUM2 or NUM8.
				disp.setPointerRect(3,(MainDisp.decWidth>>1)-35-20, np1[1]-24-20, 60, 70,MainDisp.KEY_NUM2);
				disp.setPointerRect(4,(MainDisp.decWidth>>1)+35-20, np1[1]-24-20, 60, 70,MainDisp.KEY_NUM8);
				nKey = disp.PointerArea(px, py);
			}
		}

		switch (nKey & 0xFFFFFFFF) {
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5: {
			if(nUILayer==0) {
				MoveStr=0;
				MoveTime=0;
				nUILayer=1;
				nGoodsSel=0;
			}
			disp.clearKey();
		}
			break;
		case MainDisp.KEY_UP_ARROW: 
		case MainDisp.KEY_DOWN_ARROW: 
		case MainDisp.KEY_LEFT_ARROW: 
		case MainDisp.KEY_RIGHT_ARROW: 
		case MainDisp.KEY_NUM2: 
		case MainDisp.KEY_NUM4: 
		case MainDisp.KEY_NUM6: 
		case MainDisp.KEY_NUM8: {
			if(nUILayer==0) {
				if (nKey==MainDisp.KEY_RIGHT_ARROW || nKey==MainDisp.KEY_LEFT_ARROW || nKey==MainDisp.KEY_NUM4 || nKey==MainDisp.KEY_NUM6) {
					InterfaceSwitch(nKey,nDrawClass);
				}
				if (nKey==MainDisp.KEY_DOWN_ARROW || nKey==MainDisp.KEY_NUM8) {
					MoveStr=0;
					MoveTime=0;
					nUILayer = 1;
					nGoodsSel = 0;
				}
			} else {
				// runLRUD takes the list length as its bound, so the selection stays within
				// nTitleName.
				nGoodsSel = (byte)MainDisp.runLRUD(nGoodsSel, game.nTitleName.length, nKey, 2);
			}
			disp.clearKey();
			}
			break;
		case MainDisp.KEY_SOFTKEY2: {
			if(nUILayer == 1) {
				MoveStr=0;
				MoveTime=0;
				nUILayer = 0; // 退出菜单交互
			}
			// This soft key leaves the screen from either layer, resetting the selection first.
			game.inUI = false;
			nGoodsSel = 0;
			ExitGameUI();
			disp.clearKey();
			return;
			}
		}
		// Whatever key arrived, the screen asks for a redraw.
		nDrawClass = 7;
		game.bUpdate |= 1;
	}

}
