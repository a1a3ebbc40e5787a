/*
 * Hosts the game's surface view and thread, forwards keys to the game, and runs a two-step SMS
 * purchase where each item needs two successful text messages before it is granted. smsDialog
 * picks a row of message and MessageDialog asks for confirmation. sendMessage then sends the SMS
 * with a fresh random token, and the sendMessage receiver checks that token and the send result. A
 * first success sets bSecondSMS for that row, and dismissing the first waiting dialog reopens
 * MessageDialog for the second message. A second success sets the purchase flag, clears
 * bSecondSMS, sets Games.nSMSPaid and unpauses the game. All state is static and is kept in the
 * "data" SharedPreferences.
 */
package com.seltenor.sevn.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.security.SecureRandom;

import com.ycgame.vampireen.R;

import yc.Games;
import yc.MainMIDlet;

public class GameActivity extends Activity {
	/**
	 * Set in onCreate; the static storage helpers read preferences through it, so they must not
	 * run before onCreate.
	 */
	private static GameActivity instance = null;
	protected Games game;
	public GameSurfaceView gameSurfaceView;
	private GameThread gameThread;
	public int densityDpi = 0;
	public boolean isFinishing = false;
	public static boolean isPlayMusic = false;

	/**
	 * One flag per message row, true once that row's first SMS has succeeded, so the next send
	 * goes to the second number. Rows 0 to 9 are used; each flag is stored under "bSecondSMS" plus
	 * the row.
	 */
	public static boolean[] bSecondSMS = new boolean[11];

	/**
	 * Ids passed to showDialog and removeDialog; onCreateDialog builds the matching progress
	 * dialog.
	 */
	private static final int DIALOG_WAITING_FOR_FIRST_SMS = 0;// 等待发送第一条
	private static final int DIALOG_WAITING_FOR_SECOND_SMS = 1;// 等待发送第二条

	/**
	 * savePay and loadPay store and reload only isPayForGame, isPayForFly, isPayForWeapon,
	 * isPayForBox and isPayForHalfPrice (plus hasRated); isPayForAlive, isPayForCombine and hasPay
	 * are kept only in memory here.
	 */
	public static boolean isPayForGame = false;
	public static boolean isPayForFly = false;
	public static boolean isPayForWeapon = false;
	public static boolean isPayForBox = false;
	public static boolean isPayForHalfPrice = false;
	public static boolean isPayForAlive = false;
	public static boolean isPayForCombine = false;
	public static boolean hasPay = false;

	/**
	 * Row of the SMS whose result is awaited, set by sendMessage; the failure branch resets it to
	 * -1 so the unpause check in the receiver is skipped.
	 */
	private static int indexx = -1;
	protected static boolean bFirstSMSSent = false;// 第一条短信已发送

	/**
	 * Extra key carrying the per-send token; only a broadcast whose token equals the current
	 * smsToken is handled, so the result of an earlier send is ignored.
	 */
	private static final String EXTRA_SMS_TOKEN = "sms_token";
	private final SecureRandom smsRandom = new SecureRandom();
	private String smsToken = null;

