/*
 * Runs a character's skill screen: it draws 16 skill slots at layout-frame positions, the links
 * between them, each slot's level, the remaining points and a scrolling description, and it
 * handles keys and touches. drawUI and doKey share two pieces of state: nUILayer (0 = outer level,
 * 1 = inside the skill grid) and nSelDetailed (0 = grid, 1 = shortcut-slot picker, 2 = full
 * description, 3 = action menu). doKey turns touches into key codes through pointer rectangles,
 * then one switch changes the selection, mode or player data. checkButtonType must fill Button
 * before mode 3 is shown, and doSelect then runs the chosen entry.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

/**
 * 角色技能界面
 */
public class UI_Skill extends GameUI{
	/**
	 * First wrapped line shown in the mode-2 description dialog; doSelect resets it to 0 and the
	 * direction keys page it.
	 */
	int nOffset;
	/**
	 * Pixel offset subtracted from each description line's y to auto-scroll it; reset whenever the
	 * selection, layer or mode changes.
	 */
	short MoveStr = 0;
	/**
	 * Frame counter that paces MoveStr: a pause, then a one-line scroll.
	 */
	short MoveTime = 0;
	/**
	 * Wrapped lines of the selected skill's description, rebuilt every frame in layer 1.
	 */
	String[] SkillInfo = {""};
	/**
	 * Subtracted from the pointer position; this class never changes them.
	 */
	byte offX3 = 0;
	byte offY3 = 0;
        
        
        /**
         * constructor
         */
	public UI_Skill(Games g) {
		super(g);
		disp = g.disp;
		// The grid opens with skill 0 selected.
		nGoodsSel = 0;
	}
	@Override
	void drawUI(Graphics g, int ns) {
		String[] strTxtZ = new String[1];
		String strInfo = "";		
		drawRole(g, nDrawClass, 0);
		
		strTxtZ[0] = "";
		// Layout frames 5 to 20 are the 16 skill slots, so nGoodsSel+5 gives the selected slot's
		// position, used later for the pointer.
		short[] frame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass, nGoodsSel+5);
		int pointerX = frame[0] - offX3;
		int pointerY = frame[1] - offY3;
		
