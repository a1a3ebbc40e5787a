/*
 * Draws a character status screen and handles its input: three bars, four spendable attributes,
 * derived combat values and a scrolling help text for the chosen attribute. Two layers share the
 * state: layer 0 just shows the screen, and layer 1 moves a cursor (nGoodsSelY, 0 to 3) over the
 * attributes. doKey turns taps into key codes, then spends status points or leaves. Each point
 * spent is recorded in nAddStatusPoint, which payForReset uses to undo them all. drawUI clears
 * game.bUpdate and doKey sets its low bit again.
 */
package yc;

import sevn.android.api.lcdui.Graphics;

public class UI_Status extends GameUI
{
	/**
	 * Pixel offset by which the help text is scrolled up.
	 */
	short 	MoveStr = 0;
	/**
	 * Frame counter that times the help text's pause and scroll phases.
	 */
	short 	MoveTime= 0;
	String  StatusInfo[] = { "" };
	protected String PointInfo[];
	/**
	 * PointInfo gets one help string per line of strGameData[17], read in drawUI by nGoodsSelY, so
	 * it needs at least four lines.
	 */
	public UI_Status( Games g )
	{
		super(g);
		disp = g.disp;
		PointInfo = MainDisp.splitString( disp.strGameData[17], '\n');
	}

