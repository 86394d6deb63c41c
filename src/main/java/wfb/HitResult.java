package wfb;

/**
 * A point with two numbers that go with it: findTarget's aim point (extent is the target, range
 * the squared distance), or a unit's trial-move box (extent is its width, range its height).
 */
final class HitResult {
	int x;
	int y;
	int extent;
	int range;
}
