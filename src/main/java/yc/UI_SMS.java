/*
 * Shows a five-row menu of paid items and grants the rewards for each purchase. drawUI takes row
 * and button positions from Fin_getFrame and draws the role graphic, the status frame, a bobbing
 * pointer beside the selected row and a button. doKey turns a touch point or key code into a
 * change of the shared selection nGoodsSelY, an exit, or an SMS dialog for the chosen row. The
 * payFor methods give items, experience, flight, a discount or money, and most of them persist a
 * flag through GameActivity.savePay and loadPay. doKey sets the redraw bit in game.bUpdate and
 * drawUI clears it.
 */
package yc;

import com.seltenor.sevn.game.GameActivity;

import sevn.android.api.lcdui.Graphics;

public class UI_SMS extends GameUI {	
	public static int returnStatus = 0;
	/**
	 * Created only for one saveSetting call, then set back to null.
	 */
	protected RMSMg Rms;
	
	public UI_SMS(Games g) {
		super(g);
		disp = g.disp;
	}
	
	void drawUI(Graphics g,int state) {
		drawRole(g,nDrawClass,0);
		// Frames 0 and 1 anchor the corner touch areas and frames 2 to 6 are the rows, so
		// nGoodsSelY+2 is the selected row.
		short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, nGoodsSelY+2);
		// Even rows use graphic variant 0 and odd rows use variant 1.
		if(nGoodsSelY%2==0)disp.drawUI(g, disp.uiSTRole, np[0], np[1],16,  0, null);
		else disp.drawUI(g, disp.uiSTRole, np[0], np[1],16,  1, null);
		disp.drawUI(g, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, 26, -1, null);
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, nGoodsSelY+2);
		int pointerX = np[0] + 30;
		int pointerY = np[1] + 0;
		if(pointerX != -1 && pointerY != -1){
			// Cycles through 1, 2 and 3, changing every two ticks; for example, a counter of 4
			// gives 4/2%3+1 = 3.
			int ddx = game.nGameStatus[0] / 2%3 + 1;
			disp.drawUI(g, disp.uiSTRole, pointerX+ddx, pointerY+ddx,5,  2, null);
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
		// The x position is mirrored from the right edge of the design width.
		drawButton(g,MainDisp.decWidth-np[0],np[1], 3);
		game.bUpdate = 0;
	}
	

	void doKey(int nKey,int state,int nPoint) {
		disp.clearPointer();
		disp.ClearPointerRect();
		if(nPoint != 0){
			// The point is packed with x in the upper 16 bits and y in the lower 16; for example,
			// 0x00640032 gives px 100 and py 50.
			int px = nPoint >> 16;
			int py = nPoint & 0xffff;
		//判断指针区域
			disp.clearPointer();
			short[] np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 0);
			short tpx = np[0];
			short tpy = np[1];
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);
			// Two 80x80 corner areas become key codes -6 (confirm) and 4 (exit), and PointerArea
			// returns the code of the area that was hit.
			disp.setPointerRect(0, tpx, np[1]-80, 80, 80, -6);
			disp.setPointerRect(1, np[0]-80, np[1]-80, 80, 80, 4);
			
			nKey = disp.PointerArea(px, py);
			
			int nc = -1;
			for(int i=0; i<5; i++){
				short[] np1 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, i+2);
				// Each row's hit box is ±88 by ±12 design units, scaled to screen pixels. At twice
				// the design width, a row centred at x 100 spans px 24 to 376. If boxes overlap,
				// the later row wins.
				if(px<=(np1[0]+88)*((float)MainDisp.screenWidth/MainDisp.decWidth) && px>=(np1[0]-88)*((float)MainDisp.screenWidth/MainDisp.decWidth) &&
					py<=(np1[1]+12)*((float)MainDisp.screenHeight/MainDisp.decHeight) && py>=(np1[1]-12)*((float)MainDisp.screenHeight/MainDisp.decHeight))nc=i;
			}
			if(nc!=-1){
				// The first tap on a row only selects it. A second tap on the same row acts as
				// confirm key 53.
				if(nc==nGoodsSelY)nKey = 53;
				nGoodsSelY = (short)nc;
			}
		}
		switch(nKey) {			
		case 23:
		case -6://菜单键
		case 53:
			// Rows 0 to 4 map to SMS points 3, 4, 2, 7 and 8. A dialog opens only when
			// get_preSMS_status reports success, and it is posted to the Android UI thread.
			switch(nGoodsSelY) {
				case 0:
					// Below 255 the purchase may go ahead, and exactly 255 shows an alert instead.
					if(game.player.nShortData[25]<255){
						if(game.get_preSMS_status(3).m_bSuccess==true) {
							GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
							GameActivity.getInstance().runOnUiThread(new Runnable() {
								public void run() {
									GameActivity.getInstance().smsDialog(3, Games.smsPoint_detail);
								}
							});
						}
					}
					else if(game.player.nShortData[25]==255)Dialog.getInstance(game).alert("等级已经最高",null,2);
				break;
				case 1:
					// Same cap that payForGold clamps to.
					if(game.player.nMoney < 99999999){
						if(game.get_preSMS_status(4).m_bSuccess==true) {
							GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
							GameActivity.getInstance().runOnUiThread(new Runnable() {
								public void run() {
									GameActivity.getInstance().smsDialog(4, Games.smsPoint_detail);
								}
							});
						}
					}else if(game.player.nMoney == 99999999)Dialog.getInstance(game).alert("金钱已达上限",null,2);
				break;
				case 2:
					if(GameActivity.isPayForFly!=true){
						// When TryFlyTime is 10, an alert is shown and the SMS check is skipped.
						if(game.player.TryFlyTime==10){
							Dialog.getInstance(game).alert("未开启飞行剧情",null,2);
							break;
						}
						if(game.get_preSMS_status(2).m_bSuccess==true) {
							GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
							GameActivity.getInstance().runOnUiThread(new Runnable() {
								public void run() {
									GameActivity.getInstance().smsDialog(2, Games.smsPoint_detail);
								}
							});
						}
					}
					else if(GameActivity.isPayForFly==true)Dialog.getInstance(game).alert("已经购买飞行",null,2);
					break;
				case 3:
					if(GameActivity.isPayForHalfPrice!=true){
						if(game.get_preSMS_status(7).m_bSuccess==true) {
							GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
							GameActivity.getInstance().runOnUiThread(new Runnable() {
								public void run() {
									GameActivity.getInstance().smsDialog(7, Games.smsPoint_detail);
								}
							});
						}
					}
					else if(GameActivity.isPayForHalfPrice==true)Dialog.getInstance(game).alert("已经购买打折卡",null,2);
					break;
				case 4:
					if(game.get_preSMS_status(8).m_bSuccess==true) {
						GameActivity.getInstance().gameSurfaceView.gameThread.mc.hideNotify();
						GameActivity.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								GameActivity.getInstance().smsDialog(8, Games.smsPoint_detail);
							}
						});
					}
					break;
			}
			disp.clearKey();
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 50:
		case 52:
		case 54:
		case 56:
			// Direction keys move the selection through the five rows.
			nGoodsSelY = (byte)MainDisp.runLRUD(nGoodsSelY,5,nKey,6);
			disp.clearKey();
			break;
		case 4:
			// Returns early, so the redraw flag below is not set.
			ExitGameUI();
			return;
		}
		nDrawClass = 9;
		game.bUpdate |= 1;
		
	}
	
	/**
	 * 游戏购买的方法a
	 */
	public void payForLonghun(){		
		// Tries to add items 149 to 152. Any item that addObj rejects is dropped on the ground
		// next to the player, offset by nGoodsXY[0].
		for(int m=0;m<4;m++){
			if(!game.player.addObj(m+149, (short)0, 1, true)){
				short[] nTempShort = new short[5];
				int x, y;
				// 添加失败时放入地面物品列表
				short tempTogridP[] = new short[2];
				
				byte i = 0;
				x = (short)game.player.nByteData[0]+game.gamesData.nGoodsXY[i][0];       //计算X坐标
				y = (short)game.player.nByteData[1]+game.gamesData.nGoodsXY[i][1];       //计算Y坐标             
				
				// The ground record holds [0] the item id, [1] and [2] the position from
				// gridToPos, and [3] and [4] the same 0 and 1 passed to addObj.
				nTempShort[0] = (short)(m+149); //道具编号
				nTempShort[3] = (short)(0);
				nTempShort[4] = (short)(1);
				
				game.gridToPos(x, y, tempTogridP);
				nTempShort[1] = tempTogridP[0];
				nTempShort[2] = tempTogridP[1];
				game.gamesData.downGoods.addElement(nTempShort);
			}
		}
	}	
	/**
	 * 游戏购买的方法b
	 */
	public void payForLevel(){		
		GameActivity.isPayForLevel = true;
		GameActivity.savePay();
		GameActivity.loadPay();
		for(int j=0;j<5;j++){
			// Adds nLevelExp[1] minus nLevelExp[0] five times.
			game.player.addExp(game.player.nLevelExp[1] - game.player.nLevelExp[0], true);
		}
			
	}
	
	/**
	 * 游戏购买的方法c
	 */
	public void payForFly(){
		GameActivity.isPayForFly = true;
		GameActivity.savePay();
		GameActivity.loadPay();
		// Sets slot 7 of nSMSEver and saves it through RMSMg. payForHalfPrice uses slot 0 in the
		// same way.
		this.disp.nSMSEver[7]=(byte)1;
		this.Rms = new RMSMg(game);
		this.Rms.saveSetting();
		this.Rms = null;
	}
	
	/**
	 * 游戏购买的方法d
	 */
	public void payForHalfPrice(){
		GameActivity.isPayForHalfPrice = true;
		GameActivity.savePay();
		GameActivity.loadPay();
		this.disp.nSMSEver[0]=(byte)1;
		this.Rms = new RMSMg(game);
		this.Rms.saveSetting();
		this.Rms = null;
	}
	
	/**
	 * 游戏购买的方法e
	 */
	public void payForGold(){
		GameActivity.isPayForGold = true;
		GameActivity.savePay();
		GameActivity.loadPay();
		// Titles are checked before the clamp. For example, 99990000 + 30000 = 100020000, which is
		// then clamped to 99999999.
		game.player.nMoney += 30000;
		game.CheckTitleLevel(3,true);
		game.CheckTitleLevel(4,true);
		game.CheckTitleLevel(5,true);
		if(game.player.nMoney>99999999)game.player.nMoney=99999999;	
	}
	public static int NCiFang(int a,int b){
		// a to the power b; for example, 2 and 3 give 8.
		return  (int)Math.pow(a, b);
	}
	
	
}