	/**
	 * Each row holds: item name, the SMS body (sent for both messages), the first destination, the
	 * price shown in the dialog, and a description; the trailing comments give the row index used
	 * throughout the activity.
	 */
	public static String[][] message = new String[][] {
			{ "升级礼包", "020#102510301000", "1065800810115819", "2",
					"使玩家连升5级，获得的经验提高为双倍，购买后只永久开启双倍经验，再次购买只升5级。" }, // 0

			{ "金钱礼包", "020#102510301000", "1065800810115819", "2",
					"获得游戏3万金币，提高为双倍金钱， 再次购买只获取3万金钱。" },// 1

			{ "飞行", "020#102510301000", "1065800810115819", "2",
					"角色学会飞行技能，穿越地图，不受怪物攻击。" },// 2

			{ "惊喜打折", "020#102510301000", "1065800810115819", "2",
					"游戏商店中半价购买装备，附魔，药水，精炼石。" },// 3

			{ "限量雷神套装", "020#102510301000", "1065800810115819", "2",
					"超值大甩卖，立即获得限量版真雷神套装。" },// 4

			{ "雷神之触", "020#102510301000", "1065800810115819", "2",
					"解除所有高级宝箱的封印，各种高级宝物随你拿。" },// 5

			{ "誓约之誓", "020#102510301000", "1065800810115819", "2",
					"立即与契约武器定下誓言，解除所有契约武器的封印，各种地图武器等你来拿。" },// 6

			{ "购买剧情", "040#102510301000", "1065800810115819", "4", "激活游戏所有关卡。" },// 7

			{ "原地复活", "020#102510301000", "1065800810115819", "2", "角色死亡后原地复活。" },// 8

			{ "终极武器", "020#102510301000", "1065800810115819", "2", "获得终极武器卓越之剑。" } };// 9
	
	
	/**
	 * Runs on the main thread with the result of the SMS sent by sendMessage; every item case
	 * follows the same two-pass pattern and differs only in which flag it grants.
	 */
	private BroadcastReceiver sendMessage = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String token = intent.getStringExtra(EXTRA_SMS_TOKEN);
			if (smsToken == null || token == null || !smsToken.equals(token)) {
				return;
			}
			// RESULT_OK means the radio accepted the message; any other code is treated as a
			// failed send.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				// 第一条发送成功时标记并等待第二条；第二条发送成功时完成购买并重置标记
				switch (indexx) {
				case 7:
					// The flag is saved before removeDialog because the first dialog's dismiss
					// listener calls MessageDialog. That method reloads the flag from storage, so
					// it then offers the second message.
					if (!bSecondSMS[indexx]) {
						bSecondSMS[indexx] = true;
						saveSms(indexx);
						removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
						bFirstSMSSent = true;
					} else if (bSecondSMS[indexx]) {
						removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);
						isPayForGame = true;
						savePay();
						loadPay();
						bSecondSMS[indexx] = false;
						saveSms(indexx);

					}
					break;
				case 2:
					if (!bSecondSMS[indexx]) {
						bSecondSMS[indexx] = true;
						saveSms(indexx);
						removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
						bFirstSMSSent = true;
					} else if (bSecondSMS[indexx]) {
						removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);
						isPayForFly = true;
						savePay();
						loadPay();
						bSecondSMS[indexx] = false;
						saveSms(indexx);

					}
					break;
				case 3:
					if (!bSecondSMS[indexx]) {
						bSecondSMS[indexx] = true;
						saveSms(indexx);
						removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
						bFirstSMSSent = true;
					} else if (bSecondSMS[indexx]) {
						removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);
						isPayForHalfPrice = true;
						savePay();
						loadPay();
						bSecondSMS[indexx] = false;
						saveSms(indexx);

					}
					break;
				case 5:
					if (!bSecondSMS[indexx]) {
						bSecondSMS[indexx] = true;
						saveSms(indexx);
						removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
						bFirstSMSSent = true;
					} else if (bSecondSMS[indexx]) {
						removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);
						isPayForBox = true;
						savePay();
						loadPay();
						bSecondSMS[indexx] = false;
						saveSms(indexx);

					}
					break;
				case 6:
					if (!bSecondSMS[indexx]) {
						bSecondSMS[indexx] = true;
						saveSms(indexx);
						removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
						bFirstSMSSent = true;
					} else if (bSecondSMS[indexx]) {
						removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);
						isPayForWeapon = true;
						savePay();
						loadPay();
						bSecondSMS[indexx] = false;
						saveSms(indexx);

					}
					break;
				case 8:
					if (!bSecondSMS[indexx]) {
						Log.d("bSecondSMS", "" + bSecondSMS[indexx]);
						bSecondSMS[indexx] = true;
						saveSms(indexx);
						removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
						bFirstSMSSent = true;
					} else if (bSecondSMS[indexx]) {
						Log.d("bSecondSMS", "" + bSecondSMS[indexx]);
						removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);
						isPayForAlive = true;
						savePay();
						loadPay();
						bSecondSMS[indexx] = false;
						saveSms(indexx);

					}
					break;
				case 9:
					if (!bSecondSMS[indexx]) {
						bSecondSMS[indexx] = true;
						saveSms(indexx);
						removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
						bFirstSMSSent = true;
					} else if (bSecondSMS[indexx]) {
						removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);
						isPayForCombine = true;
						savePay();
						loadPay();
						bSecondSMS[indexx] = false;
						saveSms(indexx);

					}
					break;
				// Rows 0, 1 and 4 set only hasPay and skip savePay and loadPay, so they store
				// nothing beyond the cleared step flag.
				case 0:
					if (!bSecondSMS[indexx]) {
						bSecondSMS[indexx] = true;
						Log.d("bSecondSMS", "bSecondSMS[" + indexx + "] = "
								+ bSecondSMS[indexx]);
						saveSms(indexx);
						removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
						bFirstSMSSent = true;
					} else if (bSecondSMS[indexx]) {
						removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);
						hasPay = true;
						bSecondSMS[indexx] = false;
						Log.d("bSecondSMS", "bSecondSMS[" + indexx + "] = "
								+ bSecondSMS[indexx]);
						saveSms(indexx);

					}
					break;
				case 1:
					if (!bSecondSMS[indexx]) {
						bSecondSMS[indexx] = true;
						Log.d("bSecondSMS", "bSecondSMS[" + indexx + "] = "
								+ bSecondSMS[indexx]);
						saveSms(indexx);
						removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
						bFirstSMSSent = true;
					} else if (bSecondSMS[indexx]) {
						removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);
						hasPay = true;
						bSecondSMS[indexx] = false;
						Log.d("bSecondSMS", "bSecondSMS[" + indexx + "] = "
								+ bSecondSMS[indexx]);
						saveSms(indexx);

					}
					break;
				case 4:
					if (!bSecondSMS[indexx]) {
						bSecondSMS[indexx] = true;
						saveSms(indexx);
						removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
						bFirstSMSSent = true;
					} else if (bSecondSMS[indexx]) {
						removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);
						hasPay = true;
						bSecondSMS[indexx] = false;
						saveSms(indexx);

					}
					break;
				// Rows with no case of their own are granted nothing here; the stored purchase
				// flags are written and read back unchanged.
				default:
					savePay();
					loadPay();
					break;
				}
				break;
			default:
				// 发送失败
				hasPay = false;
				Toast.makeText(instance, "计费短信发送失败", Toast.LENGTH_SHORT).show();
				// Which waiting dialog is showing depends on the step, and bSecondSMS still tells
				// which step was in flight.
				if (bSecondSMS[indexx]) {
					removeDialog(DIALOG_WAITING_FOR_SECOND_SMS);

				} else {
					removeDialog(DIALOG_WAITING_FOR_FIRST_SMS);
				}
				indexx = -1;
				break;
			}
			Log.d("onReceive", "经过一次onReceive");
			// tmpBoot is true right after a first success, because the flag was just set, so the
			// game stays paused for the second step. For example, after row 7's first send the
			// flag is true and nothing happens here. After its second send the flag is false, so
			// Games.nSMSPaid becomes 7 and the thread resumes.
			boolean tmpBoot = indexx >= 0 && bSecondSMS[indexx];
			// the second message went through: the purchase is granted, and the game comes back
			if (getResultCode() == Activity.RESULT_OK && indexx >= 0 && !tmpBoot) {
				Games.nSMSPaid = indexx;
				gameThread.unpause();
			}

		}
	};
	



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This view is replaced at once by the one inflated from the layout, and the game thread
		// is taken from the inflated view.
		gameSurfaceView = new GameSurfaceView(this, null);
		instance = this;
		setContentView(R.layout.main);

		gameSurfaceView = (GameSurfaceView) instance
				.findViewById(R.id.gameview);
		
		gameThread = gameSurfaceView.getThread();
		// A null bundle means a fresh launch; otherwise the thread restores the state written by
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			// we were just launched: set up a new game
			gameThread.doStart();
			Log.w(this.getClass().getName(), "SIS is null");
		} else {

			// we are being restored: resume a previous game
			gameThread.restoreState(savedInstanceState);
			Log.w(this.getClass().getName(), "SIS is nonnull");
		}

		// The receiver must be registered before any send, or the sent-status broadcast would be
		// lost; loadPay then restores the stored purchase flags.
		registerReceiver(sendMessage, new IntentFilter("SENT_SMS_ACTION"));
		loadPay();

	}

	public static GameActivity getInstance() {
		return instance;
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		gameThread.saveState(outState);
		Log.w(this.getClass().getName(), "SIS called");
	}

	@Override
	protected void onPause() {
		super.onPause();

		MainMIDlet.disp.playSound(-1, -1);
		gameSurfaceView.getThread().pause();

	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		gameSurfaceView.getThread().unpause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back opens the quit confirmation; every other key goes to gameThread.mc. It returns false in
	 * both cases, so the event is not reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			runOnUiThread(new Runnable() {
				public void run() {
					exit();
				}
			});
		}
		else {	
			gameThread.mc.keyPressed(keyCode);		
		}
		
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		gameThread.mc.keyReleased(keyCode);
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * OK calls onDestroy directly, which stops the game thread and ends the whole process; Cancel
	 * just closes the dialog.
	 */
	public void exit() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getInstance());
		ab.setMessage("Quit game?");
		ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				onDestroy();
				finish();
			}
		});

		ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ab.show();
	}

	private boolean notSupportKeyCodeBack() {
		return true;
	}
	
	//rate
	public static boolean isSend=false;
	public  static boolean hasRated=false;
	public  static boolean gameRated=false;
	public static boolean isPayForGold = false;
	
	
	/**
	 * Last message row chosen by smsDialog.
	 */
	public static int index = -1;
	public static boolean isPayForLevel = false;
	/**
	 * Maps a game item through Games.SMS_ROW to a message row; the detail text is only logged.
	 */
	public void smsDialog(int activation, String smsPoint_detail){
		Log.d("smsDialog", smsPoint_detail);
		index = Games.SMS_ROW[activation];
		MessageDialog(index, false);
	}
	
	/**
	 * Called once per id by showDialog and cached until removeDialog. Only the first dialog's
	 * dismissal moves on to the second confirmation; the second dialog's completion is handled in
	 * the receiver.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this);
		switch (id) {
		case DIALOG_WAITING_FOR_FIRST_SMS:
			ProgressDialog pd1 = ProgressDialog
					.show(this,
							"请稍后",
							"正在发送短信(这是第一条)，您将会收到外部短信，请不要切出游戏手动回复短信，请直接点击确认即可，稍后将发送第二条短信");
			dialog = pd1;
			pd1.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.d("onDismiss", "onDismiss: DIALOG_WAITING_FOR_FIRST_SMS");
					MessageDialog(indexx, false);
				}
			});
			break;
		case DIALOG_WAITING_FOR_SECOND_SMS:

			ProgressDialog pd2 = ProgressDialog
					.show(this,
							"请稍后",
							"正在发送短信(这是第二条)，您将会收到外部短信，请不要切出游戏手动回复短信，请直接点击确认即可完成付费。");
			dialog = pd2;

			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	// 销毁线程方法
	public void onDestroy() {
		super.onDestroy();
		Log.v(this.getClass().getName(), "onDestroy");
		
		gameThread.setRunning(false);

		// 彻底退出游戏，结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
		Log.i("exit", "ok");
		boolean retry = true;
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		gameThread=null;
	}
	
	/**
	 * Returning true swallows the focus, volume and camera keys, so neither the game nor the
	 * system reacts to them.
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		switch(event.getKeyCode())
		{
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_CAMERA:
			return true;
	
		default:
			return super.dispatchKeyEvent(event);
		}
	}
	
	public boolean platformRequest(String URL) {
		Intent it;
		Uri uri;
		boolean ret = true;

		if (URL.startsWith("http://")) {
			uri = Uri.parse(URL);
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else if (URL.startsWith("tel:")) {
			uri = Uri.parse(URL);
			it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		} else if (URL.startsWith("market://")) {
			uri = Uri.parse(URL);
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else {
			ret = false;
			Log.w("", "Not supported " + URL);
		}

		return ret;
	}

	/**
	 * commit writes synchronously, so a following loadSms, for example from MessageDialog, sees
	 * the new value; row 7 is stored under "bSecondSMS7".
	 */
	public static void saveSms(int index) {
		SharedPreferences sp = instance.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("bSecondSMS" + index, bSecondSMS[index]);
		editor.commit();
	}

	public static void loadSms(int index) {
		SharedPreferences sp = instance.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		bSecondSMS[index] = sp.getBoolean("bSecondSMS" + index, false);
	}
	

		
	
	/**
	 * A new token is made for every send. FLAG_UPDATE_CURRENT replaces the extras of the existing
	 * PendingIntent, so the broadcast carries the newest token. setPackage keeps the broadcast
	 * inside this app.
	 */
	public void sendMessage(int index) {

		SmsManager manager = SmsManager.getDefault();
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		sentIntent.setPackage(getPackageName());
		smsToken = Long.toHexString(smsRandom.nextLong())
				+ Long.toHexString(smsRandom.nextLong());
		sentIntent.putExtra(EXTRA_SMS_TOKEN, smsToken);
		PendingIntent sentPI = PendingIntent.getBroadcast(instance, 0,
				sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 信息的接收对象
		if (!bSecondSMS[index]) {
			manager.sendTextMessage(message[index][2], null, message[index][1],
					sentPI, null);
		} else if (bSecondSMS[index]) {
			manager.sendTextMessage("1065800810125819", null, message[index][1],
					sentPI, null);
		}
		// Set after sending; this still comes before the result, because the receiver runs on the
		// same main thread only after this method returns.
		indexx = index;
	}

	/**
	 * Reads back exactly the keys savePay writes, with false for any key never stored.
	 */
	public static void loadPay() {
		SharedPreferences sp = instance.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		isPayForGame = sp.getBoolean("isPayForGame", false);
		isPayForFly = sp.getBoolean("isPayForFly", false);
		isPayForWeapon = sp.getBoolean("isPayForWeapon", false);
		isPayForBox = sp.getBoolean("isPayForBox", false);
		isPayForHalfPrice = sp.getBoolean("isPayForHalfPrice", false);
		hasRated = sp.getBoolean("hasRated", false);

	}

	public static void savePay() {
		SharedPreferences sp = instance.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isPayForGame", isPayForGame);
		editor.putBoolean("isPayForFly", isPayForFly);
		editor.putBoolean("isPayForWeapon", isPayForWeapon);
		editor.putBoolean("isPayForBox", isPayForBox);
		editor.putBoolean("isPayForHalfPrice", isPayForHalfPrice);
		editor.putBoolean("hasRated", hasRated);

		editor.commit();
	}
	
	/**
	 * Reloads the step flag from storage first, so the text, the target number and the waiting
	 * dialog match the step actually reached. Cancel resumes the paused game.
	 */
	public void MessageDialog(final int index, boolean isSec) {
		Log.d("11", "load sms");
		loadSms(index);
		Log.d("11", "bSecondSMS[index] is " + bSecondSMS[index]);
		
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("提示");
		if (!bSecondSMS[index]) {
			b.setMessage("购买" + message[index][0] + "，" + message[index][4]
					+ "\n尊敬的用户，您将需要在游戏点击两次确认完成一次扣费，之后会收到两条短信，请不要退出游戏回复短信。点击下一步即同意向1065800810115819发送短信以确认购买示例工作室雷神传说-龙之力量【"
					+ message[index][0] + "】，费用为【" + message[index][3]
					+ "】元，不含通信费，客服【010-55501234】");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendMessage(index);
					Log.d("Dialog", "Dialog_FIRST");

					showDialog(DIALOG_WAITING_FOR_FIRST_SMS);
				}
			});
		}

		else {
			b.setMessage("再次点击下一步即同意向1065800810125819发送短信以确认购买示例工作室雷神传说-龙之力量【"
					+ message[index][0] + "】，费用为【" + message[index][3]
					+ "】元，不含通信费，客服【4005550123】");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendMessage(index);
					Log.d("Dialog", "Dialog_SECOND");
					showDialog(DIALOG_WAITING_FOR_SECOND_SMS);
				}
			});
		}

		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				gameThread.unpause();
			}
		});
		b.show();

	}

	
	/**
	 * The flags are set and saved as soon as OK is pressed, whether or not the store page could be
	 * opened.
	 */
	public void rateGame(){
		AlertDialog.Builder ab = new AlertDialog.Builder(getInstance());
		ab.setMessage("Please rate us, we will give you 30,000 gold, thanks.");
		ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				platformRequest("market://details?id=com.ycgame.vampireen");
				// Games.run gives the gold at the next frame; hasRated, stored, hides the Rate button
				gameRated=true;
				hasRated=true;
				savePay();
			}
		});
		
		ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ab.show();
	}
	
}
