/*
 * The player character: it holds inventory, money, experience, the skill shortcut bar and guide
 * flags, and turns key and pointer input into movement, attack and skill actions on each call of
 * doKey. Every gain or loss of money, items, potions, pets or equipment goes through addObj.
 * addObj checks capacity with GamesData.GoodsCounter and queues pickup text through addWord.
 * drawUI then shows the first queued message along with the HP, MP and EXP bars, the potion totals
 * and the skill cooldown arcs. Using a skill fills its slot's SkillTimer and zeroes nSkill[..][4],
 * and doKey restores readiness once that timer is back at zero.
 */
package yc;

import android.util.Log;

import com.seltenor.sevn.game.GameActivity;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

public class XPlayer extends XObj{

	XObj obj;
	/**
	 * One cooldown counter per shortcut slot, counted in ticks. doKey sets it when a skill fires,
	 * and drawUI turns it into a cooldown arc.
	 */
	protected int[] SkillTimer = new int[6];
	/**
	 * Equipment entries added by the material branch of addObj, each a short[11]: [0] id, [1] 0,
	 * [2] 1, [3] and [10] copied from nFurnishmentData fields 1 and 14.
	 */
	protected Vector nGoods=new Vector();
	protected short[][] nFurnishment =new short[8][11];
	/**
	 * Rows are indexed by potion id, or by nGoodsOffset plus item id. Columns are [0] row index,
	 * [1] kind (1 potion, 2 item), [2] count capped at 99, and [3] and [4] copied from the data
	 * tables. drawUI sums rows 0-3 and rows 4-7 as the two potion totals.
	 */
	protected short[][] nArrayGoods;
	protected short[][] nPetGoods;
	protected short[][] JuanZhou;
	protected short[][] BaoShi;
	protected short[][] JingLian;
	/**
	 * Six slots of indexes into nSkill, with -1 meaning empty. Slots 0-3 fire on keys 1, 3, 7 and
	 * 9, and slot 4 fires on the star key. drawUI draws the first five.
	 */
	protected byte[] nShortcut;
	protected short nBaoshiOffset=8;
	protected short nFMOffset=44;
	protected short[][] nGoodsOff;
	protected short nGoodsOffset;
	protected short nGoodsOffset2;
	protected short nCurrentTotal=0;
	protected short nGoodsTotal;
	/**
	 * [0] is the experience earned toward the next level and [1] is the experience that level
	 * needs; both restart at 0/100 in reset.
	 */
	protected int[] nLevelExp={0,100};
	/**
	 * Entries come in pairs, a message text followed by an int[] {y position, colour}. That is why
	 * readers step by two.
	 */
	protected Vector nGoodsWord=new Vector();
	/**
	 * Upper-capped at 99999999 wherever money is added.
	 */
	protected int nMoney=0;
	protected short nSkillValue=0;
	protected short[] SkillValue=new short[5];
	protected int[] enemyUI=new int[5];
	/**
	 * Counts down once per doKey call. While it is positive, drawUI shows drawName at the top of
	 * the screen, and reaching zero clears game.nDrawHurtUI.
	 */
	protected byte nHurtUi=0;
	protected short hurtBossTime=600;
	protected byte hurtEnemyTime=50;
	protected byte nAutoDir=-1;
	protected byte nRoleType=0;
	protected byte nLatestVillage=0;
	protected short nStatusPoint=0;
	protected short[] nAddStatusPoint =new short[4];
	protected short nPetStatusPoint=0;
	protected short[] nAddPetStatusPoint =new short[4];
	protected boolean nDraw=false;
	protected boolean nDrawUI=false;
	protected short CollRange;
	protected byte CollCount;
	protected byte CollRandom;
	protected boolean nActSwit;
	protected short HadJuanZhouNum;
	protected short HadBaoShiNum;
	protected short HadJingLianNum;
	protected short Combo=0;
	protected byte ComboTime=0;
	/**
	 * While this equals 10, the 0 key shows a "not available" dialog instead of flying.
	 */
	protected short TryFlyTime=10;
	protected boolean SkillGuide=false;
	protected short  SkillGuideTime=0;
	protected boolean EquipGuide=false;
	protected short  EquipGuideTime=0;
	protected boolean FMGuide=false;
	protected short  FMGuideTime=0;
	protected boolean StatusGuide=false;
	protected short  StatusGuideTime=0;
	protected boolean CombineGuide=false;
	protected short  CombineGuideTime=0;
	protected boolean JingLianGuide=false;
	protected short  JingLianGuideTime=0;
	protected boolean PetJJCGuide=false;
	protected short  PetJJCGuideTime=0;
	protected boolean PetGuide=false;
	protected short  PetGuideTime=0;
	protected byte drawJZXtime=0;
	protected String drawName;
	protected String drawBossName;
	protected boolean resetPlayer=false;
	/**
	 * Static, so it is shared by all instances; destory sets it.
	 */
	public static boolean isDialogShow = false;

	
	/**
	 * disp is taken from game and nGoodsTotal is set before init(true) runs the inherited
	 * initialisation.
	 */
	public XPlayer(Games game)
	{
		super(game);
		disp=game.disp;
		nGoodsTotal=32000;
		init(true);
	}
	/**
	 * When sms is false and GameActivity.isPayForLevel is set, the gain is doubled; when sms is
	 * true it is added as is. The loop can pass several levels at once. For example, at level 1
	 * with 0/100, gaining 250 gives 150 left over and a new threshold of 100+1*1+100=201, so it
	 * stops at level 2. At MaxLevel the surplus is zeroed, which ends the loop.
	 */
	void addExp(int nv,boolean sms)
	{
		if (!sms)
			if(GameActivity.isPayForLevel){
				nLevelExp[0] += nv*2;
			}else{
				nLevelExp[0] += nv;
			}
		else
			nLevelExp[0] += nv;
		while (nLevelExp[0] >= nLevelExp[1])
		{
			if(nShortData[25]<MaxLevel)
			{
				nLevelExp[0] -= nLevelExp[1];
				// Uses the level before setLevel raises it, so the threshold step is the old level
				// squared plus 100.
				nLevelExp[1] += nShortData[25]*nShortData[25]+100;
				setLevel(nShortData[25] + 1, 1, 1, true);
				nByteData[47] = (byte)game.disp.nObjPos[game.nObjItem[0][1]][1].length;
				// Adds one to nSkillValue for each level gained.
				game.player.nSkillValue++;
				addWord(game.StrWords[99]+nShortData[25]);
				disp.playSound2(23, 1);
			}
			else
				nLevelExp[0] = 0;
		}
	}
	/**
	 * Returns the player to a fresh level-1 state: it clears skill levels and nEspecial, sets
	 * shortcut slots 0 and 1 to skills 0 and 4, and resets experience to 0/100. The two addObj
	 * calls use colour 6, so they grant 10 of potion 0 and 10 of potion 4 with no message.
	 */
	@Override
	void reset()
	{

		for (int i = 0; i < game.player.nSkill.length; i++) {
			game.player.nSkill[i][1] = 0;
		}
		for(int i=0;i<nEspecial.length;i++)
			nEspecial[i]=0;
		nShortData[12]=0;
		nShortData[23]=0;
		// Reallocated before the shortcut slots are filled on the line below.
		nShortcut=new byte[6];
		enemyUI=new int[5];
		nByteData[13]=1;
		setLevel(1,0,0,false);
		nCurrentTotal=0;
		nShortcut[0] = 0;nShortcut[1] = 4;nShortcut[2] = -1;nShortcut[3] = -1;nShortcut[4] = -1;nShortcut[5] = -1;
		nLatestVillage=0;
		nLevelExp[0]=0;
		nLevelExp[1]=100;
		heti=false;
		addDefence =false;
		disp.replaceUI(0, 0);
		addObj(0,6,10,false);
		addObj(4,6,10,false);
	}
	//超强重置
	void superReset()
	{
		// Starts at level 40 with four shortcuts and a 10,000,000 experience threshold. It grants
		// 10 of potion 0 through the potion branch of addObj.
		nShortcut=new byte[6];
		enemyUI=new int[5];
		nByteData[13]=1;
		setLevel(40,2,0,false);
		nShortData[12]=0;
		nCurrentTotal=0;
		nShortcut[0] = 4;nShortcut[1] = 5;nShortcut[2] = 6;nShortcut[3] = 7;nShortcut[4] = -1;nShortcut[5] = -1;
		nLatestVillage=0;
		nLevelExp[0]=0;
		nLevelExp[1]=10000000;
		addObj(0,6,10,false);
	}

