/*
 * Plays the in-game menu screen by screen with keys and taps, checking the player's fields after
 * each action. open, back and ok drive the menu; slimes, elder and combineStone replay the game's
 * own way to the sword, ruby, pouch, ores and stone that later tests need, so their order matters:
 * slimes before elder before combineStone. state() reads the game state: 4 is play, 6 the open
 * menu and 10 the map overlay.
 */
package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-game menu: each screen's actions, played with keys and taps, and the rules under them. */
public class MenuTest extends GameRun {
	int state() {
		// With the flag false, getSetStatus only reads the state.
		return game.getSetStatus(0, 0, false);
	}

	/** Opens the menu on screen n (the menu button, top right) and enters its list. */
	void open(int n) throws Exception {
		// The static screen index is set before the tap, so the menu opens on screen n.
		GameUI.nDrawClass = (byte) n;
		tap(780, 20);
		until("the menu", () -> state() == 6);
		Play.waitMs(200);
		// Layer 0 is the tab bar; DPAD down enters the screen's list.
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
		// Strength counts twice, which matches CombatTest's 12 + 2 x 5 = 22.
		return p.nShortData[23] + p.nShortData[7] * 2;
	}

	/** Defeats n slimes of the forest edge and walks over what each leaves (the guides seen). */
	void slimes(int n) throws Exception {
		java.util.Arrays.fill(game.nGuide, (byte) 1);
		for (int i = 0; i < n; i++) {
			XObj s = null;
			for (int k = 0; s == null; k++) {
				// Takes the first living npc whose nByteData[2] is 1; the scan has no bound, so at
				// least n living slimes must be on the map.
				XObj o = (XObj) game.npcs.elementAt(k);
				if (o.nByteData[2] == 1 && o.nIntData[0] > 0)
					s = o;
			}
			s.hurt(p, 100, false);
			// Standing 8 px from the body puts the player over its drop.
			p.moveTo(s.nShortData[0] + 8, s.nShortData[1]);
			until("picked up", () -> game.gamesData.downGoods.size() == 0);
		}
	}

	/** Through the exit to the village, a word with the elder; his pouch used from the goods tab. */
	void elder() throws Exception {
		java.util.Arrays.fill(game.nGuide, (byte) 1);
		// At the map's exit, DPAD right steps through to the village, TollGate 1.
		p.moveTo(1225, 420);
		key(22);
		until("the village", () -> game.TollGate == 1);
		p.moveTo(340, 325);
		p.setAction(2, 2, 0);
		// Facing the elder at (340, 325), DPAD centre talks and gives the pouch, goods 53.
		key(23);
		until("the elder's pouch", () -> p.nArrayGoods[53][2] == 1);
		open(1);
		// the goods tab: the potions, then the pouch
		key(21);
		key(20);
		key(22);
		key(22);
		ok();
		ok();
		assertTrue(String.join(" ", Dialog.strInfo)
				.startsWith("Congratulation on your getting Wooden sword X1,Chipped Ruby"));
		assertEquals(0, p.nArrayGoods[53][2]);
		back();
		until("play", () -> state() == 4);
	}

	/** On the combining screen: the goods tab's third recipe, an enhance stone of three iron ores. */
	void combineStone() throws Exception {
		open(3);
		key(49);
		key(20);
		key(22);
		key(22);
		ok();
		ok();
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
		// Left from screen 0 wraps to screen 9, the Shop, while right on screen 9 stays there.
		assertEquals(9, GameUI.nDrawClass);
		key(22);
		assertEquals(9, GameUI.nDrawClass);
		back();
		assertEquals(4, state());
		assertFalse(game.inUI);
		// the menu opens again on Status, not on the Shop, and its tabs go on
		tap(780, 20);
		until("the menu", () -> state() == 6);
		// The opening screen is 0 again: the index set by key presses does not carry over.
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
		// One point of vitality raises maximum HP by 5; two points are spent, leaving 1 of 3.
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
		elder();
		int base = p.nShortData[23];
		open(1);
		key(20);
		ok();
		assertEquals(1, screen().nSelDetailed);
		ok();
		// the elder's wooden sword (attack 6) is worn
		assertEquals(1, p.nFurnishment[0][0]);
		assertEquals(1, p.nShortData[15]);
		assertEquals(base + 6, p.nShortData[23]);
		// The worn sword leaves the bag.
		assertEquals(0, p.nGoods.size());
		assertEquals("Equipped Wooden sword", Dialog.strInfo[0]);
		p.addObj(9, 0, 1, false);
		ok();
		ok();
		// now a copper sword (attack 12), and the wooden one goes back to the bag
		assertEquals(10, p.nFurnishment[0][0]);
		assertEquals(base + 12, p.nShortData[23]);
		assertEquals(0, ((short[]) p.nGoods.elementAt(0))[0]);
	}