	@Override
	void drawUI(Graphics g, int ns )
	{
		int tpx,tpy;
		int barW;
		
		drawRole(g, nDrawClass, 0);
		
		int offy = -2;
		short np[];
		
		// Every layout position is a frame of uiSTStatus anchored at the design-screen centre, and
		// the last argument picks the frame.
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,32);
		disp.drawFrame(g, game.player.nDrawPos[0], np[0]+16,np[1]+28,game.nGameStatus[0]/2,-1,game.nUiWorkClip );
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,2);
		drawAttribute(g,np[0],np[1]+offy,""+game.player.nShortData[25],6,true);	
		
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,3);
		// The bar is 128 pixels at full: for example 50 of 200 gives 50*128/200 = 32, and the clip
		// rectangle cuts the bar image to that width.
		barW = game.player.nIntData[0]*128/game.player.nIntData[1];
		short clipHp[] = {np[0],np[1],(short)(np[0]+barW),(short)(np[1]+8)};
		disp.drawUI(g,disp.uiSTRole,np[0],np[1],1,3,clipHp);
		// Writes the value back to the player's data, so the text beside the bar never shows more
		// than the maximum.
		if(game.player.nIntData[0]>game.player.nIntData[1])game.player.nIntData[0]=game.player.nIntData[1];
		drawAttribute(g,np[0]+135,np[1]+offy,game.player.nIntData[0]+"/"+game.player.nIntData[1],6,true);	
		
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,4);
		barW = game.player.nShortData[4]*128/game.player.nShortData[6];
		short clipMp[] = new short[4];
		clipMp[0]=np[0];
		clipMp[1]=np[1];
		clipMp[2]=(short)(np[0]+barW);
		clipMp[3]=(short)(np[1]+8);
		disp.drawUI(g,disp.uiSTRole,np[0],np[1],1,4,clipMp);
		if(game.player.nShortData[4]>game.player.nShortData[6])game.player.nShortData[4]=game.player.nShortData[6];
		drawAttribute(g,np[0]+135,np[1]+offy,game.player.nShortData[4]+"/"+game.player.nShortData[6],6,true);	
		
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,5);
		barW = game.player.nLevelExp[0]*128/game.player.nLevelExp[1];
		short clipExp[] = new short[4];
		clipExp[0]=np[0];
		clipExp[1]=np[1];
		clipExp[2]=(short)(np[0]+barW);
		clipExp[3]=(short)(np[1]+8);
		disp.drawUI(g,disp.uiSTRole,np[0],np[1],1,5,clipExp);
		drawAttribute(g,np[0]+135,np[1]+offy,game.player.nLevelExp[0]*100/game.player.nLevelExp[1]+"%",6,true);	

		if(nUILayer==1){
			// Highlight sprite for the chosen attribute row, with even and odd rows using
			// different images.
			np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,nGoodsSelY+28);
			if(nGoodsSelY%2==0)
				disp.drawUI(g,disp.uiSTRole,np[0],np[1],16,0,null);
			else
				disp.drawUI(g,disp.uiSTRole,np[0],np[1],16,1,null);	
		}
		disp.drawUI(g,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,13,-1,null);
		
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,6);
		drawAttribute(g,np[0],np[1],""+game.player.nShortData[7],14,true);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,7);
		drawAttribute(g,np[0],np[1],""+game.player.nShortData[8],14,true);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,8);
		drawAttribute(g,np[0],np[1],""+game.player.nShortData[9],14,true);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,9);
		drawAttribute(g,np[0],np[1],""+game.player.nShortData[24],14,true);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,10);
		drawAttribute(g,np[0],np[1],""+game.player.nStatusPoint,14,true);
		for(int i=0;i<4;i++){
			np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,i+11);
			// The four attribute buttons use image 7 while points are left to spend and image 6
			// when none are.
			if(game.player.nStatusPoint>0)
				disp.drawUI(g,disp.uiSTRole,np[0],np[1],1,7,null);
			else 
				disp.drawUI(g,disp.uiSTRole,np[0],np[1],1,6,null);
		}
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,15);
		
		// Value shown for frame 15 is nShortData[7]*2 + nShortData[23], for example 10*2 + 15 =
		// 35. When heti is set, the pet's matching value is added, scaled by nSkill[15][1]/10.
		drawAttribute(g,np[0],np[1],new StringBuilder().append(game.player.heti?(game.player.nShortData[23]+game.player.nShortData[7]*2+(game.pet.nShortData[10]+game.pet.nShortData[7]*2)*game.player.nSkill[15][1]/10):(game.player.nShortData[7]*2+game.player.nShortData[23])).toString(),14,false);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,16);
		// Sum of nShortData 12, 8 and 9, scaled by 100 + 5 per level of nSkill[10], plus 5 more
		// when addDefence is set, all over 100. For example a sum of 50 at level 2 without the
		// flag gives 110*50/100 = 55; heti adds the pet's share as above.
		drawAttribute(g,np[0],np[1],new StringBuilder().append(game.player.heti?(((game.player.addDefence?5:0)+(100+5*game.player.nSkill[10][1]))*(game.player.nShortData[12]+
				game.player.nShortData[8]+game.player.nShortData[9])/100+(game.pet.nShortData[12]+
						game.pet.nShortData[8]+game.pet.nShortData[9])*game.player.nSkill[15][1]/10):(((game.player.addDefence?5:0)+(100+5*game.player.nSkill[10][1]))*(game.player.nShortData[12]+game.player.nShortData[8]+game.player.nShortData[9])/100)).toString(),14,false);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,17);
		drawAttribute(g,np[0],np[1],""+(game.player.nIntData[1]),14,false);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,18);
		drawAttribute(g,np[0],np[1],""+game.player.nShortData[6],14,false);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,19);
		int bonus = 0;
		// Adds a value only when nFurnishment[0][4] is non-zero: vecGetSetData's result for
		// nPotionsData entry nFurnishment[0][4]+nFMOffset-1, field 6, counted only if positive.
		// The same pattern reads fields 9, 8, 7 and 5 below.
		if( game.player.nFurnishment[0][4]>0 && game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+game.player.nFMOffset-1) ,  6, 0, null, false)>0    )
		{
			bonus = game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+game.player.nFMOffset-1) ,  6, 0, null, false);
		}
		// Percentage built from Critical, nShortData[8]/28, nShortData[24]/14, nEspecial[0], the
		// bonus and nSkill[9][1]. For example nShortData[8] = 56 adds 2; heti adds the pet's terms
		// scaled by nSkill[15][1]/10.
		drawAttribute(g,np[0],np[1],""+(game.player.Critical+game.player.nShortData[8]/28+
				(game.player.nShortData[24]/14)+game.player.nEspecial[0]+ bonus+( game.player.heti?((game.pet.Critical+game.pet.nShortData[8]/28+(game.pet.nShortData[24]/14)+game.pet.nEspecial[0])*game.player.nSkill[15][1]/10):0)+game.player.nSkill[9][1])+"%",14,false);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,20);
		drawAttribute(g,np[0],np[1],"85%",14,false);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,21);
		bonus = 0;
		if(  game.player.nFurnishment[0][4]>0  && game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+game.player.nFMOffset-1) ,  9, 0, null, false)>0     )
		{
			bonus = game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+game.player.nFMOffset-1) ,  9, 0, null, false);
		}
		drawAttribute(g,np[0],np[1],""+(game.player.nEspecial[1]+bonus+game.player.nShortData[8]/28)+"%",14,false);
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,24);
		bonus = 0;
		if( game.player.nFurnishment[0][4]>0  && game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+game.player.nFMOffset-1) ,  8, 0, null, false)>0     )
		{
			bonus = game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+game.player.nFMOffset-1) ,  8, 0, null, false);
		}
		
		
		drawAttribute(g,np[0],np[1],""+(game.player.nEspecial[5]+bonus)+"%",14,false);
		
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,25);
		bonus = 0;
		if( game.player.nFurnishment[0][4]>0  && game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+game.player.nFMOffset-1) ,  7, 0, null, false)>0     )
		{
			bonus = game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+game.player.nFMOffset-1) ,  7, 0, null, false);
		}
		
		
		drawAttribute(g,np[0],np[1],""+(game.player.nEspecial[4]+bonus)+"%",14,false);
			
		
		
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,22);
		drawAttribute(g,np[0],np[1],""+(game.player.nEspecial[2])+"%",14,false);
		
		
		
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,23);
		bonus = 0;
		if( game.player.nFurnishment[0][4]>0  && game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+game.player.nFMOffset-1) ,  5, 0, null, false)>0     )
		{
			bonus = game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+game.player.nFMOffset-1) ,  5, 0, null, false);
		}
		
		// Only this percentage also adds a skill level, nSkill[12][1].
		drawAttribute(g,np[0],np[1],""+(game.player.nEspecial[3]+game.player.nSkill[12][1]+bonus)+"%",14,false);
		
		
		
		
		
		
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,nGoodsSelY+11);
		// Cursor over the chosen attribute button, moved 1 to 3 pixels on both axes as
		// nGameStatus[0] advances so it wobbles.
		tpx = np[0]+3; tpy = np[1]+3;
		
		if(tpx != -1 && tpy != -1 ){
			if( nUILayer ==1)
				disp.drawUI(g,disp.uiSTRole,tpx+(game.nGameStatus[0]/2)%3+1,tpy+(game.nGameStatus[0]/2)%3+1,5,2,null);
		}
		
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,26);
		tpx=np[0];tpy=np[1];
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,27);
		// Frames 26 and 27 give the top-left and bottom-right corners of the help box, and the
		// clip keeps the text inside it.
		disp.drawFrame( g, tpx,tpy,np[0]-tpx,np[1]-tpy,0xFFEBCD,24,24, 1,7, 1);
		g.setClip(tpx+2 , tpy+2 , np[0]-tpx-4, np[1]-tpy-2);
		if( nUILayer ==1){
			// Wraps the help text to the box width minus 70 pixels, then draws it one nLineH
			// apart, shifted up by MoveStr; the loop ends when the wrapped lines run out.
			StatusInfo = disp.splitString(PointInfo[nGoodsSelY],np[0]-tpx-70, false, 0, true);
			int nLines = np[1]-tpy;
			int lineY = 10;
			for(int i=0;i<nLines;i++)
			{
				int lineIdx = i;
				if ( lineIdx >= StatusInfo.length) break;
				MainDisp.drawDString(StatusInfo[lineIdx],
				tpx+35,
				tpy+lineY-MoveStr, g, 0xFFFFFF,0,20);
				
				lineY+=disp.nLineH;
			}
			// Text of more than three lines auto-scrolls while nSelDetailed is 0. For nLineH = 20,
			// nothing moves for frames 1 to 20, MoveStr grows by one pixel per frame for frames 21
			// to 40, then the counter restarts, so each cycle scrolls one line. With 5 lines, once
			// MoveStr passes 40 both reset and the text returns to the top.
			if(StatusInfo.length>3){
				if(nSelDetailed == 0 ){
					MoveTime++;
					if(MoveTime  > disp.nLineH ){
						if(MoveTime  <= 2*disp.nLineH)MoveStr++;
						else MoveTime = 0 ;
					}
					if(MoveStr > (StatusInfo.length-3) *disp.nLineH ){
						MoveTime = 0;
						MoveStr = 0;
					}
					
				}
			}	
		}
		np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,1);
		drawButton(g,MainDisp.decWidth-np[0],np[1],3 );
		game.bUpdate = 0;
	}
	
	/**
	 * With StatusGuide set, pointer input is skipped and nKey is handled as passed in.
	 */
	void doKey( int nKey, int ns, int nPoint )
	{
		if(!game.player.StatusGuide){
		disp.ClearPointerRect();
		
		if(nPoint != 0 ){
			// pointer position: x in the high 16 bits, y in the low 16 bits
			int mx = nPoint>>16;
			int my = 0xFFFF&nPoint;
			disp.clearPointer();
			short np[];
			
			np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,0);
			short tpx=np[0];short tpy=np[1];
			
			np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,1);
			// The two 80x80 squares in the bottom corners act as the left and right soft keys.
			disp.setPointerRect(0,tpx,np[1]-80,80,80,MainDisp.KEY_SOFTKEY1 );
			disp.setPointerRect(1,np[0]-80,np[1]-80,80,80,MainDisp.KEY_SOFTKEY2);
			nKey = disp.PointerArea(mx,my);
			PointBar(mx,my);
			
			if(this.nUILayer != 0){
				boolean hKey = false;
				int nc = -1;
				
				for(int i=0;i<4;i++){
					np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,i+11);
					
					// Hit box is the button frame grown by 10 design pixels on each side (22 px
					// icon), scaled to screen pixels. For example with decWidth 800 and
					// screenWidth 1600 and np[0] = 100, x must lie between 180 and 264.
					if(mx <= (np[0]+22+10)*((float)MainDisp.screenWidth/MainDisp.decWidth) && mx >=(np[0]-10)*((float)MainDisp.screenWidth/MainDisp.decWidth)  
							&& my <=( np[1]+22+10)*((float)MainDisp.screenHeight/MainDisp.decHeight) && my >= (np[1]-10)*((float)MainDisp.screenHeight/MainDisp.decHeight) ){
						nc = i;
						
						
					}
				}
				if(nc != -1){
					// Tapping the button already chosen spends a point, like KEY_NUM5; tapping
					// another one only selects it and restarts the help-text scroll.
					if(nc == nGoodsSelY)  nKey = MainDisp.KEY_NUM5;
					else {MoveStr = 0;MoveTime = 0 ;}
					nGoodsSelY = (short)nc;
					hKey =true;
				}
				
								
				if(!hKey){
					np = disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nDrawClass,47);
					// When no attribute button was hit, a tap on frame 47's 80x24 area maps to
					// KEY_NUM0, which undoes all spent points.
					disp.setPointerRect(2,np[0]-10,np[1]-12,80,24,MainDisp.KEY_NUM0);
					nKey = disp.PointerArea(mx,my);
				}
				
				
			}
			else {
				// In layer 0, a tap on the large central area works as the left soft key and so
				// enters layer 1.
				disp.setPointerRect(2,MainDisp.decWidth/2-320,MainDisp.decHeight/2-140,640,280,MainDisp.KEY_SOFTKEY1);
				nKey = disp.PointerArea(mx,my);
			}
		}
		}
		
		switch (nKey)
		{
			case MainDisp.KEY_SOFTKEY1:
			case MainDisp.KEY_SOFTKEY3:
			case MainDisp.KEY_NUM5:
				// The first press only enters layer 1; later presses spend one point on the chosen
				// attribute if any are left.
				if(nUILayer == 0){ 
					MoveStr = 0;
					MoveTime = 0 ;
					nUILayer = 1;
				}else { 
					if(game.player.nStatusPoint>0)
					{
						switch(nGoodsSelY)
						{
							case 0:
								game.player.nShortData[7]+=1;
								game.player.nAddStatusPoint[0]+=1;
								game.player.nStatusPoint--;
								break;
							case 1:
								game.player.nShortData[8]+=1;
								game.player.nAddStatusPoint[1]+=1;
								game.player.nStatusPoint--;
								break;
							case 2:
								game.player.nShortData[9]+=1;
								game.player.nAddStatusPoint[2]+=1;
								game.player.nStatusPoint--;
								// Attribute 2 also raises the maximum in nIntData[1] by 5, and
								// attribute 3 raises nShortData[6] by 5. payForReset undoes both
								// with the same factor.
								game.player.nIntData[1]+=5;
								break;
							case 3:
								game.player.nShortData[24]+=1;
								game.player.nAddStatusPoint[3]+=1;
								game.player.nStatusPoint--;
								game.player.nShortData[6]+=5;
								break;
						}
					}
				}
				disp.clearKey();
				break;
			case MainDisp.KEY_SOFTKEY2:
				if(nUILayer == 1){
					MoveStr = 0;
					MoveTime = 0 ;
					nUILayer = 0;
					nGoodsSelY = 0;
				}
				// Returns before the code after the switch runs, so leaving does not reset
				// nDrawClass or set bUpdate.
				game.inUI = false;
				ExitGameUI();
				disp.clearKey();
				return;
			case MainDisp.KEY_NUM0:
				if(nUILayer != 0) {
					payForReset();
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
					// In layer 0, left and right switch to another screen through InterfaceSwitch
					// and down enters layer 1; up does nothing.
					if( nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4 || nKey == MainDisp.KEY_NUM6 ) InterfaceSwitch( nKey, nDrawClass );
					if(nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8){ 
						MoveStr = 0;
						MoveTime = 0 ;
						nUILayer = 1;
					}
				}
				else{
					MoveStr = 0 ;
					MoveTime = 0 ;
					// Moves the cursor among the four attributes and restarts the help scroll.
					nGoodsSelY = (byte)MainDisp.runLRUD( nGoodsSelY, 4, nKey ,2);
				}
				disp.clearKey();
				break;
		}
		// Marks the screen for redrawing; drawUI clears the flag once it has drawn.
		nDrawClass = 0 ;
		game.bUpdate |= 1;
    }
	
	/**
	 * Takes back every recorded point: it lowers each attribute and the maximum tied to it, then
	 * returns the total to nStatusPoint. For example 3 points in attribute 2 lower nShortData[9]
	 * by 3 and nIntData[1] by 15, and give 3 points back.
	 */
	public void payForReset(){
		int Val = 0 ;
		for( int idx= 0 ; idx < game.player.nAddStatusPoint.length; idx++ ) 
		{
			switch(idx){
			case 0:
				game.player.nShortData[7] -= game.player.nAddStatusPoint[idx]; 
				break;
			case 1:
				game.player.nShortData[8] -= game.player.nAddStatusPoint[idx]; 
				break;
			case 2:
				game.player.nShortData[9] -= game.player.nAddStatusPoint[idx]; 
				game.player.nIntData[1]-=game.player.nAddStatusPoint[idx]*5;
				break;
			case 3:
				game.player.nShortData[24] -= game.player.nAddStatusPoint[idx]; 
				game.player.nShortData[6]-=game.player.nAddStatusPoint[idx]*5;
				break;
			}
			Val += game.player.nAddStatusPoint[idx];
		}
		game.player.nStatusPoint += Val;
		// Zeroing the record makes a second reset change nothing.
		for( int idx= 0 ; idx < game.player.nAddStatusPoint.length; idx++ ) 
		{
			game.player.nAddStatusPoint[idx] = 0;
		}
	}
	
	
}