	/**
	 * Rows pair a map number in [0] with a flag in [3] that setVillage sets to 1.
	 */
	protected byte[][] Village ={{1,5,28,2},{12,18,13,0}};
	protected final short MaxLevel=255;
	/**
	 * Marks the first row whose map equals nMap and remembers its index in nLatestVillage. A map
	 * found in no row changes nothing.
	 */
	void setVillage(int nMap)
	{
		for (int i = 0; i < Village.length; i++) 
		{
			if(nMap==Village[i][0])
			{
				Village[i][3]=1;
				nLatestVillage=(byte) i;
				break;
			}
		}

	}
	 protected byte petId=47;
	 protected boolean petDraw=false;
	 protected boolean petZhaohuan = false;
	 private MainDisp disp;
	 /**
	  * Raises the static dialog flag, centres the screen and removes the grey overlay, then runs
	  * dead(), which flags game over and plays sound 26.
	  */
	 @Override
	public void destory() 
	 {

		isDialogShow=true;
		game.ScreenCenter=true;
		disp.GrayScreen=false;
		dead();
	}
	/**
	 * Revives in place. It adds 2 to disp.revive and 10000 money capped at 99999999, saves
	 * settings through a temporary RMSMg, clears hurt numbers and zeroes nEspecial[8..13]. It then
	 * copies each stored maximum back into its current value, for example HP nIntData[0] from
	 * nIntData[1] and MP nShortData[4] from nShortData[6].
	 */
	public void restart()
	{

		disp.GrayScreen = false;
		setAction(nByteData[9],nByteData[11],0);
		game.ScreenCenter=false;
		game.player.unHitTime=200;
		disp.revive+=2;
		game.player.nMoney += 10000;
		if (game.player.nMoney > 99999999)
			game.player.nMoney = 99999999;
		Rms = new RMSMg(game);
		Rms.saveSetting();
		Rms=null;
		nHurtNum.removeAllElements();
		for(int i=0;i<6;i++)
			nEspecial[i+8]=0;
		nByteData[43] = 0;
		
		nByteData[75] = nByteData[31];
		nByteData[22] = nByteData[32];
		nIntData[0] = nIntData[1];
		nShortData[4] = nShortData[6];
	}
	
