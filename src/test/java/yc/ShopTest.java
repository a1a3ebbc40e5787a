/*
 * Tests the shop and the paid revive by driving the menus to a purchase confirmation and reading
 * what Robolectric's SmsManager shadow recorded. Without a device answer nothing is granted.
 * paid() replays the saved intent of the sent PendingIntent as an ordered broadcast with
 * RESULT_OK. A purchase takes two messages with a second confirmation between them, which
 * paidBoth() handles.
 */
package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import com.seltenor.sevn.game.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The shop: purchases by SMS stay unpaid here; a paid result that the test delivers grants. */
public class ShopTest extends GameRun {
	void toShop() throws Exception {
		newGame();
		tap(780, 20);
		// 6 means the menu is open; one left from there reaches the shop screen, nDrawClass 9.
		until("the menu", () -> game.getSetStatus(0, 0, false) == 6);
		key(21);
		until("the shop", () -> GameUI.nDrawClass == 9);
	}

	/** OK on the entry, then the confirmation's OK: the first SMS goes out. */
	AlertDialog buy(int entry) throws Exception {
		// Counts down presses from the first entry, so buy(4) lands on the fifth.
		for (int i = 0; i < entry; i++)
			key(20);
		key(23);
		return shown("the confirmation");
	}

	/** The Android dialog on show, once it shows. */
	AlertDialog shown(String what) throws Exception {
		// Polls until the latest dialog is a showing AlertDialog, since it may only appear on a
		// later looper turn.
		until(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The device's answer to the last SMS, as a paid result. */
	void paid() throws Exception {
		PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
				.getSentIntent();
		Intent intent = shadowOf(sent).getSavedIntent();
		// RESULT_OK is passed as the initial result code of the ordered broadcast, which is the
		// code a sent-SMS receiver reads.
		activity.sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_OK, null, null);
		// Gives the main looper time to deliver the broadcast.
		Play.waitMs(200);
	}

	/** Both messages of a purchase answered as paid, then a tap to go on. */
	void paidBoth() throws Exception {
		paid();
		shown("the second confirmation").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.waitMs(300);
		paid();
		tap(400, 240);
	}

	@Test
	public void aPurchaseShowsItsConfirmationSendsTheSmsAndStaysUnpaid() throws Exception {
		toShop();
		AlertDialog d = buy(0);
		assertTrue(shadowOf(d).getMessage().toString().startsWith("购买升级礼包"));
		// The game stays in STPause while the Android dialog is up.
		assertEquals(disp.STPause, MainDisp.nStatus);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.waitMs(300);
		assertEquals("020#102510301000",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		Play.waitMs(1000);
		// A sent SMS alone grants nothing: a second later isPayForLevel is still false and
		// nShortData[25] is still 1.
		assertFalse(GameActivity.isPayForLevel);
		assertEquals(1, game.player.nShortData[25]);
	}

	@Test
	public void aPaidResultGrantsTheLevelPack() throws Exception {
		toShop();
		buy(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.waitMs(300);
		paidBoth();
		until("the grant", () -> game.player.nShortData[25] == 6);
		assertTrue(GameActivity.isPayForLevel);
		// nSMSPaid is back at -1 once the grant is done.
		assertEquals(-1, Games.nSMSPaid);
	}

	@Test
	public void downFourTimesPicksTheFifthEntry() throws Exception {
		toShop();
		assertTrue(shadowOf(buy(4)).getMessage().toString().contains("限量雷神套装"));
	}

	@Test
	public void theGreyScreenOffersThePaidReviveAndAPaidResultRevivesOnTheSpot() throws Exception {
		newGame();
		p.nIntData[0] = 1;
		// With nIntData[0] at 1, a hurt of 5 ends the game and brings up the grey screen.
		p.hurt(null, 5, false);
		until("the fall", () -> game.bOver);
		// Kept so the test can show the revive happens at the same x and adds 2 to disp.revive.
		int x = p.nShortData[0], revive = disp.revive;
		key(48);
		AlertDialog c = shown("the confirmation");
		assertTrue(shadowOf(c).getMessage().toString().startsWith("购买原地复活"));
		c.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.waitMs(1000);
		// unpaid so far: nothing granted
		assertTrue(game.bOver);
		assertEquals(0, p.nMoney);
		paidBoth();
		until("revived", () -> !game.bOver);
		assertEquals(10000, p.nMoney);
		assertEquals(revive + 2, disp.revive);
		assertEquals(x, p.nShortData[0]);
		assertEquals(p.nIntData[1], p.nIntData[0]);
		assertFalse(disp.GrayScreen);
	}

	@Test
	public void shopEntriesMatchTheirMessageRowsAndBoughtOnesSaySo() throws Exception {
		toShop();
		String[] names = { "升级礼包", "金钱礼包", "飞行", "惊喜打折", "限量雷神套装" };
		int[] points = { 3, 4, 2, 7, 8 };
		for (int i = 0; i < points.length; i++) {
			// Each entry of points must be a shop row whose detail starts with the name at the
			// same index; point 5 is not a shop row.
			assertTrue(game.get_preSMS_status(points[i]).m_bSuccess);
			assertTrue(Games.smsPoint_detail.startsWith(names[i]));
		}
		assertFalse(game.get_preSMS_status(5).m_bSuccess);
		GameActivity.isPayForHalfPrice = true;
		// Three down presses land on entry 3 (names[3]); with isPayForHalfPrice set, OK shows the
		// message checked next.
		key(20);
		key(20);
		key(20);
		key(23);
		assertEquals("已经购买打折卡", Dialog.strInfo[0]);
		GameActivity.isPayForHalfPrice = false;
		// One up press from entry 3 reaches entry 2 (names[2]), which at a new game answers with
		// the message checked next.
		key(19);
		key(23);
		assertEquals("未开启飞行剧情", Dialog.strInfo[0]);
	}
}
