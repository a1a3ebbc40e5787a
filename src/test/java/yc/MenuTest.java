package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-game menu: each screen's jobs, played with keys and taps, and the rules under them. */
public class MenuTest extends GameRun {
	int state() {
		return game.getSetStatus(0, 0, false);
	}

	/** Opens the menu on screen n (the menu button, top right) and enters its list. */
	void open(int n) throws Exception {
		GameUI.nDrawClass = (byte) n;
		tap(780, 20);
		until("the menu", () -> state() == 6);
		Play.waitMs(200);
		if (GameUI.nUILayer == 0)
			key(20);
		assertEquals(1, GameUI.nUILayer);
	}

	void ok() throws Exception {
		key(23);
	}

	void back() throws Exception {
		tap(760, 450);
	}

	GameUI screen() {
		return game.menu();
	}

	int attack() {
		return p.nShortData[23] + p.nShortData[7] * 2;
	}

	@Test
	public void leftAndRightWalkTheScreensAndBackLeavesTheMenu() throws Exception {
		newGame();
		open(0);
		// the Goods tab of the bar
		tap(120, 17);
		assertEquals(1, GameUI.nDrawClass);
		assertEquals(0, GameUI.nUILayer);
		key(22);
		assertEquals(2, GameUI.nDrawClass);
		key(21);
		key(21);
		assertEquals(0, GameUI.nDrawClass);
		key(21);
		assertEquals(9, GameUI.nDrawClass);
		key(22);
		assertEquals(9, GameUI.nDrawClass);
		back();
		assertEquals(4, state());
		assertFalse(game.inUI);
		// the menu opens again on Status, not on the Shop, and its tabs go on
		tap(780, 20);
		until("the menu", () -> state() == 6);
		assertEquals(0, GameUI.nDrawClass);
		key(22);
		assertEquals(1, GameUI.nDrawClass);
	}

	@Test
	public void statusSpendsPointsAndTheResetGivesThemBack() throws Exception {
		newGame();
		open(0);
		p.nStatusPoint = 3;
		int str = p.nShortData[7], vit = p.nShortData[9], hp = p.nIntData[1];
		ok();
		assertEquals(str + 1, p.nShortData[7]);
		key(20);
		key(20);
		ok();
		assertEquals(vit + 1, p.nShortData[9]);
		assertEquals(hp + 5, p.nIntData[1]);
		assertEquals(1, p.nStatusPoint);
		// the reset button
		tap(590, 60);
		assertEquals(3, p.nStatusPoint);
		assertEquals(str, p.nShortData[7]);
		assertEquals(hp, p.nIntData[1]);
		back();
		assertEquals(4, state());
	}

	@Test
	public void goodsEquipSwapsTheBonusesOfTheWornItem() throws Exception {
		newGame();
		open(1);
		int base = p.nShortData[23];
		p.addObj(9, 0, 1, false);
		p.addObj(0, 0, 1, false);
		key(20);
		ok();
		assertEquals(1, screen().nSelDetailed);
		ok();
		// the copper sword (attack 12) is worn, the wooden one stays in the bag
		assertEquals(10, p.nFurnishment[0][0]);
		assertEquals(10, p.nShortData[15]);
		assertEquals(base + 12, p.nShortData[23]);
		assertEquals(1, p.nGoods.size());
		assertEquals("Equipped Copper sword", Dialog.strInfo[0]);
		ok();
		ok();
		// now the wooden sword (attack 6), and the copper one goes back to the bag
		assertEquals(1, p.nFurnishment[0][0]);
		assertEquals(base + 6, p.nShortData[23]);
		assertEquals(9, ((short[]) p.nGoods.elementAt(0))[0]);
	}

	@Test
	public void goodsSetsAGemEnchantsAndEnhancesTheWornWeapon() throws Exception {
		newGame();
		open(1);
		int base = attack();
		p.addObj(9, 0, 1, false);
		p.addObj(8, 6, 1, false);
		p.addObj(45, 6, 1, false);
		p.addObj(50, 6, 1, false);
		key(20);
		ok();
		ok();
		key(19);
		// the weapon slot: enhance, set gem, enchant, describe
		ok();
		assertEquals(4, screen().Button.length);
		key(20);
		ok();
		ok();
		ok();
		// a chipped ruby: strength +2, attack +4
		assertEquals(1, p.nFurnishment[0][5]);
		assertEquals(base + 12 + 4, attack());
		assertEquals(0, p.nArrayGoods[8][2]);
		ok();
		key(20);
		key(20);
		ok();
		ok();
		ok();
		assertEquals(2, p.nFurnishment[0][4]);
		ok();
		ok();
		ok();
		// a blessed stone never fails: +1, grade 1 x 3 more attack
		assertEquals(1, p.nFurnishment[0][8]);
		assertEquals("Enhance Success", Dialog.strInfo[0]);
		assertEquals(base + 12 + 4 + 3, attack());
		// back in the bag, the sword takes its gem and enhance bonuses along
		p.addObj(0, 0, 1, false);
		key(20);
		ok();
		ok();
		assertEquals(base + 6, attack());
		short[] copper = (short[]) p.nGoods.elementAt(0);
		assertEquals(1, copper[5]);
		assertEquals(1, copper[8]);
	}