	/**
	 * Same revive steps as restart, but without the money bonus or the revive counter.
	 */
	public void restartWithoutMoney()
	{
		disp.GrayScreen = false;
		setAction(nByteData[9],nByteData[11],0);
		game.ScreenCenter=false;
		game.player.unHitTime=200;
		Rms = new RMSMg(game);
		Rms.saveSetting();
		Rms=null;
		nHurtNum.removeAllElements();
		for(int i=0;i<6;i++)
			nEspecial[i+8]=0;
		nByteData[43] = 0;
		
		nByteData[75] = nByteData[31];
		nByteData[22] = nByteData[32];
		nIntData[0] = nIntData[1];
		nShortData[4] = nShortData[6];
	}
	 public void dead()
	 {
			game.gameOver=true;
			game.bOver=true;
			disp.playSound2(26, 1);
	}
	protected RMSMg Rms;
	/**
	 * nColor picks the kind. 4 is money, with iObj as the amount and iValue unused. 5 is an item
	 * at row nGoodsOffset+iObj, 6 is a potion at row iObj, 7 is a pet in nPetGoods, and any other
	 * value is equipment in nGoods. The method returns false only when GoodsCounter refuses;
	 * hitting the 99 cap returns true.
	 */
	boolean addObj(int iObj,int nColor,int iValue,boolean view)
	{
		// A one-element array acts as an out parameter, so vecGetSetData can write the entry's
		// name into it.
		String []strTxt=new String[]{""};

		if(nColor==4) //money
		{
			// A negative iObj subtracts, and only the upper bound is clamped. The title checks 3-5
			// are rerun after every money change.
			nMoney+=iObj;
			if(nMoney>99999999)
				nMoney=99999999;
			if(iObj<0)
			{
				if(view)
					addWord("lose "+game.StrWords[41]+(-iObj));
			}
			else
			{
				if(view)
					addWord("get "+game.StrWords[41]+(iObj));
			}
			game.CheckTitleLevel(3, true);
			game.CheckTitleLevel(4, true);
			game.CheckTitleLevel(5, true);
		}

		else if(nColor==5)//goods
		{
			// If the new count would pass 99, the count is set to 99 without consulting
			// GoodsCounter. For example, a count of 95 plus 10 gives 99 and the StrWords[40]
			// message.
			if(nArrayGoods[game.player.nGoodsOffset+iObj][2]+iValue>99)
			{
				nArrayGoods[game.player.nGoodsOffset+iObj][2]=99;
				if(view)
					addWord(game.StrWords[40]);
			}
			else
			{
				if(!game.gamesData.GoodsCounter(iObj+game.player.nGoodsOffset,disp.vecGetSetData(disp.nItemData,iObj,2,0, null,false),iValue,false))
			  {
				  if(view)
					  addWord(game.StrWords[39]);
				  return false;
			  }
			  nArrayGoods[game.player.nGoodsOffset+iObj][0]=(short) (game.player.nGoodsOffset+iObj);
			  nArrayGoods[game.player.nGoodsOffset+iObj][1]=2; //1 药水 2 物品 3 宠物 4 宠物蛋
			  nArrayGoods[game.player.nGoodsOffset+iObj][2]+=iValue;
			  nArrayGoods[game.player.nGoodsOffset+iObj][3]=(short) disp.vecGetSetData(disp.nItemData,iObj,2,0, null,false);
			  nArrayGoods[game.player.nGoodsOffset+iObj][4]=(short) disp.vecGetSetData(disp.nItemData,iObj,6,0, null,false);
			  game.disp.vecGetSetData(game.disp.nItemData,iObj,0,0, strTxt,false);
			  // Keeps only the text before the first '/' of the stored name.
			  strTxt[0]=MainDisp.splitString(strTxt[0], '/')[0];
			  if(iValue<0)
			  {
				  if(view)
					  addWord("lose "+strTxt[0]+" X"+(-iValue));
			  }
			  else
			  {
				  taskGood(iObj,iValue);
				  if(view)
					  addWord("get "+strTxt[0]+" X"+(iValue));

			  }


			}
		 }
		 else if(nColor==6)//potion
		 {
			 // Potions are indexed directly by iObj, with no nGoodsOffset shift.
			 if(nArrayGoods[iObj][2]+iValue>99)
			 {
				 nArrayGoods[iObj][2]=99;
				 if(view)
					 addWord(game.StrWords[40]);
			 }
			 else
			 {
				 if(!game.gamesData.GoodsCounter(iObj,disp.vecGetSetData(disp.nPotionsData,iObj,1,0, null,false),iValue,false))
				{
					  if(view)
						  addWord(game.StrWords[39]);
					  return false;
				}
				  nArrayGoods[iObj][0]=(short) iObj;
				  nArrayGoods[iObj][1]=1; //1 药水 2 物品 3 宠物 4 宠物蛋
				  nArrayGoods[iObj][2]+=iValue;
				  nArrayGoods[iObj][3]=(short) disp.vecGetSetData(disp.nPotionsData,iObj,1,0, null,false);
				  nArrayGoods[iObj][4]=(short) disp.vecGetSetData(disp.nPotionsData,iObj,14,0, null,false);
				  game.disp.vecGetSetData(game.disp.nPotionsData,iObj,0,0, strTxt,false);
				  strTxt[0]=MainDisp.splitString(strTxt[0], '/')[0];
				  if(iValue<0)
				  {
					  if(view)
						  addWord("lose "+strTxt[0]+" X"+(-iValue));
				  }
				  else
				  {
					  if(view)
						  addWord("get "+strTxt[0]+" X"+(iValue));

				  }
			 }
		  }
		  else if (nColor==7) //pets
		  {
		  
				// Pets skip the GoodsCounter check, so only the 99 cap limits them.
				if(nPetGoods[iObj][2]+iValue>99)
				{
					nPetGoods[iObj][2]=99;
					if(view)
						addWord(game.StrWords[40]);
				}
				else
				{
				  nPetGoods[iObj][0]=(short) iObj;
				  nPetGoods[iObj][1]=3; //1 药水 2 物品 3 宠物 4 宠物蛋
				  nPetGoods[iObj][2]+=iValue;
				  nPetGoods[iObj][3]=(short) disp.vecGetSetData(disp.nPetData,iObj,1,0, null,false);
				  nPetGoods[iObj][4]=(short) disp.vecGetSetData(disp.nPetData,iObj,10,0, null,false);
				  game.disp.vecGetSetData(game.disp.nPetData,iObj,0,0, strTxt,false);
				  strTxt[0]=MainDisp.splitString(strTxt[0], '/')[0];
				  if(iValue<0)
				  {
					  if(view)
						  addWord("lose "+strTxt[0]+" X"+(-iValue));
				  }
				  else
				  {
					  if(view)
						  addWord("get "+strTxt[0]+" X"+(iValue));

				  }
				}
			
		  }
		  else   //material
		{ 
			
		  // Each equipment grant or loss is checked as a single unit, whatever iValue is.
		  if(!game.gamesData.GoodsCounter(iObj,1,iValue,false))
		  {
			  if(view)
				  addWord(game.StrWords[39]);
			  return false;
		  }
			  game.disp.vecGetSetData(game.disp.nFurnishmentData,iObj,0,0, strTxt,false);
			  strTxt[0]=MainDisp.splitString(strTxt[0], '/')[0];
			  
			if (iValue<0) {
				// Removes at most one entry, the first with a matching id and [1] equal to nColor.
				// New entries store 0 in [1], so only a call with nColor 0 finds them.
				for (int i = 0; i < nGoods.size(); i++) {
					short[] C_Temp=(short []) nGoods.elementAt(i);
					if(iObj==C_Temp[0]&&nColor==C_Temp[1])
					{
						nGoods.removeElementAt(i);
						break;
					}
				}
				if(view)
					addWord("lose "+strTxt[0]+" X"+(-iValue));

			} else{
				  short[] C_gds={(short) iObj,0,1,(short) disp.vecGetSetData(disp.nFurnishmentData,iObj,1,0, null,false),0,0,0,0,0,0,(short) disp.vecGetSetData(disp.nFurnishmentData,iObj,14,0, null,false)};
				nGoods.addElement(C_gds);
				if(view)
					addWord("get "+strTxt[0]+" X"+iValue);
				
				// Specific equipment ids set flags in game.GuanJun, with id 153 setting two of
				// them. Title check 19 then runs.
				if(iObj==153)
				{
					game.GuanJun[0]=1;
					game.GuanJun[1]=1;
				}
				if(iObj==154)
				{game.GuanJun[2]=1;}
				if(iObj==155)
				{game.GuanJun[3]=1;}
				if(iObj==156)
				{game.GuanJun[4]=1;}
				if(iObj==180)
				{game.GuanJun[5]=1;}
				if(iObj==205)
				{game.GuanJun[6]=1;}
				if(iObj==211)
				{game.GuanJun[7]=1;}
				game.CheckTitleLevel(19, true);
			}
			
		} 
		return true;
	 }
	
