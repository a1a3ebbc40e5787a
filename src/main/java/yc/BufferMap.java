package yc;

// The off-screen picture of the visible part of the map, redrawn when the view moves.
public class BufferMap {
	boolean cntShow;

	void init() {
	}
}