	@Test
	public void goodsUsesAPotionAndDeletesOnlyAfterYes() throws Exception {
		newGame();
		open(1);
		p.nIntData[0] = 50;
		// left from the weapon slot round to the goods tab: its first goods is the small HP potion
		key(21);
		assertEquals(8, screen().nGoodsType);
		key(20);
		ok();
		ok();
		assertEquals(100, p.nIntData[0]);
		assertEquals(9, p.nArrayGoods[0][2]);
		ok();
		key(20);
		key(20);
		ok();
		assertEquals("Delete this item?", Dialog.strInfo[0]);
		// no
		key(22);
		ok();
		assertNull(Dialog.strInfo);
		assertEquals(9, p.nArrayGoods[0][2]);
		ok();
		until("the question", () -> Dialog.strInfo != null);
		ok();
		assertEquals(0, p.nArrayGoods[0][2]);
		// stacks stop at 99
		p.addObj(4, 6, 200, false);
		assertEquals(99, p.nArrayGoods[4][2]);
	}

	@Test
	public void skillSpendsAPointSetsAHotKeyAndResets() throws Exception {
		newGame();
		open(2);
		p.nSkillValue = 2;
		ok();
		// level up, hot key, describe
		ok();
		assertEquals(1, p.nSkill[0][1]);
		assertEquals(1, p.nSkillValue);
		ok();
		key(20);
		ok();
		key(22);
		key(22);
		ok();
		assertEquals(0, p.nShortcut[2]);
		assertEquals(-1, p.nShortcut[0]);
		tap(680, 160);
		assertEquals(0, p.nSkill[0][1]);
		assertEquals(2, p.nSkillValue);
	}

	@Test
	public void skillRefusesAHotKeyForAnUnlearntSkillAndGoesOn() throws Exception {
		newGame();
		open(2);
		ok();
		key(20);
		ok();
		assertEquals(game.StrWords[96], String.join("", Dialog.strInfo));
		assertEquals(0, screen().nSelDetailed);
		// the buttons open again
		ok();
		assertEquals(3, screen().nSelDetailed);
		assertTrue(activity.gameSurfaceView.gameThread.isAlive());
	}

	@Test
	public void combiningUsesTheMaterialsUpAndMakesTheItem() throws Exception {
		newGame();
		open(3);
		p.addObj(0, 0, 1, false);
		p.addObj(0, 5, 4, false);
		key(20);
		ok();
		ok();
		// a copper sword from the wooden one and three iron ores
		assertEquals(1, p.nGoods.size());
		assertEquals(9, ((short[]) p.nGoods.elementAt(0))[0]);
		assertEquals(1, p.nArrayGoods[p.nGoodsOffset][2]);
		// excellent or not, by chance
		assertTrue(String.join(" ", Dialog.strInfo).endsWith("Copper sword X1"));
		ok();
		ok();
		assertEquals("Not enough materials", Dialog.strInfo[0]);
		assertEquals(1, p.nGoods.size());
	}

	@Test
	public void mapShowsTheWorldAndTheTaskOpensItsMap() throws Exception {
		newGame();
		open(4);
		key(22);
		assertEquals(1, screen().nGoodsSel);
		back();
		assertEquals(0, GameUI.nUILayer);
		back();
		assertEquals(4, state());
		game.nGameTask[0][0] = 1;
		open(5);
		assertEquals("Slime trouble", ((UI_Task) screen()).HadTask[0]);
		ok();
		assertEquals(10, state());
		assertTrue(game.nother.lastElement() instanceof UI_Map);
		assertEquals(0, game.nTaskMap);
		back();
		assertEquals(6, state());
		assertEquals(5, GameUI.nDrawClass);
		assertEquals(0, game.nother.size());
	}

	@Test
	public void fairySummonsSpendsPointsFeedsAndResetsForMoney() throws Exception {
		newGame();
		p.petZhaohuan = true;
		open(6);
		p.nPetStatusPoint = 2;
		p.addObj(0, 7, 2, false);
		XObj pet = game.pet;
		int str = pet.nShortData[7], vit = pet.nShortData[9], hp = pet.nIntData[1];
		ok();
		assertTrue(p.petDraw);
		key(20);
		ok();
		key(20);
		key(20);
		ok();
		assertEquals(str + 1, pet.nShortData[7]);
		assertEquals(hp + 5, pet.nIntData[1]);
		assertEquals(0, p.nPetStatusPoint);
		// the fairy fruit
		key(20);
		key(20);
		ok();
		ok();
		assertEquals(str + 2, pet.nShortData[7]);
		assertEquals(1, p.nPetGoods[0][2]);
		p.nMoney = 40000;
		tap(590, 255);
		assertEquals("Cost 30000 to reset Pet's Points?", Dialog.strInfo[0]);
		// yes, by tap: the answers' row at the box's foot
		tap(340, 252 + (Dialog.strInfo.length - 1) * disp.nLineH / 2);
		assertEquals(10000, p.nMoney);
		assertEquals(2, p.nPetStatusPoint);
		assertEquals(vit, pet.nShortData[9]);
		assertEquals(str + 1, pet.nShortData[7]);
	}

	@Test
	public void titleListsTheTitlesAndSystemLeavesForTheMainMenu() throws Exception {
		newGame();
		open(7);
		assertEquals(1, game.nTitle[0]);
		assertEquals(10, game.TitlePoint);
		key(20);
		assertEquals(1, screen().nGoodsSel);
		tap(680, 17);
		assertEquals(8, GameUI.nDrawClass);
		key(20);
		key(20);
		key(20);
		key(20);
		key(20);
		ok();
		until("the main menu", () -> MainDisp.nStatus == MainDisp.STMenu);
		assertNull(game.player);
	}
}