		//绘制技能之间的连线图
		frame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass,4);
		short frameDx = (short) (frame[0] - (MainDisp.decWidth >> 1) + offX3);
		short frameDy = (short) (frame[1] - (MainDisp.decHeight >> 1) + offY3);
		// dx and dy stay 0, so lines and icons are drawn at the raw frame positions.
		short dx = 0;
		short dy = 0;
		{
			// Field 5 of each skill is a '/' list. Its first entry is a slot index (frame +5); the
			// later nonzero entries are 1-based (frame +4). Example: "3/0/7" draws lines to slot 3
			// (frame 8) and slot 6 (frame 11) and skips the 0.
			for(int i = 0; i < 16; i++) {
			frame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass, i+5);
			short tpx = frame[0];
			short tpy = frame[1];
			game.disp.vecGetSetData(disp.nSkillData, i,
					5, 0, strTxtZ, false);
			if(!strTxtZ[0].equals("")) {
				g.setColor(0xffffff);
				strTxtZ = MainDisp.splitString(strTxtZ[0], '/');
				frame = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass, Integer.parseInt(strTxtZ[0])+5);
				g.drawLine(tpx-dx,tpy-dy,frame[0]-dx,frame[1]-dy);
				for(int j = 1 ; j< strTxtZ.length;j++){
					if(Integer.parseInt(strTxtZ[j])!=0){
					frame = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass, Integer.parseInt(strTxtZ[j])+4);
					g.drawLine(tpx-dx,tpy-dy,frame[0]-dx,frame[1]-dy);
					}
				
	            }
			}
		}
		}
		//绘制技能图标和等级信息描述
		for(int i = 0; i < 16; i++) {
			// Icons are drawn in a second pass so they cover the ends of the link lines.
			frame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass, i+5);
			short tpx = frame[0];
			short tpy = frame[1];
		
			short[] clip = null;
			{
			//绘制背景
			disp.drawUI(g, disp.uiSTRole, tpx - dx, tpy - dy , 8, 16 , clip);
			//绘制技能图标
			disp.drawUI(g, disp.uiSTRole, tpx - dx, tpy - dy , 8, i, clip);
			// Label "current/max" above the icon: level from nSkill[i][1], maximum from field 9,
			// for example "2/5".
			drawAttribute(g, tpx - dx - 15, tpy -dy-32, game.player.nSkill[i][1]+"/"+disp.vecGetSetData(game.disp.nSkillData, i,
					9, 0, null, false),clip);
			}
		}
		//绘制剩余技能点
		frame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass,4);
		drawAttribute(g, frame[0] , frame[1] , "" + game.player.nSkillValue, 14, true);
		//获取描述框的左上右下坐标
		frame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass,2);
		short tpx = frame[0];
		short tpy = frame[1];
		frame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass,3);
		disp.drawFrame(g, (tpx), (tpy), 
				(frame[0] - tpx), (frame[1] - tpy), 
				0xffe9bd, 
				24, 24, 1, 7,1);
		g.setClip(tpx+2, tpy+6, 
				frame[0] - tpx-4, frame[1]-tpy-12);
		//要描述的内容
		//技能名称+描述
		strInfo += getSkillName(nGoodsSel)+ "：";
		game.disp.vecGetSetData(disp.nSkillData, nGoodsSel,
				7, 0, strTxtZ, false);
		strInfo += strTxtZ[0];
		short textWidth = (short) disp.font.stringWidth(strInfo);
		if(nUILayer == 1) {
			SkillInfo  = disp.splitString(strInfo, frame[0] - tpx - 70, false, 0, true);
			// This bound is a pixel height, so the loop really ends at the break on
			// SkillInfo.length.
			int nLines = frame[1] - tpy;
				
			int lineY = 10;
			for(int i = 0; i < nLines; i++) {
				int lineIndex = i ;
				if(lineIndex >= SkillInfo.length) break;
				MainDisp.drawDString(SkillInfo[lineIndex], MainDisp.decWidth/2 - (frame[0]-tpx)/2+35,
						tpy + lineY -MoveStr, g, 0xffffff, 0,20);
				lineY += disp.nLineH;
			}
			//描述超过三行时滚动显示
			if(SkillInfo.length > 3&&nSelDetailed==0) {
				 // With nLineH 20: frames 1–20 pause, frames 21–40 move MoveStr 20 px (one line),
				 // and frame 41 resets the counter.
				 MoveTime++;
				if(MoveTime > disp.nLineH) {
					if(MoveTime <= (disp.nLineH << 1))
					MoveStr++;
					else MoveTime = 0;
					
				}
				// Once the last line has reached the third row, scrolling jumps back to the top.
				// Example: 5 lines with nLineH 20 reset when MoveStr passes 40.
				if(MoveStr > (SkillInfo.length - 3) * disp.nLineH ) {
					
					MoveTime = 0;
					MoveStr = 0;
				}
			}
		}
		if((pointerX != -1) && (pointerY != -1)&&(nUILayer==1)) {
			int ddx = 1;
			if(nSelDetailed == 0)
					ddx += ((game.nGameStatus[0]/2)%3);
		    disp.drawUI(g, disp.uiSTRole, pointerX + ddx , pointerY + ddx , 5, 2, null);
		}
		
		// Clip is restored so the popups below are not cut to the description box.
		g.setClip(0,0,MainDisp.decWidth,MainDisp.decHeight);
		// Mode 1 shows five shortcut slots 40 px apart. Each shows its assigned skill icon unless
		// it holds -1, with labels from StrWords[55..59], and the pointer marks nGoodsType.
		if(nSelDetailed == 1) {
			byte wx = 40;
			byte wy = 90;
			short nWidth = 240;
			disp.drawFrame(g, (MainDisp.decWidth / 2) - nWidth / 2 - 5, (MainDisp.decHeight / 2) - 45 ,
					nWidth + 10, wy, 
					0xe7dfb5, 
					24, 24, 1, 5,3);
			for(int i = 0; i < 5; i++) {
				short px = (short) (MainDisp.decWidth / 2 - nWidth / 2 + wx * i + 40);
				short py = (short) (MainDisp.decHeight / 2 - 45 + 25);
				disp.drawUI(g, disp.uiSTRole, px , py , 8, 16 , null);
				if(game.player.nShortcut[i] != -1)
				game.disp.drawUI(g, game.disp.uiSTRole, px , py , 8, game.player.nShortcut[i] , null);
				MainDisp.drawDString(game.StrWords[55 + i], 
						px - disp.font.stringWidth(game.StrWords[55 + i]) / 2,
						py + 15,
						g, 0xffffff, 0, 20);
				if(i == nGoodsType) {
					int ddx = 1 + (game.nGameStatus[0]/2)%3;
					disp.drawUI(g, disp.uiSTRole, px  + ddx, py +ddx , 5, 2, null);
				}
			}
			drawButton(g, MainDisp.decWidth / 2 - nWidth / 2 , MainDisp.decHeight / 2 + 45 , 3 );
		}
		if(nSelDetailed == 2) {
			short wy = 250;
			byte offY = 5;
			short nWidth = 240;
			disp.drawFrame(g, (MainDisp.decWidth / 2) - nWidth / 2 - 5, (MainDisp.decHeight / 2) - 125 ,
					nWidth + 10, wy, 
					0xe7dfb5, 
					24, 24, 1, 5,3);
			game.disp.vecGetSetData(disp.nSkillData, nGoodsSel,
					7, 0, strTxtZ, false);
			String[] str = disp.splitString(getSkillName(nGoodsSel)+ "：\n"+strTxtZ[0], (short)(nWidth - 10), false, 0,true);
			Dialog.getInstance(game).drawMessage(g, (MainDisp.decWidth / 2) - nWidth / 2 + 5, (MainDisp.decHeight / 2) - 125 + offY, 
					nWidth + 10, 223, str, nOffset, null, 0xffffff, 0, false);
			// Number of visible rows. With nLineH 20 that is 11, so a 15-line text shows the down
			// arrow until nOffset reaches 4.
			int nLine = 223 / disp.nLineH;
			if(nOffset > 0) {
				//绘制上翻页按钮
				disp.drawUI(g, disp.uiMenu, (MainDisp.decWidth / 2) - 15, (MainDisp.decHeight / 2) + 125 - 24, 4, 2, null);
			}
			if(nOffset + nLine < str.length) {
				//绘制下翻页按钮
				disp.drawUI(g, disp.uiMenu, (MainDisp.decWidth / 2) + 5, (MainDisp.decHeight / 2) + 125 - 24, 4, 3, null);
			}
			drawButton(g, MainDisp.decWidth / 2 - nWidth / 2 , MainDisp.decHeight / 2 + wy / 2 , 2 );
		}
		if(nSelDetailed == 3) {
			byte lineH = 40;
			byte offY = 5;
			//后面加1是确定按钮
			short wy = (short) ((Button.length+1) * lineH);
			short nWidth = 160;
			disp.drawFrame(g, (MainDisp.decWidth / 2) - nWidth / 2 - 5, (MainDisp.decHeight / 2) - wy / 2 ,
					nWidth + 10, wy, 
					0xe7dfb5, 
					24, 24, 1, 5,3);
			
			drawButton(g, MainDisp.decWidth / 2 - nWidth / 2 ,MainDisp.decHeight / 2 + wy / 2 , 3 );	
			// Stores the first menu row's rectangle on disp.
			disp.RectX = MainDisp.decWidth / 2 - nWidth / 2 ;
			disp.RectY = MainDisp.decHeight / 2 - wy / 2  + lineH+ offY;
			disp.RectW = nWidth ;
			disp.RectH = 20 ;
			for(int i = 0; i < Button.length; i++) {
				disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2 , MainDisp.decHeight / 2 - wy / 2 + offY +3+ i * lineH +10, 22, Button[i], null);
				if(i == nGoodsSelY) {
					// In menu mode the pointer moves from the skill slot to the highlighted row
					// nGoodsSelY.
					pointerX = MainDisp.decWidth / 2 + 6;
					pointerY = MainDisp.decHeight / 2 - wy / 2 + offY + i * lineH + 6;
				}
			}
			if((pointerX != -1) && (pointerY != -1)&&(nUILayer==1)) {
				int ddx = 1 + (game.nGameStatus[0]/2)%3;
			    disp.drawUI(g, disp.uiSTRole, pointerX + ddx , pointerY + ddx +10, 5, 2, null);
			}
			
			
		}
		//绘制功能按钮
		frame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass,1);
		{
			// The x is mirrored from the right edge of the screen.
			drawButton(g, MainDisp.decWidth - frame[0], frame[1], 3 );
			
		}
		{
			// Clears the redraw flag; doKey sets bit 1 again after handling input.
			game.bUpdate = 0;
			return;
		}
	}
	
	void doKey(int nKey, int ns  ,int nPoint) {
		int px,py,nc;
			// While either guide flag is set, touches are ignored, but a key code in nKey is still
			// handled by the switch below.
			if((!game.player.SkillGuide)&&(!game.player.PetGuide)){
			disp.ClearPointerRect();
			if(nPoint != 0) {
				//触摸坐标：高16位为x，低16位为y
				px = nPoint >> 16;
				py = nPoint & 0xFFFF;
				disp.clearPointer();
				{
					short[] frame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass,0);
					short tpx = frame[0];
					short tpy = frame[1];
					frame = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass, 1);
					// Soft-key hit areas are 80x80 squares placed from frames 0 and 1.
					disp.setPointerRect(0, tpx, (short)(frame[1] - 80), 
							80, 80, MainDisp.KEY_SOFTKEY1);
					disp.setPointerRect(1, (short)(frame[0] - 80), 
							(short)(frame[1] - 80), 
							80, 80, MainDisp.KEY_SOFTKEY2);
				}
				nKey = disp.PointerArea(px, py);
				PointBar(px,py);
				if(nUILayer == 0) {
			  // In layer 0 the whole 640x280 central area acts as SOFTKEY1, which enters the grid.
			  disp.setPointerRect(2, (MainDisp.decWidth >> 1) - 320, 
						(MainDisp.decHeight >> 1) - 140, 640, 280, MainDisp.KEY_SOFTKEY1);
				nKey = disp.PointerArea(px, py);
				}
				else if(nSelDetailed == 0) {
				MoveStr = 0;
				MoveTime = 0;
				boolean hKey = false;
				// Slots are only hit-tested when no soft key was touched. Each slot has a 30x30
				// box; tapping the already selected slot becomes KEY_NUM5 (open the menu), and
				// tapping another slot only selects it.
				if(nKey == 0) {
				short[] frame;
				int[] pt = new int[4];

					for(int i = 0; i < 16; i++) {
						frame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass,i+5);
						pt[0] = frame[0] - 15;
						pt[1] = frame[1] - 15;
						pt[2] = frame[0] + 15;
						pt[3] = frame[1] + 15;
						if(MainDisp.isInRect(pt, px, py)) {
							if(i == nGoodsSel)
								nKey = MainDisp.KEY_NUM5;
							else MoveStr = 0;
							nGoodsSel = (short) i;
							hKey = true;
						}
					}	
				}
				if(!hKey) {
				    // If no slot was hit, an 80x24 area at frame 21 maps to KEY_NUM0, the point
				    // reset.
				    short[] frame = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth >> 1, MainDisp.decHeight >> 1, nDrawClass,21);
					disp.setPointerRect(2, (short)(frame[0]-10), (short)(frame[1]-12), 80, 24, MainDisp.KEY_NUM0);
					nKey = disp.PointerArea(px, py);
				}
			}
				else if(nSelDetailed == 3) {
					byte lineH = 40;
					short wy = (short) ((Button.length+1) * lineH);
					short nWidth = 160;
					disp.setPointerRect(0, (short)(MainDisp.decWidth / 2 - nWidth / 2), (short)(MainDisp.decHeight / 2 + wy / 2 - 20), 
							40, 40, MainDisp.KEY_SOFTKEY1);
					disp.setPointerRect(1, (short)(MainDisp.decWidth / 2 + nWidth / 2 - 40), (short)(MainDisp.decHeight / 2 + wy / 2 - 20), 
							40, 40, MainDisp.KEY_SOFTKEY2);
					nKey = disp.PointerArea(px, py);
					
					// A tap on a menu row selects it; tapping the row that is already selected
					// confirms it as KEY_NUM5.
					nc = disp.getPointerNum(px, py, Button.length, 1, MainDisp.decWidth / 2 - nWidth / 2 - 5 , MainDisp.decHeight / 2 - wy / 2 + 10 , 
							nWidth, lineH, 0, 0);
					if(nc != -1 ) {
						if(nc == nGoodsSelY) {
							nKey = MainDisp.KEY_NUM5;
						}
						nGoodsSelY = (short) nc;
					}
				}
				else if(nSelDetailed == 1) {
					byte wx = 40;
					short nWidth = 240;
					short px1 = (short) (MainDisp.decWidth / 2 - nWidth / 2 + wx);
					short py1 = (short) (MainDisp.decHeight / 2 - 45+ 25);
					disp.clearPointer();
					disp.setPointerRect(0, (short)(MainDisp.decWidth / 2 - nWidth / 2), (short)(MainDisp.decHeight / 2 + 45 - 40), 
							40, 40, MainDisp.KEY_SOFTKEY1);
					disp.setPointerRect(1, (short)(MainDisp.decWidth / 2 + nWidth/2 - 40), (short)(MainDisp.decHeight / 2 + 45 - 40), 
							40, 40, MainDisp.KEY_SOFTKEY2);
					nKey = disp.PointerArea(px, py);
					
					// One row of five 40x40 cells, with the same select-then-confirm rule.
					nc = disp.getPointerNum(px, py, 1, 5, px1-20, py1-20, 
							40, 40, 0, 0);
					if(nc != -1 ) {
						if(nc == nGoodsType) {
							nKey = MainDisp.KEY_NUM5;
						}
						nGoodsType  = (short) nc;
					}
				}//详细技能信息框翻页
				else if(nSelDetailed == 2) {
					disp.clearPointer();
					short nWidth = 240;
					// The two 21x21 arrows become NUM2/NUM8 so the paging code below handles them.
					disp.setPointerRect(0, (MainDisp.decWidth >> 1) - 18,
							(short)(MainDisp.decHeight / 2 + 125  - 27), 21, 21, MainDisp.KEY_NUM2);
					disp.setPointerRect(1, (MainDisp.decWidth >> 1 ) +2,
							(short)(MainDisp.decHeight / 2 + 125  - 27), 21, 21, MainDisp.KEY_NUM8);
					disp.setPointerRect(2, (short)(MainDisp.decWidth / 2 + nWidth / 2 - 40), (short)(MainDisp.decHeight / 2 + 125 - 40), 
							40, 40, MainDisp.KEY_SOFTKEY2);
					nKey = disp.PointerArea(px, py);//返回触摸到方块的值
					
				}
			}
		  }
		switch(nKey) {
		case MainDisp.KEY_SOFTKEY1: case MainDisp.KEY_SOFTKEY3: case MainDisp.KEY_NUM5:
			if(nUILayer == 0) {
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 1;
			}
	 else {
				// Confirm on a grid skill builds the button list first, because mode 3 draws and
				// indexes Button.
				if(nSelDetailed == 0) {
					checkButtonType(nGoodsSel);
					nSelDetailed = 3;
				}
				else if(nSelDetailed == 1) {
					// Assigns the skill to the chosen slot and clears it from every other slot of
					// the six checked, so it sits in one slot only.
					game.player.nShortcut[nGoodsType] = (byte) nGoodsSel;
					for(int i = 0; i < 6; i++) {
						if((i != nGoodsType)&&(nGoodsSel == game.player.nShortcut[i])){
						  game.player.nShortcut[i] = -1;
						}
					}
					nGoodsType = 0;
	                nSelDetailed = 0;
				}
				else if(nSelDetailed == 3) {
					doSelect(nGoodsSelY);
				}
			}
			  disp.clearKey();
			  break;
		case MainDisp.KEY_SOFTKEY2: 
			// In grid mode, back resets the layer and selection, then case 0 below leaves the
			// screen in the same press.
			if((nUILayer == 1)&&(nSelDetailed == 0)) {
				nUILayer = 0;
				MoveStr = 0;
				MoveTime = 0;
				nGoodsSel = 0;
			}
			switch(nSelDetailed) {
			case 0:
				game.inUI = false;
				// Returns early, so the redraw flag at the end is not set.
				ExitGameUI();
				return;
			case 1:
				nGoodsType = 0;
				nSelDetailed = 0;
				break;
			case 3:
				nGoodsSelY = 0;
				resetButton();
				nSelDetailed = 0;
				break;
			case 2:
			  nSelDetailed = 0;
			  break;
			}
			  disp.clearKey();
			break;
		case MainDisp.KEY_NUM0:		
			if(nUILayer != 0) {
				// Refund only works inside the grid.
				payForReset();
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_UP_ARROW:case MainDisp.KEY_DOWN_ARROW:case MainDisp.KEY_LEFT_ARROW:case MainDisp.KEY_RIGHT_ARROW:case MainDisp.KEY_NUM2:case MainDisp.KEY_NUM4:case MainDisp.KEY_NUM6:case MainDisp.KEY_NUM8:
			if(nUILayer == 0) {
			// In layer 0, horizontal keys switch to another interface and down enters the grid.
			if(nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW||nKey==MainDisp.KEY_NUM4||nKey == MainDisp.KEY_NUM6){
				InterfaceSwitch(nKey,nDrawClass);
			}
			if(nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) {
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 1;
			}
		  }
		 else if(nSelDetailed == 0) {
			MoveStr = 0;
			MoveTime = 0;
	        String[] strTxtZ = {""};
	        // Field 6 holds four '/'-separated 0-based neighbour indices in the order
	        // down/right/up/left. Example: "4/1/0/3" with right pressed selects skill 1. An empty
	        // field leaves the selection unchanged.
	        game.disp.vecGetSetData(disp.nSkillData, nGoodsSel,
					6, 0, strTxtZ, false);
	        if(!strTxtZ[0].equals("")){
		        
	            strTxtZ = MainDisp.splitString(strTxtZ[0], '/');
	            if(nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8)
	            	nGoodsSel = (short)Integer.parseInt(strTxtZ[0]);
	            else if(nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_NUM6)
	            	nGoodsSel = (short)Integer.parseInt(strTxtZ[1]);
	            else if(nKey == MainDisp.KEY_UP_ARROW || nKey == MainDisp.KEY_NUM2)
	            	nGoodsSel = (short)Integer.parseInt(strTxtZ[2]);
	            else
	            	nGoodsSel = (short)Integer.parseInt(strTxtZ[3]);
	        }
		}
		
		else if(nSelDetailed == 1) {
		    nGoodsType = (byte)MainDisp.runLRUD(nGoodsType, 5, nKey, 1);
	    }
		else if(nSelDetailed == 2) {
			String[] strTxtZ = {""};
	        game.disp.vecGetSetData(disp.nSkillData, nGoodsSel,
					7, 0, strTxtZ, false);
	        String strInfo = (getSkillName(nGoodsSel)+ "：\n"+strTxtZ[0]);
	        String[] str = disp.splitString(strInfo, 230, false, 0,true);
	        int nLine = 223 / disp.nLineH;
	        // Paging only happens when the text is longer than the visible rows; nOffset ranges
	        // over str.length-nLine+1 values.
	        if(str.length > nLine)
	        nOffset = MainDisp.runLRUD(nOffset, 
	        		str.length-nLine+1, nKey, 2);
			}
		   else if(nSelDetailed == 3) {
				nGoodsSelY  = (byte)MainDisp.runLRUD(nGoodsSelY, 
						 Button.length, nKey, 2);
		    }
		disp.clearKey();
	  break;
	}
	{
		// Every handled input that does not leave the screen forces nDrawClass 2 and requests a
		// redraw.
		nDrawClass = 2;
		game.bUpdate |= 1;
	   }
	}
	/**
	 * Refunds every spent level as points, for example levels 2, 3 and 0 add 5. It then zeroes all
	 * levels, empties the six shortcut slots and clears the heti and addDefence flags.
	 */
	public void payForReset() {
		int Val = 0;
		for(int i = 0; i < game.player.nSkill.length; i++) {
			Val+= game.player.nSkill[i][1];
		}
		game.player.nSkillValue += Val;
		for(int i = 0; i < game.player.nSkill.length; i++) {
			game.player.nSkill[i][1] = 0;
		}		
		for(int i = 0; i < 6; i++) {
			game.player.nShortcut[i] = -1;
		}
		game.player.heti = false;
		game.player.addDefence = false;
	}
	/**
	 * 获取某一技能名称
	 */
	String getSkillName(int i) {
		String[] strTxtZ = {""};
		// The name is field 0 of the skill's data.
		game.disp.vecGetSetData(disp.nSkillData, i, 0, 0, strTxtZ, false);
		return strTxtZ[0];
	}
	/**
	 * 技能的等级显示
	 */
	void drawAttribute(Graphics g, int px, int py, String nValue , short[] clip) {
		// Draws the level text through disp.drawString, clipped when clip is non-null.
		game.disp.drawString(g, 
				px, 
				py,
				nValue, false, clip, 6, 10);
	}

	/**
	 * 根据技能确定可用的按钮
	 */
	void checkButtonType(int id) {
		byte buttonNum = 0;
		// Entries 1 (upgrade) and 8 (description) are always marked; entry 3 (shortcut) only when
		// SkillType is not 1. Marks are not cleared here; doSelect and the back key call
		// resetButton after the menu is used.
		ButtonType[1] = 1;
		if(game.gamesData.SkillType((byte)id) != 1) {
		 ButtonType[3] = 1;
		}
		ButtonType[8] = 1;
		for(int i = 0; i < ButtonType.length; i++) {
			if(ButtonType[i] == 1) {
				buttonNum++;
			}
		}
		Button = new byte[buttonNum];
		byte j = 0;
		// Button lists the marked indices in ascending order, for example {1,3,8}; doSelect
		// switches on these values.
		for(int i = 0; i < ButtonType.length; i++) {
			if(ButtonType[i] == 1) {
				Button[j] = (byte) i;
				j++;
			}
		}
	}
	void doSelect(int id) {
		switch(Button[id]) {
		case 3:
			// A skill can only take a shortcut slot once it has at least one level; otherwise an
			// alert shows and the grid returns.
			if(game.player.nSkill[nGoodsSel][1] > 0) {
		      nGoodsSelY = 0;
			  nSelDetailed = 1;
			}
			else {
				Dialog.getInstance(game).alert(game.StrWords[96], null, 2);
				nSelDetailed = 0;
			}
			resetButton();
			break;
		case 8:
			// Opens the full description scrolled to the top.
			nOffset = 0;
			nGoodsSelY = 0;
			nSelDetailed = 2;
			resetButton();
			break;
		case 1:
			boolean addSkill = true;
			String[] strTxtZ = {""};
			disp.vecGetSetData(disp.nSkillData, nGoodsSel, 
					10, 0, strTxtZ, false);
			byte MaxLevel = (byte) disp.vecGetSetData(game.disp.nSkillData, nGoodsSel,
					9, 0, null, false);
			//前置技能条件：技能编号/所需等级，以%分隔
			strTxtZ = MainDisp.splitString(strTxtZ[0], '%');
			String[] strTemp = MainDisp.splitString(strTxtZ[0], '/');
			if(Integer.parseInt(strTemp[0])!= -1){
				if(game.player.nSkill[Integer.parseInt(strTemp[0])][1] < Integer.parseInt(strTemp[1]))
			         addSkill = false;
			}
			if(strTxtZ.length > 1) {
				strTemp = MainDisp.splitString(strTxtZ[1], '/');
				if(Integer.parseInt(strTemp[0])!= -1){
				if(game.player.nSkill[Integer.parseInt(strTemp[0])][1] < Integer.parseInt(strTemp[1]))
			        addSkill = false;
				}
			}
			if(strTxtZ.length > 2) {
				strTemp = MainDisp.splitString(strTxtZ[2], '/');
				if(Integer.parseInt(strTemp[0])!= -1){
				if(game.player.nSkill[Integer.parseInt(strTemp[0])][1] < Integer.parseInt(strTemp[1]))
			         addSkill = false;
				}
			}
			if(addSkill ) {
				// Upgrading needs every prerequisite met, a level below the maximum (field 9) and
				// at least one free point. It then copies fields 1, 8 and 4 into nSkill slots 3,
				// 5, 2 and 4.
				if(game.player.nSkill[nGoodsSel][1] < MaxLevel) {
					if(game.player.nSkillValue >= 1)
					{
					  game.player.nSkill[nGoodsSel][1]++;
					  game.player.nSkillValue--;
					  game.player.nSkill[nGoodsSel][3] = (byte)game.disp.vecGetSetData(game.disp.nSkillData, nGoodsSel,
							 	1, 0, null, false);
					  game.player.nSkill[nGoodsSel][5] = (byte)game.disp.vecGetSetData(game.disp.nSkillData, nGoodsSel,
								8, 0, null, false);
					  game.player.nSkill[nGoodsSel][4] = game.player.nSkill[nGoodsSel][2] = (byte) game.disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 
							 	4, 0, null, false);
					}
					else
					    Dialog.getInstance(game).alert(game.StrWords[93]+"1", null, 2);
				}
				else Dialog.getInstance(game).alert(game.StrWords[94], null, 2);
			}
			else Dialog.getInstance(game).alert("Must fulfill the last level skills", null, 2);
			// Every upgrade attempt, whether it works or not, returns to grid mode.
			nSelDetailed = 0;
			resetButton();
			break;
		}
	}
}
