/*
 * Runs one queued trigger when the game's state 18 takes it from triggerVector. An exit item loads
 * its target map and places the player on its cell. An NPC instead speaks a line chosen by its
 * stored status, hands out goods, and starts or rewards its task. It then stores its next status
 * through getSetNPCStatus. done reads the nGameTask row that run filled from the task table to
 * tell whether the task's count is met.
 */
package yc;

// A queued trigger: the NPC or exit whose trigger fired, waiting in Games.triggerVector until the
// game's state 18 runs it.
public class GameShare {
	byte id;
	byte status;
	XObj obj;

	GameShare(byte id, int type, byte status, XObj obj) {
		this.id = id;
		this.status = status;
		this.obj = obj;
	}

	/**
	 * An exit (item ints 6-8: map, cell) changes the map. An NPC talks by its state: 1 the first
	 * talk (strings 1) gives its money (int 7), goods (8 kind, 9 id, 10 count) and task (6);
	 * 2 the task is held (strings 2) until done, then its reward (strings 3), and ints 11 and 12
	 * open flight and the fairy's summoning; 3 afterwards (strings 4).
	 */
	void run(Games game) {
		// Item rows of nItemInfo and strItemInfo start at 1, so trigger id 0 reads row 1; loadMap
		// numbers its objects the same way (nByteData[8] = i - 1).
		int[] info = game.nItemInfo[id + 1];
		String[] str = game.strItemInfo[id + 1];
		XPlayer p = game.player;
		if (info[0] == 2) {
			game.loadMap(info[6], -1, -1);
			game.gridToPos(info[7], info[8], p.nShortData);
			p.moveTo(p.nShortData[0], p.nShortData[1]);
			game.moveView();
			if (info[6] != 0)
				game.CheckTitleLevel(1, true);
			return;
		}
		int task = info[6];
		// next starts as the current status, so an unfinished task (2) and a talk in state 3 or
		// later store the same status again.
		int next = status;
		String say;
		if (status == 1) {
			say = str[1];
			if (info[7] > 0)
				p.addObj(info[7], 4, 0, true);
			if (info[10] > 0)
				p.addObj(info[9], info[8], info[10], true);
			if (task >= 0) {
				short[] t = game.nGameTask[task];
				// Task row layout: 0 the state (1 running, 2 done), 1-3 copied from task table
				// columns 1-3 (the kind, target and count that done reads), 4 the task's own
				// counter, reset to 0.
				t[0] = 1;
				for (int i = 1; i < 4; i++)
					t[i] = (short) game.disp.vecGetSetData(game.disp.nTaskData, task, i, 0, null, false);
				t[4] = 0;
				next = 2;
			} else
				next = 3;
		} else if (status == 2 && !done(game, task)) {
			say = str[2];
		} else if (status == 2) {
			say = str[3];
			game.nGameTask[task][0] = 2;
			p.addObj(game.disp.vecGetSetData(game.disp.nTaskData, task, 4, 0, null, false), 4, 0, true);
			p.addExp(game.disp.vecGetSetData(game.disp.nTaskData, task, 5, 0, null, false), false);
			// TryFlyTime is lowered only while it still holds 10, so a later reward leaves an
			// already changed value alone.
			if (info.length > 11 && info[11] == 1 && p.TryFlyTime == 10)
				p.TryFlyTime = 3;
			if (info.length > 12 && info[12] == 1)
				p.petZhaohuan = true;
			next = 3;
		} else
			say = str[4];
		game.getSetNPCStatus(-1, id, next, true);
		obj.setAction(obj.nByteData[9], obj.nByteData[11], 0);
		Dialog.getInstance(game).alert(str[0] + ": " + say, null, 4);
	}

	/** A task is done when its count is reached: goods held (kind 1), equipment (3), or its own counter. */
	static boolean done(Games game, int task) {
		short[] t = game.nGameTask[task];
		if (t[1] == 1)
			return game.ItemAmount(t[2] + game.player.nGoodsOffset, false, false) >= t[3];
		if (t[1] == 3)
			return game.ItemAmount(t[2], true, true) >= t[3];
		return t[4] >= t[3];
	}
}