	 void taskGood(int id,int nVaule)
	 {
	 }
	 /**
	  * Clears game.nDrawGetGoods so drawUI shows the queue again. It appends text and its position
	  * unless the latest queued text is StrWords[39], so after a capacity refusal further messages
	  * are dropped. The y position steps by disp.nLineH for each message already queued.
	  */
	 void addWord(String text)
	 {
		 game.nDrawGetGoods=false;
		 if(!(nGoodsWord.size()>1&&game.StrWords[39].equals(nGoodsWord.elementAt(nGoodsWord.size()-2).toString())))
		 {
		  int[] pos={MainDisp.decHeight-30+(nGoodsWord.size()/2 )*disp.nLineH,0xffffff};
		  nGoodsWord.addElement(text);
		  nGoodsWord.addElement(pos);
		 }
		
	 }
	 /**
	  * The potion's field 1 selects the effect: 9 restores HP, 10 restores MP, and 14 opens a
	  * lucky bag. Any other type does nothing here but still runs the title checks and returns
	  * true. A full HP or MP bar shows a dialog and returns false.
	  */
	 boolean usedItem(int id)
	 {
		 int type=disp.vecGetSetData(game.disp.nPotionsData,id,1,0, null,false);
		 if(type==9) //HP potion
		 { 
			 if(nIntData[0]==nIntData[1])
			 {
				 Dialog.getInstance(game).alert("Full HP, cannot use potion", null, 2);
				 return false;
			 }
		  // The restored amount is field 3 times 10, clamped to the maximum. For example, field 3
		  // equal to 5 gives 50.
		  int nValue=disp.vecGetSetData(game.disp.nPotionsData,id,3,0, 	null,false)*10;
		  nIntData[0]+=nValue;
		  if(nIntData[0]>nIntData[1])
		   nIntData[0]=nIntData[1];
		  game.useRedItemTime+=1;
		 }
		 else if(type==10) //MP potion
		 {
			 if(nShortData[4]==nShortData[6])
			 {
				 Dialog.getInstance(game).alert("Full MP, cannot use potion", null, 2);
				 return false;
			 }
		  int nValue=disp.vecGetSetData(game.disp.nPotionsData,id,3,0, null,false)*10;
		  nShortData[4]+=nValue;
		  if(nShortData[4]>nShortData[6])
		   nShortData[4]=nShortData[6];
		  game.useBlueItemTime+=1;
		 }
		 else if(type==14) //lucky bag
		 { 
			  Vector gotItems = new Vector();
			  String []strTxt=new String[]{""};
			 // Three reward slots. Slot i reads its kind at field i*3+2, its id or amount at
			 // i*3+3, and its percent chance at i*3+4. Each slot with a non-zero kind rolls
			 // separately.
			 for(int i=0;i<3;i++)
			 {
				 int ordinal = disp.vecGetSetData(game.disp.nPotionsData,id,i*3+2,0, null,false);
				 int prob = disp.vecGetSetData(game.disp.nPotionsData,id,i*3+4,0, null,false);
				 int rand = game.getRand(100);
				if(ordinal!=0&&rand<prob){
					int nID = disp.vecGetSetData(game.disp.nPotionsData,id,i*3+3,0, null,false);
					// Count used for the item, potion and pet kinds.
					int temp = game.getRand(3)+1;
					switch(ordinal)
					{
					  case 1: addObj(nID,0,1,false);
					  game.disp.vecGetSetData(game.disp.nFurnishmentData,nID,0,0, strTxt,false);
					  strTxt[0]=MainDisp.splitString(strTxt[0], '/')[0];
					  gotItems.addElement(strTxt[0]+" X"+1);
					 break;
					  // Collects the items whose field 4 has the same tens digit as nID. A units
					  // digit of 0 in nID accepts any units, so 30 matches 30-39, while 32 matches
					  // only 32.
					  case 2: Vector candidates = new Vector();
					  for(int j=0;j<=disp.nItemData.size() / 2 - 2;j++)
					  {
						  int dc = disp.vecGetSetData(disp.nItemData, j, 4,0, null,false);
						  if(dc/10==nID/10)
						  {
							  if(nID%10==0)
							  {
								  candidates.addElement(j+"");
							  }
							  else if(dc%10==nID%10)
								  candidates.addElement(j+"");
						  }
					  }
					  if(candidates.size()>0)
					  {
						  int index = game.getRand(candidates.size());
						  int iObj = Integer.parseInt(candidates.elementAt(index).toString());
						  addObj(iObj,5,temp,false);
						  game.disp.vecGetSetData(game.disp.nItemData,iObj,0,0, strTxt,false);
						  strTxt[0]=MainDisp.splitString(strTxt[0], '/')[0];
						  gotItems.addElement(strTxt[0]+" X"+(temp));
					  }
						break;
					  case 3: addObj(nID,6,temp,false);
					  game.disp.vecGetSetData(game.disp.nPotionsData,nID,0,0, strTxt,false);
					  strTxt[0]=MainDisp.splitString(strTxt[0], '/')[0];
					  gotItems.addElement(strTxt[0]+" X"+(temp));
					  break;
					  case 4:
						 // Varies the gold around nID by temp percent. For example, nID 1000 and
						 // temp 10 give 1000*10/100+1000 = 1100.
						 temp = game.getRand(41)-20;
						 addObj(nID*temp/100+nID,4,0,false);
						  gotItems.addElement("Gold "+(nID*temp/100+nID));
						  break;
					  case 5:addObj(nID,7,temp,false);
					  game.disp.vecGetSetData(game.disp.nPetData,nID,0,0, strTxt,false);
					  strTxt[0]=MainDisp.splitString(strTxt[0], '/')[0];
					  gotItems.addElement(strTxt[0]+" X"+(temp));
					 break;
					}
				}
			 }
			 // Joins up to three reward names with commas into one dialog, or shows the empty-bag
			 // message when no slot paid out.
			 if(gotItems.size() > 0)
			 {
				 String a = gotItems.elementAt(0).toString();
				 String b = "";
				 String c = "";
				 if(gotItems.size()>1)
				 b = ","+gotItems.elementAt(1).toString();
				 if(gotItems.size()>2)
				 c = ","+gotItems.elementAt(2).toString();
				 Dialog.getInstance(game).alert("Congratulation on your getting "+a+b+c, null,
						2);
			 }else {
				 Dialog.getInstance(game).alert("Nothing in the Lucky Bag, sorry", null,
							2);
			}
		 }
		 game.CheckTitleLevel(15, true);
		 game.CheckTitleLevel(16, true);
		 return true; 
	 }
	 /**
	  * Type 0 compares money against iValue*100, so iValue 5 needs 500. Types 1 and 2 query
	  * ItemAmount with different flags, and any other type shifts the id by nGoodsOffset.
	  */
	 boolean CheckObj(int iObjType,int iObj,int iValue)
	 { 
	 if(iObjType==0) //money
	  return game.player.nMoney>=iValue*100;
	  else if(iObjType==1)
	  return game.ItemAmount(iObj,true,true)>=iValue;
	  else if(iObjType==2)
	  return game.ItemAmount(iObj,false,false)>=iValue;
	  else
	  return game.ItemAmount(game.player.nGoodsOffset+iObj,false,false)>=iValue;
	 }
	void GetsetGameTimer(boolean bset)
	 {
	 }
	/**
	 * For skills 2, 3, 6, 7 and 8, the cooldown is shortened by the level stored in nSkill[14][1],
	 * both in doKey and in drawUI.
	 */
	boolean checkSkill(int id)
	{
		return (id>=2&&id<=3)||(id>=6&&id<=8);
	}
	/**
	 * Runs each tick with the current key or pointer value, and first advances the hurt display
	 * countdown.
	 */
	@Override
	void doKey(int nKey,boolean bSet,int nPoint)
	{
		if (nHurtUi > 0)
		{
			nHurtUi--;
			if (nHurtUi<=0)
			{
				game.nDrawHurtUI=false;
			}
		}
		// A slot whose skill is below readiness ([4] < [2]) is made ready again once its
		// SkillTimer is zero.
		for(int i=0;i<6;i++)
		{
			if(nShortcut[i]>=0&&nSkill[nShortcut[i]][4]<nSkill[nShortcut[i]][2]
					&&SkillTimer[i]==0)
			{
				nSkill[nShortcut[i]][4]=nSkill[nShortcut[i]][2];
			}
		}

		// No key and no pointer means release. A held action other than 0 or 12 falls back to
		// idle, which is action 12 while flying and action 0 otherwise. Releasing during action 11
		// sets stop, which WhirlwindMove consumes.
		if ((nKey == 0)&&nPoint==0)
		{
			game.bUpdate |= 1;
			//停止所有输入状态.
			if(bSet&&nByteData[10] != 0&&nByteData[10] != 12 ){
				if(GamesData.FlyCrossMap)
					this.setAction(nByteData[9], nByteData[11], 12);
				else{
					setAction(nByteData[9], nByteData[11], 0);
				}
			}
			if (nByteData[10] == 11 )
			{
				stop=true;
			}
			return;
		}
		// Actions 8 and 5 ignore all input.
		if (nByteData[10] == 8  ||nByteData[10] == 5 )
			return;
        int newDir = -1, newAtk = 0;
        // A pointer value is mapped to a key code, so touches follow the same switch as keys.
        if (nPoint != 0)
			nKey= game.getKey(nPoint);
		if(nKey != 0)
			Log.d("nkey","" + nKey);
        switch (nKey)
        {
			case MainDisp.KEY_SOFTKEY3:
			case MainDisp.KEY_NUM5:
			{
				// Probes the position one step ahead at speed nByteData[22]. The passAble extents
				// come from bits 16-23 and 24-31 of nObjSpeed.
				short[] np=game.getNewPos(nShortData[0],nShortData[1], nByteData[22], nByteData[9]);
				short nx = np[0], ny = np[1];
				XObj _obj = game.passAble(nx, ny, (nObjSpeed>>16)&0xff,(nObjSpeed>>24)&0xff, this, true, null, 3);

				if (_obj != null && _obj != this) {

					// An object with frames whose trigger 7 fires is queued as a GameShare, and
					// the game moves to status 18. The break skips the attack.
					if (_obj.nDrawPos != null && _obj.runTrigger(7, 0)) {
						{
							setAction(nByteData[9], nByteData[11], 0);

							GameShare triggerData = new GameShare(_obj.nByteData[8], 7, game.getSetNPCStatus(-1, _obj.nByteData[8],0,false), _obj);
							game.triggerVector.addElement(triggerData);
							game.disp.nSaveStatus = 4;
							game.getSetStatus(0, 18, true);
						}
						break;

					}
					if (_obj.nDrawPos == null)
						_obj = null;
				}
			}
			// AnswerAttack sets game status 2 and returns true, so the attack branch below runs.
			if(AnswerAttack())newAtk = 1;
			disp.ClearPointerRect();
			break;
			case MainDisp.KEY_POUND:
				game.miniMapSize++;
				if(game.miniMapSize>2)
					game.miniMapSize=0;
				game.initMiniMap();
				game.bUpdate |= 1;
				disp.clearKey();
				disp.clearPointer();
				disp.ClearPointerRect();
				break;
			case MainDisp.KEY_STAR:
				if(nShortcut[4]>=0&&nSkill[nShortcut[4]][4]>=nSkill[nShortcut[4]][2]&&
						nShortData[4]>=TakeMP(nShortcut[4])
						&&game.gamesData.Fin_UsedSkill(this,nSkill[nShortcut[4]],nByteData[9]))
				{
					nByteData[44]=nShortcut[4];//攻击技能编号
					nShortData[4]-=TakeMP(nShortcut[4]);
					// Cooldown in ticks is (cooldown minus reduction)*1000/50, so a cooldown of 3
					// with no reduction gives 60. Readiness [4] is zeroed so the slot greys out
					// until doKey restores it.
					SkillTimer[4]=
							((nSkill[nShortcut[4]][2]-(checkSkill(nShortcut[4])?nSkill[14][1]:0))*1000)/50;
					nSkill[nShortcut[4]][4]=0;
				}
				game.bUpdate |= 1;
				disp.clearKey();
				disp.clearPointer();
				disp.ClearPointerRect();
				break;
			case MainDisp.KEY_NUM0:
				if(TryFlyTime==10)
				{
					Dialog.getInstance(game).alert("Flight plot not available yet", null, 2);
				}
				else
				{
					game.gamesData.FlyCrossMap(nByteData[9]);
				}
				
				game.bUpdate |= 1;
				disp.clearKey();
				disp.clearPointer();
				disp.ClearPointerRect();
				break;
			case MainDisp.KEY_NUM1:
				if(nShortcut[0]>=0&&nSkill[nShortcut[0]][4]>=nSkill[nShortcut[0]][2]&&
				nShortData[4]>=TakeMP(nShortcut[0])
				&&game.gamesData.Fin_UsedSkill(this,nSkill[nShortcut[0]],nByteData[9]))
				{
					nByteData[44]=nShortcut[0];//攻击技能编号
					nShortData[4]-=TakeMP(nShortcut[0]);
					SkillTimer[0]=
							((nSkill[nShortcut[0]][2]-(checkSkill(nShortcut[0])?nSkill[14][1]:0))*1000)/50;
					nSkill[nShortcut[0]][4]=0;
				}
				game.bUpdate |= 1;
				disp.clearKey();
				disp.clearPointer();
				disp.ClearPointerRect();
				break;
			case MainDisp.KEY_NUM3:
				if(nShortcut[1]>=0&&nSkill[nShortcut[1]][4]>=nSkill[nShortcut[1]][2]&&
				nShortData[4]>=TakeMP(nShortcut[1])
				&&game.gamesData.Fin_UsedSkill(this,nSkill[nShortcut[1]],nByteData[9]))
				{
					nByteData[44]=nShortcut[1];//攻击技能编号
					SkillTimer[1]=
							((nSkill[nShortcut[1]][2]-(checkSkill(nShortcut[1])?nSkill[14][1]:0))*1000)/50;
					nShortData[4]-=TakeMP(nShortcut[1]);
					nSkill[nShortcut[1]][4]=0;
				}
				game.bUpdate |= 1;
				disp.clearKey();
				disp.clearPointer();
				disp.ClearPointerRect();
				break;
			case MainDisp.KEY_NUM7:
				if(nShortcut[2]>=0&&nSkill[nShortcut[2]][4]>=nSkill[nShortcut[2]][2]&&
				nShortData[4]>=TakeMP(nShortcut[2])
				&&game.gamesData.Fin_UsedSkill(this,nSkill[nShortcut[2]],nByteData[9]))
				{
					nByteData[44]=nShortcut[2];//攻击技能编号
					SkillTimer[2]=
							((nSkill[nShortcut[2]][2]-(checkSkill(nShortcut[2])?nSkill[14][1]:0))*1000)/50;
					nShortData[4]-=TakeMP(nShortcut[2]);
					nSkill[nShortcut[2]][4]=0;
				}
				game.bUpdate |= 1;
				disp.clearKey();
				disp.clearPointer();
				disp.ClearPointerRect();
				break;
			case MainDisp.KEY_NUM9:
				if(nShortcut[3]>=0&&nSkill[nShortcut[3]][4]>=nSkill[nShortcut[3]][2]&&
				nShortData[4]>=TakeMP(nShortcut[3])
				&&game.gamesData.Fin_UsedSkill(this,nSkill[nShortcut[3]],nByteData[9]))
				{
					nByteData[44]=nShortcut[3];//攻击技能编号
					SkillTimer[3]=
							((nSkill[nShortcut[3]][2]-(checkSkill(nShortcut[3])?nSkill[14][1]:0))*1000)/50;
					nShortData[4]-=TakeMP(nShortcut[3]);
					nSkill[nShortcut[3]][4]=0;
				}
				game.bUpdate |= 1;
				disp.clearKey();
				disp.clearPointer();
				disp.ClearPointerRect();
				break;
			case 123:
			{
				// Quick save is refused on these TollGate values. It also needs a slot chosen
				// earlier (lastSaveID not -1), and settings are saved only after the game save
				// succeeds.
				if(game.TollGate==7 || game.TollGate==17 || game.TollGate==33 || game.TollGate==34 || game.TollGate==38||game.TollGate==50
						|| game.TollGate==51 || game.TollGate==58||game.TollGate==67)
				{
					Dialog.getInstance(game).alert("cannot save", null,2);
					break;
				}
				if (disp.Rms == null)
					disp.Rms = new RMSMg(game);
				if(MainDisp.lastSaveID==-1){
					Dialog.getInstance(game).alert("Quick save failed, please create a data first.", null,2);
					break;
				}
				if(disp.Rms.saveGame(MainDisp.lastSaveID))
				{
					disp.Rms.saveSetting();
					Dialog.getInstance(game).alert("save success", null,2);
				}
				else {
					Dialog.getInstance(game).alert("save failure", null,2);
				}
			}
				break;
			case 150:
				if(!GameActivity.hasRated)
				{
					// The rating call is posted to the Android UI thread, because doKey runs on
					// the game loop.
					GameActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GameActivity.getInstance().rateGame();
						}
					});
				}
				disp.clearKey();
				disp.clearPointer();
				break;
			case MainDisp.KEY_UP_ARROW:
			case MainDisp.KEY_NUM2:
				{ if(Response(nByteData[10]))
					{
					  // A positive nEspecial[12] swaps opposite directions. Normally up gives 2,
					  // down 0, left 3 and right 1.
					  if(nEspecial[12]<=0)newDir = 2;
					  else newDir = 0;
					}
				}
			break;
			case MainDisp.KEY_DOWN_ARROW:
			case MainDisp.KEY_NUM8:
				{
					if(Response(nByteData[10]))
					{
					  if(nEspecial[12]<=0)newDir = 0;
					  else newDir = 2;
					}
				}
			break;
			case MainDisp.KEY_LEFT_ARROW:
			case MainDisp.KEY_NUM4:
				{
					if(Response(nByteData[10]))
					{
						if(nEspecial[12]<=0)newDir = 3;
						else newDir = 1;
					}
				}
			break;
			case MainDisp.KEY_RIGHT_ARROW:
				case MainDisp.KEY_NUM6:
					{
						if(Response(nByteData[10]))
						{
							if(nEspecial[12]<=0)newDir = 1;
							else newDir = 3;
						}
					}
				break;
		}

		if ( newAtk > 0 )//attack
		{

			switch (nByteData[10])
			{
				  // From idle or walking, an attack resets the combo step and nByteData[42], then
				  // starts action 3.
				  case 0:
				  case 1:
					 {
						nByteData[12] = 0;
						nByteData[42] = 0;
						setAction(nByteData[9], nByteData[11], 3);
					 }
					  break;
				  case 3:
					  // Within the last four frames of the current attack animation, and only when
					  // nActSwit is set, the combo step advances, wrapping from 4 back to 0.
					  if(nByteData[6] > nDrawPos[nByteData[7]].length-4)
						  {
						  if(nActSwit){
							  nByteData[12]++;
							  nActSwit = false;
						  }
							if (nByteData[12] > 3)
							  {
							  nByteData[12] = 0;
							  }
						  }
					  break;
			}


			game.bUpdate |= 1;
		}

		if (newDir >= 0)
		{
			stop=false;
			// Action 18 keeps its action while turning and sets nByteData[22] to 5.
			if(nByteData[10] == 18)
			{
				if(nByteData[10] == 18)nByteData[22]=5;
				this.setAction(newDir, newDir, nByteData[10]);
				game.bUpdate |= 1;
			}
			else if(nByteData[9] != newDir)
			{
				this.setAction(newDir, newDir, nByteData[10]);
			}
			else
			if(nByteData[10]!=1 && nByteData[10]!=11)
			{
				if(GamesData.FlyCrossMap)
					this.setAction(newDir, newDir, 11);
				else
					this.setAction(newDir, newDir, 1);
				nByteData[6] = 1;
				game.bUpdate |= 1;
			}
		}
	}
		/**
		 * Lists the actions in which direction keys are accepted.
		 */
		boolean Response(byte ns)
		{
			return (ns==0||ns==1||ns==11||ns==12||ns==18);
		}
	/**
	 * Moves at twice nByteData[22]. A pending stop instead zeroes the speed, switches to action 12
	 * and clears the flag.
	 */
	@Override
	boolean WhirlwindMove(int nClass,byte ns)
	{
		byte nspeed=(byte) (nByteData[22]*2);
		if(stop){
			nspeed=0;
			setAction(nByteData[9],nByteData[11],12);
			stop=false;
		}
		short[] np=game.getNewPos(nShortData[0],nShortData[1], nspeed, nByteData[9]);
		short nx = np[0], ny = np[1];
		XObj obj = game.passAble(nx, ny, (nObjSpeed>>16)&0xff,(nObjSpeed>>24)&0xff, this, true, null, 3);
		// With nClass 1, a blocking object without frames returns true, and one whose trigger 4
		// fires is queued and also returns true. Any other object without frames counts as
		// passable.
		if (obj != null && obj != this) {
			if (nClass == 1)
			{
				if (obj.nDrawPos == null)
					return true;
				if (obj.runTrigger(4, 0)) {
					{
						GameShare triggerData = new GameShare(obj.nByteData[8], 4, game.getSetNPCStatus(-1, obj.nByteData[8],0,false), obj);
						game.triggerVector.addElement(triggerData);
						game.disp.nSaveStatus = 4;
						game.getSetStatus(0, 18, true);
					}
					return true;
				}
			}
			if (obj.nDrawPos == null) 
			{
				obj = null;
			}
		}
		int nInterval;
		if(ns == 18)
		{
		 // In action 18, when bit 1 of the keyframe data is set, each four-value attack rectangle
		 // is offset by the position. The attack runs every nByteData[75]*nFreq ticks, so 3*2=6
		 // fires when change%6 is 0, and an interval below 2 fires every call.
		 if (((fillKeyFrameData(nByteData[7], nByteData[6],1) >> 1) & 0x01) == 1)
		  for(int i=0;i<nAttRect.length/4;i++){
		   short []rect = new short[4];
		   rect[0]=(short) (nAttRect[i*4+0]+nShortData[0]);
		   rect[1]=(short) (nAttRect[i*4+1]+nShortData[1]);
		   rect[2]=(short) (nAttRect[i*4+2]+nShortData[0]);
		   rect[3]=(short) (nAttRect[i*4+3]+nShortData[1]);
		   nInterval = nByteData[75] * nFreq;
		   if (nInterval < 2 || (change % nInterval) == 0)
		   RunAttack(rect, 18,attackType);
		  }
		}
		// The position and grid cell change only when nothing blocks. Bit 2 of bUpdate marks the
		// move.
		if(obj==null)
		{	nShortData[0] = nx;
		nShortData[1] = ny;
		short[] ps = game.posToGrid(nShortData[0], nShortData[1], null, true);
		nByteData[0] = (byte) ps[0];
		nByteData[1] = (byte) ps[1];
	    game.bUpdate |= 2;}
			return false;
	}
	void drawAttribute(Graphics g,int px,int py,String nValue){
		game.disp.drawString(g, px, py, nValue, false, null,6, 11);
	}

	/**
	 * Does nothing while nDrawUI is set. Drawing order is frames, bars, level, status icons,
	 * clock, target name, combo, potion totals, shortcuts, then the pickup message.
	 */
	void drawUI(Graphics g)
	{
		if (nDrawPos != null)
		{		
			if(nDrawUI)return;
			disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, -1, null);
			if (GameActivity.hasRated) {
				disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth, 0, 0, 14, null);
				disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth, 0, 0, 15, null);
			} else {
				disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth, 0, 0, -1, null);
			}
			disp.drawUI(g, disp.uiSTRole, 0, MainDisp.decHeight, 0, -1, null);
