/*
 * Runs a crafting screen. drawUI paints the player's stat panel, nine category tabs, a paged grid
 * of craftable goods, the materials needed for the selected entry, and either an action-menu popup
 * or a scrolling detail popup. doKey first turns a touch point into a key code and then changes
 * the shared selection state that drawUI reads. That state is nUILayer, nUIStatus (0 for the tab
 * row, 1 for the grid), nSelDetailed (0 for no popup, 1 for the menu, 2 for details), nGoodsType,
 * nGoodsSel and nTempGoods. combine checks material counts and then hands off to MadeArming, which
 * consumes the materials and grants the product.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class UI_Combining extends GameUI {
	
	/**
	 * The grid layout lives in nByteDataWH: index 0 is the column count (8), index 1 the visible
	 * row count (3), and index 2 the cell size in pixels (45). nGoodsTotal starts at 8*3 = 24
	 * slots until a real goods list is counted.
	 */
	public UI_Combining(Games g){
		super(g);
		disp = g.disp;
		nByteDataWH[2] = 45;
		nByteDataWH[1] = 3;
		nByteDataWH[0] = 8;
		nGoodsTotal = (short)(nByteDataWH[0]*nByteDataWH[1]);
	}
	/**
	 * MoveStr is subtracted from every y coordinate of the materials text. Each navigation key
	 * resets it to 0.
	 */
	short MoveStr = 0;
	short MoveTime = 0;
	/**
	 * This is the first visible line of the detail popup text. doKey scrolls it, and doSelect
	 * resets it to 0 when the popup opens.
	 */
	int nOffset;
	/**
	 * This holds the wrapped lines of the last detail text. doKey uses its length to bound
	 * scrolling.
	 */
	String[] itemInfo = {""};
	void drawUI(Graphics g, int ns){
		drawRole(g, nDrawClass, 0);
		int pointerX = -1, pointerY = -1;
		byte offY = 5;
		// compareItem runs only for an equipment entry (type below 9) that is selected in the
		// grid. The index is checked against nTempGoods first.
		if(nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length && nTempGoods[nGoodsSel][3] < 9){
			compareItem(nTempGoods[nGoodsSel]);
		}
		// Fin_getFrame returns the position of one numbered element of the status layout, centred
		// on the screen. np[0] is x and np[1] is y.
		short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 18);
		// This clamps current HP to maximum HP. It changes player state from inside the draw pass.
		if(game.player.nIntData[0]>game.player.nIntData[1]){
			game.player.nIntData[0] = game.player.nIntData[1];
		}
		// Every stat below uses the same three-way choice. A positive delta shows the new value
		// with an "@" suffix in style 17, a negative delta uses style 18, and zero shows the plain
		// value in style 14.
		if(AddHp > 0){
			drawAttribute(g, np[0], np[1], ""+(game.player.nIntData[1]+AddHp)+"@", 17, false);
		}else
		if(AddHp < 0){
			drawAttribute(g, np[0], np[1], ""+(game.player.nIntData[1]+AddHp)+"@", 18, false);
		}else{
			drawAttribute(g, np[0], np[1], ""+game.player.nIntData[1], 14, false);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 19);
		if(game.player.nShortData[4]>game.player.nShortData[6]){
			game.player.nShortData[4] = game.player.nShortData[6];
		}
		if(AddMp > 0){
			drawAttribute(g, np[0], np[1], ""+(game.player.nShortData[6]+AddMp)+"@", 17, false);
		}else
		if(AddMp < 0){
			drawAttribute(g, np[0], np[1], ""+(game.player.nShortData[6]+AddMp)+"@", 18, false);
		}else{
			drawAttribute(g, np[0], np[1], ""+game.player.nShortData[6], 14, false);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 16);
		if(AddAtk > 0){
			// Attack is nShortData[23] + 2*nShortData[7] + delta, plus a pet share when heti is
			// set. Example: 50 + 2*10 = 70. With a pet at 20 + 2*5 = 30 and nSkill[15][1] = 3, the
			// share is 30*3/10 = 9 (integer division), giving 79.
			drawAttribute(g, np[0], np[1], ""+(game.player.nShortData[23]+game.player.nShortData[7]*2+AddAtk+(game.player.heti ? (game.pet.nShortData[10]+game.pet.nShortData[7]*2)*game.player.nSkill[15][1]/10 : 0))+"@", 17, false);
		}else
		if(AddAtk < 0){
			drawAttribute(g, np[0], np[1], ""+(game.player.nShortData[23]+game.player.nShortData[7]*2+AddAtk+(game.player.heti ? (game.pet.nShortData[10]+game.pet.nShortData[7]*2)*game.player.nSkill[15][1]/10 : 0))+"@", 18, false);
		}else{
			drawAttribute(g, np[0], np[1], ""+(game.player.nShortData[23]+game.player.nShortData[7]*2+(game.player.heti ? (game.pet.nShortData[10]+game.pet.nShortData[7]*2)*game.player.nSkill[15][1]/10 : 0)), 14, false);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 17);
		if(AddDef > 0){
			// Defence scales the sum of nShortData[12], [8] and [9] (plus the delta) by a
			// percentage: 100, plus 5 per level of nSkill[10], plus 5 when addDefence is set. The
			// result is divided by 100 and the pet share is added. Example: level 2 with a sum of
			// 40 gives 110*40/100 = 44.
			drawAttribute(g, np[0], np[1], ""+((100+(5*game.player.nSkill[10][1])+(game.player.addDefence ? 5 : 0))*(game.player.nShortData[12]+game.player.nShortData[8]+game.player.nShortData[9]+AddDef)/100+(game.player.heti ? (game.pet.nShortData[12]+game.pet.nShortData[8]+game.pet.nShortData[9])*game.player.nSkill[15][1]/10 : 0))+"@", 17, false);
		}else
		if(AddDef < 0){
			drawAttribute(g, np[0], np[1], ""+((100+(5*game.player.nSkill[10][1])+(game.player.addDefence ? 5 : 0))*(game.player.nShortData[12]+game.player.nShortData[8]+game.player.nShortData[9]+AddDef)/100+(game.player.heti ? (game.pet.nShortData[12]+game.pet.nShortData[8]+game.pet.nShortData[9])*game.player.nSkill[15][1]/10 : 0))+"@", 18, false);
		}else{
			drawAttribute(g, np[0], np[1], ""+((100+(5*game.player.nSkill[10][1])+(game.player.addDefence ? 5 : 0))*(game.player.nShortData[12]+game.player.nShortData[8]+game.player.nShortData[9])/100+(game.player.heti ? (game.pet.nShortData[12]+game.pet.nShortData[8]+game.pet.nShortData[9])*game.player.nSkill[15][1]/10 : 0)), 14, false);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 22);
		int extra = 0;
		// A bonus applies only when enchant slot nFurnishment[0][4] is non-zero. Column 9 of the
		// nPotionsData row (slot value + nFMOffset - 1) is read, and only a positive value is
		// used. The same lookup pattern with other columns feeds the crit, pierce, freeze and dot
		// lines.
		if(game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 9, 0, null, false)>0){
			extra = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 9, 0, null, false);
		}
		if(AddMiss > 0){
			// Dodge is nEspecial[1] plus nShortData[8]/28 plus the enchant bonus. The (short) cast
			// applies only to the delta branches.
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[1]+game.player.nShortData[8]/28+AddMiss+extra)+"%@", 17, false);
		}else
		if(AddMiss < 0){
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[1]+game.player.nShortData[8]/28+AddMiss+extra)+"%@", 18, false);
		}else{
			drawAttribute(g, np[0], np[1], game.player.nEspecial[1]+extra+game.player.nShortData[8]/28+"%", 14, false);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 21);
		// This line is a fixed string; nothing is computed for it.
		drawAttribute(g, np[0], np[1], "85%", 14, false);
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 20);
		extra = 0;
		if(game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 6, 0, null, false)>0){
			extra = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 6, 0, null, false);
		}
		if(AddCri > 0){
			// Crit sums Critical, nShortData[8]/28, nShortData[24]/14, nEspecial[0], the enchant
			// bonus and nSkill[9][1]. The pet's matching terms are added, scaled by
			// nSkill[15][1]/10, when heti is set.
			drawAttribute(g, np[0], np[1], ""+(short)(game.player.Critical+game.player.nShortData[8]/28+game.player.nShortData[24]/14+game.player.nEspecial[0]+extra+AddCri+game.player.nSkill[9][1]+(game.player.heti ? (game.pet.Critical+game.pet.nShortData[8]/28+game.pet.nShortData[24]/14+game.pet.nEspecial[0])*game.player.nSkill[15][1]/10 : 0))+"%@", 17, false);
		}else
		if(AddCri < 0){
			drawAttribute(g, np[0], np[1], ""+(short)(game.player.Critical+game.player.nShortData[8]/28+game.player.nShortData[24]/14+game.player.nEspecial[0]+extra+AddCri+game.player.nSkill[9][1]+(game.player.heti ? (game.pet.Critical+game.pet.nShortData[8]/28+game.pet.nShortData[24]/14+game.pet.nEspecial[0])*game.player.nSkill[15][1]/10 : 0))+"%@", 18, false);
		}else{
			drawAttribute(g, np[0], np[1], ""+(game.player.Critical+game.player.nShortData[8]/28+game.player.nShortData[24]/14+game.player.nEspecial[0]+extra+game.player.nSkill[9][1]+(game.player.heti ? (game.pet.Critical+game.pet.nShortData[8]/28+game.pet.nShortData[24]/14+game.pet.nEspecial[0])*game.player.nSkill[15][1]/10 : 0))+"%", 14, false);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 26);
		extra = 0;
		if(game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 7, 0, null, false)>0){
			extra = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 7, 0, null, false);
		}
		if(AddPojia > 0){
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[4]+AddPojia+extra)+"%@", 17, false);
		}else
		if(AddPojia < 0){
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[4]+AddPojia+extra)+"%@", 18, false);
		}else{
			drawAttribute(g, np[0], np[1], game.player.nEspecial[4]+extra+"%", 14, false);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 23);
		if(AddStun > 0){
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[2]+AddStun)+"%@", 17, false);
		}else
		if(AddStun < 0){
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[2]+AddStun)+"%@", 18, false);
		}else{
			drawAttribute(g, np[0], np[1], game.player.nEspecial[2]+"%", 14, false);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 24);
		extra = 0;
		if(game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 5, 0, null, false)>0){
			extra = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 5, 0, null, false);
		}
		if(AddFreeze > 0){
			// Freeze also adds nSkill[12][1] on top of nEspecial[3] and the enchant bonus.
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[3]+AddFreeze+game.player.nSkill[12][1]+extra)+"%@", 17, false);
		}else
		if(AddFreeze < 0){
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[3]+AddFreeze+game.player.nSkill[12][1]+extra)+"%@", 18, false);
		}else{
			drawAttribute(g, np[0], np[1], game.player.nEspecial[3]+game.player.nSkill[12][1]+extra+"%", 14, false);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 25);
		extra = 0;
		if(game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 8, 0, null, false)>0){
			extra = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4]+game.player.nFMOffset-1, 8, 0, null, false);
		}
		if(AddDot > 0){
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[5]+AddDot+extra)+"%@", 17, false);
		}else
		if(AddDot < 0){
			drawAttribute(g, np[0], np[1], (short)(game.player.nEspecial[5]+AddDot+extra)+"%@", 18, false);
		}else{
			drawAttribute(g, np[0], np[1], game.player.nEspecial[5]+extra+"%", 14, false);
		}
		// The nine tabs sit at frames 2 to 10. The one matching nGoodsType supplies the pointer
		// position used when nUIStatus is 0.
		for(int i = 0; i < 9; i++){
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, i+2);
			disp.drawUI(g, disp.uiMenu, np[0], np[1]+8, 4, 4, null);
			if(i == nGoodsType){
				pointerX = np[0];
				pointerY = np[1];
			}
			disp.drawUI(g, disp.uiSTRole, np[0]+0, np[1]+0, 9, i, null);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 27);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 5, 3, null);
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 28);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 5, 4, null);
		// (nGameStatus[0]/4)%2 alternates between 0 and 1 each time that value grows by 4. This
		// swaps between sprites 11 and 12 to make the pointer blink.
		if(pointerX != -1 && pointerY != -1 && nUIStatus == 0 && nUILayer == 1){
			int ddx = (game.nGameStatus[0]/4)%2;
			disp.drawUI(g, disp.uiMenu, pointerX, pointerY, ddx+11, -1, null);
		}
		short tpx, tpy;
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 14);
		tpx = np[0];
		tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 15);
		int dh = nByteDataWH[2];
		int iCol = nByteDataWH[0];
		// These offsets put half of the spare space between frames 14 and 15 on each side of the
		// grid. The spare space is the span minus (columns-1)*45 minus 16; x is shifted a further
		// 2 pixels left.
		int offx = (2*(np[0]-tpx-(iCol-1)*dh-16))/4-2;
		int offy = (2*(np[1]-tpy-(nByteDataWH[1]-1)*dh-16))/4;
		// This is the row count rounded up. Example: 19 goods in 8 columns gives 19/8 + (3+7)/8 =
		// 2 + 1 = 3. It is then capped at the three visible rows.
		int nLine = nGoodsTotal/iCol + ((nGoodsTotal%iCol+(iCol-1))/iCol);
		if(nLine > nByteDataWH[1]) nLine = nByteDataWH[1];
		// iBase is the first index of the page holding nGoodsSel. With 24 slots per page,
		// nGoodsSel = 30 gives iBase 24.
		int iBase = nGoodsSel/(nLine*iCol)*(nLine*iCol);
		int by = tpy+offy+0;
		int id = 0;
		for(int i = 0; i < nLine; i++){
			for(int j = 0; j < iCol; j++){
				id = i*iCol+j+iBase;
				int pex = j*dh+tpx+offx;
				// The inner break stops at the end of the goods, and the matching outer break
				// keeps later rows from being drawn.
				if(id >= nGoodsTotal) break;
				disp.drawUI(g, disp.uiMenu, pex+8, by+8+8, 4, 4, null);
				// A slot frame is always drawn, but an icon (column 10 of the entry) appears only
				// when an entry exists.
				if(nTempGoods != null && id < nTempGoods.length){
					disp.drawUI(g, disp.uiSTRole, pex+8, by+8, 9, nTempGoods[id][10], null);
				}
				if(id == nGoodsSel){
					pointerX = pex+8;
					pointerY = by+8;
				}
			}
			if(id >= nGoodsTotal) break;
			by += dh;
		}
		if(pointerX != -1 && pointerY != -1 && nUIStatus == 1 && nUILayer == 1){
			int ddx = (game.nGameStatus[0]/4)%2;
			disp.drawUI(g, disp.uiMenu, pointerX, pointerY, ddx+11, -1, null);
		}
		// The up arrow appears once the selection is past the first page. The down arrow appears
		// while the selection's page starts before the last page. The last page start is
		// (total-1)/page*page; for 30 goods and 24-slot pages that is 24.
		if(nGoodsSel >= nLine*iCol){
			disp.drawUI(g, disp.uiMenu, np[0]-6, np[1]-108, 4, 2, null);
		}
		if(nGoodsSel < (nGoodsTotal-1)/(nLine*iCol)*(nLine*iCol)){
			disp.drawUI(g, disp.uiMenu, np[0]-6, np[1]-18, 4, 3, null);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 12);
		tpx = np[0];
		tpy = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 13);
		// The text panel spans frames 12 to 13. Its title is the tab label in tab mode and the
		// selected product's name in the grid.
		disp.drawFrame(g, tpx, tpy, np[0]-tpx, np[1]-tpy, 0xffe9bd, 24, 24, 1, 7, 1);
		String itemName = getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType, false);
		int color = 0;
		if(nUIStatus == 0){
			color = 0;
		}else
		if(nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length && nTempGoods[nGoodsSel][3] < 15){
			color = disp.vecGetSetData(nTempGoods[nGoodsSel][3] < 9 ? disp.nFurnishmentData : disp.nPotionsData, nTempGoods[nGoodsSel][0], 13, 0, null, false);
		}
		switch(color){
			case 0:
			case 1: g.setColor(0xffffff); break;
			case 2: g.setColor(0x06c919); break;
			case 3: g.setColor(0x56aaff); break;
			case 4: g.setColor(0xc100d8); break;
			case 5: g.setColor(0xf95217); break;
			case 6: g.setColor(0xff0000); break;
		}
		if(nUILayer == 1){
			if(nUIStatus == 0){
				g.drawString(itemName, tpx+15, tpy+5, 20);
			}
			if(nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length){
				// Each row from NeedItemAmount holds: [0] kind (0 means no row), [1] id, [2] count
				// needed, [3] type and [4] icon. Row 0 is always drawn; rows 1 and 2 are drawn
				// only when their kind is non-zero.
				short[][] needItem = NeedItemAmount(nTempCombineGoodsID[nGoodsSel]);
				int by2 = tpy + 5;
				disp.drawUI(g, disp.uiSTRole, np[0]-45, by2+2-MoveStr, 16, 22, null);
				disp.drawUI(g, disp.uiSTRole, np[0]-45, by2+2-MoveStr, 16, 25, null);
				g.drawString(itemName, tpx+15, by2-MoveStr, 20);
				by2 += (disp.nLineH+10);
				int icon = needItem[0][4];
				disp.drawUI(g, disp.uiSTRole, tpx+21, by2+1-MoveStr, 9, icon, null);
				byte amount;
				// The owned count is looked up by type: equipment when below 9, potions from 9 to
				// 15, and items from 16 up, whose id is shifted by nGoodsOffset.
				if(needItem[0][3] < 9){
					amount = game.ItemAmount(needItem[0][1], true, true);
				}else{
					amount = needItem[0][3] < 16 ? game.ItemAmount(needItem[0][1], false, false) : game.ItemAmount(needItem[0][1]+game.player.nGoodsOffset, false, false);
				}
				// This shows owned over needed, for example "2/5".
				String strAmount = amount+"/"+needItem[0][2];
				game.disp.drawString(g, tpx+21+15, by2-6-MoveStr, strAmount, 
						false, null, 14, 10);
				String needName = getNeedItemName(needItem[0][3], needItem[0][1]);
				MainDisp.drawDString(needName, tpx+21+70, by2-8-MoveStr, g, 0xffffff, 0, 20);
				if(needItem[1][0] != 0){
					by2 += (disp.nLineH+5);
					icon = needItem[1][4];
					disp.drawUI(g, disp.uiSTRole, tpx+21, by2+1-MoveStr, 9, icon, null);
					if(needItem[1][3] < 9){
						amount = game.ItemAmount(needItem[1][1], true, true);
					}else{
						amount = needItem[1][3] < 16 ? game.ItemAmount(needItem[1][1], false, false) : game.ItemAmount(needItem[1][1]+game.player.nGoodsOffset, false, false);
					}
					strAmount = amount+"/"+needItem[1][2];
					game.disp.drawString(g, tpx+21+15, by2-6-MoveStr, strAmount, 
							false, null, 14, 10);
					needName = getNeedItemName(needItem[1][3], needItem[1][1]);
					MainDisp.drawDString(needName, tpx+21+70, by2-8-MoveStr, g, 0xffffff, 0, 20);
				}
				if(needItem[2][0] != 0){
					by2 += (disp.nLineH+5);
					icon = needItem[2][4];
					disp.drawUI(g, disp.uiSTRole, tpx+21, by2+1-MoveStr, 9, icon, null);
					if(needItem[2][3] < 9){
						amount = game.ItemAmount(needItem[2][1], true, true);
					}else{
						amount = needItem[2][3] < 16 ? game.ItemAmount(needItem[2][1], false, false) : game.ItemAmount(needItem[2][1]+game.player.nGoodsOffset, false, false);
					}
					strAmount = amount+"/"+needItem[2][2];
					game.disp.drawString(g, tpx+21+15, by2-6-MoveStr, strAmount, 
							false, null, 14, 10);
					needName = getNeedItemName(needItem[2][3], needItem[2][1]);
					MainDisp.drawDString(needName, tpx+21+70, by2-8-MoveStr, g, 0xffffff, 0, 20);
				}
			}
		}
		// This restores the full-screen clip before the popups are drawn.
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		if(nSelDetailed == 1){
			byte lineH = 40;
			// The menu popup is one 40-pixel row per button plus one extra row, so two buttons
			// give a height of 120.
			short wy = (short)((Button.length+1)*lineH);
			short nWidth = 160;
			disp.drawFrame(g, MainDisp.decWidth/2-nWidth/2-5, MainDisp.decHeight/2-wy/2, 
					nWidth+10, wy, 0xe7dfb5, 24, 24, 1, 5, 3);
			drawButton(g, MainDisp.decWidth/2-nWidth/2, MainDisp.decHeight/2+wy/2, 3);
			disp.RectX = MainDisp.decWidth/2-nWidth/2;
			disp.RectY = MainDisp.decHeight/2-wy/2+offY;
			disp.RectW = nWidth;
			disp.RectH = 20;
			for(int i = 0; i < Button.length; i++){
				disp.drawUI(g, disp.uiSTRole, 
						MainDisp.decWidth/2, MainDisp.decHeight/2-wy/2+offY+3+i*lineH+10, 
						22, Button[i], null);
				// The pointer sits on the nGoodsSelY row.
				if(i == nGoodsSelY){
					pointerX = MainDisp.decWidth/2+6;
					pointerY = MainDisp.decHeight/2-wy/2+offY+i*lineH+6;
				}
			}
			if(pointerX != -1 && pointerY != -1 && nUILayer == 1){
				// This offset cycles 1, 2, 3 as nGameStatus[0] advances by 2, nudging the pointer
				// sprite diagonally.
				int ddx = (game.nGameStatus[0]/2)%3+1;
				disp.drawUI(g, disp.uiSTRole, pointerX+ddx, pointerY+ddx+10,
						5, 2, null);
			}
		}
		if(nSelDetailed == 2){
			short wy = 250;
			short nWidth = 240;
			disp.drawFrame(g, MainDisp.decWidth/2-nWidth/2-5, MainDisp.decHeight/2-125, 
					nWidth+10, wy, 0xe7dfb5, 24, 24, 1, 5, 3);
			String temp = "";
			// The enchant line appears only for the weapon tab or a product of type 1. In tab mode
			// the enchant id comes from the worn slot 0, otherwise from column 4 of the entry. The
			// text shown is the part after '/'.
			if(((nUIStatus == 0 && nGoodsType == 0) || (nUIStatus == 1 && nTempGoods[nGoodsSel][3] == 1)) ){
				String[] temp1 = {""};
				if((nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]) > 0){
					disp.vecGetSetData(disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4])+game.player.nFMOffset-1, 0, 0, temp1, false);
					temp1[0] = game.disp.splitString(temp1[0], '/')[1];
				}else{
					temp1[0] = "none";
				}
				temp += "\nEnchant\uff1a"+temp1[0];
			}
			// In tab mode the id comes from nShortData[type+15]-1, because worn ids are stored one
			// higher. In the grid it is the entry's id.
			byte HoleNum = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[nGoodsType+15]-1);
			if(HoleNum > 0 && nUIStatus == 0 || (HoleNum > 0 && nUIStatus == 1 && nTempGoods[nGoodsSel][3] < 9)){
				for(int i = 0; i < HoleNum; i++){
					String[] temp1 = {""};
					// Gem slots start at column 5. A non-zero value names a gem from nPotionsData
					// offset by nBaoshiOffset-1; zero shows "none".
					if((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i+5] : nTempGoods[nGoodsSel][i+5]) > 0){
						disp.vecGetSetData(disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i+5] : nTempGoods[nGoodsSel][i+5])+game.player.nBaoshiOffset-1, 0, 0, temp1, false);
						temp1[0] = game.disp.splitString(temp1[0], '/')[1];
					}else{
						temp1[0] = "none";
					}
					temp += "\nhole"+(i+1)+"\uff1a"+temp1[0];
				}
			}
			// Title, description and enchant/hole lines are joined and wrapped to nWidth-10
			// pixels. The result is kept in itemInfo so doKey can bound scrolling.
			itemInfo = disp.splitString(getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType, false)+"\uff1a\n"+getItemInfo(nUIStatus == 1 ? nGoodsSel : nGoodsType)+temp, nWidth-10, false, 0, true);
			Dialog.getInstance(game).drawMessage(g, MainDisp.decWidth/2-nWidth/2+5, MainDisp.decHeight/2-125+offY, 
					nWidth+10, 223, itemInfo, nOffset, null, 
					0xffffff, 0, false);
			// Line is how many text lines fit in the 223-pixel text area. The arrows show when
			// text lies above or below the visible window.
			int Line = 223/disp.nLineH;
			if(nOffset > 0)
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2-15, MainDisp.decHeight/2+125-24, 4, 2, null);
			if(nOffset+Line < itemInfo.length){
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2+5, MainDisp.decHeight/2+125-24, 4, 3, null);
			}
			drawButton(g, MainDisp.decWidth/2-nWidth/2, MainDisp.decHeight/2+125, 2);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
		drawButton(g, MainDisp.decWidth-np[0], np[1], 3);
		// This clears the redraw flag; doKey sets bit 1 again after every key.
		game.bUpdate &= 0;
	}
	/**
	 * nPoint packs a touch point, with x in the high 16 bits and y in the low 16. Zero means a key
	 * event with no touch.
	 */
	void doKey(int nKey, int ns, int nPoint){
		// While either guide flag is set, touch mapping is skipped, but the key switch below still
		// runs with the raw nKey.
		if(!game.player.CombineGuide && !game.player.PetGuide){
			disp.ClearPointerRect();
			// The goods list and count are refreshed on every call, so counts follow the current
			// inventory.
			getSetTempGoods(3, nGoodsType);
			nGoodsTotal = getTotalGoods(0);
			short[] np;
			if(nPoint != 0){
				int px = nPoint>>16, py = nPoint&0xffff;
				disp.clearPointer();
				short tpx, tpy;
				np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 0);
				tpx = np[0];
				tpy = np[1];
				np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
				// Bottom-left and bottom-right 80x80 areas map to SOFTKEY1 and SOFTKEY2.
				disp.setPointerRect(0, tpx, np[1]-80, 80, 80, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, np[0]-80, np[1]-80, 80, 80, MainDisp.KEY_SOFTKEY2);
				nKey = disp.PointerArea(px, py);
				PointBar(px, py);
				if(nUILayer == 0){
					// At the top layer, a 640x280 central area also acts as SOFTKEY1, which enters
					// the panel.
					disp.setPointerRect(2, MainDisp.decWidth/2-320, MainDisp.decHeight/2-140, 640, 280, MainDisp.KEY_SOFTKEY1);
					nKey = disp.PointerArea(px, py);
				}else{
					if(nSelDetailed == 0){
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
						boolean hKey=false;
						// nKey is 0 here only when the touch hit none of the registered areas, so
						// tabs and the grid are tested next.
						if(nKey == 0){
							int[] pt = new int[4];
						// category tabs
						for(int i = 0; i < 9; i++){
							np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, i+2);
							// Each tab accepts touches within 12 pixels of its frame centre. A hit
							// switches category, returns to tab mode and reloads the list.
							pt[0]=np[0]-12;pt[1]=np[1]-12;pt[2]=np[0]+12;pt[3]=np[1]+12;
							if(MainDisp.isInRect(pt, px, py)){
								nUIStatus = 0;
								nGoodsType = (short)i;
								nGoodsSel = 0;
								getSetTempGoods(3, nGoodsType);
								nGoodsTotal = getTotalGoods(0);
								hKey = true;
							}
						}
						if(!hKey){
							np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 27);
							tpx = np[0];
							tpy = np[1];
							np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 28);
							// The buttons at frames 27 and 28 map to NUM1 and NUM3, which step to
							// the previous or next tab.
							disp.setPointerRect(2, tpx-16, tpy-12, 32, 24, MainDisp.KEY_NUM1);
							disp.setPointerRect(3, np[0]-16, np[1]-12, 32, 24, MainDisp.KEY_NUM3);
							np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 14);
							nKey = disp.PointerArea(px, py);
							if(nKey == 0){
								int iCol = nByteDataWH[0];
								int nLine = nGoodsTotal/iCol + ((nGoodsTotal%iCol+(iCol-1))/iCol);
								if(nLine > nByteDataWH[1]) nLine = nByteDataWH[1];
								int iBase = nGoodsSel/(nLine*iCol)*(nLine*iCol);
								// getPointerNum returns a cell index within the visible page, and
								// iBase turns it into a list index. A second tap on the already
								// selected entry becomes NUM5, which opens the menu.
								int nc = disp.getPointerNum(px, py, nLine, iCol, np[0]+35, np[1]-15, nByteDataWH[2], nByteDataWH[2], 0, 0);
								if(nc != -1){
				            		if(nc+iBase < nGoodsTotal){
				            			if(nc+iBase == nGoodsSel && nUIStatus == 1){
				            				nKey = MainDisp.KEY_NUM5;
				            			}
				            			nGoodsSel = (short)(nc+iBase);
				            			nUIStatus = 1;
				            		}
				            	}
			            	}
						}
						}
					}else
					if(nSelDetailed == 1){
						disp.clearPointer();
						byte lineH = 40;
						short wy = (short)((Button.length+1)*lineH);
						short nWidth = 160;
						// The menu popup's softkeys are 40x40 areas at the popup's bottom corners.
						// Tapping a row selects it, and tapping the same row again confirms it as
						// NUM5.
						disp.setPointerRect(0, MainDisp.decWidth/2-nWidth/2, 
								MainDisp.decHeight/2+wy/2-25, 40, 40, MainDisp.KEY_SOFTKEY1);
						disp.setPointerRect(1, MainDisp.decWidth/2+nWidth/2-40, 
								MainDisp.decHeight/2+wy/2-25, 40, 40, MainDisp.KEY_SOFTKEY2);
						nKey = disp.PointerArea(px, py);
						int nc = disp.getPointerNum(px, py, 
								Button.length, 1, MainDisp.decWidth/2-nWidth/2-5, 
								MainDisp.decHeight/2-wy/2+10, nWidth, lineH, 
								0, 0);
						if(nc != -1){
							if(nc == nGoodsSelY) nKey = MainDisp.KEY_NUM5;
							nGoodsSelY = (short)nc;
						}
					}else
					if(nSelDetailed == 2){
						disp.clearPointer();
						short nWidth = 240;
						// The detail popup maps two 41x21 buttons to NUM2 and NUM8 for scrolling,
						// and a 40x40 corner to SOFTKEY2 for closing.
						disp.setPointerRect(0, 
								(MainDisp.decWidth>>1)-38, 
								MainDisp.decHeight/2+125-27, 
								41, 21, MainDisp.KEY_NUM2);
						disp.setPointerRect(1, 
								(MainDisp.decWidth>>1)+2, 
								MainDisp.decHeight/2+125-27, 
								41, 21, MainDisp.KEY_NUM8);
						disp.setPointerRect(2, 
								MainDisp.decWidth/2+nWidth/2-40, 
								MainDisp.decHeight/2+125-40, 
								40, 40, MainDisp.KEY_SOFTKEY2);
						nKey = disp.PointerArea(px, py);
					}
				}
			}
			
		}
		switch(nKey){
		// Confirm moves one step deeper each time: top layer to panel, tab row to grid, grid entry
		// to the action menu, and a menu row to doSelect.
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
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
			if(nUILayer == 0){
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 1;
				getSetTempGoods(3, nGoodsType);
				nGoodsTotal = getTotalGoods(0);
			}else
			if(nSelDetailed == 0){ 
				if(nUIStatus == 0){
					nUIStatus = 1;
					nGoodsSel = 0;
				    disp.clearKey();
					break;
				}
				if(nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length){
					// checkButtonType must run before nSelDetailed becomes 1, because drawUI and
					// doKey size the menu from Button.length.
					checkButtonType(nGoodsSel);
					nSelDetailed = 1;
				}
			}else
            if(nSelDetailed == 1){ 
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
            }
			disp.clearKey();
			break;
		case MainDisp.KEY_SOFTKEY2:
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
			// Leaving the grid with no popup resets every selection to its initial values. The
			// nSelDetailed 0 case then exits the UI, and its return skips the nDrawClass and
			// update steps at the end.
			if(nUILayer == 1 && nSelDetailed == 0){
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
            switch(nSelDetailed){
		     case 0:
			    game.inUI = false;
				ExitGameUI();
			    return;
			 // The menu popup closes with resetButton; the detail popup just closes.
			 case 1: resetButton(); nSelDetailed = 0; break;
			 case 2: nSelDetailed = 0; break;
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
			if(nUILayer == 0){
				// At the top layer, left and right switch to another interface, and down enters
				// the panel.
				if(nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4 || nKey == MainDisp.KEY_NUM6)
					InterfaceSwitch(nKey, nDrawClass);
	        	if(nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8){
	        		MoveStr = 0;
					MoveTime = 0;
	        		nUILayer = 1;
	        		getSetTempGoods(3, nGoodsType);
	        		nGoodsTotal = getTotalGoods(0);
	        	}
			}else{
				if(nSelDetailed == 0){
					MoveStr = 0;
					MoveTime = 0;
		        	switch(nUIStatus){
		        	case 0:
			        	if(nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8){
			        		nUIStatus = 1;
		        			nGoodsSel = 0;
			        	}else{
			        		nGoodsType = (short)MainDisp.runLRUD(nGoodsType, 9, nKey, 5);
			        		getSetTempGoods(3, nGoodsType);
			        		nGoodsTotal = getTotalGoods(0);
			        	}
		        	break;
		        	case 1:
		        		// Up from the first grid row (index below 8) returns to the tab row.
		        		if(nGoodsSel < nByteDataWH[0] && (nKey == MainDisp.KEY_UP_ARROW || nKey == MainDisp.KEY_NUM2)){
			        		nUIStatus = 0;
			        		nGoodsSel = 0;
			        		getSetTempGoods(3, nGoodsType);
			        		nGoodsTotal = getTotalGoods(0);
			        	}else{
			        		// The row count is rounded up as in drawUI. NextSel moves within the
			        		// grid and is capped at the last index.
			        		int nRows = nGoodsTotal/nByteDataWH[0] + ((nGoodsTotal%nByteDataWH[0]+(nByteDataWH[0]-1))/nByteDataWH[0]);
			        		nGoodsSel = (short)NextSel(nGoodsSel, nRows, nByteDataWH[0], nGoodsTotal-1, nKey);
			        	}
		        	break;
		        	}
				}else
                if(nSelDetailed == 1){
                	nGoodsSelY = (byte)MainDisp.runLRUD(nGoodsSelY, Button.length, nKey, 2);
                }else
                if(nSelDetailed == 2){
                	// Scrolling happens only when the text is longer than the visible window. The
                	// offset ranges over itemInfo.length-Line+1 values.
                	int Line = 223/disp.nLineH;
                	if(itemInfo.length > Line)
					nOffset = MainDisp.runLRUD(nOffset, itemInfo.length-Line+1, nKey, 2);
                }
		    }
        	disp.clearKey();
        	break;

		// NUM0 crafts the selected entry directly without opening the menu.
		case MainDisp.KEY_NUM0:
			if(nUILayer == 1 && nUIStatus == 1 && nSelDetailed == 0 && nTempGoods != null && nGoodsSel < nTempGoods.length)
				combine();
		break;
		case MainDisp.KEY_NUM1:
			if(nUILayer == 1 && nSelDetailed == 0){
				MoveStr = 0;
				MoveTime = 0;
				// Tabs wrap around, so previous from 0 goes to 8 and next from 8 goes to 0.
				if(nGoodsType == 0) nGoodsType = 8;
				else nGoodsType --;
				getSetTempGoods(3, nGoodsType);
				nGoodsTotal = getTotalGoods(0);
				nGoodsSel = 0;
				disp.clearKey();
			}
			break;
		case MainDisp.KEY_NUM3:
			if(nUILayer == 1 && nSelDetailed == 0){
				MoveStr = 0;
				MoveTime = 0;
				if(nGoodsType == 8) nGoodsType = 0;
				else nGoodsType ++;
				getSetTempGoods(3, nGoodsType);
				nGoodsTotal = getTotalGoods(0);
				nGoodsSel = 0;
				disp.clearKey();
			}
			break;
		default:
			break;
		}
		// nDrawClass is set to 3 after every handled key. This selects the layout that
		// Fin_getFrame reads.
		nDrawClass = 3;
		game.bUpdate |= 1;
	}
	
	/**
	 * ID is a row of Button, which holds ButtonType indices. Index 7 crafts and closes the menu;
	 * index 8 opens the detail popup scrolled to the top.
	 */
	void doSelect(int ID){
		switch(Button[ID]){
		case 7:
		     combine();
		     nSelDetailed = 0;
		     nGoodsSelY = 0;
		     resetButton();
		    break;
		case 8: nOffset = 0; nSelDetailed = 2; nGoodsSelY = 0; resetButton(); break;
		default: break;
		}
	}
	
	/**
	 * The table is chosen by type: items from 16 up, potions from 9 to 15, and equipment
	 * otherwise. The name is the text before '/'. Unlike getItemName, the id is used here without
	 * subtracting nGoodsOffset.
	 */
	String getNeedItemName(int type, int id){
		String[] name = {""};
		if(type >= 16){
			disp.vecGetSetData(disp.nItemData, id, 0, 0, name, false);
			name[0] = game.disp.splitString(name[0], '/')[0];
		}else if(type >= 9){
			disp.vecGetSetData(disp.nPotionsData, id, 0, 0, name, false);
			name[0] = game.disp.splitString(name[0], '/')[0];
		} else{
			disp.vecGetSetData(disp.nFurnishmentData, id, 0, 0, name, false);
			name[0] = game.disp.splitString(name[0], '/')[0];
		}
		return name[0];
	}
	
	/**
	 * In tab mode this returns the tab's label. In the grid, item ids have nGoodsOffset subtracted
	 * before indexing nItemData, and zhuoyue adds the "excellent " prefix only for equipment. An
	 * out-of-range id returns the empty string.
	 */
	String getItemName(int id, boolean zhuoyue){
		String[] name = {""};
		if(nUIStatus == 0){
			switch(nGoodsType){
			case 0:	name[0] = "weapon";		break;
			case 1:	name[0] = "helm";		break;
			case 2:	name[0] = "breastplate";	break;
			case 3:	name[0] = "boot";		break;
			case 4:	name[0] = "cloak";		break;
			case 5: name[0] = "ring";		break;
			case 6:	name[0] = "necklace";		break;
			case 7:	name[0] = "wings";		break;
			case 8:	name[0] = "item";		break;
			}
		}else
		if(nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length){
			if(nTempGoods[id][3] >= 16){
				disp.vecGetSetData(disp.nItemData, nTempGoods[id][0] - game.player.nGoodsOffset, 0, 0, name, false);
				name[0] = game.disp.splitString(name[0], '/')[0];
			}else
			if(nTempGoods[id][3] >= 9){
				disp.vecGetSetData(disp.nPotionsData, nTempGoods[id][0], 0, 0, name, false);
				name[0] = game.disp.splitString(name[0], '/')[0];
			}else{
				disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 0, 0, name, false);
				name[0] = game.disp.splitString(name[0], '/')[0];
				if(zhuoyue){
					name[0] = "excellent "+name[0];
				}
			}
		}
		return name[0];
	}
	
	/**
	 * This returns the text after '/' for the entry, using the same table choice as getItemName.
	 * It is empty in tab mode.
	 */
	String getItemInfo(int id){
		String[] Info = {""};
		if(nUIStatus == 0){
			
		}else
		if(nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length){
			if(nTempGoods[id][3] >= 16){
				disp.vecGetSetData(disp.nItemData, nTempGoods[id][0] - game.player.nGoodsOffset, 0, 0, Info, false);
				Info[0] = game.disp.splitString(Info[0], '/')[1];
			}else
			if(nTempGoods[id][3] >= 9){
				disp.vecGetSetData(disp.nPotionsData, nTempGoods[id][0], 0, 0, Info, false);
				Info[0] = game.disp.splitString(Info[0], '/')[1];
			}else{
				disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0], 0, 0, Info, false);
				Info[0] = game.disp.splitString(Info[0], '/')[1];
			}
		}
		return Info[0];
	}
	
	/**
	 * When a grid entry is valid, flags 7 and 8 are set. Button then gets the index of every flag
	 * equal to 1, in ascending order. Example: if only 7 and 8 are set, Button is {7, 8}.
	 */
	void checkButtonType(int id){
		byte buttonNum = 0;
		if(nUIStatus == 1 && nTempGoods != null && id < nTempGoods.length){
			ButtonType[7] = 1;
			ButtonType[8] = 1;
		}
		for(int i = 0; i < ButtonType.length; i++){
			if(ButtonType[i] == 1){
				buttonNum ++;
			}
		}
		Button = new byte[buttonNum];
		byte j = 0;
		for(int i = 0; i < ButtonType.length; i++){
			if(ButtonType[i] == 1){
				Button[j] = (byte)i;
				j++;
			}
		}
	}
	
	void combine(){
		// For non-equipment products (type above 8), a held count of 99 or more in nArrayGoods
		// blocks crafting with a message.
		if((nTempGoods[nGoodsSel][3] > 8) && (game.player.nArrayGoods[nTempGoods[nGoodsSel][0]][2] >= 99)){
			Dialog.getInstance(game).alert(game.StrWords[40], null, 2);
			return;
		}
		short[][] needItem = NeedItemAmount(nTempCombineGoodsID[nGoodsSel]);
		boolean combine = true;
		// All three rows are checked by kind: 1 for equipment, 2 for item (id shifted by
		// nGoodsOffset) and 3 for potion. Any shortfall blocks the craft.
		for(int i = 0; i < 3; i++){
			if(needItem[i][0] == 1){
				if(game.ItemAmount(needItem[i][1], true, true) < needItem[i][2]) combine = false;
			}else if(needItem[i][0] == 2){
				if(game.ItemAmount(needItem[i][1] + game.player.nGoodsOffset, false, false) < needItem[i][2]) combine = false;
			}else if(needItem[i][0] == 3){
				if(game.ItemAmount(needItem[i][1], false, false) < needItem[i][2]) combine = false;
			}
		}
		if(combine){
			int goodsLevel = 0;
			// Only equipment gets a level, its rarity column 13. A level of 0 leaves the excellent
			// chance at 0 in MadeArming.
			if(nTempGoods[nGoodsSel][3] < 9){
				goodsLevel = disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 13, 0, null, false);
			} 
			MadeArming(needItem, nGoodsType, goodsLevel);
			return;
		}
		// not enough materials
		Dialog.getInstance(game).alert(game.StrWords[87], null, 2);
	}
	
	/**
	 * This uses selectIndex rather than nGoodsSel. A type 1 entry is flagged in column 9 before it
	 * is added. The list is then refreshed and the craft is counted.
	 */
	public void payForCombine() {
		if(nTempGoods[selectIndex][3] == 1){
			nTempGoods[selectIndex][9] = 1;
		}
		addGoods(nTempGoods[selectIndex], 1);
		getSetTempGoods(3, nGoodsType);
		game.combinTime++;
		game.CheckTitleLevel(21, true);
	}
	
	void MadeArming(short[][] needItem, int nClass, int GoodsLevel){
		boolean nInBody = false, nInPack = false;
		// chance (in percent) that the crafted item becomes excellent
		boolean zhuoyue = false;
		byte zhuoyuePro = 0;
		// The excellent chance is compared with getRand(100). Levels 1 to 3 give 60, level 4 gives
		// 10, level 5 gives 5, level 6 gives 1, and any other level gives 0.
		switch (GoodsLevel) {
			case 1:
				zhuoyuePro = 60;
				break;
			case 2:
				zhuoyuePro = 60;
				break;
			case 3:
				zhuoyuePro = 60;
				break;
			case 4:
				zhuoyuePro = 10;
				break;
			case 5:
				zhuoyuePro = 5;
				break;
			case 6:
				zhuoyuePro = 1;
				break;
		}
		// nInPack is set when the first material is equipment found in the pack. nInBody is set
		// when it is worn, with worn ids stored one higher in nFurnishment[i][0].
		for(int i = 0; i < game.player.nGoods.size(); i++){
			short[] C_Temp = (short[])game.player.nGoods.elementAt(i);
			if(needItem[0][0] == 1 && needItem[0][1] == C_Temp[0]){
				nInPack = true;
				break;
			}
		}
		for(int i = 0; i < 8; i++){
			if(needItem[0][0] == 1 && needItem[0][1] == game.player.nFurnishment[i][0]-1){
				nInBody = true;
				break;
			}
		}
		for(int j = 0; j < 3;j++){
			if(needItem[j][0] == 1){ // equipment material
				// Of the equipment materials, only the first row is removed, and only when its
				// type is below 9. A pack copy is removed first; otherwise the worn one is
				// replaced in place.
				if(j == 0 && needItem[j][3] < 9){
					if(nInPack){
						for(int i = 0; i < game.player.nGoods.size(); i++){
							short[] C_Temp = (short[])game.player.nGoods.elementAt(i);
							if(needItem[0][0] == 1 && needItem[0][1] == C_Temp[0]){
								// A negative count removes the item. The pack entry's own fields
								// are passed along so the matching entry is targeted.
								deleteItem(needItem[j][1], needItem[j][3], -needItem[j][2], 
										C_Temp[1], C_Temp[5], C_Temp[6], C_Temp[7], 
										C_Temp[4], C_Temp[8], C_Temp[9]);
								break;
							}
						}
					}else
					if(nInBody){
						// the material is worn: replace it in place with the crafted item
						for(int i = 0; i < 8; i++){
							if(needItem[0][1] == game.player.nFurnishment[i][0]-1){
								// offloadItem is called with -1 for the old item before the slot
								// is rewritten, and with 1 for the new one afterward.
								offloadItem(game.player.nFurnishment[i][0]-1, 
										game.player.nFurnishment[i][3], 
										-1, 
										game.player.nFurnishment[i][1]);
								if(game.player.nFurnishment[i][3] == 1){
									disp.replaceUI(0, disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false));
								}else
								if(game.player.nFurnishment[i][3] == 2){
									
								}else
								if(game.player.nFurnishment[i][3] == 3){
									
								}else
								if(game.player.nFurnishment[i][3] == 4){
									
								}
								if(nTempGoods[nGoodsSel][3] == 1){
									changeItem(game.player.nFurnishment[0], 1, 0, true);
								} else{
									changeItem(game.player.nFurnishment[nTempGoods[nGoodsSel][3]-1], 1, nTempGoods[nGoodsSel][3]-1, true); 
								}
								// The slot is rewritten with the product id plus one, cleared
								// enchant and gem fields, and the product's type and icon.
								// nShortData[i+15] mirrors the worn id.
								game.player.nFurnishment[i][0] = (short)(nTempGoods[nGoodsSel][0]+1);
								game.player.nFurnishment[i][1] = 0;
								game.player.nFurnishment[i][2] = 1;
								game.player.nFurnishment[i][3] = nTempGoods[nGoodsSel][3];
								game.player.nFurnishment[i][4] = 0;
								game.player.nFurnishment[i][5] = 0;
								game.player.nFurnishment[i][6] = 0;
								game.player.nFurnishment[i][7] = 0;
								game.player.nFurnishment[i][8] = 0;
								game.player.nFurnishment[i][10] = nTempGoods[nGoodsSel][10];
								game.player.nShortData[i+15] = game.player.nFurnishment[i][0];
								// The excellent roll applies only to slot 0. A hit adds column 6 /
								// 10 to nShortData[23] and adds 5 to nEspecial[b] for each set bit
								// of column 8, read as an unsigned byte. Example: -3 becomes 253,
								// which is 11111101, so every bit except bit 1 gains 5.
								if (i == 0 && game.getRand(100) < zhuoyuePro) {
									zhuoyue = true;
									game.player.nFurnishment[i][9] = 1;
									game.player.nShortData[23] += disp.vecGetSetData(disp.nFurnishmentData, game.player.nFurnishment[i][0] - 1, 6, 0, null, false) / 10;
									short nSave = (short) disp.vecGetSetData(disp.nFurnishmentData, game.player.nFurnishment[i][0] - 1, 8, 0, null, false);
									if (nSave < 0) nSave += 256;
									if(nSave > 0){
										for(int b = 0; b < 8; b++){
											if(((nSave>>b)&1) == 1){
												game.player.nEspecial[b] += 5;
											}
										}
									}
								} else {
									game.player.nFurnishment[i][9] = 0;
								}
								offloadItem(game.player.nFurnishment[i][0]-1, 
							    	      game.player.nFurnishment[i][3], 
							    	       1, 
							    	       game.player.nFurnishment[i][1]);
								// Specific product ids unlock titles or set GuanJun flags. Title
								// 19 is checked on every in-place replacement.
								if(nTempGoods[nGoodsSel][0] == 13) game.CheckTitleLevel(18, true);
								if(nTempGoods[nGoodsSel][0] == 14) game.CheckTitleLevel(13, true);
								if(nTempGoods[nGoodsSel][0] == 36) game.CheckTitleLevel(14, true);
								if(nTempGoods[nGoodsSel][0] == 153) {game.GuanJun[0] = 1; game.GuanJun[1] = 1;}
								if(nTempGoods[nGoodsSel][0] == 154) game.GuanJun[2] = 1;
								if(nTempGoods[nGoodsSel][0] == 155) game.GuanJun[3] = 1;
								if(nTempGoods[nGoodsSel][0] == 156) game.GuanJun[4] = 1;
								if(nTempGoods[nGoodsSel][0] == 180) game.GuanJun[5] = 1;
								if(nTempGoods[nGoodsSel][0] == 205) game.GuanJun[6] = 1;
								if(nTempGoods[nGoodsSel][0] == 211) game.GuanJun[7] = 1;
								game.CheckTitleLevel(19, true);
								break;
							}
						}
					}
				}
			}else if(needItem[j][0] == 2){ // item material
				deleteItem(game.player.nGoodsOffset + needItem[j][1], needItem[j][3], -needItem[j][2], 0, 0, 0, 0, 0, 0, 0);
			}else if(needItem[j][0] == 3){ // potion material
				deleteItem(needItem[j][1], needItem[j][3], -needItem[j][2], 0, 0, 0, 0, 0, 0, 0);
			}
		}
		// The product goes into the pack unless the material was worn and not carried. Here the
		// excellent roll applies only to type 1 products.
		if(nInPack || !nInBody){
			if (nTempGoods[nGoodsSel][3] == 1 && game.getRand(100) < zhuoyuePro) {
				zhuoyue = true;
				nTempGoods[nGoodsSel][9] = 1;
			}
			addGoods(nTempGoods[nGoodsSel], 1);
		}
		// The list is rebuilt for the category, the craft is counted and title 21 is checked
		// before the result message names the product.
		getSetTempGoods(3, nClass);
		game.combinTime++;
		game.CheckTitleLevel(21, true);
		Dialog.getInstance(game).alert(game.StrWords[88]+" get "+getItemName(nGoodsSel, zhuoyue)+" X1", null, 2);
	}
}
