/*
 * Plays real combat through the launched activity: key presses and polling drive the game thread,
 * and fields are set by hand to force cases such as low HP, learnt skills or guaranteed effects.
 * The last group calls hit, hurt, addExp and update directly to check the damage, effect, level
 * and cooldown rules with exact numbers.
 */
package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

import sevn.android.api.media.Player;

/** Attacks and combos, monsters, experience, drops, skills and magic, potions, death, the fairy. */
public class CombatTest extends GameRun {
	/** The slime of map 0 at cell (8, 6), pixel (340, 260). */
	XObj slime() {
		// Scans by position each time, so it returns null once the slime's body is removed from
		// npcs.
		for (int i = 0; i < game.npcs.size(); i++) {
			XObj o = (XObj) game.npcs.elementAt(i);
			if (o.nShortData[0] == 340 && o.nShortData[1] == 260)
				return o;
		}
		return null;
	}

	/** The player at (x, y) facing nDir. */
	void stand(int x, int y, int nDir) {
		p.moveTo(x, y);
		p.setAction(nDir, nDir, 0);
	}

	/**
	 * Holds a key for ms of real time, then waits 100 ms after the release so the game thread sees
	 * it.
	 */
	void hold(int code, long ms) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Play.waitMs(ms);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Play.waitMs(100);
	}

	@Test
	public void okAttacksWithCombosUntilTheSlimeDiesAndGivesExpMoneyAndADropPickedUp() throws Exception {
		// a volume on the sound screen, for the effects
		until("sound screen", () -> MainDisp.nStatus == disp.STMusic);
		// DPAD right picks the volume; newGame's toMenu then finds the sound screen still open and
		// confirms it.
		key(22);
		newGame();
		// the level-up's guides, which open the menu, seen
		java.util.Arrays.fill(game.nGuide, (byte) 1);
		// 90 plus the slime's 40 is 130: the first threshold of 100 is passed, which leaves 30 at
		// level 2.
		p.nLevelExp[0] = 90;
		XObj s = slime();
		stand(340, 300, 2);
		// DPAD centre stays down until the slime's HP is 0, so blows chain into a combo; 8 in
		// nByteData[10] is also the player's value after the fall.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 23));
		until("the slime's fall", () -> s.nIntData[0] == 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 23));
		assertTrue(p.Combo >= 2);
		assertEquals(8, s.nByteData[10]);
		// experience at once: level 2, its points
		assertEquals(2, p.nShortData[25]);
		assertEquals(30, p.nLevelExp[0]);
		assertEquals(201, p.nLevelExp[1]);
		assertEquals(1, p.nSkillValue);
		assertEquals(5, p.nStatusPoint);
		assertEquals(1, game.gamesData.nKill);
		// the blow's and the level-up's effects (silent here) started
		assertEquals(Player.STARTED, disp.nplayer[1].getState());
		assertEquals(Player.STARTED, disp.nplayer[3].getState());
		until("the body gone", () -> slime() == null);
		// the money and the iron ore left where it fell, picked up on walking there
		hold(19, 400);
		until("picked up", () -> game.gamesData.downGoods.size() == 0);
		assertEquals(25, p.nMoney);
		assertEquals(1, p.nArrayGoods[p.nGoodsOffset][2]);
		until("the combo's end", () -> p.Combo == 0);
	}

	@Test
	public void aMonsterNoticesWalksUpAndFightsBackShowingDamageAndItsBar() throws Exception {
		newGame();
		XObj s = slime();
		s.Critical = 0;
		stand(340, 400, 2);
		// The slime starts at y 260, so passing 300 means it has walked toward the player at 400.
		until("the slime comes", () -> s.nShortData[1] > 300);
		until("its blow", () -> p.nIntData[0] < p.nIntData[1]);
		// blows of 9 + 2 x 5 attack less half of (4 + 5 + 5) defence
		assertEquals(0, (p.nIntData[1] - p.nIntData[0]) % 12);
		assertTrue(p.nHurtNum.size() > 0);
		hold(23, 300);
		until("the bar", () -> p.nHurtUi > 0);
		assertEquals("Slime Lv.1", p.drawName);
		// The bar shows the slime's current HP and its maximum of 40.
		assertEquals(s.nIntData[0], p.enemyUI[0]);
		assertEquals(40, p.enemyUI[1]);
	}

	@Test
	public void atHpZeroTheScreenGreysThenOkRevivesInTheVillageOrOnTheSpot() throws Exception {
		newGame();
		stand(340, 300, 2);
		// With 1 HP and the slime close by, its first blow makes the player fall.
		p.nIntData[0] = 1;
		until("the fall", () -> game.bOver);
		assertEquals(8, p.nByteData[10]);
		assertTrue(disp.GrayScreen);
		// The wait lets a grey frame reach the screen before it is read.
		Play.waitMs(300);
		// the grey picture: the HUD's blue MP bar turned grey
		short[] np = disp.Fin_getFrame(null, disp.uiSTRole, 0, MainDisp.decHeight, 0, 1);
		int c = new Play().frame(activity).getPixel(np[0] + 2, np[1] + 3);
		assertEquals((c >> 16) & 0xff, c & 0xff);
		key(23);
		until("revived", () -> !game.bOver);
		assertFalse(disp.GrayScreen);
		assertEquals(1, game.TollGate);
		assertEquals(220, p.nShortData[0]);
		assertEquals(1140, p.nShortData[1]);
		assertEquals(p.nIntData[1], p.nIntData[0]);
		assertEquals(0, p.nMoney);
		// with revives left, on the spot, one spent
		disp.revive = 2;
		// HP is already 0, and a 1-point hurt with no attacker starts the fall again.
		p.nIntData[0] = 0;
		p.hurt(null, 1, false);
		until("the fall", () -> game.bOver);
		key(23);
		until("revived", () -> !game.bOver);
		assertEquals(1, disp.revive);
		// Revived on the spot, the player keeps the village position the first revive gave, and
		// unHitTime keeps him from being hit for a while.
		assertEquals(220, p.nShortData[0]);
		assertTrue(p.unHitTime > 150);
	}

	@Test
	public void afterTheFallTheMainMenuButtonLeavesTheGame() throws Exception {
		newGame();
		p.nIntData[0] = 1;
		// A 5-point hurt at 1 HP makes the player fall with no monster involved.
		p.hurt(null, 5, false);
		until("the fall", () -> game.bOver);
		tap(740, 450);
		until("main menu", () -> MainDisp.nStatus == MainDisp.STMenu);
		assertNull(game.player);
		assertFalse(disp.GrayScreen);
	}

	@Test
	public void aSkillKeySpendsMpStartsTheCooldownAndItsMagicHits() throws Exception {
		newGame();
		XObj s = slime();
		p.Critical = 0;
		// key 1 holds skill 0, not learnt yet
		stand(340, 420, 2);
		key(49);
		// MP stays at its starting 60 and no cooldown starts when the key's skill is unlearnt.
		assertEquals(60, p.nShortData[4]);
		assertEquals(0, p.SkillTimer[0]);
		// Frost bolt learnt and set on key 1: 8 MP, 4 s
		p.nSkill[3][1] = 1;
		p.nShortcut[0] = 3;
		key(49);
		assertEquals(52, p.nShortData[4]);
		// nSkill[3][4] is reset to 0 and counts up to nSkill[3][2], which marks the skill ready
		// again.
		assertTrue(p.SkillTimer[0] > 70);
		assertEquals(0, p.nSkill[3][4]);
		until("the bolt's hit", () -> s.nIntData[0] < 40);
		// 22 attack x 150 % less 6
		assertEquals(40 - 27, s.nIntData[0]);
		key(49);
		// A press during the cooldown costs no MP.
		assertEquals(52, p.nShortData[4]);
		until("the cooldown's end", () -> p.nSkill[3][4] == p.nSkill[3][2]);
		assertEquals(0, p.SkillTimer[0]);
		// the whirlwind (key 3, skill 4) spins, hitting all round
		p.nSkill[4][1] = 1;
		s.nIntData[0] = 40;
		// The player stands 30 px right of the slime, with HP reset to 40 so a new hit shows.
		stand(s.nShortData[0] + 30, s.nShortData[1], 3);
		key(51);
		assertEquals(52 - 12, p.nShortData[4]);
		until("the spin's hit", () -> s.nIntData[0] < 40);
		until("the spin's end", () -> p.nByteData[10] != 18);
		assertEquals(p.nByteData[32], p.nByteData[22]);
	}

	@Test
	public void potionsAreDrunkFromTheHudAndByAutoDrink() throws Exception {
		newGame();
		p.nIntData[0] = 30;
		short[] np = disp.Fin_getFrame(null, disp.uiSTRole, 0, MainDisp.decHeight, 0, 9);
		tap(np[0], np[1]);
		// Frame 9 of uiSTRole is the HUD's potion button: it adds 50 to the 30 HP and takes one of
		// the 10 potions.
		assertEquals(80, p.nIntData[0]);
		assertEquals(9, p.nArrayGoods[0][2]);
		game.AutoDrink[0] = 50;
		game.AutoDrink[1] = 50;
		p.nIntData[0] = 20;
		p.nShortData[4] = 10;
		// HP 20 and MP 10 are both under the auto-drink settings of 50, so one HP potion (plus 50)
		// and one MP potion (plus 30) are drunk with no key pressed.
		until("HP drunk", () -> p.nIntData[0] == 70);
		until("MP drunk", () -> p.nShortData[4] == 40);
		assertEquals(8, p.nArrayGoods[0][2]);
		assertEquals(9, p.nArrayGoods[4][2]);
		// The count is 2 after the two HP drinks, one from the tap and one automatic.
		assertEquals(2, game.useRedItemTime);
	}

	@Test
	public void theFairyFollowsAndCastsItsFireBall() throws Exception {
		newGame();
		XObj s = slime();
		p.petZhaohuan = true;
		p.petDraw = true;
		hold(22, 600);
		// Walking right for 600 ms, the fairy settles about 24 px left of the player.
		until("the fairy near", () -> Math.abs(game.pet.nShortData[0] - (p.nShortData[0] - 24)) < 8);
		assertEquals(1, game.nTitle[10]);
		stand(340, 400, 2);
		until("its fire ball", () -> s.nIntData[0] < 40);
		assertEquals(0, game.pet.nSkill[2][4]);
	}

	// the rules

	@Test
	public void damageFollowsAttackDefenceComboPierceCriticalAndMiss() throws Exception {
		newGame();
		// State 6 is the open menu and 4 is play, as MenuTest reads them; the blows below are made
		// by direct calls.
		game.getSetStatus(0, 6, true);
		XObj s = slime();
		p.Critical = 0;
		p.hit(s, 0);
		// 22 attack less half of 12 defence is 16, so 40 becomes 24.
		assertEquals(40 - 16, s.nIntData[0]);
		// the status screens' numbers: attack 12 + 2 x 5, defence 2 + 5 + 5
		assertEquals(22, p.getAttack());
		assertEquals(12, s.getDefence());
		// Clearing unHitTime lets the next hit land at once.
		s.unHitTime = 0;
		p.Combo = 10;
		p.hit(s, 0);
		// At combo 10 the same blow does 18 instead of 16.
		assertEquals(24 - 18, s.nIntData[0]);
		s.unHitTime = 0;
		s.nIntData[0] = 40;
		p.Combo = 0;
		p.nEspecial[4] = 100;
		p.Critical = 100;
		p.hit(s, 0);
		// 22 ignoring defence, twice
		assertEquals(44, ((int[]) s.nHurtNum.lastElement())[0]);
		assertEquals(0, s.nIntData[0]);
		assertEquals(8, s.nByteData[10]);
		p.nShortData[12] += 10;
		// Defence 14 at the start, from the monster test, plus the 10 added is 24; level 2 of
		// skill 10 adds 2 more.
		assertEquals(24, p.getDefence());
		p.nSkill[10][1] = 2;
		assertEquals(26, p.getDefence());
		XObj s2 = (XObj) game.npcs.elementAt(game.npcs.size() - 1);
		s2.nEspecial[1] = 100;
		p.hit(s2, 0);
		assertEquals(40, s2.nIntData[0]);
		// nEspecial[1] at 100 makes the hit miss: HP stays 40 and the miss is recorded as -1.
		assertEquals(-1, ((int[]) s2.nHurtNum.lastElement())[0]);
	}

	@Test
	public void effectsStunFreezeDotAndConfusion() throws Exception {
		newGame();
		game.getSetStatus(0, 6, true);
		XObj s = slime();
		p.Critical = 0;
		p.nEspecial[2] = 100;
		p.nEspecial[3] = 100;
		p.nEspecial[5] = 100;
		p.hit(s, 0);
		// With stun, freeze and damage over time all at 100, a single hit sets the stun state 5,
		// counters of 30 and 60, speed 1 and a tick of 4.
		assertEquals(5, s.nByteData[10]);
		assertEquals(30, s.nEspecial[8]);
		assertEquals(60, s.nEspecial[9]);
		assertEquals(1, s.nByteData[22]);
		assertEquals(4, s.nByteData[43]);
		// update is called 60 times by hand while the game sits in state 6.
		for (int i = 0; i < 60; i++)
			s.update();
		// three dot ticks of 4 (a quarter of 16), then free and at speed again
		assertEquals(24 - 12, s.nIntData[0]);
		assertEquals(0, s.nEspecial[9]);
		assertEquals(2, s.nByteData[22]);
		game.getSetStatus(0, 4, true);
		stand(140, 420, 1);
		// Play resumes and effect 12 confuses the player, so DPAD right walks left from x 140.
		p.effect(12, 0);
		hold(22, 300);
		assertTrue(p.nShortData[0] < 140);
	}

	@Test
	public void levelsNeedTheirThresholdsAndGivePoints() throws Exception {
		newGame();
		p.addExp(99, false);
		assertEquals(1, p.nShortData[25]);
		// With the 99 already given, 606 in all: 100 reaches level 2, 201 reaches level 3 and 305
		// reaches level 4, leaving 0.
		p.addExp(1 + 201 + 305, false);
		assertEquals(4, p.nShortData[25]);
		assertEquals(0, p.nLevelExp[0]);
		assertEquals(201 + 4 + 100 + 9 + 100, p.nLevelExp[1]);
		// Each level gives 1 skill point, 5 status points, 5 fairy points and 20 maximum HP, and
		// refills HP.
		assertEquals(3, p.nSkillValue);
		assertEquals(15, p.nStatusPoint);
		assertEquals(15, p.nPetStatusPoint);
		assertEquals(120 + 60, p.nIntData[1]);
		assertEquals(p.nIntData[1], p.nIntData[0]);
	}

	@Test
	public void cooldownsCountDownAndPassivesAreNotCast() throws Exception {
		newGame();
		// SkillType 1 marks a passive skill such as 9, and 0 an active one such as 2;
		// Fin_UsedSkill refuses a passive skill.
		assertEquals(1, game.gamesData.SkillType((byte) 9));
		assertEquals(0, game.gamesData.SkillType((byte) 2));
		p.nSkill[9][1] = 1;
		assertFalse(game.gamesData.Fin_UsedSkill(p, p.nSkill[9], (byte) 0));
		// Swiftness takes 1 s off skill 2's cooldown of 3 s
		p.nSkill[2][1] = 1;
		p.nSkill[14][1] = 1;
		p.nShortcut[1] = 2;
		key(51);
		// The timer counts 50 ms ticks: 2 s is 40, and the delta of 6 covers the ticks that pass
		// during key's waits.
		assertEquals(2 * 1000 / 50, p.SkillTimer[1], 6);
		until("ready", () -> p.nSkill[2][4] == 3);
	}

	@Test
	public void killsCountForTasksAndTitlesAndDropsWaitOnTheGround() throws Exception {
		newGame();
		game.getSetStatus(0, 6, true);
		// The task's progress in [4] is at 4 of the 5 in [3], so this kill completes it; nKill at
		// 9 makes it the tenth kill, which gives title 6.
		game.nGameTask[0] = new short[] { 1, 2, 2, 5, 4 };
		game.gamesData.nKill = 9;
		XObj s = slime();
		disp.vecGetSetData(disp.nCharacterData, 2, 10, 0, null, true);
		s.hurt(p, 100, false);
		assertEquals(5, game.nGameTask[0][4]);
		assertEquals(1, game.nTitle[6]);
		// The slime's 40 experience is added to a new game's 0.
		assertEquals(40, p.nLevelExp[0]);
		assertEquals(1, game.gamesData.downGoods.size());
		short[] d = (short[]) game.gamesData.downGoods.elementAt(0);
		// The drop's first field, 25, is the money later picked up.
		assertEquals(25, d[0]);
		assertEquals(4, d[3]);
		game.getSetStatus(0, 4, true);
		// Play resumes and the player stands at y 280, next to the drop at y 260.
		stand(340, 280, 0);
		until("picked up", () -> p.nMoney == 25);
	}
}