	@Test
	public void goodsSetsAGemEnchantsAndEnhancesTheWornWeapon() throws Exception {
		newGame();
		// what the slimes and the elder give: a wooden sword, a ruby, a keen scroll, a stone
		slimes(3);
		elder();
		combineStone();
		back();
		until("play", () -> state() == 4);
		open(1);
		// attack() is read after the stone is made, and before any gem or enhance.
		int base = attack();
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
		assertEquals(base + 6 + 4, attack());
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
		// the first enhance never fails: +1, grade 1 x 3 more attack
		assertEquals(1, p.nFurnishment[0][8]);
		assertEquals("Enhance Success", Dialog.strInfo[0]);
		// The enhance uses the stone, goods 49.
		assertEquals(0, p.nArrayGoods[49][2]);
		assertEquals(base + 6 + 4 + 3, attack());
		// back in the bag, the sword takes its gem and enhance bonuses along
		p.addObj(9, 0, 1, false);
		key(20);
		ok();
		ok();
		// The copper sword's 12 replaces the wooden sword's total, which was 6 plus the gem's and
		// enhance's bonuses.
		assertEquals(base + 12, attack());
		short[] wooden = (short[]) p.nGoods.elementAt(0);
		assertEquals(1, wooden[5]);
		assertEquals(1, wooden[8]);
	}

	@Test
	public void goodsUsesAPotionAndDeletesOnlyAfterYes() throws Exception {
		newGame();
		open(1);
		p.nIntData[0] = 50;
		// left from the weapon slot round to the goods tab: its first goods is the small HP potion
		key(21);
		// Type 8 is the goods tab, reached by wrapping round from the weapon slot.
		assertEquals(8, screen().nGoodsType);
		key(20);
		ok();
		ok();
		// The small potion adds 50 to the 50 HP and takes one of the 10 potions.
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
		// Answering no closes the dialog and leaves all 9 potions.
		assertNull(Dialog.strInfo);
		assertEquals(9, p.nArrayGoods[0][2]);
		ok();
		until("the question", () -> Dialog.strInfo != null);
		// The default answer is yes, so the whole stack of 9 is deleted.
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
		// The first skill goes from level 0 to 1 for one of the 2 points.
		assertEquals(1, p.nSkill[0][1]);
		assertEquals(1, p.nSkillValue);
		ok();
		key(20);
		ok();
		key(22);
		key(22);
		ok();
		assertEquals(0, p.nShortcut[2]);
		// Key 3 takes skill 0 and key 1 loses it, so a skill sits on only one key.
		assertEquals(-1, p.nShortcut[0]);
		tap(680, 160);
		// The reset tap undoes the level and returns the point.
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
		// The refusal returns the screen to nSelDetailed 0, and the game thread is still running.
		assertTrue(activity.gameSurfaceView.gameThread.isAlive());
	}

	@Test
	public void combiningUsesTheMaterialsUpAndMakesTheItem() throws Exception {
		newGame();
		// each slime leaves an iron ore
		slimes(4);
		assertEquals(4, p.nArrayGoods[p.nGoodsOffset][2]);
		combineStone();
		assertEquals(1, p.nArrayGoods[49][2]);
		// Three of the four ores go into the stone, leaving 1.
		assertEquals(1, p.nArrayGoods[p.nGoodsOffset][2]);
		assertTrue(String.join(" ", Dialog.strInfo).endsWith("Enhance stone X1"));
		ok();
		ok();
		// One ore is short of the three needed, so the stone count stays 1.
		assertEquals("Not enough materials", Dialog.strInfo[0]);
		assertEquals(1, p.nArrayGoods[49][2]);
	}