// life bar
			short[] np = disp.Fin_getFrame(null, disp.uiSTRole, 0, MainDisp.decHeight, 0, 0);
			// Bars are 92 px at full. For example, HP 150 of 300 clips the bar to 46 px wide and 7
			// px tall.
			int barW=nIntData[0]*92/nIntData[1];
			short[] clipHp = {np[0],np[1],(short) (np[0]+barW),(short) (np[1]+7)};
			disp.drawUI(g, disp.uiSTRole,  np[0], np[1], 1, 0,  clipHp);

// MP bar
			np=disp.Fin_getFrame(null, disp.uiSTRole, 0, MainDisp.decHeight, 0, 1);
			barW=nShortData[4]*92/nShortData[6];
			short[] clipSp = new short[4]; clipSp[0]=np[0];clipSp[1]=np[1];clipSp[2]=(short) (np[0]+barW);clipSp[3]=(short) (np[1]+7);
			disp.drawUI(g, disp.uiSTRole,  np[0], np[1], 1, 1,  clipSp);

// EXP bar
			np=disp.Fin_getFrame(null,disp.uiSTRole, 0, MainDisp.decHeight, 0, 2);
			barW=nLevelExp[0]*92/nLevelExp[1];
			short[] clipExp = new short[4]; clipExp[0]=np[0];clipExp[1]=np[1];clipExp[2]=(short) (np[0]+barW);clipExp[3]=(short) (np[1]+7);
			disp.drawUI(g, disp.uiSTRole, np[0], np[1], 1, 2,  clipExp);

