package wfb;

/**
 * One slot of BattleScreen's unit or effect pool: a player, the ball, the referee, a goal post
 * or a dust effect. The slot is free while life is 0.
 */
final class UnitSprite {
	byte kind;
	byte team;
	byte subtype;
	int life;
	int posX;
	int posY;
	int startX;
	int startY;
	int anchorX;
	int anchorY;
	/** Height above the ground, and its speed. */
	int lift;
	byte liftVel;
	byte velX;
	byte velY;
	byte maxSpeed;
	byte accel;
	byte friction;
	byte gravity;
	/** 0 = up, running clockwise to 7 = up-left. */
	byte facing;
	byte steering;
	byte sideFlag;
	byte canMoveX;
	byte canMoveY;
	int width;
	int height;
	int animTick;
	int frameCount;
	int frameTicks;
	int actionState;
	int intent;
	int powerShot;
	int cooldown;
	int chance;
	int reserved;

	UnitSprite(byte kind) {
		this.kind = kind;
	}
}
