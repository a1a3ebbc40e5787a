/*
 * Shows the task screen in one of two modes chosen by game.nTaskType: -1 lists every task whose
 * state in game.nGameTask is 1 or 2, and any other value shows that one task. A task's text is
 * disp.strGameData at index task+18. Its first line is the title, and getTasks wraps the remaining
 * lines into ItemStr for the lower frame. init fills the title list and the text, drawUI paints
 * both frames from the shared selection fields, and the doKey methods turn keys or taps into
 * changes of nUILayer, the selected task and the text scroll. Layer 0 only frames the list, while
 * layer 1 lets the player move through tasks and scroll the text.
 */
package yc;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

public class UI_Task extends GameUI{
	/**
	 * Titles of the listed tasks in task order, or null when there are none; parallel to
	 * HadTaskId.
	 */
	protected String[] HadTask;
	/**
	 * Index into game.nGameTask for each entry of HadTask.
	 */
	protected byte[] HadTaskId;
	/**
	 * Index of the task shown in the first of the two visible list rows.
	 */
	int nOffset;
	/**
	 * Computes the text area's line count and wrap width from frame points 4 and 5 and counts
	 * listed tasks into nRoll, then builds the content; init reads nRollSel, so it must run last.
	 */
	public UI_Task(Games g)
	{
		super(g);
		disp = g.disp;
		// Visible text lines are the measure between frame points 4 and 5, less 8, divided by line
		// height; for example 108 with a line height of 20 gives 5.
		nRollTotal=(short) ((getHeightOrWidth(nDrawClass, 4,nDrawClass, 5,true)-8)/disp.nLineH);
		short np[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 4);
		int tpx = np[0];
		// Wrap width passed to getTasks: the x distance from point 4 to point 5, minus 30.
		nRollSel=(short) (disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 5)[0]-tpx-30);
		// nRoll is the bound runLRUD receives when the selection moves through the list.
		for(int i=0;i<game.nGameTask.length;i++){
			 if(game.nGameTask[i][0]==1 || game.nGameTask[i][0]==2){
				 nRoll++;
			}
		}
		init();
	}
	/**
	 * Rebuilds the list and text for the current game.nTaskType; nGoodsType must already be a
	 * valid index into HadTaskId.
	 */
	void init(){
		nUIStatus = game.nTaskType;
		if(nUIStatus==-1){
			int tasknum=0;
			int a;
			for(a=0;a<game.nGameTask.length;a++){
				if(game.nGameTask[a][0]==1 || game.nGameTask[a][0]==2){
					// Ends up as the index of the last matching task, not as the count.
					nGoodsTotal=(short) a;
					tasknum++;
				}
			}
			if(tasknum!=0){
				// The first pass sizes the arrays and the second fills them, so both hold exactly
				// tasknum entries.
				HadTask = new String[tasknum];
				HadTaskId = new byte[tasknum];
				int num=0;
				for(a=0;a<game.nGameTask.length;a++){
					if(game.nGameTask[a][0]==1 || game.nGameTask[a][0]==2){
						// Only the first line of the task text, its title, goes into the list.
						HadTask[num]=MainDisp.splitString(disp.strGameData[a+18], '\n')[0];
						HadTaskId[num]=(byte) a;
						num++;
					}
				}
				getTasks(HadTaskId[nGoodsType],nRollSel);
			}else{
				// null marks the empty list; drawUI then prints the no-task message and the key
				// handlers skip getTasks.
				HadTask=null;
				HadTaskId=null;
			}
		}else{
			// Same measure as the constructor, repeated so this branch has fresh values before
			// getTasks.
			nRollTotal=(short) ((getHeightOrWidth(nDrawClass, 4,nDrawClass, 5,true)-8)/disp.nLineH);
			short np[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 4);
			int tpx = np[0];
			nRollSel=(short) (disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 5)[0]-tpx-30);
			getTasks(nUIStatus,nRollSel);
		}
		
	}
	/**
	 * Draws the title frame (points 2 to 3) and the text frame (points 4 to 5), then the content
	 * for the current mode, and finally clears game.bUpdate, which the key handlers set again.
	 */
	void drawUI(Graphics g,int ns) {
		drawRole(g,nDrawClass,0);
		int by,i,dd;
		int pointerX=-1,pointerY=-1;
		short np[] = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 2);
		short tpx1 = np[0];
		short tpy1 = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 3);
		short tpx2 = np[0];
		short tpy2 = np[1];
		disp.drawFrame(g, tpx1, tpy1,  tpx2-tpx1, tpy2-tpy1, 0xffe9bd, 24,24,1,7,3);
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 4);
		short tpx3 = np[0];
		short tpy3 = np[1];
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 5);
		short tpx4 = np[0];
		short tpy4 = np[1];
		disp.drawFrame(g, tpx3, tpy3,  tpx4-tpx3, tpy4-tpy3, 0xffe9bd, 24,24,1,7,1);
		if(nUIStatus == -1){
			if(HadTask!=null){
				for(i=0;i<HadTask.length;i++){
					// At most two rows are shown, starting at nOffset and spaced nLineH+15 apart.
					if(i<=1){
						disp.drawUI(g, disp.uiSTStatus, tpx1+15+6, tpy1+10+(disp.nLineH+15)*i+9, 11, 0, null);
						MainDisp.drawDString(HadTask[nOffset+i],tpx1+35, tpy1+10+(disp.nLineH+15)*i,g,0xffffff,0,20);
						// The pointer goes on the row holding the selected task; otherwise it
						// stays at -1 and is not drawn.
						if(nOffset+i==nGoodsType){
							pointerX=tpx1+70;
							pointerY=(disp.nLineH+15)*i+tpy1+10+2;
						}
					}
				}
				  // Arrows appear only when more tasks exist above or below the selection.
				  if(nUILayer==1 && HadTask.length>1){
					if(nGoodsType>0){
						disp.drawUI(g, disp.uiMenu, (MainDisp.decWidth>>1)-15,tpy2-24, 4, 2, null);
					}
					if(nGoodsType+1<HadTask.length){
						disp.drawUI(g, disp.uiMenu, (MainDisp.decWidth>>1)+5,tpy2-24, 4, 3, null);
					}
				  }
			}else{
				MainDisp.drawDString("no task", MainDisp.decWidth/2-disp.font.stringWidth("no task")/2, tpy1+4+(tpy2-tpy1)/2-disp.font.getHeight()/2,g,0xffffff,0,20);
			}
			int dh = disp.nLineH;// 行高
			int nLine = nRollTotal;
			int id;
			by = tpy3+10;
			if(ItemStr!=null){
				// Shows nRollTotal wrapped lines starting at scroll position nGoodsSel, stopping
				// early at the end of the text.
				for (i = 0; i < nLine; i++) {
					id = i + nGoodsSel;
					if (id >= ItemStr.length) {
						break;
					}
					MainDisp.drawDString(ItemStr[id], tpx3+15,by,g,0xffffff,0,20);
					by += dh;
				}
			}
			if(nUILayer==1){
				if(pointerX!=-1&&pointerY!=-1){
					// (nGameStatus[0]/4)%2 alternates between 0 and 1 as that value rises by four,
					// bobbing the pointer by one pixel.
					int ddx=(game.nGameStatus[0]/4)%2;
					disp.drawUI(g, disp.uiSTRole, pointerX+ddx,pointerY+ddx, 5, 2, null);
				}
				// dd cycles through 1, 2, 3 as nGameStatus[0] advances by two, so the scroll
				// arrows move out and back.
				dd = (game.nGameStatus[0]/2)%3+1;
				if(nGoodsSel>0){
					disp.drawUI(g, disp.uiMenu, tpx4-55-dd,tpy4-17, 4, 0, null);
				}
				if(ItemStr!=null){
					// The down arrow shows while lines remain below the page; for example 12
					// lines, 5 visible and scroll 7 gives 12, which is not below 12, so it is
					// hidden.
					if((nGoodsSel+nLine)<ItemStr.length){
						disp.drawUI(g, disp.uiMenu, tpx4-50+dd,tpy4-17, 4, 1, null);
					}
				}
			}
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
			// The button style is 3 in list mode and 1 in single-task mode.
			drawButton(g, MainDisp.decWidth-np[0], np[1], 3);
		}else{
			// Single-task mode takes the title from the task's first text line, and its scroll
			// arrows show on any layer.
			MainDisp.drawDString(MainDisp.splitString(disp.strGameData[nUIStatus+18], '\n')[0], tpx1+15, tpy1+10,g,0xffffff,0,20);
			int dh = disp.nLineH;// 行高
			int nLine = nRollTotal;
			int id;
			by = tpy3+10;
			if(ItemStr!=null){
				for (i = 0; i < nLine; i++) {
					id = i + nGoodsSel;
					if (id >= ItemStr.length) {
						break;
					}
					MainDisp.drawDString(ItemStr[id], tpx3+15,by,g,0xffffff,0,20);
					by += dh;
				}
			}
			dd = (game.nGameStatus[0]/2)%3+1;
			if(nGoodsSel>0){
				disp.drawUI(g, disp.uiMenu, tpx4-55-dd,tpy4-17, 4, 0, null);
			}
			if(ItemStr!=null){
				if((nGoodsSel+nLine)<ItemStr.length){
					disp.drawUI(g, disp.uiMenu, tpx4-50+dd,tpy4-17, 4, 1, null);
				}
			}
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
			drawButton(g, MainDisp.decWidth-np[0], np[1], 1);
		}
		
		game.bUpdate = 0;
	}

	/**
	 * Handles a key, or a tap when nPoint is non-zero, and then requests a redraw; taps are
	 * ignored while game.player.PetGuide is set, and nKey is then used as given.
	 */
	void doKey(int nKey,int ns,int nPoint) {
		if(!game.player.PetGuide){
		disp.ClearPointerRect();
		if(nPoint!=0){
			short np[];
			// Tap coordinates arrive packed, with x in the high 16 bits and y in the low 16.
			int px = nPoint >> 16;
			int  py= nPoint & 0xFFFF;
			disp.clearPointer();
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 0);
			short tpx = np[0];
			short tpy = np[1];
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
			// 80 by 80 tap zones at the bottom corners act as the two soft keys.
			disp.setPointerRect( 0,tpx, np[1]-80,80, 80,MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect( 1,np[0]-80, np[1]-80,80, 80,MainDisp.KEY_SOFTKEY2);
			disp.PointerArea(px, py);
			PointBar(px, py);
			if(nUILayer==0){
				// On layer 0 a 640 by 280 zone centred on the screen acts as confirm, so tapping
				// the panel enters the list.
				disp.setPointerRect( 2,MainDisp.decWidth/2-320,MainDisp.decHeight/2-140,640, 280,MainDisp.KEY_SOFTKEY1);
				nKey=disp.PointerArea(px, py);
			}else{
				np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 3);
				// On layer 1, small zones near the bottom of the title frame act as up and down,
				// and two near the text frame's corner act as scroll keys, shifting with dd like
				// the drawn arrows.
				disp.setPointerRect(2,(MainDisp.decWidth>>1)-18,np[1]-27, 21,21, MainDisp.KEY_NUM2);
				disp.setPointerRect(3,(MainDisp.decWidth>>1)+2,np[1]-27, 21,21, MainDisp.KEY_NUM8);
				np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 5);
				int dd = (game.nGameStatus[0]/2)%3+1;
				disp.setPointerRect(4,np[0]-75+dd, np[1]-29,21, 21, MainDisp.KEY_NUM4);
				disp.setPointerRect(5,np[0]-50-dd, np[1]-29,21, 21, MainDisp.KEY_NUM6);
				nKey=disp.PointerArea(px, py);
			}
		}
		}
		switch (nKey) {
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
			// Confirm on layer 0 selects the first task and enters layer 1.
			if(nUILayer==0){
				nGoodsType=0;
				if(HadTask!=null){
					getTasks(HadTaskId[nGoodsType],nRollSel);
				}
				nUILayer=1;
			}else{
				// Confirm in single-task mode sets the task's state to 1, clears nTaskType, stores
				// the task in game.nTaskMap and opens UI_Map; it returns early, so nDrawClass and
				// bUpdate are left untouched.
				if(nUIStatus != -1){
					game.nGameTask[nUIStatus][0]=1;
					game.nTaskType=-1;
					ExitGameUI();
					game.nTaskMap=nUIStatus;
					game.overlayUIs.addElement(new UI_Map(game));
					return;
				}else{
					// Confirm in list mode calls getSetStatus(0, 10, true), empties and trims the
					// overlay stack and sets inUI.
					game.getSetStatus(0, 10, true);
					game.overlayUIs.removeAllElements();
					game.overlayUIs.trimToSize();
					game.inUI=true;
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_SOFTKEY2:
			// Here back on layer 1 resets the selection and then still reaches the exit below, so
			// in list mode back always leaves the screen; in single-task mode back does nothing.
			if(nUILayer==1 && nUIStatus==-1){
				nUILayer=0;
				nGoodsSel=0;
				nGoodsSelY=0;
				nGoodsType=0;
				nOffset=0;
			}
			if(nUIStatus == -1){
				game.inUI=false;
				nGoodsSel=0;
				game.nTaskType=-1;
				ExitGameUI();
				return;
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM8:			
			if(nUILayer==0){
				if(nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8){
					nGoodsType=0;
					if(HadTask!=null){
						getTasks(HadTaskId[nGoodsType],nRollSel);
					}
					nUILayer=1;
				}
			}else{
				if(nUIStatus == -1){
					// Changing task resets the text scroll to the top.
					nGoodsSel=0;
					if(HadTask!=null){
						nGoodsType=(byte) MainDisp.runLRUD(nGoodsType, nRoll, nKey, 2);
						// Past the first task the selection sits in the second visible row; for
						// example nGoodsType 3 gives nOffset 2, so the rows show tasks 2 and 3. At
						// 0, nOffset is left as it was.
						if(nGoodsType>0){
							nOffset=(short)(nGoodsType-1);
						}
						getTasks(HadTaskId[nGoodsType],nRollSel);
					}
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
			if(nUILayer==0){
				if (nKey== MainDisp.KEY_RIGHT_ARROW || nKey== MainDisp.KEY_LEFT_ARROW|| nKey== MainDisp.KEY_NUM4|| nKey== MainDisp.KEY_NUM6) {
					// On layer 0, sideways keys go to InterfaceSwitch.
					InterfaceSwitch(nKey, nDrawClass);
				}
			}else{
				if(ItemStr!=null){
					// The bound ItemStr.length-nRollTotal+1 counts the top-line positions that
					// keep a full page; for example 12 lines with 5 visible gives 8, which is
					// positions 0 to 7.
					nGoodsSel=(byte) MainDisp.runLRUD(nGoodsSel, ItemStr.length-nRollTotal+1, nKey, 1,nRollTotal);
				}
			}
			disp.clearKey();
			break;
		default:
		}
		// Set after every key, including unmatched ones.
		nDrawClass = 5;
		game.bUpdate |= 1;

	}
	
	/**
	 * Same as the three-argument doKey, except that the last argument is unused, PointBar runs
	 * only on layer 0 after the key is resolved, and back on layer 1 returns to layer 0 instead of
	 * exiting.
	 */
	void doKey(int nKey,int ns,int nPoint,int i) {
		if(!game.player.PetGuide){
		disp.ClearPointerRect();
		if(nPoint!=0){
			short np[];
			int px = nPoint >> 16;
			int  py= nPoint & 0xFFFF;
			disp.clearPointer();
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 0);
			short tpx = np[0];
			short tpy = np[1];
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
			disp.setPointerRect(0,tpx, np[1]-80,80, 80,MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(1,np[0]-80, np[1]-80,80, 80,MainDisp.KEY_SOFTKEY2);
			disp.PointerArea(px, py);
			if(nUILayer==0){
				disp.setPointerRect( 2,MainDisp.decWidth/2-320,MainDisp.decHeight/2-140,640, 280,MainDisp.KEY_SOFTKEY1);
				nKey=disp.PointerArea(px, py);
				PointBar(px, py);
			}else{
				np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 3);
				disp.setPointerRect(2,(MainDisp.decWidth>>1)-18,np[1]-27, 21,21, MainDisp.KEY_NUM2);
				disp.setPointerRect(3,(MainDisp.decWidth>>1)+2,np[1]-27, 21,21, MainDisp.KEY_NUM8);
				np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 5);
				int dd = (game.nGameStatus[0]/2)%3+1;
				disp.setPointerRect(4,np[0]-75+dd, np[1]-29,21, 21, MainDisp.KEY_NUM4);
				disp.setPointerRect(5,np[0]-50-dd, np[1]-29,21, 21, MainDisp.KEY_NUM6);
				nKey=disp.PointerArea(px, py);
			}
		}
		}
		switch (nKey) {
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
			if(nUILayer==0){
				nGoodsType=0;
				if(HadTask!=null){
					getTasks(HadTaskId[nGoodsType],nRollSel);
				}
				nUILayer=1;
			}else{
				if(nUIStatus != -1){
					game.nGameTask[nUIStatus][0]=1;
					game.nTaskType=-1;
					ExitGameUI();
					game.nTaskMap=nUIStatus;
					game.overlayUIs.addElement(new UI_Map(game));
					return;
				}else{
					game.getSetStatus(0, 10, true);
					game.overlayUIs.removeAllElements();
					game.overlayUIs.trimToSize();
					game.inUI=true;
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_SOFTKEY2:
			if(nUILayer==1){
				if(nUIStatus==-1){
					nUILayer=0;
					nGoodsSel=0;
					nGoodsSelY=0;
					nGoodsType=0;
					nOffset=0;
				}
			}else{
				if(nUIStatus == -1){
					game.inUI=false;
					nGoodsSel=0;
					game.nTaskType=-1;
					ExitGameUI();
					return;
				}
			}			
			disp.clearKey();
			break;
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM8:			
			if(nUILayer==0){
				if(nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8){
					nGoodsType=0;
					if(HadTask!=null){
						getTasks(HadTaskId[nGoodsType],nRollSel);
					}
					nUILayer=1;
				}
			}else{
				if(nUIStatus == -1){
					nGoodsSel=0;
					if(HadTask!=null){
						nGoodsType=(byte) MainDisp.runLRUD(nGoodsType, nRoll, nKey, 2);
						if(nGoodsType>0){
							nOffset=(short)(nGoodsType-1);
						}
						getTasks(HadTaskId[nGoodsType],nRollSel);
					}
				}
			}
			disp.clearKey();
			break;
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
			if(nUILayer==0){
				if (nKey== MainDisp.KEY_RIGHT_ARROW || nKey== MainDisp.KEY_LEFT_ARROW|| nKey== MainDisp.KEY_NUM4|| nKey== MainDisp.KEY_NUM6) {
					InterfaceSwitch(nKey, nDrawClass);
				}
			}else{
				if(ItemStr!=null){
					nGoodsSel=(byte) MainDisp.runLRUD(nGoodsSel, ItemStr.length-nRollTotal+1, nKey, 1,nRollTotal);
				}
			}
			disp.clearKey();
			break;
		default:
		}
		nDrawClass = 5;
		game.bUpdate |= 1;

	}
	void getTasks(int id,int strWidth){
		Vector v = new Vector();
		// The text is split afresh on every call, so appended progress never stacks up across
		// calls.
		ItemStrVaule=MainDisp.splitString(disp.strGameData[id+18], '\n');
		for(int i=1;i<ItemStrVaule.length;i++){
			if (i == 2&&game.nGameTask[id][1]!=0) {
					if(game.nGameTask[id][1]==1){
						// Type 1 counts held items at the index shifted by nGoodsOffset, capped at
						// the target in nGameTask[id][3]; for example holding 7 of a target of 5
						// shows 5/5.
						ItemStrVaule[i]+="   "+Math.min(game.ItemAmount(game.nGameTask[id][2]+game.player.nGoodsOffset, false,false), game.nGameTask[id][3])+"/"+game.nGameTask[id][3];
					}else if (game.nGameTask[id][1]==3){
						// Type 3 shows the uncapped amount from the other ItemAmount mode.
						ItemStrVaule[i]+="   "+game.ItemAmount(game.nGameTask[id][2], true,true)+"/"+game.nGameTask[id][3];
					}else{
						// Other types show the counter stored in nGameTask[id][4].
						ItemStrVaule[i]+="   "+game.nGameTask[id][4]+"/"+game.nGameTask[id][3];
					}
			}
			String[] strInfo = game.disp.splitString(ItemStrVaule[i], strWidth, false, 0, true);
			for (int j = 0; j < strInfo.length; j++) {
				v.addElement(strInfo[j]);
			}			
		}
		ItemStr = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			ItemStr[i] = (String) v.elementAt(i);
		}
		v.removeAllElements();
	}
}