// level
			np =disp.Fin_getFrame(null,disp.uiSTRole, 0, MainDisp.decHeight, 0, 13);

			// Shifts the level text 5 px left for each extra digit, so levels 1-9, 10-99 and 100
			// up stay aligned.
			if(game.player.nShortData[25] < 10)
			{
				drawAttribute(g,np[0]+15,np[1],""+ game.player.nShortData[25]);//Lv.x
			}
			else if(game.player.nShortData[25] < 100)
			{
				drawAttribute(g,np[0]+10,np[1],""+ game.player.nShortData[25]);
			}
			else
			{
				drawAttribute(g,np[0]+5,np[1],""+ game.player.nShortData[25]);
			}

			short ty = 410;
			if(heti){
				disp.drawUI(g, disp.uiSTRole, 295, ty, 8, 15, null);
			}

			if(addDefence){
				disp.drawUI(g, disp.uiSTRole, 325, ty, 8, 10, null);
			}
//System clock
			if(game.drawClock){
				// ClockTime counts 20 ticks per second and 1200 per minute. For example, 2500
				// shows as "02:05".
				int min=game.ClockTime/1200;
				if(min<10)
				game.disp.drawString(g, MainDisp.decWidth-75, 50, "0"+min, false, null,7, 15);
				else
				game.disp.drawString(g, MainDisp.decWidth-75, 50, ""+min, false, null,7, 15);
				game.disp.drawString(g, MainDisp.decWidth-44, 50, ":", false, null,7, 15);
				int sec=(game.ClockTime%1200)/20;
				if(sec<10)
				game.disp.drawString(g, MainDisp.decWidth-75+40, 50, "0"+sec, false, null,7, 15);
				else
					game.disp.drawString(g, MainDisp.decWidth-75+40, 50, ""+sec, false, null,7, 15);
			}
			int fontH = disp.font.getHeight();
			int uy=15;

			if(nHurtUi>0)
			{
				g.setFont(disp.font);
				MainDisp.drawDString(drawName, MainDisp.decWidth/2-disp.font.stringWidth(drawName)/2, uy, g,0xffffff,0x000000,20);
			}


				
				// Moves the combo number 25 px further left for each extra digit.
				if(Combo > 0)
				{
					game.disp.drawString(g, MainDisp.decWidth-125, fontH+35, "%", false, null,7, 13);
					if(Combo < 10)
					{
						game.disp.drawString(g, MainDisp.decWidth-125-25, fontH+35, ""+Combo, false, null,12, 25);
					}
					else if(Combo < 100)
					{
						game.disp.drawString(g, MainDisp.decWidth-125-50, fontH+35, ""+Combo, false, null,12, 25);
					}
					else if(Combo <1000)
					{
						game.disp.drawString(g, MainDisp.decWidth-125-75, fontH+35, ""+Combo, false, null,12, 25);
					}
					else
					{
						game.disp.drawString(g, MainDisp.decWidth-125-100, fontH+35, ""+Combo, false, null,12, 25);
					}
				}

			for(int i=0;i<2;i++)
			{
				np= disp.Fin_getFrame(null, disp.uiSTRole, 0, MainDisp.decHeight, 0, 9+i);
				disp.drawUI(g, disp.uiSTRole, np[0]-1, np[1]+4, 9,8+i,null);
// number of potion
				short tempNum=0;
				for (int j = 0; j < 4; j++) {
					// Each of the two icons shows the total of four consecutive nArrayGoods rows.
					tempNum=(short) (nArrayGoods[i*4+j][2]+tempNum);
				}
				if(tempNum>99)
					game.disp.drawString(g, np[0]+8, np[1]+2, ""+tempNum, false, null,6, 11);
				else if(tempNum>9)
					game.disp.drawString(g, np[0]+8, np[1]+2, ""+tempNum, false, null,6, 11);
				else game.disp.drawString(g, np[0]+8, np[1]+2, ""+tempNum, false, null,6, 11);
			}
			for(int i=0;i<5;i++)
			{
// skill shortcut buttons
				np=disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 3+i);
				if(nShortcut[i]>=0)
				{
					// Skill 15 uses icon 9. An overlay marks a skill the current MP cannot pay
					// for.
					game.disp.drawUI(g, game.disp.uiSTRole, np[0], np[1], 10, nShortcut[i]==15?9:nShortcut[i],null);
					if(nShortData[4]<TakeMP(nShortcut[i]))
						game.disp.drawUI(g,game.disp.uiSTRole, np[0], np[1], 10, 10,null);
					if(nSkill[nShortcut[i]][4]<nSkill[nShortcut[i]][2])
					{
						// The arc covers the remaining fraction of the cooldown in degrees. For
						// example, 30 ticks left of a 3-second cooldown gives 30*50*360/3000 =
						// 180.
						int angle=((SkillTimer[i]*50)*360)/
								((nSkill[nShortcut[i]][2]-(checkSkill(nShortcut[i])?nSkill[14][1]:0))*1000);
						g.setColor(0x1e1e1e);
						g.fillArc(np[0]-19, np[1]-19, 39,39,-90,-angle);
					}
				}