	@Test
	public void mapShowsTheWorldAndTheTaskOpensItsMap() throws Exception {
		newGame();
		open(4);
		key(22);
		// DPAD right moves the map's selection.
		assertEquals(1, screen().nGoodsSel);
		back();
		assertEquals(0, GameUI.nUILayer);
		// The first back leaves the list for the tab bar and the second leaves the menu.
		back();
		assertEquals(4, state());
		elder();
		open(5);
		assertEquals("Slime trouble", ((UI_Task) screen()).HadTask[0]);
		assertTrue(String.join(" ", screen().ItemStr).endsWith("Slimes defeated:    0/5"));
		ok();
		assertEquals(10, state());
		assertTrue(game.overlayUIs.lastElement() instanceof UI_Map);
		// The slime task's map is 0, the forest edge, the same index as TollGate 0.
		assertEquals(0, game.nTaskMap);
		back();
		// Back closes only the overlay, returning to the task screen in menu state 6.
		assertEquals(6, state());
		assertEquals(5, GameUI.nDrawClass);
		assertEquals(0, game.overlayUIs.size());
		// back at the forest edge, a slime defeated counts
		back();
		// The village's left exit, reached with DPAD left, leads back to the forest edge.
		p.moveTo(55, 620);
		key(21);
		until("the forest edge", () -> game.TollGate == 0);
		slimes(1);
		open(5);
		assertTrue(String.join(" ", screen().ItemStr).endsWith("Slimes defeated:    1/5"));
	}

	@Test
	public void fairySummonsSpendsPointsFeedsAndResetsForMoney() throws Exception {
		newGame();
		// level 2: five points for the fairy
		slimes(3);
		p.petZhaohuan = true;
		open(6);
		assertEquals(5, p.nPetStatusPoint);
		// Two fairy fruits are added for the feeding below.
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
		// One point goes to strength and one to vitality, adding 5 HP; 3 of the 5 are left.
		assertEquals(3, p.nPetStatusPoint);
		// the fairy fruit
		key(20);
		key(20);
		ok();
		ok();
		// The fruit adds one more strength and uses one of the 2 fruits.
		assertEquals(str + 2, pet.nShortData[7]);
		assertEquals(1, p.nPetGoods[0][2]);
		p.nMoney = 40000;
		tap(590, 255);
		assertEquals("Cost 30000 to reset Pet's Points?", Dialog.strInfo[0]);
		// yes, by tap: the answers' row at the box's foot
		tap(340, 252 + (Dialog.strInfo.length - 1) * disp.nLineH / 2);
		assertEquals(10000, p.nMoney);
		assertEquals(5, p.nPetStatusPoint);
		assertEquals(vit, pet.nShortData[9]);
		// The reset gives back the 2 points spent and undoes vitality, but the fruit's strength
		// stays.
		assertEquals(str + 1, pet.nShortData[7]);
	}

	@Test
	public void titleListsTheTitlesAndSystemLeavesForTheMainMenu() throws Exception {
		newGame();
		open(7);
		assertEquals(1, game.nTitle[0]);
		// A new game starts with title 0 held and 10 title points.
		assertEquals(10, game.TitlePoint);
		key(20);
		assertEquals(1, screen().nGoodsSel);
		// The tap on the tab bar goes straight to screen 8, System.
		tap(680, 17);
		assertEquals(8, GameUI.nDrawClass);
		key(20);
		key(20);
		key(20);
		key(20);
		// The fifth entry down leaves the game for the main menu.
		key(20);
		ok();
		until("the main menu", () -> MainDisp.nStatus == MainDisp.STMenu);
		// Leaving the game clears game.player.
		assertNull(game.player);
	}
}
