package yc;

// A spell in flight: where it is and how it moves (GamesData.magics holds them).
public class Magic {
	short[] nPos = new short[4];
}
