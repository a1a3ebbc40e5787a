package yc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.seltenor.sevn.game.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import sevn.android.api.lcdui.Graphics;

// The saves: the settings record and the save slots, kept in the activity's SharedPreferences
// "rms" as the stand-in for the J2ME RecordStore.
public class RMSMg {
	private static final String SETTING = "setting";

	private Games game;

	public RMSMg(Games game) {
		this.game = game;
	}

	private SharedPreferences store() {
		GameActivity activity = GameActivity.getInstance();
		return activity == null ? null : activity.getSharedPreferences("rms", Context.MODE_PRIVATE);
	}

	/** Creates the settings record, with the current values, when the device has none yet. */
	void Fin_init() {
		SharedPreferences sp = store();
		if (sp != null && !sp.contains(SETTING))
			saveSetting();
	}

	/**
	 * One record, Base64 in the store: volume (byte), revive count and last save slot (int), then
	 * nSMSData, nSMSEver and nSMSSendNum as MainDisp.writeData writes byte arrays.
	 */
	void saveSetting() {
		SharedPreferences sp = store();
		if (sp == null)
			return;
		MainDisp disp = game.disp;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(disp.soundLevel);
			out.writeInt(disp.revive);
			out.writeInt(MainDisp.lastSaveID);
			disp.writeData(out, disp.nSMSData, MainDisp.DT_BYTE);
			disp.writeData(out, disp.nSMSEver, MainDisp.DT_BYTE);
			disp.writeData(out, disp.nSMSSendNum, MainDisp.DT_BYTE);
			out.close();
			sp.edit().putString(SETTING, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads the record back; with none stored, or a damaged one, the defaults stay. */
	void loadSetting() {
		SharedPreferences sp = store();
		String record = sp == null ? null : sp.getString(SETTING, null);
		if (record == null)
			return;
		MainDisp disp = game.disp;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.decode(
					record, Base64.NO_WRAP)));
			byte level = in.readByte();
			int revive = in.readInt();
			int saveID = in.readInt();
			byte[] data = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			byte[] ever = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			byte[] sendNum = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			in.close();
			disp.soundLevel = (byte) Math.max(0, Math.min(4, level));
			disp.revive = revive;
			MainDisp.lastSaveID = saveID;
			copy(data, disp.nSMSData);
			copy(ever, disp.nSMSEver);
			copy(sendNum, disp.nSMSSendNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void copy(byte[] from, byte[] to) {
		if (from != null)
			System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
	}

	/** The slots screen. For now only Back works: it leaves with no result. */
	void runkey(boolean bSave, int nKey, int nPoint) {
		if (nKey == MainDisp.KEY_SOFTKEY2) {
			game.disp.PressKey = true;
			game.disp.clearKey();
		}
	}

	void draw(Graphics g) {
	}

	/** 1 a game was loaded, 2 a new game is to start, 0 neither. */
	byte getResult() {
		return 0;
	}

	boolean saveGame(int id) {
		return false;
	}
}
