/*
 * Runs the pet screen, which shows the pet's stats, a column of four stat "plus" buttons under a
 * call/rest toggle, a paged grid of pet items with a scrolling description, and two popups: an
 * action menu and a detail window. doKey turns touches into key codes through pointer rectangles,
 * then updates the shared selection state (nUILayer, nUIStatus, nGoodsSelY, nGoodsSel,
 * nSelDetailed), and drawUI reads that state on the next frame. Stat points spent here are counted
 * in nAddPetStatusPoint so the reset key can subtract exactly those points again. drawUI itself
 * advances the description auto-scroll counters, so the scroll speed follows the frame rate.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class UI_Pet extends GameUI {


	/**
	 * Index of the first visible line in the detail window (nSelDetailed 2); doSelect clears it
	 * when that window opens.
	 */
	int nOffset;
	
	/**
	 * Pixel offset subtracted from the description lines' y so they scroll upward; MoveTime is the
	 * frame counter that paces it.
	 */
	short MoveStr =0;
	short MoveTime=0;
	
	/**
	 * Wrapped description lines, rebuilt by drawUI each frame; doKey reads its length to bound
	 * detail-window scrolling.
	 */
	String[] itemInfo ={""};
	
	public UI_Pet(Games g) 	{
		super(g);
		disp = g.disp;
		
		nByteDataWH[2] = 45;//格子宽高
		nByteDataWH[1] = 2;	//最大行数
		nByteDataWH[0] = 8;	//最大列数
		// 8 columns by 2 rows gives 16 slots per page; doKey replaces this total with the real
		// item count.
		nGoodsTotal = (short) (nByteDataWH[0]*nByteDataWH[1]);
	}
	@Override
	void drawUI(sevn.android.api.lcdui.Graphics g, int ns) {
		drawRole(g, nDrawClass, 0);
		
		int i;
		byte offy2=0;
		byte offY=5;
		
		// Draws the pet animation at frame 26 shifted down 58 px; the frame index advances once
		// every two game ticks.
		short []np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 26);
		disp.drawFrame(g, game.pet.nDrawPos[0], np[0]+0, np[1]+58, game.nGameStatus[0]/2, -1, game.nUiWorkClip);
		
		// Highlights the selected stat row only while the stat column has focus; rows 1..4 map to
		// frames 22..25, and row parity picks image 0 or 1.
		if(nUILayer==1 && nUIStatus==0 && nGoodsSelY>0) {						
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, nGoodsSelY+21);
			if(nGoodsSelY%2==0) disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 0, null);
			else disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 1, null);
		}
		
		disp.drawUI(g, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, 13, -1, null);//背景
		
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 12);
		drawAttribute(g,np[0],np[1]+offy2,""+game.player.nShortData[25], 14, false);	//主人等级
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 13);
		drawAttribute(g,np[0],np[1]+offy2,""+game.pet.nIntData[1], 14, false);
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 14);
		// Attack shown is base plus twice strength, e.g. nShortData[10]=10 and nShortData[7]=5
		// give 20.
		drawAttribute(g,np[0],np[1]+offy2,""+(game.pet.nShortData[10]+game.pet.nShortData[7]*2), 14, false);	//宠物攻击
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 15);
		drawAttribute(g,np[0],np[1]+offy2,""+(game.pet.nShortData[12]+game.pet.nShortData[8]+game.pet.nShortData[9]),
																											14, false);	//宠物防御
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 16);
		// Integer division makes each 28 points of nShortData[8] add 1%, e.g. 55 adds 1, and each
		// 14 points of nShortData[24] add 1%.
		drawAttribute(g,np[0],np[1]+offy2,""+(game.pet.Critical+game.pet.nShortData[8]/28+game.pet.nShortData[24]/14+game.pet.nEspecial[0])+"%", 14, false);//暴击率
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 17);
		drawAttribute(g,np[0],np[1]+offy2,(game.pet.nEspecial[1]+game.pet.nShortData[8]/28)+"%", 14, false);//麻痹概率
		
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 2);
		drawAttribute(g,np[0],np[1]+offy2,""+game.pet.nShortData[7], 14, true);	//宠物力量
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 3);
		drawAttribute(g,np[0],np[1]+offy2,""+game.pet.nShortData[8], 14, true);	//宠物敏捷
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 4);
		drawAttribute(g,np[0],np[1]+offy2,""+game.pet.nShortData[9], 14, true);
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 5);
		drawAttribute(g,np[0],np[1]+offy2,""+game.pet.nShortData[24], 14, true);
		
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 7);
		g.setColor(0xffffff);								
		// Label names the action the toggle will take: "call" while the pet is hidden, "rest"
		// while it is shown.
		if(!game.player.petDraw)g.drawString("call", np[0], np[1], 0);
		else  g.drawString("rest", np[0], np[1], 0);
		
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 6);
		drawAttribute(g,np[0],np[1]+offy2,""+game.player.nPetStatusPoint, 14, true);	//宠物点数
		
		for (i = 0; i < 4; i++) {
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, i+8);//加号显示计算
			// All four plus icons use image 7 while at least one point is unspent and image 6
			// otherwise.
			if (game.player.nPetStatusPoint >= 1)
				disp.drawUI(g, disp.uiSTRole, np[0], np[1], 1, 7, null);
			else
				disp.drawUI(g, disp.uiSTRole, np[0], np[1], 1, 6, null);
		}

		// Row 0 (call/rest) is frame 7, so rows 1..4 land on frames 8..11, the plus icons drawn
		// above.
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, nGoodsSelY+7);
		int pointerX = np[0]+3;
		int pointerY = np[1]+3;
		
		if(pointerX!=-1&&pointerY!=-1&&nUILayer == 1&&nUIStatus==0) {//指针动画
			// Pointer wobble of 1..3 px, stepping every two ticks.
			int ddx = game.nGameStatus[0]/2%3+1;
			disp.drawUI(g, disp.uiSTRole, pointerX+ddx, pointerY+ddx, 5, 2, null);
		}
		
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 18);
		short tpx = np[0];
		short tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 19);
		int dh = nByteDataWH[2];
		int iCol = nByteDataWH[0];
		// Centres the grid inside the rectangle spanned by frames 18 and 19, allowing 16 px for
		// the last cell's icon.
		int offx = ((np[0]-tpx)-(iCol-1)*dh-16)/2-2;
		int offy = ((np[1]-tpy)-(nByteDataWH[1]-1)*dh-16)/2;
		// Rounds up: 13 items in 8 columns gives 1 + (5+7)/8 = 2 rows, then the row count is
		// capped to the page height.
		int nLine = nGoodsTotal/iCol + ((nGoodsTotal%iCol + (iCol-1))/iCol);
		if(nLine>nByteDataWH[1])nLine=nByteDataWH[1];									
		// First item id of the page holding the selection; with 16 slots per page, nGoodsSel 19
		// gives iBase 16.
		int iBase = nGoodsSel/(nLine*iCol)*(nLine*iCol);
		int by = tpy+offy+0;
		int id=0;
		for (i=0;i<nLine;i++) {
			for (int j=0;j<iCol;j++) {														//绘制物品格子
				 id = i*iCol+j +iBase;
				int pex = j*dh+tpx+offx;
				// Stops at the last item; the check after the inner loop ends the outer loop too.
				if(id >=nGoodsTotal)break;
				disp.drawUI(g, disp.uiMenu, pex+8, by+8+8, 4, 4, null);		
				 		
				// Row layout used here: column 10 is the icon image and column 2 the count; ids
				// past nTempGoods show only an empty slot.
				if(nTempGoods!=null && id<nTempGoods.length) {												
					disp.drawUI(g, disp.uiSTRole, pex+8, by+8, 9, nTempGoods[id][10], null);
					// Single-digit counts shift 7 px right, so one and two digits end at the same
					// edge.
					if(nTempGoods[id][2]>9){
						game.disp.drawString(g,pex+4, by+7 ,""+nTempGoods[id][2], false, null, 6, 10);//显示物品数量
					}else{
						game.disp.drawString(g,pex+4+7, by+7 , ""+nTempGoods[id][2], false, null, 6, 10);//显示物品数量
					}
				}
				// Moves the cursor to the selected cell; the stat-column pointer drawn earlier has
				// already used the old coordinates.
				if (id == nGoodsSel) {
					pointerX = pex+8;
					pointerY = by+8;
				}	
			}
			if(id >=nGoodsTotal)break;
			by += dh;
		}
									
		if(pointerX!=-1&&pointerY!=-1&&nUILayer == 1&&nUIStatus == 1) {											//物品选中光标
			// Grid cursor alternates between images 11 and 12 every four ticks.
			int ddx = game.nGameStatus[0]/4%2;
			disp.drawUI(g, disp.uiMenu, pointerX, pointerY, 11+ddx, -1, null);
		}
		
		
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 20);
		tpx = np[0];
		tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 21);
		// From here on np holds frame 21, the panel's bottom-right corner, and the title and
		// description code below reuse it.
		disp.drawFrame(g, tpx, tpy, np[0]-tpx, np[1]-tpy, 0xFFE9BD, 24, 24, 1, 7, 1);		//绘制详单背景
		
		
		int color = 0;																		//物品颜色
		if (nTempGoods != null && nGoodsSel< nTempGoods.length) {
			// Column 4 of the item's nPetData row picks the name colour; any value outside 0..6
			// keeps whatever colour g last had.
			color = disp.vecGetSetData(disp.nPetData, nTempGoods[nGoodsSel][0], 4 , 0, null, false);
		}
		switch (color) {
		case 0:
		case 1:
			g.setColor(0x000000);
			break;
		case 2:
			g.setColor(0x06C919);
			break;
		case 3:
			g.setColor(0x56AAFF);					
			break;
		case 4:
			g.setColor(0xC100D8);
			break;
		case 5:
			g.setColor(0xF95217);
			break;
		case 6:
			g.setColor(0xFF0000);
			break;
		default:
			break;
		}
	
		if(nUILayer == 1 && nUIStatus == 1){
			g.drawString(getItemName(nGoodsSel), (np[0]+tpx)/2, tpy+5, Graphics.HCENTER|Graphics.TOP);
	       
			  // Wraps the description to the panel width less 70 px; itemInfo is replaced each
			  // frame.
			  itemInfo = disp.splitString(getItemInfo(nGoodsSel), np[0]-tpx-70, false,0, true);

			  
			// Clips to the panel below the title line so scrolled lines disappear at its edges.
			g.setClip(tpx,disp.nLineH+tpy+5,(np[0]-tpx+0),(np[1]-tpy)-disp.nLineH-15);
			// Upper bound in pixels rather than lines; the loop really ends at itemInfo.length.
			int nLines = (np[1]-tpy);
			
			int by2 = 0;
			for (i = 0; i < nLines; i++) {
				int id2 = i ;
				if (id2 >= itemInfo.length)	break;
				MainDisp.drawDString(itemInfo[id2], tpx+35, disp.nLineH+tpy+5+by2-MoveStr,  g, 0xffffff, 0, Graphics.TOP|Graphics.LEFT);
	        	by2 += disp.nLineH;
			}
			
			// 说明超过4行时自动滚动
			if(itemInfo.length>4 && nSelDetailed==0){
				// With nLineH 20: frames 1..20 pause, frames 21..40 each add 1 px (one line in
				// total), and frame 41 resets the timer, so each cycle moves one line then waits.
				MoveTime++;
				if(MoveTime>disp.nLineH){
					if(MoveTime<=disp.nLineH*2){
						MoveStr++;
					}else MoveTime = 0;
				}
				// Once the last four lines are in view, jumps back to the top and starts over.
				if(MoveStr>(itemInfo.length-4)*disp.nLineH){
					MoveTime = 0;
					MoveStr=0;
				}	
			}
		
		}
		// Restores the full clip before the popups, which draw outside the description panel.
		g.setClip(0,0,MainDisp.decWidth, MainDisp.decHeight);
		if(nSelDetailed==1){	//物品子菜单 
			final byte lineH = 30;
			// One 30 px row per action plus one row for the button bar drawn at its bottom.
			short wy = (short) ((Button.length+1)*lineH);		
			short nWidth = 160;
			disp.drawFrame(g, MainDisp.decWidth/2-nWidth/2-5, MainDisp.decHeight/2-wy/2, 														//背景
					nWidth+10, wy , 0xE7DFB5, 24, 24, 1, 5, 3);
			drawButton(g,MainDisp.decWidth/2-nWidth/2,MainDisp.decHeight/2+wy/2,3);
			for(i=0;i<Button.length;i++){
				// Button holds action indices from checkButtonType, which double as the image
				// frame of each row.
				disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth/2, MainDisp.decHeight/2-wy/2+offY+3+i*lineH, 22, Button[i], null);	
				// Inside this popup nGoodsSelY indexes Button rather than the stat column.
				if(i==nGoodsSelY) {//当前点击图片的位置
					pointerX = MainDisp.decWidth/2+6;
					pointerY = MainDisp.decHeight/2-wy/2+offY+i*lineH+6;
				}
			}
			if(pointerX!=-1&&pointerY!=-1&&nUILayer == 1) {//光标的图片
				int ddx = game.nGameStatus[0]/2%3+1;
				disp.drawUI(g, disp.uiSTRole, pointerX+ddx, pointerY+ddx, 5, 2, null);
			}		
		}
		
		if(nSelDetailed==2){//详细窗口
			short wy = 250;
			short nWidth = 240;
			disp.drawFrame(g, MainDisp.decWidth/2-nWidth/2-5, MainDisp.decHeight/2-125, 														//背景
					nWidth+10, wy , 0xE7DFB5, 24, 24, 1, 5, 3);
			itemInfo =  disp.splitString(getItemName(nGoodsSel)+"："+"\n"+getItemInfo(nGoodsSel),nWidth-10, false, 0, true);	
			Dialog.getInstance(game).drawMessage(g, MainDisp.decWidth/2-nWidth/2+5, MainDisp.decHeight/2-125+offY,  nWidth+10, 223,  itemInfo, nOffset,  null, 0xffffff, 0, false);
			// Visible lines in the 223 px message area; it sets whether the up and down arrows
			// appear.
			int Line = 223 / disp.nLineH;
			if (nOffset > 0) {
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2-15, MainDisp.decHeight / 2 + 125-24, 4, 2, null);
			}
			if (nOffset + Line < itemInfo.length) {
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2+5, MainDisp.decHeight / 2 + 125-24, 4, 3, null);
			}		
			drawButton(g,MainDisp.decWidth/2-nWidth/2,MainDisp.decHeight/2+125,2);
		}
		


		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);			//消失按钮
		// Mirrors frame 1's x to place the close button against the right edge.
		drawButton(g,MainDisp.decWidth-np[0],np[1],3);
		
		// Clears the redraw request; doKey sets bit 1 again after handling a key.
		game.bUpdate=0;
	}

	void doKey(int nKey,int ns,int nPoint){
		// While PetGuide is set, the goods reload and touch mapping are skipped, but the key
		// switch below still runs.
		if(!game.player.PetGuide){
			disp.ClearPointerRect();
			// Reloads the item list on every call so totals stay current after items change.
			getSetTempGoods(4, nGoodsType);
			nGoodsTotal = getTotalGoods(0); 
			if(nPoint != 0){
				// Touch packs x in the high 16 bits and y in the low 16, e.g. (100<<16)|50 gives
				// 100 and 50; 0 means no touch.
				int px = nPoint>>16;
				int py = nPoint&0xffff;
				disp.clearPointer();
				short []np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 0);
				short tpx = np[0];
				short tpy = np[1];
				np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
				// 80 px corner zones at the bottom become soft keys 1 and 2; later PointerArea
				// calls treat a result of 0 as no hit.
				disp.setPointerRect(0, tpx, np[1]-80, 80, 80, MainDisp.KEY_SOFTKEY1);//创建触摸点
				disp.setPointerRect(1, np[0]-80, np[1]-80, 80, 80, MainDisp.KEY_SOFTKEY2);//转换成按键
				nKey  = disp.PointerArea(px, py);
				PointBar(px,py);
				if (nUILayer==0) {
					// On the outer layer a large central area also acts as confirm, replacing
					// rectangle 2.
					disp.setPointerRect(2, MainDisp.decWidth/2-320, MainDisp.decHeight/2-140, 640, 280, MainDisp.KEY_SOFTKEY1);//创建触摸点
					nKey  = disp.PointerArea(px, py);
				} else if(nSelDetailed == 0){
					boolean hKey = false;
					if(nKey == 0){
						int nc = -1;
						short[]np1;
						
						// Hit-tests the five stat-column frames 7..11 with a 10 px margin around a
						// 22 px icon, scaled from design to screen size; at 1280 wide over 640 the
						// factor is 2.
						for(int i = 0;i < 5;i++){
						np1 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, i+7);
						if(px<=(np1[0]+22+10)*((float)MainDisp.screenWidth/(float)MainDisp.decWidth) && px>=(np1[0]-10)*((float)MainDisp.screenWidth/(float)MainDisp.decWidth) 
								&& py<=(np1[1]+ 22+10)*((float)MainDisp.screenHeight/(float)MainDisp.decHeight) &&py>= (np1[1]-10)*((float)MainDisp.screenHeight/(float)MainDisp.decHeight))
									nc = i;
						}																											
						if(nc != -1){
							// The first tap only selects; tapping the already selected entry
							// confirms it as KEY_NUM5. The grid and menu hit tests below follow
							// the same rule.
							if(nc == nGoodsSelY && nUIStatus == 0)
								nKey = MainDisp.KEY_NUM5;
							nGoodsSelY = (short) nc;
							nUIStatus = 0;
							nGoodsSel = 0;
							hKey = true;
						}
						if(!hKey){
						np1 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 33);
						// A zone near frame 33 maps to KEY_NUM0, the point reset.
						disp.setPointerRect(2, np1[0]-10, np1[1]-12, 80, 24, MainDisp.KEY_NUM0);//创建触摸点
						np1 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 18);
						nKey  = disp.PointerArea(px, py);
						if(nKey == 0){
							int iCol = nByteDataWH[0];
							int nLine = nGoodsTotal/iCol + ((nGoodsTotal%iCol + (iCol-1))/iCol);
							if(nLine>nByteDataWH[1])nLine=nByteDataWH[1];									
							// Uses the same paging as drawUI, so a tapped cell index plus iBase
							// gives the item id.
							int iBase = nGoodsSel/(nLine*iCol)*(nLine*iCol);
							nc = disp.getPointerNum(px, py, nLine, iCol, np1[0]-53+38, np1[1]-2, nByteDataWH[2], nByteDataWH[2], 0, 0);
							// Taps on empty cells past the last item are ignored.
							if(nc != -1 && nc+iBase<nGoodsTotal){
								if(nc+iBase == nGoodsSel && nUIStatus == 1)
									nKey = MainDisp.KEY_NUM5;
								nGoodsSel = (short) (nc+iBase);
								nGoodsSelY = 0;
								nUIStatus = 1;
							}
						}
						}
					}
				} else if(nSelDetailed == 1){
					disp.clearPointer();
					final byte lineH = 30;
					short wy = (short) ((Button.length+1)*lineH);
					short nWidth = 160;
					
					// The menu popup's soft keys sit in 40 px squares in its bottom corners; its
					// rows are 30 px tall as drawn.
					disp.setPointerRect(0, MainDisp.decWidth/2-nWidth/2, MainDisp.decHeight/2+wy/2-40, 40, 40, MainDisp.KEY_SOFTKEY1);//创建触摸点
					disp.setPointerRect(1, MainDisp.decWidth/2+nWidth/2-40, MainDisp.decHeight/2+wy/2-40, 40, 40, MainDisp.KEY_SOFTKEY2);//转换成按键
					nKey  = disp.PointerArea(px, py);
					
					int nc = disp.getPointerNum(px, py, Button.length, 1, MainDisp.decWidth/2-nWidth/2-5, MainDisp.decHeight/2-wy/2, nWidth, lineH, 0, 0);
					if(nc != -1){
						if(nc == nGoodsSelY)
							nKey = MainDisp.KEY_NUM5;
						nGoodsSelY = (short) nc;
						
					}		
				} else if(nSelDetailed == 2){
					disp.clearPointer();
					short nWidth = 240;
					// The detail window's small arrows map to NUM2 and NUM8 so they scroll like
					// the keys.
					disp.setPointerRect(0, (MainDisp.decWidth>>1)-18, (MainDisp.decHeight/2+125-27), 21, 21, MainDisp.KEY_NUM2);//左边
					disp.setPointerRect(1, (MainDisp.decWidth>>1)+2, (MainDisp.decHeight/2+125-27), 21, 21, MainDisp.KEY_NUM8);//右边
					disp.setPointerRect(2, MainDisp.decWidth/2+nWidth/2-40, MainDisp.decHeight/2+125-40, 40, 40, MainDisp.KEY_SOFTKEY2);//关闭按钮
					nKey = disp.PointerArea(px, py);
				}
			}
		}
		switch (nKey) {
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
			// Every confirm is refused with an alert until petZhaohuan is set.
			if(!game.player.petZhaohuan)Dialog.getInstance(game).alert("Not available yet", null,2);//宠物召唤未开
			else{
			// Entering the inner layer restarts the description scroll and selects the first item.
			if(nUILayer == 0){
					MoveStr =0;
					MoveTime = 0;
					nUILayer = 1;
					nGoodsSel = 0;
					
					getSetTempGoods(4, nGoodsType);
					nGoodsTotal = getTotalGoods(0);
					
				}else if(nSelDetailed == 0){
					if(nUIStatus == 0){
						if(nGoodsSelY == 0){//召唤/收回
							game.player.petDraw = !game.player.petDraw;//宠物出现
							if(game.player.petDraw){
								// A newly shown pet starts on the player's grid cell; gridToPos
								// fills its pixel position in nShortData.
								game.pet.nByteData[0] = game.player.nByteData[0];
								game.pet.nByteData[1] = game.player.nByteData[1];
								game.gridToPos(game.pet.nByteData[0], game.pet.nByteData[1], game.pet.nShortData);
							}
						}else  if(game.player.nPetStatusPoint>0){
							//加法
							switch(nGoodsSelY){
								case 1: 
									game.pet.nShortData[7]++;
									game.player.nAddPetStatusPoint[0]++;
									game.player.nPetStatusPoint--;	
									break;
								case 2:
									game.pet.nShortData[8]++;
									game.player.nAddPetStatusPoint[1]++;
									game.player.nPetStatusPoint--;
									break;
								case 3:
									game.pet.nShortData[9]++; 
									game.player.nAddPetStatusPoint[2]++;
									game.player.nPetStatusPoint--;
									game.pet.nIntData[1] += 5;
									break;
								case 4:
									game.pet.nShortData[24]++; 
									game.player.nAddPetStatusPoint[3]++;
									game.player.nPetStatusPoint--;
									break;
								default:break;
								}
						}
					}
				
					// Confirm on a grid item builds the action list and opens the menu popup.
					if(nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length){
						checkButtonType(nGoodsSel);
						nSelDetailed = 1;//宠物详细菜单					
					}
				}else if(nSelDetailed == 1){
					doSelect(nGoodsSelY);
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_SOFTKEY2:
			// Leaving the inner layer resets selection and restores the 16-slot total.
			if(nUILayer == 1&& nSelDetailed == 0){
				MoveStr =0;
				MoveTime = 0;
				nUILayer = 0;
				nGoodsSelX = nGoodsSelY = nGoodsSel = 0;
				nUIStatus = 0;
				nTempGoods = null;
				nGoodsTotal =(short) (nByteDataWH[0]*nByteDataWH[1]);
			}
			switch(nSelDetailed){
					// With no popup open, back closes the whole screen and returns before clearKey
					// and the redraw request.
					case 0:{
						game.inUI = false;
						ExitGameUI();
						}return;	
					case 1:resetButton();
						   nSelDetailed = 0;break;
					case 2:nSelDetailed = 0;break;		
			}
		disp.clearKey();
		break;
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
		if(nUILayer == 0) {	
						// On the outer layer, left and right switch to another screen and down
						// enters the inner layer just like confirm.
						if(nKey == MainDisp.KEY_RIGHT_ARROW||nKey == MainDisp.KEY_LEFT_ARROW||nKey == MainDisp.KEY_NUM4||nKey ==MainDisp.KEY_NUM6)InterfaceSwitch(nKey, nDrawClass);	
						if(nKey == MainDisp.KEY_DOWN_ARROW|| nKey == MainDisp.KEY_NUM8){//触屏时加入
						if(!game.player.petZhaohuan)Dialog.getInstance(game).alert("Not available yet", null,2);//宠物召唤未开
						else{
								MoveStr =0;
								MoveTime = 0;
								
								nUILayer = 1;
								nGoodsSel = 0;
							
								
								getSetTempGoods(4, nGoodsType);
								nGoodsTotal = getTotalGoods(0);
								}
					}
		}else if(nSelDetailed == 0) {
			MoveStr =0;
			MoveTime = 0;
							
			switch (nUIStatus) {
				case 0:
						// Down from the last stat row moves focus to the first grid item.
						if(nGoodsSelY == 4 && (nKey == MainDisp.KEY_DOWN_ARROW|| 	nKey == MainDisp.KEY_NUM8)) {
							nUIStatus = 1;
							nGoodsSelY = 0;
						}else 
							nGoodsSelY =(short)MainDisp.runLRUD(nGoodsSelY, 5, nKey, 2);//点击状态中4部分
						break;
				case 1:
						// Up from the first grid row (ids below 8) returns to stat row 4.
						if(nGoodsSel<nByteDataWH[0] && (nKey == MainDisp.KEY_UP_ARROW|| 	nKey == MainDisp.KEY_NUM2)) {
							nUIStatus = 0;
							nGoodsSel = 0;
							nGoodsSelY =4;
						} else {
							// Row count rounded up as in drawUI; NextSel keeps the selection
							// within 0..nGoodsTotal-1.
							int nRows = nGoodsTotal/nByteDataWH[0] + ((nGoodsTotal%nByteDataWH[0] + (nByteDataWH[0]-1))/nByteDataWH[0]);									
								nGoodsSel = (short)NextSel(nGoodsSel, nRows, nByteDataWH[0], nGoodsTotal-1, nKey);
							}
						break;
		
					}
					
				}else if(nSelDetailed==1){
					nGoodsSelY =(byte)MainDisp.runLRUD(nGoodsSelY, Button.length, nKey, 2);
				}else if(nSelDetailed==2){
					int Line = 223/disp.nLineH;
					// Scrolls only when the text overflows; there are length - Line + 1 offset
					// positions.
					if (itemInfo.length > Line) {
						nOffset = MainDisp.runLRUD(nOffset, (itemInfo.length - Line +1), nKey, 2);
					}
				}
				disp.clearKey();
				break;
		case MainDisp.KEY_NUM0://重置宠物属性点
				if(nUILayer != 0 && nSelDetailed==0){
					if (Dialog.getInstance(game).ask("Cost 30000 to reset Pet's Points?", 0)) {
						// Points shown to the player come back; for counters {3,0,2,1} the stats
						// lose 3,0,2,1, nIntData[1] loses 10, and 6 points return. Item bonuses
						// are not counted and stay.
						if(game.player.nMoney >= 30000){
							game.player.nMoney-= 30000;
							int Val = 0;
							for(int i =0;i<game.player.nAddPetStatusPoint.length;i++){
								switch(i){
									case 0: game.pet.nShortData[7] -= game.player.nAddPetStatusPoint[i];break;
									case 1: game.pet.nShortData[8] -= game.player.nAddPetStatusPoint[i];break;
									case 2: game.pet.nShortData[9] -= game.player.nAddPetStatusPoint[i];
														game.pet.nIntData[1] -= (game.player.nAddPetStatusPoint[i]*5); break;//血的上限
									case 3: game.pet.nShortData[24] -= game.player.nAddPetStatusPoint[i];break;									
								}
								Val += game.player.nAddPetStatusPoint[i];
							}
							game.player.nPetStatusPoint += Val;
							for(int i =0;i<game.player.nAddPetStatusPoint.length;i++)
								game.player.nAddPetStatusPoint[i] = 0;
							Dialog.getInstance(game).alert("Status points all returned, redistribute them", null, 2);
						}else Dialog.getInstance(game).alert("Money not enough", null,2);
					}	
				}
				disp.clearKey();
				break;
		default:break;
		}
	
		// Every handled key forces nDrawClass to 6 and requests a redraw.
		nDrawClass = 6;
		game.bUpdate |= 1;	
	}
	
	String getItemName(int id)
	{
		// Stays empty when nothing valid is selected, so callers get "" instead of null.
		String []name = {""};
		if(nTempGoods != null && id < nTempGoods.length) {
			disp.vecGetSetData(disp.nPetData, nTempGoods[id][0], 0, 0, name, false);
			// Column 0 holds the name and description joined by '/'; the part before the slash is
			// the name.
			name[0] =MainDisp.splitString(name[0], '/')[0];
		}
		return name[0];
	}
	
	String getItemInfo(int id)
	{
		String []Info = {""};
		if(nTempGoods != null && id < nTempGoods.length){
			disp.vecGetSetData(disp.nPetData, nTempGoods[id][0], 0, 0, Info, false);
			// Keeps the part after the '/', the description text.
			Info[0] =  MainDisp.splitString(Info[0], '/')[1];//取出间隔，只拿出信息部分，随后设置
		}
		return Info[0];
	}

	void doSelect(int id) {
		// Button values are action indices: 2 uses the item and 8 opens the detail window.
		switch(Button[id]) {
		
			case 2://使用
				// Applies the item's stat bonuses before deleteItem removes it, then reloads the
				// list; the length checks in drawUI and getItemName cover a selection now past the
				// end.
				usePetItem(nTempGoods[nGoodsSel][0]);
				deleteItem(nTempGoods[nGoodsSel][0], nTempGoods[nGoodsSel][3], -1, nTempGoods[nGoodsSel][1], 0, 0, 0, 0, 0, 0);
				getSetTempGoods(4, nGoodsType);
				nSelDetailed = 0;
				nGoodsSelY = 0;
				resetButton();
				break;
			case 8://详细
				// Starts the detail window at its first line.
				nOffset = 0;//重新计数
				nSelDetailed = 2;
				nGoodsSelY = 0;
				resetButton();
				break;
			}
		}
	//使用宠物道具
	void usePetItem(int id){
		int nValue = 0;	
		for(int i = 0;i<5;i++){
			// Reads columns 5..9 of the selected item's nPetData row; column 5 (i 0) has no case,
			// and columns 6..9 feed the same four stats as point spending.
			nValue = disp.vecGetSetData(game.disp.nPetData, nTempGoods[nGoodsSel][0], i+5 , 0,null, false);
			if(nValue>0) {
				switch(i){
					case 1: game.pet.nShortData[7] += nValue;break;
					case 2: game.pet.nShortData[8] += nValue;break;
					// Like spending a point on row 3, each unit here also adds 5 to nIntData[1].
					case 3: game.pet.nShortData[9] += nValue;
							game.pet.nIntData[1] += (nValue*5);break;
					case 4: game.pet.nShortData[24] += nValue;break;									
				}
			}
		}
	}	
	void checkButtonType(int id){
		byte buttonNum = 0;	
		if(nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length) {
			// A valid grid selection enables "use" (2) and "detail" (8); flags already 1 are kept
			// too.
			ButtonType[2] = 1;//使用
			ButtonType[8] = 1;//详细
		}
		for(int i = 0;i<ButtonType.length;i++){
			if(ButtonType[i] == 1)buttonNum++;
		}
		// Packs the enabled flag indices in ascending order, e.g. flags 2 and 8 give Button {2,8}.
		Button = new byte[buttonNum];
		byte j = 0;
		for(int i = 0;i< ButtonType.length;i++){
			if(ButtonType[i] == 1){
				Button[j] = (byte) i;
				j++;
			}
		}
	}
}
