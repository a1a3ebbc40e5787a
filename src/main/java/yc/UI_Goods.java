/*
 * Runs the inventory and equipment screen. It draws the player's nine equipment slots, derived
 * combat stats, a paged item grid and scrolling item text, and turns key and pointer input into
 * selection moves and actions. drawUI only reads the state that doKey writes: nUILayer, nUIStatus
 * (0 = slot row, 1 = grid), nGoodsType, nGoodsSel, nGoodsSelX/Y, nOffset and nSelDetailed, which
 * picks the open popup (0 none, 1 action menu, 2 description, 3 holes, 4 enchant view, 5–7
 * material pickers). doKey refreshes nTempGoods before acting. Entering states 5–7 builds the
 * player's BaoShi, JuanZhou or JingLian lists, and setBaoShi, setFM and JingLian later index those
 * lists through nGoodsSelY.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class UI_Goods extends GameUI {

	/**
	 * Vertical padding, in pixels, added below the top edge of the info panel and the popups when
	 * placing text.
	 */
	byte offY = 5;
	/**
	 * First visible line of the description popup (state 2), or first visible row of the picker
	 * lists (states 5–7). It is reset to 0 each time one of those is entered.
	 */
	int nOffset = 0;
	
	/**
	 * Wrapped lines of the current item's text. drawUI rebuilds it in layer 1 and in state 2, and
	 * doKey's state 2 scrolling uses its length, so it must hold the text drawn last.
	 */
	String[] itemInfo = {""};

	/**
	 * Auto-scroll offset of the info panel in pixels. It is subtracted from every line's y, and
	 * every selection change sets it back to 0.
	 */
	short MoveStr = 0;
	/**
	 * Frame counter that paces MoveStr: it pauses for nLineH frames, then scrolls for nLineH
	 * frames.
	 */
	short MoveTime = 0;
	
	// enhance success chance for each current enhance level, out of 10000
	protected short JingLianProbability[] = {10000, 8500, 7500, 5000, 3000, 1500, 300, 100, 1};
	
	/**
	 * Sets up an 8-column by 3-row grid with a 45 px cell pitch. nGoodsTotal starts at one full
	 * page, 8×3 = 24 cells, which is also the value the back key restores.
	 */
	public UI_Goods(Games g) {
		super(g);
		disp = g.disp;
		nByteDataWH[2] = 45;
		nByteDataWH[1] = 3;
		nByteDataWH[0] = 8;
		nGoodsTotal = (short)(nByteDataWH[0]*nByteDataWH[1]);
	}
	
	/**
	 * Draws the whole screen for one frame, layer by layer: player figure, stat values, slots,
	 * grid with scrollbar, info panel, then the popup chosen by nSelDetailed, and last the corner
	 * buttons. Every position comes from a numbered frame of the uiSTStatus layout, anchored at
	 * the screen centre.
	 */
	void drawUI(Graphics g, int ns) {
		//draw role
		drawRole(g, nDrawClass, 0);

		short[] np;
		int tpx = -1;
		int tpy = -1;
		
		int nX = nByteDataWH[2];
		int nY = nByteDataWH[2];
		int nXW = nByteDataWH[0];
		int nYH = nByteDataWH[1];
		int nPX = 0;
		int nPY = 0;
		// Frame 29 of the layout anchors the player figure, drawn at offset (16, 28). Its
		// animation index advances once every two ticks of nGameStatus[0].
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 29);
		disp.drawFrame(g, game.player.nDrawPos[0], np[0]+16, np[1]+28, game.nGameStatus[0]/2, -1,
				game.nUiWorkClip);
		
		// compareItem is called only when the grid has focus and the selected entry's type column
		// ([3]) is below 9. The Add* deltas used below are zeroed by doKey on every handled key.
		if (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length)
			if (nTempGoods[nGoodsSel][3] < 9)
				compareItem(nTempGoods[nGoodsSel]);
		
		//HP
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 18);
		// Draw time clamps current HP to the maximum, so this method also changes player data.
		if (game.player.nIntData[0] > game.player.nIntData[1])
			game.player.nIntData[0] = game.player.nIntData[1];
		// The value drawn is the maximum plus the preview delta. A positive delta uses style 17
		// with a trailing '@', a negative one style 18, and zero style 14 with no marker. For
		// example, max 500 with AddHp 20 draws "520@" in style 17.
		if(AddHp > 0)
			drawAttribute(g, np[0], np[1], game.player.nIntData[1]+AddHp+"@",17,false);
		else if(AddHp < 0)
			drawAttribute(g, np[0], np[1], game.player.nIntData[1]+AddHp+"@",18,false);
		else
			drawAttribute(g, np[0], np[1], game.player.nIntData[1]+"",14,false);

		// Same clamp and three-way colouring as HP, applied to MP: current nShortData[4] against
		// maximum nShortData[6].
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 19);
		if (game.player.nShortData[4] > game.player.nShortData[6])
			game.player.nShortData[4] = game.player.nShortData[6];
		if(AddMp > 0)
			drawAttribute(g, np[0], np[1], game.player.nShortData[6]+AddMp+"@",17,false);
		else if(AddMp < 0)
			drawAttribute(g, np[0], np[1], game.player.nShortData[6]+AddMp+"@",18,false);
		else
			drawAttribute(g, np[0], np[1], game.player.nShortData[6]+"",14,false);
		
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 16);
		// Attack is nShortData[23] + 2×nShortData[7] + AddAtk. While heti is set, the pet's
		// (nShortData[10] + 2×nShortData[7]) × nSkill[15][1] / 10 is added. Example: 100 + 2·20 =
		// 140; pet 50 + 2·10 = 70 with skill 3 adds 70·3/10 = 21, giving 161.
		if(AddAtk > 0)
			drawAttribute(g, np[0], np[1], (game.player.nShortData[23]+game.player.nShortData[7]*2 + AddAtk+
			(game.player.heti ? (game.pet.nShortData[10]+game.pet.nShortData[7]*2)*game.player.nSkill[15][1]/10 : 0))+"@",17,false);
		else if(AddAtk < 0)
			drawAttribute(g, np[0], np[1], (game.player.nShortData[23]+game.player.nShortData[7]*2 + AddAtk+
			(game.player.heti ? (game.pet.nShortData[10]+game.pet.nShortData[7]*2)*game.player.nSkill[15][1]/10 : 0))+"@",18,false);
		else
			drawAttribute(g, np[0], np[1], (game.player.nShortData[23]
			+ game.player.nShortData[7]*2+(game.player.heti ? (game.pet.nShortData[10]+game.pet.nShortData[7]*2)*game.player.nSkill[15][1]/10 : 0))+"",14,false);
		
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 17);
		// Defence is (nShortData[12] + [8] + [9] + AddDef) × (100 + 5·nSkill[10][1] + 5 if
		// addDefence) / 100, in integer division, plus the pet share while heti is set. Example: a
		// sum of 200, skill level 2 and addDefence gives 200·115/100 = 230.
		if(AddDef > 0)
			drawAttribute(g, np[0], np[1], 
				(((game.player.nShortData[12]+game.player.nShortData[8]+game.player.nShortData[9] + AddDef)
				*(100+(game.player.nSkill[10][1]*5)+(game.player.addDefence ? 5 : 0) ))/100
				+ (game.player.heti ? (game.pet.nShortData[12]+game.pet.nShortData[8]+game.pet.nShortData[9])*game.player.nSkill[15][1]/10 : 0))+"@",17,false);
		else if(AddDef < 0)
			drawAttribute(g, np[0], np[1], 
				(((game.player.nShortData[12]+game.player.nShortData[8]+game.player.nShortData[9] + AddDef)
				*(100+(game.player.nSkill[10][1]*5)+(game.player.addDefence ? 5 : 0) ))/100
				+ (game.player.heti ? (game.pet.nShortData[12]+game.pet.nShortData[8]+game.pet.nShortData[9])*game.player.nSkill[15][1]/10 : 0))+"@",18,false);
		else
			drawAttribute(g, np[0], np[1], 
				(((game.player.nShortData[12]+game.player.nShortData[8]+game.player.nShortData[9])
				*(100+(game.player.nSkill[10][1]*5)+(game.player.addDefence ? 5 : 0) ))/100
				+ (game.player.heti ? (game.pet.nShortData[12]+game.pet.nShortData[8]+game.pet.nShortData[9])*game.player.nSkill[15][1]/10 : 0))+"",14,false);
		
		//Miss
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 22);
		// bonus comes from the weapon's enchant record (nFurnishment[0][4] plus nFMOffset-1) and
		// counts only when positive. The column differs per stat: 9 here, then 6, 7, 5 and 8
		// below.
		int enchant = 0 , bonus = 0;
		if (game.player.nFurnishment[0][4] > 0)
			enchant = disp.vecGetSetData(disp.nPotionsData, 
					game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 9, 0, null, false);
		if (enchant > 0)
			bonus = enchant;
		// Miss is nEspecial[1] + nShortData[8]/28 + bonus. For example, nShortData[8] = 60 adds
		// 60/28 = 2. The delta branches cast the sum to short before printing it.
		if(AddMiss > 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[1]+game.player.nShortData[8]/28+AddMiss+bonus)+"%@",17,false);
		else if(AddMiss < 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[1]+game.player.nShortData[8]/28+AddMiss+bonus)+"%@",18,false);
		else
			drawAttribute(g, np[0], np[1], game.player.nEspecial[1]+bonus+game.player.nShortData[8]/28+"%",14,false);
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 21);
		// This stat slot always shows the fixed text "85%".
		drawAttribute(g, np[0], np[1], "85%",14,false);
		
		//Critical
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 20);
		// bonus and enchant are reset before each stat, because a non-positive enchant value must
		// not keep the previous stat's bonus.
		bonus = 0 ;
		enchant = 0 ;
		if (game.player.nFurnishment[0][4] > 0)
			enchant = disp.vecGetSetData(disp.nPotionsData,
					game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 6, 0, null, false);
		if (enchant > 0)
			bonus = enchant;
		// Critical adds Critical, nShortData[8]/28, nShortData[24]/14, nEspecial[0], bonus and
		// nSkill[9][1]. While heti is set, the pet's matching terms scaled by nSkill[15][1]/10 are
		// added. The pet share leaves out bonus and the skill term.
		if(AddCri > 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.Critical+game.player.nShortData[8]/28+game.player.nShortData[24]/14
				+game.player.nEspecial[0]+bonus+AddCri+game.player.nSkill[9][1]
				+ (game.player.heti ? (game.pet.Critical+game.pet.nShortData[8]/28+game.pet.nShortData[24]/14+game.pet.nEspecial[0])*game.player.nSkill[15][1]/10 : 0))+"%@",17,false);
		else if(AddCri < 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.Critical+game.player.nShortData[8]/28+game.player.nShortData[24]/14
				+game.player.nEspecial[0]+bonus+AddCri+game.player.nSkill[9][1]
				+ (game.player.heti ? (game.pet.Critical+game.pet.nShortData[8]/28+game.pet.nShortData[24]/14+game.pet.nEspecial[0])*game.player.nSkill[15][1]/10 : 0))+"%@",18,false);
		else
			drawAttribute(g, np[0], np[1], (game.player.Critical+game.player.nShortData[8]/28+game.player.nShortData[24]/14
				+game.player.nEspecial[0]+bonus+game.player.nSkill[9][1]
				+ (game.player.heti ? (game.pet.Critical+game.pet.nShortData[8]/28+game.pet.nShortData[24]/14+game.pet.nEspecial[0])*game.player.nSkill[15][1]/10 : 0))+"%",14,false);
		
		//Pojia
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 26);
		bonus = 0 ;
		enchant = 0 ;
		if (game.player.nFurnishment[0][4] > 0)
			enchant = disp.vecGetSetData(disp.nPotionsData,
					game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 7, 0, null, false);
		if (enchant > 0)
			bonus = enchant;
		// Pojia is nEspecial[4] plus the enchant bonus from column 7.
		if(AddPojia > 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[4]+AddPojia+bonus)+"%@",17,false);
		else if(AddPojia < 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[4]+AddPojia+bonus)+"%@",18,false);
		else
			drawAttribute(g, np[0], np[1], game.player.nEspecial[4]+bonus+"%",14,false);
		
		//Stun
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 23);
		// Stun has no enchant bonus; only nEspecial[2] and its delta are shown.
		if(AddStun > 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[2]+AddStun)+"%@",17,false);
		else if(AddStun < 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[2]+AddStun)+"%@",18,false);
		else
			drawAttribute(g, np[0], np[1], game.player.nEspecial[2]+"%",14,false);
		
		//Freeze
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 24);
		bonus = 0 ;
		enchant = 0 ;
		if (game.player.nFurnishment[0][4] > 0)
			enchant = disp.vecGetSetData(disp.nPotionsData, 
					game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 5, 0, null, false);
		if (enchant > 0)
			bonus = enchant;
		// Freeze adds nSkill[12][1] and the enchant bonus from column 5 to nEspecial[3].
		if(AddFreeze > 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[3]+AddFreeze+game.player.nSkill[12][1]+bonus)+"%@",17,false);
		else if(AddFreeze < 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[3]+AddFreeze+game.player.nSkill[12][1]+bonus)+"%@",18,false);
		else
			drawAttribute(g, np[0], np[1], game.player.nEspecial[3]+game.player.nSkill[12][1]+bonus+"%",14,false);
		
		//Dot
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 25);
		bonus = 0 ;
		enchant = 0 ;
		if (game.player.nFurnishment[0][4] > 0)
			enchant = disp.vecGetSetData(disp.nPotionsData, 
					game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 8, 0, null, false);
		if (enchant > 0)
			bonus = enchant;
		// Dot is nEspecial[5] plus the enchant bonus from column 8.
		if(AddDot > 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[5]+AddDot+bonus)+"%@",17,false);
		else if(AddDot < 0)
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[5]+AddDot+bonus)+"%@",18,false);
		else
			drawAttribute(g, np[0], np[1], game.player.nEspecial[5]+bonus+"%",14,false);
		
		//draw equipment slots
		int i = 0;

		// Slot i uses layout frame 2+i. The selected slot's position is saved in tpx/tpy and the
		// blinking cursor is drawn after both decoration frames, so it appears on top.
		for (i = 0; i < 9; i++) {
			//draw corner
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 2+i);
			disp.drawUI(g, disp.uiMenu, np[0], np[1]+8, 4, 4, null);
			//draw select
			if (i == nGoodsType){
				tpx = np[0];
				tpy = np[1];
			}
			//draw thing
			if (game.player.nShortData[15+i] > 0 && i != 8){
				disp.drawUI(g, disp.uiSTRole, np[0]+0, np[1]+0, 9, game.player.nFurnishment[i][10], null);
			}
			//slot 8 always shows its own icon
			if (i == 8) {
				disp.drawUI(g, disp.uiSTRole, np[0]+0, np[1]+0, 9 , 8, null);
			}
		}
		// the frame2
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 27);
		// Frames 27 and 28 are the two small graphics that doKey also makes tappable as KEY_NUM1
		// and KEY_NUM3 (previous and next type).
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 5, 3, null);
		
		// the frame3
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 28);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 5, 4, null);
		
		// The slot cursor shows only with the slot row focused in layer 1. (nGameStatus[0]/4)%2
		// switches between sprites 11 and 12 every four ticks.
		if (tpx != -1 && tpy != -1 && nUIStatus == 0 && nUILayer == 1) {
			i = (game.nGameStatus[0]/4)%2;
			disp.drawUI(g, disp.uiMenu, tpx, tpy, 11+i, -1, null);
		}
		//money
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 11);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 21, 0, null);
		drawAttribute(g, np[0]+30, np[1]+4, game.player.nMoney + "", 14, true);
		
		//goods grid
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 14);
		int tpx1 = np[0];
		int tpy1 = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 15);
		nX = nByteDataWH[2];
		nY = nByteDataWH[2];
		// Centres the grid between anchors 14 and 15: free width minus the span of eight cells,
		// halved, minus 2. Example: a 400 px gap gives (400 − (7·45 + 16))/2 − 2 = 32.
		nPX = (np[0] - tpx1 - ((nXW - 1) * nX + 16 ))/2 - 2;
		nPY = (np[1] - tpy1 - ((nYH - 1) * nY + 16 ))/2;

		i = 0;
		byte j = 0;
		
		nXW = nByteDataWH[0];
		nYH = nByteDataWH[1];
		
		int iCol = nXW;
		// Rounds the row count up, then caps it at one page of 3 rows. For example, 10 items over
		// 8 columns give 1 + (2+7)/8 = 2 rows.
		int nLine = (nGoodsTotal/iCol+(((nGoodsTotal%iCol)+(iCol-1))/iCol));
		if (nLine > nYH)
			nLine = nYH;
		 
		// Start index of the page holding the selection. With 24 cells per page, selection 30
		// gives 30/24·24 = 24, so cells 24–47 are drawn.
		int iBase = nGoodsSel/(nLine*nXW)*(nLine*nXW);
		int px = 0, py = tpy1+nPY;
		
		int nc = 0;
		for (i = 0; i < nLine; i++) {
			for (j = 0; j < iCol; j++) {
				nc = i*iCol+j+iBase;
				px = j * nX + tpx1 + nPX;
				// Stops at the last real cell. The matching check after the inner loop ends the
				// row loop too, so a partial last row leaves no empty slots.
				if (nc >= nGoodsTotal) {
					break;
				}
				disp.drawUI(g, disp.uiMenu, px+8, py+8+8, 4, 4, null);
				
				if (nTempGoods != null && nc < nTempGoods.length) {
					disp.drawUI(g, disp.uiSTRole, px+8, py+8, 9, nTempGoods[nc][10], null);
					// Counts above 9 start 7 px further left, so two digits end where a single
					// digit would.
					if (nTempGoods[nc][2] > 9)
						game.disp.drawString(g, px+4, py+7, nTempGoods[nc][2]+""
								, false, null, 6, 10);
					else
						game.disp.drawString(g, px+11, py+7, nTempGoods[nc][2]+""
								, false, null, 6, 10);
				}
				
				if (nc == nGoodsSel) {
					tpx = px+8;
					tpy = py+8;
				}
			}
			// nc still holds the last index tried in the row, so this ends the page once the list
			// runs out.
			if (nc >= nGoodsTotal) {
				break;
			}
			py += nY;
		}
		// Grid cursor, shown only when the grid has focus in layer 1; same two-frame blink as the
		// slot cursor.
		if (tpx != -1 && tpy != -1 && nUIStatus == 1 && nUILayer == 1) {
			i = (game.nGameStatus[0]/4)%2;
			disp.drawUI(g, disp.uiMenu, tpx, tpy, 11+i, -1, null);
		}
		// These start at the last cursor position and are overwritten by whichever popup below
		// sets its own pointer.
		int pointerX = tpx;
		int pointerY = tpy;
		//draw scrollbar
		// The scrollbar appears only beyond one page, with the thumb offset from 0 to 54 px. For 3
		// pages the middle one gives 54/2*1 = 27.
		if (nGoodsTotal > nByteDataWH[0]*nByteDataWH[1]) {
			// nX is reused here as the page count, in floor division. nY is reused as the thumb
			// offset: the first page gives 0, the last page 54, middle pages are spread evenly.
			nX = (nGoodsTotal)/(nByteDataWH[0]*nByteDataWH[1]);
			if (iBase/(nLine*nXW) == 0)
				nY = 0;
			else if (iBase/(nLine*nXW) == nX-1) {
				nY = 54;
			} else
				nY = (54/(nX-1))*(iBase/(nLine*nXW));
			disp.drawUI(g, disp.uiSTStatus, np[0]-27, np[1]-82, 12, 0, null);
			disp.drawUI(g, disp.uiSTStatus, np[0]-27, np[1]-82, 12, 1, null);
			disp.drawUI(g, disp.uiSTStatus, np[0]-27, np[1]-82, 12, 2, null);
			disp.drawUI(g, disp.uiSTStatus, np[0]-27, np[1]-82+nY, 12, 3, null);
		}
		// Parts 4 and 5 of group 12 are drawn even when no scrollbar is needed.
		disp.drawUI(g, disp.uiSTStatus, np[0]-27, np[1]-82, 12, 4, null);
		disp.drawUI(g, disp.uiSTStatus, np[0]-27, np[1]-82, 12, 5, null);
		
		//item info
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 12);
		tpx = np[0];
		tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 13);
		disp.drawFrame(g, tpx, tpy, np[0]-tpx, np[1]-tpy, 0xffe9bd, 24, 24, 1, 7, 1);

		// The name comes from the grid index when the grid has focus, otherwise from the slot
		// index.
		String itemName = getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType);
		
		//color setting
		int color = 0;
		// Rarity colour is column 13 of the item's row. Equipped items use row
		// nShortData[15+slot]−1. Grid items use nFurnishmentData when their type is below 9 and
		// nPotionsData from 9 to 14; type 15 and above keeps 0.
		if (nUIStatus == 0) {
			if (game.player.nShortData[15+nGoodsType] > 0 && nGoodsType != 8) {
				color = disp.vecGetSetData(disp.nFurnishmentData
						, game.player.nShortData[15+nGoodsType]-1, 13, 0, null, false);
			}
		}else if(nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length ){
			if (nTempGoods[nGoodsSel][3] < 15)
				color = disp
						.vecGetSetData((nTempGoods[nGoodsSel][3] < 9 ? disp.nFurnishmentData
								: disp.nPotionsData), nTempGoods[nGoodsSel][0],
								13, 0, null, false);
		}
		// Codes 0 and 1 both map to white. Any code above 6 leaves the colour the Graphics object
		// already had.
		switch (color){
		case 0 : case 1 : g.setColor(0xffffff); break;
		case 2 : g.setColor(0x06c919); break;
		case 3 : g.setColor(0x56aaff); break;			
		case 4 : g.setColor(0xc100d8); break;							
		case 5 : g.setColor(0xf95217); break;
		case 6 : g.setColor(0xff0000); break;
		default : break;
		}
		
		//drawItemName
		if (nUILayer == 1){
			// Anchor 17 centres the name horizontally at the top, midway between the panel's left
			// and right anchors.
			g.drawString(itemName, (np[0]+tpx)/2, tpy+offY, 17);
			
			// Detail text is built only for an occupied slot 0–7 or a valid grid entry. Empty
			// slots and slot 8 show the name line alone.
			if ((nUIStatus == 0 && game.player.nShortData[15+nGoodsType] > 0 && nGoodsType != 8) 
    	    		|| (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length)) {
    	    	//enchant
    	    	String temp = "";
    	    	// The enchant line applies only to slot 0 or grid entries of type 1. Its text is
    	    	// the part after the first '/' of nPotionsData row enchant+nFMOffset−1, or "none"
    	    	// when the value is not positive.
    	    	if ((nUIStatus == 0 && nGoodsType == 0)	|| (nUIStatus == 1 && nTempGoods[nGoodsSel][3] == 1))
				{
    	    		String[] temp1 = {""};
    	    		if ((nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) > 0 ) {
    					disp.vecGetSetData(disp.nPotionsData, 
    							(nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4])+game.player.nFMOffset-1, 0, 0, temp1, false);
    					temp1[0] = game.disp.splitString(temp1[0], '/')[1];
    				}else{
    					temp1[0] = "none";
    				}
    				
    				temp += "\nEnchant：" +temp1[0];
				}
    	    	
    	    	//hole
    	    	byte bHole = checkHole((nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[15+nGoodsType]-1));
				
				// && binds tighter than ||: holes are listed in slot view whenever there are any,
				// but in grid view only for types below 9.
				if( bHole > 0 && nUIStatus == 0 || bHole > 0 && nUIStatus == 1 && nTempGoods[nGoodsSel][3] < 9)
    	    	{
    	    		for(int m = 0; m < bHole ;m++)
        			{
    					String[] temp1 = {""};
        				// Hole m is stored in column m+5, and its text row is offset by
        				// nBaoshiOffset−1, the same way the enchant row uses nFMOffset.
        				if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][m+5] : nTempGoods[nGoodsSel][m+5]) > 0 ) {
        					disp.vecGetSetData(disp.nPotionsData, 
        							(nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][m+5] : nTempGoods[nGoodsSel][m+5])+game.player.nBaoshiOffset-1, 0, 0, temp1, false);
        					temp1[0] = game.disp.splitString(temp1[0], '/')[1];
        				}else{
        					temp1[0] = "none";
        				}
        				
        				temp += "\nhole" + (m+1) + "："+temp1[0]; 	
        			}
    	    	}
    	    	
    	    	//enhance
    	    	if ( (nUIStatus == 0 && game.player.nFurnishment[nGoodsType][8] > 0) 
					|| (nUIStatus == 1 && nTempGoods[nGoodsSel][8] > 0))
				{
    	    		// Shown only when column 8, the enhance level, is positive.
    	    		temp += "\nEnhance:+";
    	    		if (nUIStatus == 0) {
    	    			// Bonus = column 13 × level × 3, labelled "Attack", for slot 0; otherwise
    	    			// column 13 × level, labelled "Defense". Slot 0 takes the level through
    	    			// game.CountAdd first. Example: base 4 at level 2 in another slot gives
    	    			// "+8Defense".
    	    			temp += (disp.vecGetSetData(disp.nFurnishmentData, game.player.nShortData[15+nGoodsType]-1, 13, 0, null, false)) 
						* ( nGoodsType == 0 ? game.CountAdd(game.player.nFurnishment[nGoodsType][8]) : game.player.nFurnishment[nGoodsType][8])
						*( nGoodsType == 0 ? 3 : 1)+(nGoodsType == 0 ? "Attack" :"Defense");
					} else {
						temp +=
						(disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 13, 0, null, false)) 
						* (nTempGoods[nGoodsSel][3] == 1 ? game.CountAdd(nTempGoods[nGoodsSel][8]) : nTempGoods[nGoodsSel][8])
						*(nTempGoods[nGoodsSel][3] == 1 ? 3 : 1)+(nTempGoods[nGoodsSel][3] == 1 ? "Attack" :"Defense");
					}
				}
				
		    	// ItemInfo
				itemInfo = disp.splitString(getItemInfo(nUIStatus == 1 ? nGoodsSel : nGoodsType)
						+temp, np[0]-tpx-70, false, 0, true);
				// The clip starts below the name line, so text scrolled upward by MoveStr cannot
				// cover the title.
				g.setClip(tpx, disp.nLineH+tpy+offY, np[0]-tpx, np[1]-tpy-disp.nLineH-15);
				int nLines = np[1]-tpy;
				int ds = disp.nLineH +offY;
				// nLines is the panel height in pixels, far more than needed; the loop really ends
				// at itemInfo.length.
				for (i = 0; i < nLines; i++) {
					if (i >= itemInfo.length)
						break;
					disp.drawDString(itemInfo[i], tpx+35, tpy + ds - MoveStr, g, 0xffffff, 0, 20);
					ds+=disp.nLineH;
				}
        		// Auto-scroll runs only for more than 4 lines with no popup open. The first nLineH
        		// frames are a pause, the next nLineH frames scroll 1 px each, then MoveTime
        		// restarts. Example: nLineH 20 and 6 lines scroll in two 20 px steps; once MoveStr
        		// passes (6−4)·20 = 40, both reset to the top.
        		if(itemInfo.length > 4 && nSelDetailed == 0)
        		{
        			MoveTime++;
        			if(MoveTime > disp.nLineH)
        			{
        				if(MoveTime <= disp.nLineH*2)
        					MoveStr++;
        				else 
        					MoveTime = 0;
        			}
        			if(MoveStr > (itemInfo.length - 4) * disp.nLineH)
        			{
        				MoveTime = 0;
        				MoveStr = 0;
        			}
        		}
				
			}
		}
		
		// The full-screen clip is restored before any popup so popups are not cut by the info
		// panel clip.
		g.setClip(0,0,MainDisp.decWidth,MainDisp.decHeight);
		if(nSelDetailed == 1)
    	{
			byte lineH = 40;
			// Popup height is one 40 px row per button plus one. Three buttons give 160 px.
			short wy = (short) ((Button.length+1)*lineH);
    		short nWidth = 160;
			disp.drawFrame(g, MainDisp.decWidth/2 - nWidth / 2 - 5,
					MainDisp.decHeight/2-(wy)/2, nWidth+10,wy
					,0xe7dfb5,24,24,1,5,3);
			
			drawButton(g, MainDisp.decWidth/2-nWidth/2, MainDisp.decHeight/2+(wy)/2, 3);
			
			// The first row's rectangle is left in disp's Rect fields, sized to the popup width
			// and 20 px high.
			disp.RectX = MainDisp.decWidth/2 - nWidth / 2;
    		disp.RectY = MainDisp.decHeight/2-(wy)/2+offY;
    		disp.RectY2 = MainDisp.decHeight/2-(wy)/2+80+offY;
    		disp.RectW = nWidth;
    		disp.RectH = 20;
			for (i = 0; i < Button.length; i++) {
				disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth/2,
						MainDisp.decHeight/2-(wy)/2 + offY + 3 +i*lineH+10, 22, 
						Button[i],null);
				if (i == nGoodsSelY){
					pointerX = MainDisp.decWidth/2+6 ;
					pointerY = MainDisp.decHeight/2-(wy)/2+offY+i*lineH+6;
				}
			}
			if (pointerX != -1 && pointerY != -1 && nUILayer == 1) {
				// The pointer bobs by 1 to 3 px, advancing every two ticks.
				i = (game.nGameStatus[0]/2)%3+1;
				disp.drawUI(g, disp.uiSTRole, pointerX+i, 
						pointerY+i+10, 5, 2, null);
			}
    	}
		
		// The description popup rebuilds the enchant, hole and enhance text with the same rules as
		// the info panel, and prefixes the name.
		if(nSelDetailed == 2)
    	{
			short wy = 250;
    		short nWidth = 240;
			disp.drawFrame(g, MainDisp.decWidth/2 - nWidth / 2 - 5,
    				MainDisp.decHeight/2-(wy)/2, nWidth+10,wy,
    				0xe7dfb5,24,24,1,5,3);

			String temp = "";
			//enchant
    	    if ((nUIStatus == 0 && nGoodsType == 0)	|| (nUIStatus == 1 && nTempGoods[nGoodsSel][3] == 1))
			{
				String[] temp1 = {""};
				if ((nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) > 0 ) {
					disp.vecGetSetData(disp.nPotionsData, 
							(nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4])+game.player.nFMOffset-1, 0, 0, temp1, false);
					temp1[0] = game.disp.splitString(temp1[0], '/')[1];
				}else{
					temp1[0] = "none";
				}
				
				temp += "\nEnchant：" +temp1[0];
			}
	    	
	    	//hole
	    	byte bHole = checkHole((nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[15+nGoodsType]-1));
			
			if( bHole > 0 && nUIStatus == 0 || bHole > 0 && nUIStatus == 1 && nTempGoods[nGoodsSel][3] < 9)
	    	{
	    		for(int m = 0; m < bHole ;m++)
    			{
					String[] temp1 = {""};
    				if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][m+5] : nTempGoods[nGoodsSel][m+5]) > 0 ) {
    					disp.vecGetSetData(disp.nPotionsData, 
    							(nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][m+5] : nTempGoods[nGoodsSel][m+5])+game.player.nBaoshiOffset-1, 0, 0, temp1, false);
    					temp1[0] = game.disp.splitString(temp1[0], '/')[1];
    				}else{
    					temp1[0] = "none";
    				}
    				
    				temp += "\nhole" + (m+1) + "："+temp1[0]; 	
    			}
	    	}
	    	//enhance
	    	if ( (nUIStatus == 0 && game.player.nFurnishment[nGoodsType][8] > 0) 
				|| (nUIStatus == 1 && nTempGoods[nGoodsSel][8] > 0))
			{
	    		temp += "\nEnhance:+";
	    		if (nUIStatus == 0) {
	    			temp += (disp.vecGetSetData(disp.nFurnishmentData, game.player.nShortData[15+nGoodsType]-1, 13, 0, null, false)) 
					* ( nGoodsType == 0 ? game.CountAdd(game.player.nFurnishment[nGoodsType][8]) : game.player.nFurnishment[nGoodsType][8])
					*( nGoodsType == 0 ? 3 : 1)+(nGoodsType == 0 ? "Attack" :"Defense");
				} else {
					temp +=
					(disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 13, 0, null, false)) 
					* (nTempGoods[nGoodsSel][3] == 1 ? game.CountAdd(nTempGoods[nGoodsSel][8]) : nTempGoods[nGoodsSel][8])
					*(nTempGoods[nGoodsSel][3] == 1 ? 3 : 1)+(nTempGoods[nGoodsSel][3] == 1 ? "Attack" :"Defense");
				}
			}
			
	    	//ItemInfo
			int Line = (228-offY)/(disp.nLineH);
			// Text is wrapped to the popup width minus 10 and drawn from line nOffset.
			itemInfo = disp.splitString(getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType)+"："+"\n"
					+getItemInfo(nUIStatus == 1 ? nGoodsSel : nGoodsType)+temp, 
					nWidth-10, false, 0, true);
			Dialog.getInstance(game).drawMessage(g, MainDisp.decWidth/2 - nWidth / 2 + 5,
    				MainDisp.decHeight/2-125+offY, nWidth-10,228-offY,
    				itemInfo, nOffset, null,  0xffffff, 0, false);
			
			// The up arrow appears once scrolled down; the down arrow appears while lines remain
			// below the visible ones.
			if (nOffset > 0)
				disp.drawUI(g, disp.uiMenu,
						MainDisp.decWidth/2-15, 
						MainDisp.decHeight/2+125-24, 4, 2, null);
			if(nOffset + Line < itemInfo.length)
				disp.drawUI(g, disp.uiMenu,
						MainDisp.decWidth/2+5, 
						MainDisp.decHeight/2+125-24, 4, 3, null);
			drawButton(g, MainDisp.decWidth/2-nWidth/2, MainDisp.decHeight/2+125, 2);
    	}
		if(nSelDetailed == 3)
    	{
			short wy = 175;
			byte HoleNum = 0;
			// HoleNum is the item's hole count from checkHole. Adding 0 only changes the type.
			HoleNum = (byte)(checkHole((nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[15+nGoodsType]-1))+HoleNum);
			
    		short dwidth = 420;
    		disp.drawFrame(g, MainDisp.decWidth/2 - dwidth / 2 - 5,
    					MainDisp.decHeight/2-wy/2, dwidth+10, wy,
    					0xe7dfb5, 24, 24, 1, 5, 3);
    		disp.drawUI(g, disp.uiMenu,MainDisp.decWidth/2, MainDisp.decHeight/2-wy/2+10+105,
    				16, -1,null);

    		int newdw = 20;
    		short X = (short)(MainDisp.decWidth/2 - dwidth / 2 + newdw);
    		short Y = 0;
    		// Hole rows are 35 px apart. A filled hole shows the icon from column 14 and the text
    		// before the first '/'; an empty one shows "none".
    		for (i = 0; i < HoleNum; i++) {
    			Y = (short)(MainDisp.decHeight/2 - wy/2 + newdw+5 + i*35);
    			disp.drawUI(g, disp.uiSTRole, X, Y, 8, 16, null);
    			if( (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i+5] : nTempGoods[nGoodsSel][i+5]) > 0)
    			{
    				byte b = (byte)game.disp.vecGetSetData(disp.nPotionsData, 
    						(nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i+5] : nTempGoods[nGoodsSel][i+5])+game.player.nBaoshiOffset-1,14, 0, null, false);
    				disp.drawUI(g, disp.uiSTRole, X, Y, 9, b, null);
    				String[] SSS = {""};
    				disp.vecGetSetData(game.disp.nPotionsData,
    						(nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i+5] : nTempGoods[nGoodsSel][i+5])+game.player.nBaoshiOffset-1,
    						0, 0, SSS, false);
    				SSS[0] = game.disp.splitString(SSS[0], '/')[0];
    				disp.drawDString(SSS[0],X+20,Y-9, g,0xffffff, 0, 20);
    			}
    			else
    				disp.drawDString("none",X+20,Y-9, g,0xffffff, 0, 20);
    				
    			// The text after '/' for the hole at nGoodsSelX goes to one fixed spot under the
    			// list. It is redrawn on each pass of the loop, always with the same text.
    			if((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][nGoodsSelX+5] : nTempGoods[nGoodsSel][nGoodsSelX+5]) > 0)
    			{
    				String[] SSS = {""};
    				disp.vecGetSetData(game.disp.nPotionsData,
    						(nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][nGoodsSelX+5] : nTempGoods[nGoodsSel][nGoodsSelX+5])+game.player.nBaoshiOffset-1,
    						0, 0, SSS, false);
    				SSS[0] = game.disp.splitString(SSS[0], '/')[1];
    				disp.drawDString(SSS[0],MainDisp.decWidth/2,
    						MainDisp.decHeight/2 - 87 + newdw+5 + 105 - 9, g,0xffffff, 0, 17);
    			}
    			
    			// The bobbing pointer marks the hole chosen with nGoodsSelX, which doKey bounds to
    			// HoleNum.
    			if (i == nGoodsSelX){
    				int ii = (game.nGameStatus[0]/2)%3+1;
    				disp.drawUI(g, disp.uiSTRole,
    						X+ii, Y+ ii , 5, 2, null);
    			}
    		}
    		
    		// Style 3 buttons appear in every popup with a confirm action; the no-material states
    		// below use style 2.
    		drawButton(g, MainDisp.decWidth/2-120, MainDisp.decHeight/2+87, 3);

    	}
		
		if(nSelDetailed == 4)
    	{
			short wy = 105;
    		short dwidth = 420;
    		disp.drawFrame(g, MainDisp.decWidth/2 - dwidth / 2 - 5,
    					MainDisp.decHeight/2-wy/2, dwidth+10, wy,
    					0xe7dfb5, 24, 24, 1, 5, 3);
    		disp.drawUI(g, disp.uiMenu,MainDisp.decWidth/2, MainDisp.decHeight/2-wy/2+10+35,
    				16, -1,null);

    		int newdw = 20;
    		short X = (short)(MainDisp.decWidth/2 - dwidth / 2 + newdw);
    		short Y = (short)(MainDisp.decHeight/2 - wy/2 + newdw+5);
    		{	
    			disp.drawUI(g, disp.uiSTRole, X, Y, 8, 16, null);
    			// The enchant view reads enchant column 4 of the weapon slot, or of the grid
    			// entry. It shows icon, name and description the way the hole view does, with the
    			// nFMOffset row offset.
    			if( (nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) > 0)
    			{
    				byte b = (byte)game.disp.vecGetSetData(disp.nPotionsData, 
    						(nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4])+game.player.nFMOffset-1,14, 0, null, false);
    				disp.drawUI(g, disp.uiSTRole, X, Y, 9, b, null);
    				String[] SSS = {""};
    				disp.vecGetSetData(game.disp.nPotionsData,
    						(nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4])+game.player.nFMOffset-1,
    						0, 0, SSS, false);
    				SSS[0] = game.disp.splitString(SSS[0], '/')[0];
    				disp.drawDString(SSS[0],X+20,Y-9, g,0xffffff, 0, 20);
    				disp.vecGetSetData(game.disp.nPotionsData,
    						(nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4])+game.player.nFMOffset-1,
    						0, 0, SSS, false);
    				SSS[0] = game.disp.splitString(SSS[0], '/')[1];
    				disp.drawDString(SSS[0],MainDisp.decWidth/2,
    						MainDisp.decHeight/2 - 52 + newdw+5 + 35 - 9, g,0xffffff, 0, 17);
    			}
    			else
    				disp.drawDString("none",X+20,Y-9, g,0xffffff, 0, 20);
    			
    			// The enchant view has a single row, so the pointer always sits on it.
    			int ii = (game.nGameStatus[0]/2)%3+1;
				disp.drawUI(g, disp.uiSTRole,
						X+ii, Y+ ii , 5, 2, null);
    		}
    		
    		drawButton(g, MainDisp.decWidth/2-120, MainDisp.decHeight/2+52, 3);

    	}
		
		// BaoShi picker. It reads game.player.BaoShi, filled by doKey when confirming state 3:
		// column 0 is the row id, column 1 the count, column 2 the index into nTempNoEquipGoods.
		if(nSelDetailed == 5)
    	{
			byte lineH = 35;
			short wy = 210;
    		short dwidth = 420;
    		disp.drawFrame(g, MainDisp.decWidth/2 - dwidth / 2 - 5,
    					MainDisp.decHeight/2-wy/2, dwidth+10, wy,
    					0xe7dfb5,24,24,1,5,3);

    		if(game.player.HadBaoShiNum != 0)
    		{
    			disp.drawUI(g, disp.uiMenu,MainDisp.decWidth/2, MainDisp.decHeight/2 - wy/2 +8+ 140,
    					16, -1,null);
    			for (i = 0; i < game.player.HadBaoShiNum; i++) {
    				// At most 4 rows are drawn, starting at nOffset. doKey sets nOffset =
    				// nGoodsSelY − 3 once the selection passes 2, so the selection stays on the
    				// last row. Example: 6 entries with selection 4 show entries 1–4.
    				if(i <= 3)
    				{
    					short px1 = (short)(MainDisp.decWidth/2);
    					short py1 = (short)(MainDisp.decHeight/2-wy/2+8+ i*lineH);
    					String[] name = {""};

    					disp.vecGetSetData(game.disp.nPotionsData, game.player.BaoShi[nOffset+i][0], 0, 0, name, false);
    					name[0] = game.disp.splitString(name[0], '/')[0];
    					disp.drawDString(name[0]+"   "+game.player.BaoShi[nOffset+i][1], px1, py1, g,0xffffff, 0, 17);

    					// Only the selected entry writes its description and moves the pointer, so
    					// the pointer stays at its earlier value if the selection is not on
    					// screen.
    					if(nOffset+i == nGoodsSelY)
    					{
    						String[] SSS = {""};
    						disp.vecGetSetData(game.disp.nPotionsData, game.player.BaoShi[nOffset+i][0], 0, 0, SSS, false);
    						SSS[0] = game.disp.splitString(SSS[0], '/')[1];
    						disp.drawDString(SSS[0], MainDisp.decWidth/2, MainDisp.decHeight/2-wy/2+18+140, g, 0xffffff, 0, 17);
    						pointerX = MainDisp.decWidth/2 - 5;
    						pointerY = py1+5;
    					}										
    				}
    			}
            	if (pointerX != -1 && pointerY != -1 && nUILayer == 1) {
        			i = (game.nGameStatus[0]/2)%3+1;
        			disp.drawUI(g, disp.uiSTRole,
        					pointerX+i, pointerY+i , 5, 2, null);
        		}
            	
            	if(game.player.HadBaoShiNum > 1)
            	{
    				if(nGoodsSelY > 0) disp.drawUI(g, disp.uiMenu,
    						MainDisp.decWidth/2-15, MainDisp.decHeight/2+wy/2 -24, 4, 2, null);
    				if(nGoodsSelY+1 < game.player.HadBaoShiNum) disp.drawUI(g, disp.uiMenu,
    						MainDisp.decWidth/2+5, MainDisp.decHeight/2+wy/2 -24, 4, 3, null);
    			}
    			drawButton(g, MainDisp.decWidth/2-120, MainDisp.decHeight/2+(wy)/2, 3);
    		}
    		else 
    		{
    			// An empty list shows a message and only the style 2 back button, since confirming
    			// needs at least one entry.
    			disp.drawDString("no material",MainDisp.decWidth/2, MainDisp.decHeight/2-disp.font.getHeight()/2,g, 0xffffff, 0, 17);
    			drawButton(g, MainDisp.decWidth/2-120, MainDisp.decHeight/2+(wy)/2, 2);
    		}
    	}
		
		// JuanZhou picker, laid out like the BaoShi picker and filled when confirming state 4. Its
		// Rect fields describe the first row.
		if(nSelDetailed == 6)
    	{
			byte lineH = 35;
			short wy = 210;
	    	short dwidth = 420;
	    	disp.drawFrame(g, MainDisp.decWidth/2 - dwidth / 2 - 5, MainDisp.decHeight/2-wy/2,
					dwidth+10, wy, 0xe7dfb5, 24, 24, 1, 5, 3);
	    	disp.RectX = MainDisp.decWidth/2 - dwidth / 2;
	    	disp.RectY = MainDisp.decHeight/2-wy/2+4;
	    	disp.RectW = dwidth;
	    	disp.RectH = disp.nLineH+4;
	    	
	    	if(game.player.HadJuanZhouNum != 0)
	    	{
	    		disp.drawUI(g, disp.uiMenu,MainDisp.decWidth/2, MainDisp.decHeight/2 - wy/2 +8+ 140,
	    				16, -1,null);
	    		for (i = 0; i < game.player.HadJuanZhouNum; i++) {
					if(i <= 3)
					{
						short px1 = (short)(MainDisp.decWidth/2);
						short py1 = (short)(MainDisp.decHeight/2-wy/2+8+ i*lineH);
						String[] name = {""};
						
						disp.vecGetSetData(game.disp.nPotionsData, game.player.JuanZhou[nOffset+i][0], 0, 0, name, false);
						name[0] = game.disp.splitString(name[0], '/')[0];
						disp.drawDString(name[0]+"   "+game.player.JuanZhou[nOffset+i][1], px1, py1, g,0xffffff, 0, 17);
						
						if(nOffset+i == nGoodsSelY)
						{
							String[] SSS = {""};
							disp.vecGetSetData(game.disp.nPotionsData, game.player.JuanZhou[nOffset+i][0], 0, 0, SSS, false);
							SSS[0] = game.disp.splitString(SSS[0], '/')[1];
							disp.drawDString(SSS[0], MainDisp.decWidth/2, MainDisp.decHeight/2-wy/2+18+140, g, 0xffffff, 0, 17);
							pointerX = MainDisp.decWidth/2 - 5;
							pointerY = py1+5;
						}										
					}
				}
	        	if (pointerX != -1 && pointerY != -1 && nUILayer == 1) {
	    			i = (game.nGameStatus[0]/2)%3+1;
	    			disp.drawUI(g, disp.uiSTRole,
	    					pointerX+i, pointerY+i , 5, 2, null);
	    		}
	        	
	        	if(game.player.HadJuanZhouNum > 1)
	        	{
					if(nGoodsSelY > 0)
						disp.drawUI(g, disp.uiMenu,MainDisp.decWidth/2-15,
								MainDisp.decHeight/2+wy/2 -24, 4, 2, null);
					if(nGoodsSelY+1 < game.player.HadJuanZhouNum)
						disp.drawUI(g, disp.uiMenu,MainDisp.decWidth/2+5,
								MainDisp.decHeight/2+wy/2 -24, 4, 3, null);
				}
	        	drawButton(g, MainDisp.decWidth/2-120, MainDisp.decHeight/2+(wy)/2, 3);
	    	}
	    	else 
	    	{
	    		disp.drawDString("no material",MainDisp.decWidth/2, MainDisp.decHeight/2-disp.font.getHeight()/2,g, 0xffffff, 0, 17);
	    		drawButton(g, MainDisp.decWidth/2-120, MainDisp.decHeight/2+(wy)/2, 2);
	    	}
    	}
		// JingLian picker, laid out like the others. getHadJingLian fills its list when Enhance is
		// chosen.
		if(nSelDetailed == 7)
    	{
			byte lineH = 35;
			short wy = 210;
	    	short dwidth = 420;
	    	disp.drawFrame(g, MainDisp.decWidth/2 - dwidth / 2 - 5, MainDisp.decHeight/2-wy/2,
					dwidth+10, wy, 0xffe9bd, 24, 24, 1, 5, 3);
	    	disp.RectX = MainDisp.decWidth/2 - dwidth / 2;
	    	disp.RectY = MainDisp.decHeight/2-wy/2+4;
	    	disp.RectW = dwidth;
	    	disp.RectH = disp.nLineH+4;
	    	
	    	if(game.player.HadJingLianNum != 0)
	    	{
	    		disp.drawUI(g, disp.uiMenu,MainDisp.decWidth/2, MainDisp.decHeight/2 - wy/2 +8+ 140,
	    				16, -1,null);
	    		for (i = 0; i < game.player.HadJingLianNum; i++) {
					if(i <= 3)
					{
						short px1 = (short)(MainDisp.decWidth/2);
						short py1 = (short)(MainDisp.decHeight/2-wy/2+8+ i*lineH);
						String[] name = {""};
						
						disp.vecGetSetData(game.disp.nPotionsData, game.player.JingLian[nOffset+i][0], 0, 0, name, false);
						name[0] = game.disp.splitString(name[0], '/')[0];
						disp.drawDString(name[0]+"   "+game.player.JingLian[nOffset+i][1], px1, py1, g,0xffffff, 0, 17);
						
						if(nOffset+i == nGoodsSelY)
						{
							String[] SSS = {""};
							disp.vecGetSetData(game.disp.nPotionsData, game.player.JingLian[nOffset+i][0], 0, 0, SSS, false);
							SSS[0] = game.disp.splitString(SSS[0], '/')[1];
							disp.drawDString(SSS[0], MainDisp.decWidth/2, MainDisp.decHeight/2-wy/2+18+140, g, 0xffffff, 0, 17);
							pointerX = MainDisp.decWidth/2 - 5;
							pointerY = py1+5;
						}										
					}
				}
	        	if (pointerX != -1 && pointerY != -1 && nUILayer == 1) {
	    			i = (game.nGameStatus[0]/2)%3+1;
	    			disp.drawUI(g, disp.uiSTRole,
	    					pointerX+i, pointerY+i , 5, 2, null);
	    		}
	        	
	        	if(game.player.HadJingLianNum > 1)
	        	{
					if(nGoodsSelY >= 1)
						disp.drawUI(g, disp.uiMenu,MainDisp.decWidth/2-15,
								MainDisp.decHeight/2+wy/2 -24, 4, 2, null);
					if(nGoodsSelY+1 < game.player.HadJingLianNum)
						disp.drawUI(g, disp.uiMenu,MainDisp.decWidth/2+5,
								MainDisp.decHeight/2+wy/2 -24, 4, 3, null);
				}
	        	drawButton(g, MainDisp.decWidth/2-120, MainDisp.decHeight/2+(wy)/2, 3);
	    	}
	    	else 
	    	{
	    		disp.drawDString("no material",MainDisp.decWidth/2, MainDisp.decHeight/2-disp.font.getHeight()/2,g, 0xffffff, 0, 17);
				drawButton(g, MainDisp.decWidth/2-120, MainDisp.decHeight/2+(wy)/2, 2);
			}
    	}
		
		// The corner buttons sit at frame 1, with x mirrored from the right edge.
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
		drawButton(g,  MainDisp.decWidth-np[0], np[1], 3);
		// The redraw request is cleared here; doKey sets bit 1 again after each handled key.
		game.bUpdate = 0;
	}

	/**
	 * Handles one key code, or a packed pointer position when nPoint is non-zero. Taps are turned
	 * into key codes through pointer rectangles built for the current state, then one switch
	 * applies the key.
	 */
	void doKey(int nKey, int ns, int nPoint) {

		// While any guide flag is set, pointer input is ignored and nTempGoods is not refreshed;
		// nKey is used as given.
		if(game.player.FMGuide || game.player.EquipGuide || game.player.JingLianGuide)
		{
			
		}else
		{
		
		// Clearing the pointer rectangles and rebuilding the current type's goods list first keeps
		// grid indices in line with the draw.
		disp.ClearPointerRect();
		getSetTempGoods(2, nGoodsType);
		nGoodsTotal = getTotalGoods(0);
		//pointer
		int px = -1;
		int py = -1;
		if (nPoint != 0) {
			// x is in the high 16 bits and y in the low 16. For example, (100<<16)|50 gives px =
			// 100 and py = 50.
			px = nPoint>>16;
			py = nPoint&0xffff;
			
			disp.clearPointer();
			short[] np;
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 0);
			short tpx = np[0];
			short tpy = np[1];
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
			// Two 80×80 corner areas above the frame 1 anchor map to SOFTKEY1 and SOFTKEY2.
			disp.setPointerRect(0, tpx, np[1]-80, 80, 80, MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(1, np[0]-80, np[1]-80, 80, 80, MainDisp.KEY_SOFTKEY2);
			nKey = disp.PointerArea(px,py);
			PointBar(px, py);
			
			// In layer 0, any tap inside a central 640×280 area is read as SOFTKEY1, which enters
			// layer 1.
			if (nUILayer == 0) {
				disp.setPointerRect(2, MainDisp.decWidth/2-320, MainDisp.decHeight/2-140, 640, 280, MainDisp.KEY_SOFTKEY1);
				nKey = disp.PointerArea(px,py);
			} else	if (nSelDetailed == 0) {
				// With no popup open, every tap clears the stat deltas and restarts auto-scroll.
				AddDot = 0;
				AddFreeze = 0;
				AddStun = 0;
				AddPojia = 0;
				AddMiss = 0;
				AddCri = 0;
				AddDef = 0;
				AddAtk = 0;
				AddMp = 0;
				AddHp = 0;
		
				MoveStr = 0;
				MoveTime = 0;
				
				// hit records whether a slot was tapped, so the other targets are tested only when
				// no slot was.
				boolean hit = false;
				int i = 0;
				if (nKey == 0) {
					int[] pt = new int[4];
					for (i = 0; i < 9; i++) {
						np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 2+i);
						pt[0] = np[0]-15;
						pt[1] = np[1]-15;
						pt[2] = np[0]+15;
						pt[3] = np[1]+15;
						// Each slot is a 30×30 box around its frame.
						if (MainDisp.isInRect(pt, px, py)){
							// A second tap on the slot already focused becomes KEY_NUM5, which
							// opens its action menu.
							if (i == nGoodsType && nUIStatus == 0) {
								nKey = MainDisp.KEY_NUM5;
							}
							nUIStatus = 0;
							nGoodsType = (short)i;
							nGoodsSel = 0;
							getSetTempGoods(2, nGoodsType);
							nGoodsTotal = getTotalGoods(0);
							hit = true;
						}
					}
					
					// Without a slot hit, the next targets are: frames 27 and 28 as previous/next
					// type, and two 25×25 areas near frame 15 as the scroll keys.
					if (hit == false) {
						np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 27);
						short tpx1 = np[0];
						short tpy1 = np[1];
						np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 28);
						disp.setPointerRect(0, tpx1-16, tpy1-12, 32, 24, MainDisp.KEY_NUM1);
						disp.setPointerRect(1, np[0]-16, np[1]-12, 32, 24, MainDisp.KEY_NUM3);
						
						np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 15);
						disp.setPointerRect(2, np[0]-36, np[1]-102, 25, 25, MainDisp.KEY_NUM2);
						disp.setPointerRect(3, np[0]-36, np[1]-12, 25, 25, MainDisp.KEY_NUM8);
						
						np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 14);
						nKey = disp.PointerArea(px,py);
						// Grid cells are tested only if no button matched. getPointerNum returns a
						// cell within the visible page, and iBase turns it into a list index.
						if( nKey == 0){
							int iCol = nByteDataWH[0];
							int nLine = (nGoodsTotal/iCol+(((nGoodsTotal%iCol)+(iCol-1))/iCol));
							if (nLine > nByteDataWH[1])
								nLine = nByteDataWH[1];
							int iBase = nGoodsSel/(nLine*iCol)*(nLine*iCol);
							int nc = disp.getPointerNum(px, py, nLine, 
									iCol, np[0]+35, np[1]-15, nByteDataWH[2], nByteDataWH[2], 0, 0);
							// A tapped cell past the list end is ignored. A second tap on the
							// selected cell becomes KEY_NUM5.
							if (nc != -1) {
								if(nc + iBase < nGoodsTotal){
									if (nc+iBase == nGoodsSel && nUIStatus == 1) {
										nKey = MainDisp.KEY_NUM5;
									}
									nGoodsSel = (short)(nc+iBase);
									nUIStatus = 1;
								}
							}
						}
					}
				}
			} else if(nSelDetailed == 1)
			{
				// The action menu rows are tested with the same geometry drawUI uses, so both must
				// change together.
				disp.clearPointer();
				byte lineH = 40;
				short wy = (short) ((Button.length+1)*lineH);
	    		short nWidth = 160;
	    		disp.setPointerRect(0, MainDisp.decWidth/2-(nWidth)/2, MainDisp.decHeight/2+(wy)/2-40, 40, 40, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, MainDisp.decWidth/2+(nWidth)/2-40, MainDisp.decHeight/2+(wy)/2-40, 40, 40, MainDisp.KEY_SOFTKEY2);
				nKey = disp.PointerArea(px,py);
				int nc = disp.getPointerNum(px, py, Button.length, 1
						, MainDisp.decWidth/2-nWidth / 2 - 5,
								MainDisp.decHeight/2-wy/2+10, nWidth, lineH, 0, 0);
				if(nc != -1)
				{
					// Tapping the highlighted row confirms it; tapping another row only moves the
					// highlight.
					if (nc == nGoodsSelY){
						nKey = MainDisp.KEY_NUM5;
					}
					nGoodsSelY = (short)nc;
				}
			}
			else if(nSelDetailed == 2){
				disp.clearPointer();
				short dwidth = 240;
	    		disp.setPointerRect(0, (MainDisp.decWidth >> 1)-18, MainDisp.decHeight/2+125-27, 21, 21, MainDisp.KEY_NUM2);
				disp.setPointerRect(1, (MainDisp.decWidth >> 1)+2, MainDisp.decHeight/2+125-27, 21, 21, MainDisp.KEY_NUM8);
				disp.setPointerRect(2, MainDisp.decWidth/2+dwidth/2-40, MainDisp.decHeight/2+125-40, 40, 40, MainDisp.KEY_SOFTKEY2);
				nKey = disp.PointerArea(px,py);
			}
			else if (nSelDetailed == 3)
	    	{
	    		// dx and dy centre a 640×360 design area, and the buttons sit at fixed offsets
	    		// inside it.
	    		int dx = (MainDisp.decWidth-640)/2;
	    		int dy = (MainDisp.decHeight-360)/2;
	    		
	    		disp.clearPointer();
	    		byte HoleNum = 0;
				// Tap rows for the holes use the 35 px spacing drawUI uses, bounded by the item's
				// hole count.
				HoleNum = (byte)(checkHole((nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[15+nGoodsType]-1))+HoleNum);
				
				short dwidth = 240;
	    		int newdw = 20;
	    		short X = (short)(MainDisp.decWidth/2 - dwidth / 2 + newdw-18);
	    		short Y = (short)(MainDisp.decHeight/2 - 87 + newdw+5-18);
	    		
	    		disp.setPointerRect(0, dx+197, dy+227, 38, 38, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, dx+403, dy+227, 38, 38, MainDisp.KEY_SOFTKEY2);
				nKey = disp.PointerArea(px,py);
				int nc = disp.getPointerNum(px, py, HoleNum, 1, X,Y, 35, 35, 0, 0);
				if(nc != -1)
				{
					if (nc == nGoodsSelX){
						nKey = MainDisp.KEY_NUM5;
					}
					nGoodsSelX = (short)nc;
				}

	    	}
			else if (nSelDetailed == 4)
	    	{
	    		int dx = (MainDisp.decWidth-640)/2;
	    		int dy = (MainDisp.decHeight-360)/2;
	    		
	    		disp.clearPointer();
				
				disp.setPointerRect(0, dx+197, dy+192, 38, 38, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, dx+403, dy+192, 38, 38, MainDisp.KEY_SOFTKEY2);
				// The third area yields SOFTKEY3, which the confirm branch treats like SOFTKEY1.
				disp.setPointerRect(2, dx+201, dy+133, 38, 38, MainDisp.KEY_SOFTKEY3);
				nKey = disp.PointerArea(px,py);
				
	    	}else if(nSelDetailed == 5 || nSelDetailed == 6 || nSelDetailed == 7)
	    	{
	    		// The three picker states share one layout: two scroll keys and two softkeys.
	    		int dx = (MainDisp.decWidth-640)/2;
	    		int dy = (MainDisp.decHeight-360)/2;
	    		
	    		disp.clearPointer();
	    		disp.setPointerRect(0, dx+298, dy+258, 22, 22, MainDisp.KEY_NUM2);
				disp.setPointerRect(1, dx+323, dy+258, 22, 22, MainDisp.KEY_NUM8);
				disp.setPointerRect(2, dx+197, dy+244, 38, 38, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(3, dx+403, dy+244, 38, 38, MainDisp.KEY_SOFTKEY2);
				nKey = disp.PointerArea(px,py);
	    	}
		}
		}

		// SOFTKEY1, NUM5 and SOFTKEY3 confirm; SOFTKEY2 goes back; arrows and 2/4/6/8 move; NUM1
		// and NUM3 change type.
		switch (nKey) {
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
			AddDot = 0;
			AddFreeze = 0;
			AddStun = 0;
			AddPojia = 0;
			AddMiss = 0;
			AddCri = 0;
			AddDef = 0;
			AddAtk = 0;
			AddMp = 0;
			AddHp = 0;
			// Confirm in layer 0 only enters layer 1 and rebuilds the goods list.
			if(nUILayer == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 1;
				getSetTempGoods(2, nGoodsType);
				nGoodsTotal = getTotalGoods(0);
			}
			else if (nSelDetailed == 0){
				// Slot 8 and empty slots open no menu. checkButtonType must run before
				// nSelDetailed becomes 1, because drawUI sizes the popup from Button.
				if (nUIStatus == 0 && nGoodsType <= 7 && game.player.nShortData[15+nGoodsType] > 0 ) {
					checkButtonType(nGoodsType);
					nSelDetailed = 1;
				}
					
				// Both checks run; only one can pass, because nUIStatus has a single value.
				if (nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length ) {
					checkButtonType(nGoodsSel);
					nSelDetailed = 1;
				}
			} else if (nSelDetailed == 1){
				// Runs the action of the highlighted button. Some actions switch to another state,
				// so the deltas are cleared afterwards.
				doSelect(nGoodsSelY);
				AddDot = 0;
				AddFreeze = 0;
				AddStun = 0;
				AddPojia = 0;
				AddMiss = 0;
				AddCri = 0;
				AddDef = 0;
				AddAtk = 0;
				AddMp = 0;
				AddHp = 0;
			}else if(nSelDetailed == 3)
			{
				// Confirming a hole builds the BaoShi list from nTempNoEquipGoods entries of type
				// 11. Column 2 keeps each entry's index so setBaoShi can later delete it.
				nOffset = 0;
				game.player.HadBaoShiNum = getHadBaoShi();
				
				if(game.player.HadBaoShiNum > 0)
				{
					// j fills the array exactly, because HadBaoShiNum counted the same type-11
					// entries just before.
					game.player.BaoShi = new short[game.player.HadBaoShiNum][3];
					short j = 0;
					for(int i = 0;i < nTempNoEquipGoods.length;i++)
					{
						if(nTempNoEquipGoods[i][3] == 11)
						{
							game.player.BaoShi[j][0] = nTempNoEquipGoods[i][0];
							game.player.BaoShi[j][1] = nTempNoEquipGoods[i][2];
							game.player.BaoShi[j][2] = (short)i;
							j++;
						}
					}
				}
				// State 5 opens even with no entries; it then shows "no material".
				nSelDetailed = 5;
			}
			else if(nSelDetailed == 4)
			{
				// Confirming the enchant view builds the JuanZhou list the same way, from type 12
				// entries.
				nOffset = 0;
				game.player.HadJuanZhouNum = getHadJuanZhou();
				
				if(game.player.HadJuanZhouNum > 0)
				{
					game.player.JuanZhou = new short[game.player.HadJuanZhouNum][3];
					short j = 0;
					for(int i = 0;i < nTempNoEquipGoods.length;i++)
					{
						if(nTempNoEquipGoods[i][3] == 12)
						{
							game.player.JuanZhou[j][0] = nTempNoEquipGoods[i][0];
							game.player.JuanZhou[j][1] = nTempNoEquipGoods[i][2];
							game.player.JuanZhou[j][2] = (short)i;
							j++;
						}
					}
				}
				// The JuanZhou picker (state 6) opens next; SOFTKEY2 from there returns to the
				// enchant view (state 4).
				nSelDetailed = 6;
			}
			else if(nSelDetailed == 5)
			{
				if(game.player.HadBaoShiNum > 0)
				{
					// The value passed to setBaoShi is column 2 of the chosen entry's row.
					// setBaoShi reads nGoodsSelX and nGoodsSelY itself, so both are reset only
					// after it returns.
					setBaoShi(nGoodsSel, disp.vecGetSetData(disp.nPotionsData, 
						game.player.BaoShi[nGoodsSelY][0], 2, 0, null, false));
					// All popups close after the hole is filled, which resets both selection
					// indices.
					nGoodsSelX = 0;
					nGoodsSelY = 0;
					nSelDetailed = 0;
				}
			}
			else if(nSelDetailed == 6)
			{
				if(game.player.HadJuanZhouNum > 0)
				{
					// The enchant value is column 2 of the chosen JuanZhou row. setFM uses
					// nGoodsSelY to find the entry to consume.
					setFM(nGoodsSel, disp.vecGetSetData(disp.nPotionsData, 
						game.player.JuanZhou[nGoodsSelY][0], 2, 0, null, false));
					nGoodsSelY = 0;
					nSelDetailed = 0;
				}
			}
			else if(nSelDetailed == 7)
			{
				if(game.player.HadJingLianNum > 0)
				{
					// The chosen JingLian row's column 2 is handed to JingLian, where the value 2
					// always succeeds.
					JingLian(nGoodsSel, disp.vecGetSetData(disp.nPotionsData, 
						game.player.JingLian[nGoodsSelY][0], 2, 0, null, false));
					nGoodsSelY = 0;
					nSelDetailed = 0;
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_SOFTKEY2: //back
			AddDot = 0;
			AddFreeze = 0;
			AddStun = 0;
			AddPojia = 0;
			AddMiss = 0;
			AddCri = 0;
			AddDef = 0;
			AddAtk = 0;
			AddMp = 0;
			AddHp = 0;
			// Back with no popup resets the whole selection state and the page size.
			if (nUILayer == 1 && nSelDetailed == 0) {
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 0;
				nGoodsSelX = 0;
				nGoodsSelY = 0;
				nGoodsSel = 0;
				nGoodsType = 0;
				nUIStatus = 0;
				nTempGoods = null;
				nGoodsTotal = (short)(nByteDataWH[0]*nByteDataWH[1]);
			}
			// Sub-popups step back one level: 5 to 3, 6 to 4. Every other popup returns to state
			// 0.
			switch(nSelDetailed)
			{
				// In state 0, back always closes the screen, in either layer, and returns before
				// the redraw flag is set.
				case 0 : game.inUI = false; ExitGameUI(); return;
				case 1 : resetButton(); nSelDetailed = 0; break;
				case 2 : nSelDetailed = 0; break;
				case 3 : nSelDetailed = 0; break;
				case 4 : nSelDetailed = 0; break;
				// Leaving a picker keeps its list arrays; they are rebuilt the next time the
				// picker is entered.
				case 5 : nSelDetailed = 3; break;
				case 6 : nSelDetailed = 4; break;
				case 7 : nSelDetailed = 0; break;
				default: break;
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_UP_ARROW:
			AddDot = 0;
			AddFreeze = 0;
			AddStun = 0;
			AddPojia = 0;
			AddMiss = 0;
			AddCri = 0;
			AddDef = 0;
			AddAtk = 0;
			AddMp = 0;
			AddHp = 0;
			if(nUILayer == 0)
			{
				// In layer 0, left and right go to InterfaceSwitch, and down enters layer 1 like a
				// confirm.
				if (nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4 || nKey == MainDisp.KEY_NUM6){
					InterfaceSwitch(nKey, nDrawClass);
				}
				// Up is not handled in layer 0; it only clears the deltas.
				if(nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8)
				{
					MoveStr = 0;
					MoveTime = 0;
					nUILayer = 1;
					getSetTempGoods(2, nGoodsType);
					nGoodsTotal = getTotalGoods(0);
				}
			}
			else
			if (nSelDetailed == 0) {
        		
        		MoveStr = 0;
        		MoveTime = 0;
        		switch (nUIStatus) {
        		case 0:
        			// From the slot row, down moves focus to the first grid cell. Other keys move
        			// across the 9 slots and reload the goods for the new slot type.
        			if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) {
        				nUIStatus = 1;
        				nGoodsSel = 0;
        			} else {
        				// MainDisp.runLRUD works out the new slot index from the key, over 9
        				// slots, and the goods list is reloaded for it.
        				nGoodsType = (short)(MainDisp.runLRUD(nGoodsType, 9, nKey, 5));
						getSetTempGoods(2, nGoodsType);
						nGoodsTotal = getTotalGoods(0);
        			}

					break;
				case 1: {
					// Up from any cell of the first row (index below 8) returns focus to the slot
					// row.
					if (nGoodsSel < nByteDataWH[0]
							&& (nKey == MainDisp.KEY_UP_ARROW || nKey == MainDisp.KEY_NUM2)) {
						nUIStatus = 0;
						nGoodsSel = 0;
						getSetTempGoods(2, nGoodsType);
						nGoodsTotal = getTotalGoods(0);
					} else {
						// nRows is the row count rounded up: 17 items over 8 columns gives 2 +
						// (1+7)/8 = 3.
						int nRows = (nGoodsTotal / nByteDataWH[0]
								+ (((nGoodsTotal % nByteDataWH[0]) + (nByteDataWH[0] - 1)) / nByteDataWH[0]));
						// NextSel moves the grid selection, bounded by the last index
						// nGoodsTotal−1.
						nGoodsSel = (short) NextSel(nGoodsSel, nRows, nByteDataWH[0],
								nGoodsTotal - 1, nKey);	
					}
					break;
				}
				default:
					break;
				}
        	}
        	else if (nSelDetailed == 1)
        	{
        		nGoodsSelY = (byte)(MainDisp.runLRUD(nGoodsSelY, Button.length, nKey, 2));
        	}
        	else if (nSelDetailed == 2)
        	{
        		// The bound itemInfo.length − Line + 1 lets the last line reach the bottom of the
        		// box. Example: 12 lines with 9 visible give offsets 0–3.
        		int Line = (228-offY)/(disp.nLineH);
        		if(itemInfo.length > Line)
					nOffset = MainDisp.runLRUD(nOffset, itemInfo.length - Line + 1, nKey, 2);
        	}
        	else if (nSelDetailed == 3)
        	{
        		byte HoleNum = 0;
        		HoleNum = checkHole((nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[15+nGoodsType]-1));
        		
        		// Hole selection is bounded by the item's hole count, read again on each key.
        		nGoodsSelX = (byte)(MainDisp.runLRUD(nGoodsSelX, HoleNum, nKey, 2));
        	}
        	else if(nSelDetailed == 5)
        	{	
        		if(game.player.HadBaoShiNum > 0)
        		{
        			nGoodsSelY = (byte)(MainDisp.runLRUD(nGoodsSelY, game.player.HadBaoShiNum, nKey, 2));
        			// Keeps the selection on screen when the lists show 4 rows: selection 5 gives
        			// nOffset 2, showing entries 2–5.
        			if(nGoodsSelY > 2)
        				nOffset = (short)(nGoodsSelY - 3);
        		}
        	}
        	else if(nSelDetailed == 6)
        	{	
        		if(game.player.HadJuanZhouNum > 0)
        		{
        			nGoodsSelY = (byte)(MainDisp.runLRUD(nGoodsSelY, game.player.HadJuanZhouNum, nKey, 2));
        			if(nGoodsSelY > 2)
        				nOffset = (short)(nGoodsSelY - 3);
        		}
        	}
        	else if(nSelDetailed == 7)
        	{	
        		if(game.player.HadJingLianNum > 0)
        		{
        			nGoodsSelY = (byte)(MainDisp.runLRUD(nGoodsSelY, game.player.HadJingLianNum, nKey, 2));
        			if(nGoodsSelY > 2)
        				nOffset = (short)(nGoodsSelY - 3);
        		}
        	}
        	disp.clearKey();
			break;
		case MainDisp.KEY_NUM1:
			if(nUILayer == 1 && nSelDetailed == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				// NUM1 and NUM3 cycle the slot type with wrap-around between 0 and 8, and reset
				// the grid selection to 0.
				if(nGoodsType == 0) nGoodsType = 8;
				else nGoodsType--;
				getSetTempGoods(2, nGoodsType);
				nGoodsTotal = getTotalGoods(0);
				nGoodsSel = 0;
				disp.clearKey();
			}
			break;
		case MainDisp.KEY_NUM3:
			if(nUILayer == 1 && nSelDetailed == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				if(nGoodsType == 8) nGoodsType = 0;
				else nGoodsType++;
				
				getSetTempGoods(2, nGoodsType);
				nGoodsTotal = getTotalGoods(0);
				nGoodsSel = 0;
				disp.clearKey();
			}
			break;
		default: break;
		}
		// Requests a redraw after any key handled without leaving the screen.
		nDrawClass = 1;
		game.bUpdate |= 1;
	}
	
	/**
	 * Runs the action whose code is Button[id]. The codes are ButtonType indices set by
	 * checkButtonType; codes with no case here do nothing.
	 */
	void doSelect(int id)
	{
		// Actions that switch popup or finish call resetButton, so the next menu starts from fresh
		// flags.
		switch(Button[id])
		{
		case 0: //Equip
			{
				String[] strTxtZA = {""};
				// The equip message uses the text before the first '/', with "excellent " in front
				// when column 9 is positive.
				disp.vecGetSetData(game.disp.nFurnishmentData
						, nTempGoods[nGoodsSel][0], 0, 0, strTxtZA, false);
				strTxtZA[0] = game.disp.splitString(strTxtZA[0], '/')[0];
				if (nTempGoods[nGoodsSel][9] > 0)
					strTxtZA[0] = "excellent " + strTxtZA[0];
				// For type 1, slot 0 is handled directly. Before the swap, the old slot 0 item
				// goes to offloadItem with −1; after it, the new one goes with 1. replaceUI(0, …)
				// gets column 15 of the new item's row.
				if (nTempGoods[nGoodsSel][3] == 1) {
					offloadItem(game.player.nFurnishment[0][0] - 1,
							nTempGoods[nGoodsSel][3], -1,
							game.player.nFurnishment[0][1]);
					// replaceUI is called before the two changeItem calls.
					disp.replaceUI(0, disp.vecGetSetData(
							game.disp.nFurnishmentData,
							nTempGoods[nGoodsSel][0], 15, 0, null, false));
					changeItem(game.player.nFurnishment[0], 1, 0, false);
					changeItem(nTempGoods[nGoodsSel], 0, 0, false);
					offloadItem(game.player.nFurnishment[0][0] - 1,
							game.player.nFurnishment[0][3], 1,
							game.player.nFurnishment[0][1]);
				}else{
					// Other types map to slot type−1, with the same −1 before and +1 after
					// offloadItem bracket around the swap.
					offloadItem(game.player.nFurnishment[nTempGoods[nGoodsSel][3]-1][0] - 1,
							nTempGoods[nGoodsSel][3], -1,
							game.player.nFurnishment[nTempGoods[nGoodsSel][3]-1][1]);
					changeItem(game.player.nFurnishment[nTempGoods[nGoodsSel][3]-1], 1,
							nTempGoods[nGoodsSel][3]-1, false);
					// temp keeps the first four fields of the grid entry as they were before
					// changeItem is given that row. The closing offloadItem call uses this copy.
					short[] temp = new short[4];
					temp[0] = nTempGoods[nGoodsSel][0];
					temp[1] = nTempGoods[nGoodsSel][1];
					temp[2] = nTempGoods[nGoodsSel][2];
					temp[3] = nTempGoods[nGoodsSel][3];
					changeItem(nTempGoods[nGoodsSel], 0, nTempGoods[nGoodsSel][3]-1, false);
					offloadItem(temp[0], temp[3],
							1, temp[1]);
				}
				// After equipping, every popup is closed and auto-scroll restarts.
				Dialog.getInstance(game).alert(game.StrWords[102]+strTxtZA[0], null, 
						2);
				MoveStr = 0;
				MoveTime = 0;
				nSelDetailed = 0;
				nGoodsSelY = 0;
				resetButton();
			}
			break;
		case 2: //Use
			{
				// An item is removed, one at a time, only if usedItem reports it was used.
				if (game.player.usedItem(nTempGoods[nGoodsSel][0]))
					deleteItem(nTempGoods[nGoodsSel][0], nTempGoods[nGoodsSel][3], -1, nTempGoods[nGoodsSel][1],
							0, 0, 0, 0, 0, 0);
				getSetTempGoods(2, nGoodsType);
				nSelDetailed = 0;
				nGoodsSelY = 0;
				resetButton();
			}
			break;
		case 4: //Enhance
			{
				int levelup = 0;
				if (nUIStatus == 0) {
					levelup = game.player.nFurnishment[nGoodsType][8];
				} else {
					levelup = nTempGoods[nGoodsSel][8];
				}
				// Level 9 is the last allowed value, because JingLianProbability has entries for
				// levels 0–8 only. The alert leaves the action menu open.
				if (levelup == 9) {
					Dialog.getInstance(game).alert("the Max Level of enhance",
							null, 2);
					break;
				}
				
				nOffset = 0;
				// getHadJingLian also fills game.player.JingLian, which state 7 draws and indexes.
				game.player.HadJingLianNum = getHadJingLian();
				nSelDetailed = 7;
				nGoodsSelY = 0;
				resetButton();
			}
			break;
		case 5: //Set gem
			nSelDetailed = 3;
			nGoodsSelY = 0;
			resetButton();
			break;
		case 6: //Enchant
			nSelDetailed = 4;
			nGoodsSelY = 0;
			resetButton();
			break;
		case 8: //Description
			nOffset = 0;
			nSelDetailed = 2;
			nGoodsSelY = 0;
			resetButton();
			break;
		case 9: //Delete
			{
				// Delete asks first; on yes, the whole stack is removed (count −[2]) and all its
				// extra columns are passed along.
				if(Dialog.getInstance(game).ask(game.StrWords[91], 0))
				{
					deleteItem(nTempGoods[nGoodsSel][0], nTempGoods[nGoodsSel][3],
						-nTempGoods[nGoodsSel][2], nTempGoods[nGoodsSel][1],nTempGoods[nGoodsSel][4],nTempGoods[nGoodsSel][5],nTempGoods[nGoodsSel][6],nTempGoods[nGoodsSel][7],nTempGoods[nGoodsSel][8],nTempGoods[nGoodsSel][9]);
					getSetTempGoods(2, nGoodsType);
					nSelDetailed = 0;
					nGoodsSelY = 0;
					resetButton();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the display name: the text before the first '/' of the item's data row. Equipped
	 * items get "excellent " first and then a "+level " prefix, e.g. "+3 excellent X". Empty
	 * slots, slot 8 and invalid grid indices give "".
	 */
	String getItemName(int its)
	{
		String[] itemName = {""};
		if (nUIStatus == 0) {
			if (game.player.nShortData[15+its] > 0 && its != 8){
				disp.vecGetSetData(disp.nFurnishmentData
					, game.player.nShortData[15+its]-1, 0, 0, itemName, false);
				itemName[0] = game.disp.splitString(itemName[0], '/')[0];
				if (game.player.nFurnishment[its][9] > 0)
					itemName[0] = "excellent " + itemName[0];
				if (game.player.nFurnishment[its][8] > 0)
					itemName[0] = "+"+game.player.nFurnishment[its][8]+" "+itemName[0];
			}
		}
		else if(nUIStatus == 1 && nTempGoods != null && its < nTempGoods.length ){
			// Column 1 picks the table: 2 means nItemData at id − nGoodsOffset, 1 means
			// nPotionsData, anything else nFurnishmentData.
			if( nTempGoods[its][1] == 2)
			{
				disp.vecGetSetData(disp.nItemData
					, nTempGoods[its][0]-game.player.nGoodsOffset, 0, 0, itemName, false);
				itemName[0] = game.disp.splitString(itemName[0], '/')[0];
			}
			else if(nTempGoods[its][1] == 1)
			{
				disp.vecGetSetData(disp.nPotionsData
					, nTempGoods[its][0], 0, 0, itemName, false);
				itemName[0] = game.disp.splitString(itemName[0], '/')[0];
			}
			else {
				disp.vecGetSetData(disp.nFurnishmentData
						, nTempGoods[its][0], 0, 0, itemName, false);
				itemName[0] = game.disp.splitString(itemName[0], '/')[0];
				if (nTempGoods[its][9] > 0)
					itemName[0] = "excellent " + itemName[0];
				if (nTempGoods[its][8] > 0)
					itemName[0] = "+"+nTempGoods[its][8]+" "+itemName[0];
			}
		}
		return itemName[0];
	}
	
	/**
	 * Returns the description segment of the item's data row. Equipment with column 9 above 0 uses
	 * the third '/' segment, otherwise the second. Grid entries whose column 1 is not 0, 1 or 2
	 * give "".
	 */
	String getItemInfo(int its)
	{
		String[] info = {""};
		if (nUIStatus == 0) {
			if (game.player.nShortData[15+its] > 0 && its != 8){
				if (game.player.nFurnishment[its][9] > 0){
					disp.vecGetSetData(disp.nFurnishmentData
						, game.player.nShortData[15+its]-1, 0, 0, info, false);
					// Equipped items read the same row as getItemName and differ only in which
					// segment is kept.
					info[0] = game.disp.splitString(info[0], '/')[2];
				}
				else
				{
					disp.vecGetSetData(disp.nFurnishmentData
						, game.player.nShortData[15+its]-1, 0, 0, info, false);
					info[0] = game.disp.splitString(info[0], '/')[1];
				}							
			}
		}
		else if(nUIStatus == 1 && nTempGoods != null && its < nTempGoods.length ){
			if( nTempGoods[its][1] == 2)
			{
				disp.vecGetSetData(disp.nItemData
					, nTempGoods[its][0]-game.player.nGoodsOffset, 0, 0, info, false);
				info[0] = game.disp.splitString(info[0], '/')[1];
			}
			else if(nTempGoods[its][1] == 1)
			{
				disp.vecGetSetData(disp.nPotionsData
					, nTempGoods[its][0], 0, 0, info, false);
				info[0] = game.disp.splitString(info[0], '/')[1];
			}else if(nTempGoods[its][1] == 0) {
				if (nTempGoods[its][9] > 0){
					disp.vecGetSetData(disp.nFurnishmentData
						, nTempGoods[its][0], 0, 0, info, false);
					info[0] = game.disp.splitString(info[0], '/')[2];
				}
				else
				{
					disp.vecGetSetData(disp.nFurnishmentData
						, nTempGoods[its][0], 0, 0, info, false);
					info[0] = game.disp.splitString(info[0], '/')[1];
				}
			}
		}
		return info[0];
	}

	/**
	 * Sets flags in ButtonType for the actions allowed on the slot or grid entry, then packs the
	 * indices of set flags into Button in ascending order. Example: flags 0, 4, 8 and 9 give
	 * Button {0, 4, 8, 9}. Flags are only ever set here, never cleared.
	 */
	void checkButtonType(int its)
	{
		byte cnt = 0;
		if (nUIStatus == 0) {
			if (game.player.nShortData[15+its] > 0){
				ButtonType[8] = 1;
				// Slots 5–7 get no Enhance; only slot 0 gets Enchant.
				if (its != 5 && its != 6 && its != 7) 
					ButtonType[4] = 1;
				if (checkHole(game.player.nShortData[15+its]-1) > 0)
					ButtonType[5] = 1;
				if (its == 0) ButtonType[6] = 1;
			}
		} else if (nUIStatus == 1 && nTempGoods != null && its < nTempGoods.length ){
			ButtonType[8] = 1;
			// Grid types: 14 and 9–10 get Use; types below 9 get Equip, with Enhance below 6, Set
			// gem if the item has holes, and Enchant for type 1. Types 11–13 keep only Description
			// and Delete.
			if(nTempGoods[its][3] == 14)
				ButtonType[2] = 1;
			else if(nTempGoods[its][3] < 11)
			{
				if(nTempGoods[its][3] >= 9)
					ButtonType[2] = 1;
				else
				{
					ButtonType[0] = 1;
					if(nTempGoods[its][3] < 6) ButtonType[4] = 1;
					if (checkHole(nTempGoods[its][0]) > 0)
						ButtonType[5] = 1;
					if (nTempGoods[its][3] == 1) ButtonType[6] = 1;
				}
			}
			// Delete is offered for every valid grid entry, never for slots.
			ButtonType[9] = 1;
		}
		for(int i = 0;i < ButtonType.length; i++)
		{
			if(ButtonType[i] == 1) cnt++;
		}
		// cnt sizes Button exactly, so the second pass fills every element.
		Button = new byte[cnt];
		byte k = 0;
		for(int i = 0;i < ButtonType.length; i++)
		{
			if(ButtonType[i] == 1){
				Button[k] = (byte)i;
				k++;
			}
		}
	}
	
	/**
	 * Counts type 12 entries in nTempNoEquipGoods; 0 when the list is null.
	 */
	protected short getHadJuanZhou()
	{
		short i = 0;
		short j = 0;
		if(nTempNoEquipGoods == null) return 0;
		for(i = 0; i < nTempNoEquipGoods.length; i++)
		{
			if(nTempNoEquipGoods[i][3] == 12)
				j++;
		}
		return j;
	}
	
	/**
	 * Counts type 11 entries in nTempNoEquipGoods; 0 when the list is null.
	 */
	protected short getHadBaoShi()
	{
		short i = 0;
		short j = 0;
		if(nTempNoEquipGoods == null) return 0;
		for(i = 0; i < nTempNoEquipGoods.length; i++)
		{
			if(nTempNoEquipGoods[i][3] == 11)
				j++;
		}
		return j;
	}
	
	/**
	 * Counts type 13 entries. When any exist, it rebuilds game.player.JingLian as (id, count, list
	 * index) rows. With none, the old array is left in place.
	 */
	protected short getHadJingLian()
	{
		short i = 0;
		short j = 0;
		if(nTempNoEquipGoods == null) return 0;
		for(i = 0; i < nTempNoEquipGoods.length; i++)
		{
			if(nTempNoEquipGoods[i][3] == 13)
				j++;
		}
		// The second pass visits the same entries in the same order, so k ends equal to j.
		if(j > 0)
		{	
			game.player.JingLian = new short[j][3];
			short k = 0;
			for(i = 0; i < nTempNoEquipGoods.length; i++)
			{
				if(nTempNoEquipGoods[i][3] == 13)
				{
					game.player.JingLian[k][0] = nTempNoEquipGoods[i][0];
					game.player.JingLian[k][1] = nTempNoEquipGoods[i][2];
					game.player.JingLian[k][2] = i;
					k++;
				}
			}
		}
		return j;
	}
	
	/**
	 * Writes the enchant value, then consumes one of the JuanZhou entries selected by nGoodsSelY.
	 * Slot view writes weapon slot [0][4]; grid view writes the grid row and the matching nGoods
	 * element.
	 */
	public void setFM(int ItemNum, int JuanZhouValue)
	{
		if(nUIStatus == 0)
		{
			game.player.nFurnishment[0][4] = (short)JuanZhouValue;
		}
		else if(nUIStatus == 1)
		{
			nTempGoods[ItemNum][4] = (short)JuanZhouValue;
			// The element whose index equals nTempEquipGoodsID[ItemNum] receives the same value,
			// so the player's list and the temporary copy agree.
			for (int i = 0; i < game.player.nGoods.size(); i++){
				if(nTempEquipGoodsID[ItemNum] == i){
					short[] C_Temp = (short[]) game.player.nGoods.elementAt(i);
					C_Temp[4] = (short)JuanZhouValue;
				}
			}
		}
		
		// The entry to consume is found through nTempNoEquipGoods, so deleteItem must run before
		// getSetTempGoods rebuilds that list.
		deleteItem(nTempNoEquipGoods[game.player.JuanZhou[nGoodsSelY][2]][0], nTempNoEquipGoods[game.player.JuanZhou[nGoodsSelY][2]][3],
				-1, nTempNoEquipGoods[game.player.JuanZhou[nGoodsSelY][2]][1], 0, 0, 0, 0, 0, 0);
		getSetTempGoods(2, nGoodsType);
	}
	
	/**
	 * Puts BaoShiValue into hole nGoodsSelX and consumes one of the chosen BaoShi entries. In slot
	 * view, the stats of the gem already there are removed and those of the new one are added.
	 * Grid view only writes the hole column, in both the grid row and the nGoods element.
	 */
	public void setBaoShi(int ItemNum, int BaoShiValue)
	{
		if(nUIStatus == 0)
		{
			// remove the bonuses of the gem currently in this hole
			if (game.player.nFurnishment[nGoodsType][nGoodsSelX+5] > 0)
				for(int j = 0;j < 6;j++)
				{
					// Columns 3–8 of the gem's row are the six stat amounts. j 0–2 go to
					// nShortData[7..9], and j = 2 also changes nIntData[1] by 5×. j 3 goes to
					// nEspecial[0], j 5 to nEspecial[4], and j 4 to nShortData[24] with
					// nShortData[6] changed by 5×.
					short BaoshiNum = (short)game.disp.vecGetSetData(game.disp.nPotionsData, 
						game.player.nFurnishment[nGoodsType][nGoodsSelX+5]+game.player.nBaoshiOffset-1, j+3, 0, null, false);
					if(BaoshiNum != 0) 
					{
						// Zero amounts are skipped, so a gem that lacks some stats changes only
						// those it has.
						if(j < 3)
						{
							game.player.nShortData[j+7] -= BaoshiNum;
							if(j == 2) game.player.nIntData[1] -= BaoshiNum*5;
						}
						else {
							if(j == 3)	game.player.nEspecial[0] -= BaoshiNum;
							else if(j == 5)	game.player.nEspecial[4] -= BaoshiNum;
							else
							{
								game.player.nShortData[24] -= BaoshiNum;
								game.player.nShortData[6] -= BaoshiNum*5;
							}
						}
					}
				}
			
			// The old gem has to be subtracted before this write, because that step reads the
			// hole's current value.
			game.player.nFurnishment[nGoodsType][nGoodsSelX+5] = (short)BaoShiValue;
			
			// apply the bonuses of the new gem
			for(int j = 0;j < 6;j++)
			{
				short BaoshiNum = (short)game.disp.vecGetSetData(game.disp.nPotionsData, 
					game.player.nFurnishment[nGoodsType][nGoodsSelX+5]+game.player.nBaoshiOffset-1, j+3, 0, null, false);
				if(BaoshiNum != 0)
				{
					if(j < 3)
					{	
						game.player.nShortData[j+7] += BaoshiNum;
						if(j == 2) game.player.nIntData[1] +=  BaoshiNum*5;
					}
					else {
						if(j == 3) game.player.nEspecial[0] += BaoshiNum;
						else if(j == 5)	game.player.nEspecial[4] += BaoshiNum;
						else
						{
							game.player.nShortData[24] += BaoshiNum;
							game.player.nShortData[6] += BaoshiNum*5;
						}
					}
				}
			}		
		}
		else if(nUIStatus == 1){
			// In grid view the item is not worn, so the player's stats are not touched.
			nTempGoods[ItemNum][nGoodsSelX+5] = (short)BaoShiValue;
			for (int i = 0; i < game.player.nGoods.size(); i++){
				if(nTempEquipGoodsID[ItemNum] == i){
					short[] C_Temp = (short[]) game.player.nGoods.elementAt(i);
					C_Temp[nGoodsSelX+5] = (short)BaoShiValue;
				}
			}
		}
		// Consumes one unit of the chosen BaoShi through its stored list index, before the list is
		// rebuilt.
		deleteItem(nTempNoEquipGoods[game.player.BaoShi[nGoodsSelY][2]][0], nTempNoEquipGoods[game.player.BaoShi[nGoodsSelY][2]][3],
				-1, nTempNoEquipGoods[game.player.BaoShi[nGoodsSelY][2]][1], 0, 0, 0, 0, 0, 0);
		getSetTempGoods(2, nGoodsType);
	}
	
	/**
	 * Tries to raise column 8, the enhance level, of the slot item or grid entry by one, shows the
	 * result, and consumes one of the chosen JingLian entries whether or not it succeeded.
	 */
	public void JingLian(int ItemNum, int Value)
	{
		int addLevel = 0;
		
		// A material value of 2 succeeds without a roll.
		if (Value == 2) 
		{
			addLevel = 1;
		}else
		{
			// Any other value rolls game.getRand(10000) against the chance for the current level.
			// Example: at level 3 the chance is 5000, so a roll below 5000 succeeds.
			if (game.getRand(10000) < JingLianProbability[nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][8] : nTempGoods[ItemNum][8]])
			{
				addLevel = 1;			
			}
		}
		// Only slot view changes player stats, because only worn items count toward them.
		if (nUIStatus == 0) {
			game.player.nFurnishment[nGoodsType][8] += addLevel;
			if(nGoodsType == 0 && addLevel == 1){
				// The weapon slot gains column 13 × 3 × new level of attack; other slots gain
				// column 13 of defence. Example: base 4 reaching level 2 on the weapon adds 4·3·2
				// = 24 to nShortData[23].
				game.player.nShortData[23] += (disp.vecGetSetData(disp.nFurnishmentData
						, game.player.nFurnishment[nGoodsType][0]-1, 13, 0, null, false) * 3 * 
						game.player.nFurnishment[nGoodsType][8]);
				// Reaching level 9 with item id 37 equipped in slot 0 calls
				// game.CheckTitleLevel(17, true).
				if (game.player.nFurnishment[nGoodsType][0] == 37 && game.player.nFurnishment[nGoodsType][8] == 9)
					game.CheckTitleLevel(17, true);							
			}else if(addLevel == 1)
				game.player.nShortData[12] += (disp.vecGetSetData(disp.nFurnishmentData
						, game.player.nFurnishment[nGoodsType][0]-1, 13, 0, null, false));
		} else if (nUIStatus == 1) {
			// Grid view changes the level in both the grid row and the matching nGoods element.
			// Reaching level 9 with grid id 36 calls the same title check.
			nTempGoods[ItemNum][8] += addLevel;
			for (int i = 0; i < game.player.nGoods.size(); i++){
				if(nTempEquipGoodsID[ItemNum] == i){
					short[] C_Temp = (short[]) game.player.nGoods.elementAt(i);
					C_Temp[8] += addLevel;
				}
			}
			
			if (nTempGoods[ItemNum][0] == 36 && nTempGoods[ItemNum][8] == 9)
				game.CheckTitleLevel(17, true);
		}
		if(addLevel == 0){
			Dialog.getInstance(game).alert("Enhance failure", null, 2);
		}else if(addLevel == 1){
			Dialog.getInstance(game).alert("Enhance Success", null, 2);
		}
		
		// The material is consumed through its stored list index before the goods list is rebuilt.
		deleteItem(nTempNoEquipGoods[game.player.JingLian[nGoodsSelY][2]][0], nTempNoEquipGoods[game.player.JingLian[nGoodsSelY][2]][3],
				-1, nTempNoEquipGoods[game.player.JingLian[nGoodsSelY][2]][1], 0, 0, 0, 0, 0, 0);
		getSetTempGoods(2, nGoodsType);
	}
}
