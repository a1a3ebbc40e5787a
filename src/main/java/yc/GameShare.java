package yc;

// A queued trigger: the NPC or object whose trigger fired, waiting in Games.triggerVector.
public class GameShare {

	GameShare(byte id, int type, byte status, XObj obj) {
	}
}