// button edge
				disp.drawUI(g, disp.uiSTRole, np[0]-5, np[1]-8, 6,16+i,null);
			}
			// Only the first queued message is drawn, and only while its stored y is at or above
			// decHeight-30. The final setClip restores the full-screen clip for whatever draws
			// next.
			if (!game.nDrawGetGoods)
			for(int i=0;i<nGoodsWord.size()/2;i++)
			{
				if(i>0)break;
				// draw what you got in battle
				if(((int[]) nGoodsWord.elementAt(i*2+1))[0]<=MainDisp.decHeight-30)
					MainDisp.draw5DString(nGoodsWord.elementAt(i*2).toString(), nGoodsWord.elementAt(i*2).toString().length()*disp.font.getHeight()/2, MainDisp.decHeight/2, g, 0xffffff, 0, 17);
			}
			// reset clip
			g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		}
	}
	boolean AnswerAttack()
	{
		game.getSetStatus(2, 0,false);
return true;
	}
	/**
	 * Picks a random item in the CollRange category, using the same tens and units rule as lucky
	 * bag kind 2. It grants CollCount of that item with a message, and does nothing when no item
	 * matches.
	 */
	void Collection(){
		Vector candidates = new Vector();
		for(int i=0;i<=disp.nItemData.size() / 2 - 2;i++)
		{
		int dc = disp.vecGetSetData(disp.nItemData, i, 4,0, null,false);
		if(dc/10==CollRange/10)
		{
		 if(CollRange%10==0)
		 {
		  candidates.addElement(i+"");
		 }
		 else if(dc%10==CollRange%10)
		  candidates.addElement(i+"");
		}
		}
		if(candidates.size()>0)
		{
		int id = game.getRand(candidates.size());
		 int iObj = Integer.parseInt(candidates.elementAt(id).toString());
		 addObj(iObj,5,game.player.CollCount,true);
		}
	
	}
	 /**
	  * Reads field 3 of the skill data as the MP cost, which doKey deducts and drawUI compares
	  * against.
	  */
	 short TakeMP(int nID)
	{//技能本身的MP消耗
		return (short) game.disp.vecGetSetData(game.disp.nSkillData, nID, 3, 0, null,false);
	}
}
